package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.course.lesson.Lesson;
import app.util.DisplayUtils;

/**
 * Horizontally scrolling strip that holds a single horizontal row of steps.
 */
public class LessonStepsView extends HorizontalScrollView {

    private LinearLayout stepsContainer;

    public LessonStepsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setSteps(Lesson lesson) {

    }

    public LessonStepsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DisplayUtils.dpToPx(context, 10.0F);
        stepsContainer = new LinearLayout(context);
        stepsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The same 20dp padding is applied on all four sides of the row.
        int padding = DisplayUtils.dpToPx(context, 20.0F);
        stepsContainer.setPadding(padding, padding, padding, padding);
        addView(stepsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
