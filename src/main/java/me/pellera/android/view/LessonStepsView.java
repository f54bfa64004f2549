/*
 * Lays out one text label per lesson resource in a single horizontally scrolling row; the
 * constructor builds a padded horizontal LinearLayout as the scroll view's only child, and
 * setSteps refills it from the lesson on each call.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.course.Resource;
import app.course.lesson.Lesson;
import app.util.DisplayUtils;
import app.util.ListUtils;

public class LessonStepsView extends HorizontalScrollView {

    private LinearLayout stepsContainer;
    /**
     * Gap after each step, 10dp converted to pixels once in the constructor.
     */
    private int stepMargin;

    public LessonStepsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * One step a resource of the lesson, named, in the lesson's order.
     */
    public void setSteps(Lesson lesson) {
        // Old labels are cleared before the empty check, so a lesson with no resources leaves the
        // row empty instead of showing the previous lesson's steps.
        stepsContainer.removeAllViews();
        if (ListUtils.isEmpty(lesson.getResources())) {
            return;
        }
        for (Resource resource : lesson.getResources()) {
            TextView stepView = new TextView(getContext());
            stepView.setText(resource.getName());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = stepMargin;
            stepsContainer.addView(stepView, params);
        }
    }

    public LessonStepsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        stepMargin = DisplayUtils.dpToPx(context, 10.0F);
        stepsContainer = new LinearLayout(context);
        stepsContainer.setOrientation(LinearLayout.HORIZONTAL);
        int padding = DisplayUtils.dpToPx(context, 20.0F);
        stepsContainer.setPadding(padding, padding, padding, padding);
        // A HorizontalScrollView hosts a single child, so every step goes into this container.
        addView(stepsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
