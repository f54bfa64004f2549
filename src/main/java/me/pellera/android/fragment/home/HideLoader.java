/*
 * Posted to the UI handler after a failed load; it only hides SchoolFragment's progress indicator.
 */
package me.pellera.android.fragment.home;

class HideLoader implements Runnable {
    final SchoolLoadCallback loadCallback;

    HideLoader(SchoolLoadCallback callback) {
        this.loadCallback = callback;
    }

    @Override
    public void run() {
        this.loadCallback.fragment.hideProgress();
    }
}
