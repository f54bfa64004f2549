/*
 * Turns the result of a baby-list load into one of two BabyStateListener calls: none found or some
 * found. On a network error it shows the error and hides the activity's loading view. The activity
 * is held only weakly, so once it is collected, a successful load notifies nobody.
 */
package me.pellera.android.activity.main;

import com.android.volley.VolleyError;

import app.baby.Baby;
import app.baby.BabyManager;
import app.log.RequestManager;
import app.util.ListUtils;
import app.util.Logger;
import me.pellera.android.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.List;

class BabiesCallback implements BabyManager.GetBabiesListener {
    /**
     * A WeakReference does not keep the activity reachable, so a pending request cannot hold a
     * finished screen in memory.
     */
    private WeakReference<BaseActivity> activityRef;
    private BabyStateListener listener;

    public BabiesCallback(BaseActivity activity, BabyStateListener listener) {
        activityRef = new WeakReference<>(activity);
        this.listener = listener;
    }

    @Override
    public void onError(VolleyError error) {
        RequestManager.showNetworkError(error);

        BaseActivity activity = activityRef.get();
        if (activity != null) {
            activity.hideLoading();
        }
    }

    @Override
    public void onBabiesLoaded(List<Baby> babies) {
        BaseActivity activity = activityRef.get();
        // When the activity is gone, the listener is skipped entirely, even though it is a
        // separate object.
        if (activity == null) {
            return;
        }

        // The listener calls are routed through the activity's main handler rather than run on the
        // thread that delivered the result.
        activity.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("GetBabiesCallback", "onSuccess");
                }
                // An empty list goes to onNoBabies and anything else to onHasBabies; a null
                // listener makes the result a no-op.
                if (ListUtils.isEmpty(babies)) {
                    if (listener != null) {
                        listener.onNoBabies();
                    }
                } else {
                    if (listener != null) {
                        listener.onHasBabies();
                    }
                }
            }
        });
    }
}
