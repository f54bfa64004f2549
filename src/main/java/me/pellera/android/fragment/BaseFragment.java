/*
 * Base for the app's fragments. It shows toasts, exposes a Handler created in the constructor and
 * bound to the constructing thread's looper for posting work, and forwards progress display to the
 * host activity, which must be a BaseActivity or the cast throws ClassCastException.
 */
package me.pellera.android.fragment;

import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.ToastUtils;
import me.pellera.android.activity.BaseActivity;

public class BaseFragment extends Fragment {
    private Handler handler;

    public BaseFragment() {
        this.handler = new Handler();
    }

    public void showMessage(int resId) {
        // A null gravity is passed through to ToastUtils, which then chooses the placement.
        showMessageDetailed(resId, null, Toast.LENGTH_SHORT);
    }

    public void showMessageDetailed(int resId, Integer gravity, int toastLength) {
        ToastUtils.showToastRes(getActivity(), resId, gravity, toastLength);
    }

    public Handler getUiHandler() {
        return this.handler;
    }

    public void hideProgress() {
        ((BaseActivity)getActivity()).hideLoading();
    }

    public void showProgress() {
        ((BaseActivity)getActivity()).showLoading();
    }
}
