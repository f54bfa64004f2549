/*
 * Runs on the main thread after postExamination succeeds: hides loading, marks the answers as
 * synchronized with the server, and passes the result map to showResult only when the listener's
 * sync flag is set.
 */
package me.pellera.android.activity.examination;

import java.util.Map;

class ShowResultTask implements Runnable {
    final ResultRequestListener listener;

    final Map result;

    ShowResultTask(ResultRequestListener listener, Map result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        listener.activity.hideLoading();
        listener.activity.synchronizedInServer = true;
        if (listener.sync) {
            listener.activity.showResult(result);
        }
    }
}
