/*
 * Task that PutBabyCallback queues on AppExecutor after an update reply; it sets
 * DimensionManager's loading flag, then calls onSaved on the AppExecutor thread if the listener is
 * still alive.
 */
package app.baby;

import app.dimension.DimensionManager;

class PutBabyRunnable implements Runnable {

    PutBabyRunnable(PutBabyCallback callback) {

        super();
        this.callback = callback;

    }

    @Override
    public void run() {

        // Set even when the listener has been collected, and always before onSaved is called.
        DimensionManager.getInstance().loading = true;
        BabyManager.UpdateBabyListener listener = this.callback.listenerRef.get();
        if (listener != null) {
            listener.onSaved();
        }

    }

    final PutBabyCallback callback;
}
