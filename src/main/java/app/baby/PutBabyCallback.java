/*
 * Success listener for the request updateBaby sends: it logs the reply and hands itself to a
 * PutBabyRunnable on AppExecutor, which reads listenerRef and reports onSaved.
 */
package app.baby;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

/**
 * Volley success listener for updateBaby. The manager argument is not kept. The listener reference
 * is weak.
 */
class PutBabyCallback implements Response.Listener<String> {

    PutBabyCallback(BabyManager manager, WeakReference<BabyManager.UpdateBabyListener> listenerRef) {

        super();
        this.listenerRef = listenerRef;

    }

    @Override
    public void onResponse(String resp) {

        if (Logger.isDebugEnabled()) {
            Logger.debug("BabyManager", "put baby resp: " + resp);
        }

        // Work after the response happens in an AppExecutor task.
        AppExecutor.getInstance().execute(new PutBabyRunnable(this));

    }

    /**
     * Package-private so PutBabyRunnable can reach the listener; because it is weak, a dropped
     * listener simply gets no call.
     */
    final WeakReference<BabyManager.UpdateBabyListener> listenerRef;
}
