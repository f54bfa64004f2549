/*
 * Receives the outcome of LessonActivity.loadLesson and moves the UI work onto the activity's main
 * handler. A loaded lesson posts LessonLoadedTask. An error shows the network error and, only when
 * the indicator was shown, posts LessonLoadFailedTask. Either way the activity's lessonCallback is
 * cleared.
 */
package me.pellera.android.activity;

import com.android.volley.VolleyError;

import app.course.lesson.Lesson;
import app.course.lesson.LessonManager;
import app.log.RequestManager;

class LessonLoadCallback implements LessonManager.LessonCallback {
  final LessonActivity activity;
  final boolean showedLoading;

  LessonLoadCallback(LessonActivity activity, boolean showedLoading) {
    this.activity = activity;
    this.showedLoading = showedLoading;
  }

  @Override public void onError(VolleyError error) {
    RequestManager.showNetworkError(error);
    if (showedLoading) {
      activity.getMainHandler().post(new LessonLoadFailedTask(this));
    }
    activity.lessonCallback = null;
  }

  @Override public void onLesson(Lesson lesson) {
    activity.getMainHandler().post(new LessonLoadedTask(this, lesson));
    activity.lessonCallback = null;
  }
}
