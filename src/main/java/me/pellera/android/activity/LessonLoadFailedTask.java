/*
 * Runs on the main thread after a failed lesson load and hides the loading indicator.
 */
package me.pellera.android.activity;

class LessonLoadFailedTask implements Runnable {
  final LessonLoadCallback callback;

  LessonLoadFailedTask(LessonLoadCallback callback) {
    this.callback = callback;
  }

  @Override public void run() {
    callback.activity.hideLoading();
  }
}
