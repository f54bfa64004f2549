/*
 * Exposes the hosting activity to home-screen fragments already cast to MainActivity.
 */
package me.pellera.android.fragment.home;

import me.pellera.android.activity.main.MainActivity;
import me.pellera.android.fragment.BaseFragment;

public abstract class BaseMainFragment extends BaseFragment {

    /**
     * The cast throws ClassCastException when the fragment is attached to any other activity.
     */
    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }
}
