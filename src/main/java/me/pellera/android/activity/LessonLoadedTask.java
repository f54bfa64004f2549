/*
 * Runs on the main thread with a fetched lesson and stores it on the activity. It fills the header
 * with the title, cover, objective bullets, steps, rates, after-step content and quiz visibility,
 * then reveals the root view.
 */
package me.pellera.android.activity;

import android.view.View;

import app.course.lesson.Lesson;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class LessonLoadedTask implements Runnable {
  final LessonLoadCallback callback;
  final Lesson lesson;

  LessonLoadedTask(LessonLoadCallback callback, Lesson lesson) {
    this.callback = callback;
    this.lesson = lesson;
  }

  @Override public void run() {
    if (callback.showedLoading) {
      callback.activity.hideLoading();
    }
    callback.activity.lesson = lesson;
    callback.activity.getActionBarHolder().setTitle(lesson.getName());
    lesson.setPhotoUrlToImageView(callback.activity.coverImage);
    List<String> objList = new ArrayList<String>();
    if (!StringUtils.isBlank(lesson.getObjective())) {
      // Objectives are split on any line-break style, so "a\r\nb" gives two bullets; blank text
      // gives an empty list.
      objList.addAll(Arrays.asList(lesson.getObjective().split("\\r\\n|\\n|\\r")));
    }
    callback.activity.objectivesList.setList(objList);
    callback.activity.stepsView.setSteps(lesson);
    callback.activity.updateRates();
    callback.activity.updateAfterStep();
    // A positive rate value forces the header closed; otherwise the current expanded state is
    // kept.
    if (lesson.getRateValue() > 0) {
      callback.activity.setExpanded(false);
    }
    callback.activity.rootView.setVisibility(View.VISIBLE);
  }
}
