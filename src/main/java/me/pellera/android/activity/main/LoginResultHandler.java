/*
 * Reacts to an account login attempt. On success it loads the baby list from BabyManager and
 * forwards the outcome to the same BabyStateListener through a BabiesCallback. On an error or a
 * rejected login it hides the loading view on the main handler, and for known failure codes it
 * also shows a message.
 */
package me.pellera.android.activity.main;

import com.android.volley.VolleyError;

import app.account.Account;
import app.account.AccountManager;
import app.baby.BabyManager;
import app.log.RequestManager;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;

import java.lang.ref.WeakReference;

public class LoginResultHandler implements AccountManager.AccountListener {
    /**
     * Created on the first onSuccess and reused for every later success of this handler.
     */
    private BabyManager.GetBabiesListener babiesCallback;
    private WeakReference<BaseActivity> activityRef;
    private BabyStateListener listener;

    public LoginResultHandler(BaseActivity activity, BabyStateListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    public void onError(VolleyError error) {
        RequestManager.showNetworkError(error);
        final BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        } else {
            activity.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading();
                }
            });
        }
    }

    @Override
    public void onSuccess(Account account) {
        if (babiesCallback == null) {
            // If the activity is already collected, BabiesCallback gets a null referent, and a
            // later successful load then does nothing.
            babiesCallback = new BabiesCallback(activityRef.get(), listener);
        }
        BabyManager.getInstance().loadBabies(true, babiesCallback);
    }

    @Override
    public void onFailure(int code) {
        // The value -1 means no message; for example, code 3 keeps -1, so only the loading view is
        // hidden.
        int messageId = -1;
        switch (code) {
            case 1:
                messageId = R.string.error_login_failed;
                break;
            case 2:
                messageId = R.string.error_account_deactivated;
                break;
        }
        // The value is copied into a final local so the anonymous Runnable can capture it.
        final int id = messageId;
        final BaseActivity activity = activityRef.get();
        if (activity == null) {
            return;
        } else {
            activity.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    activity.hideLoading();
                    if (id != -1) {
                        activity.showMessageById(id);
                    }
                }
            });
        }
    }
}
