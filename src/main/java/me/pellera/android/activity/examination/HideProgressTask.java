/*
 * Hides the loading indicator of the listener's activity; ResultRequestListener posts it to the
 * main handler when a submission fails.
 */
package me.pellera.android.activity.examination;

class HideProgressTask implements Runnable {

    final ResultRequestListener listener;

    HideProgressTask(ResultRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.hideLoading();
    }
}
