/*
 * Draws one pill-shaped segment per lesson in a horizontal row, colouring the segments up to the
 * progress index as active and the rest as inactive. onMeasure sets segmentWidth to the measured
 * width divided by the lesson count and caps the height at half of that. onDraw then shrinks
 * segmentWidth again if the row with gaps still overflows, or centres the row if it fits. setData
 * stores the lessons and progress and requests both a new measure and a redraw.
 */
package me.pellera.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.velvovia.app.R;

import app.course.lesson.Lesson;
import app.util.DisplayUtils;
import app.util.ListUtils;

import java.util.List;

/**
 * Progress bar for course progress items
 */
public class CourseProgressBar extends View {
    private List<Lesson> items;
    /**
     * Zero-based index of the last completed lesson. Segment i is active when i <= progress, so 0
     * lights the first segment and -1 lights none.
     */
    private int progress;

    private Paint paint;
    private int segmentWidth, segmentGap, activeColor;

    private int inactiveColor;

    public CourseProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starting width, replaced in onMeasure once there are items and reduced in onDraw when
        // the row would overflow.
        segmentWidth = DisplayUtils.dpToPx(context, 50.0F);
        segmentGap = DisplayUtils.dpToPx(context, 3.0F);

        paint = new Paint();
        paint.setAntiAlias(true);

        activeColor = getResources().getColor(R.color.light_blue);
        inactiveColor = getResources().getColor(R.color.gainsboro);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (ListUtils.isEmpty(items)) {
            return;
        }

        int size = items.size();
        // Example: width 300px, 3 lessons, 9px gap. onMeasure gave 100px each, so the total is
        // 318px. That is over 300, so segmentWidth becomes (300 - 18) / 3 = 94 and no centring
        // shift is applied.
        int totalWidth = size * segmentWidth + (size - 1) * segmentGap;

        if (totalWidth > getWidth()) {
            segmentWidth = (getWidth() - (segmentGap * (size - 1))) / size;
        } else {
            canvas.translate((getWidth() - totalWidth) / 2, 0);
        }

        // The end caps are circles whose diameter is the view height. Only the first segment gets
        // a round left end and only the last gets a round right end; inner ends are drawn as
        // squares so neighbouring segments look flat across the gap.
        int radius = getHeight() / 2;
        for (int i = 0; i < size; i++) {
            boolean isDone = i <= progress;
            if (isDone) {
                paint.setColor(activeColor);
            } else {
                paint.setColor(inactiveColor);
            }

            RectF rectF = new RectF(0, 0, radius * 2, getHeight());
            if (i == 0) {
                canvas.drawArc(rectF, 0, 360, true, paint);
            } else {
                canvas.drawRect(rectF, paint);
            }

            canvas.drawRect(radius, 0, segmentWidth - radius, getHeight(), paint);

            rectF = new RectF(segmentWidth - radius * 2, 0, segmentWidth, getHeight());
            if (i == size - 1) {
                canvas.drawArc(rectF, 0, 360, true, paint);
            } else {
                canvas.drawRect(rectF, paint);
            }

            // Moves the canvas to the next segment's origin, so every segment is drawn starting at
            // x = 0.
            canvas.translate(segmentWidth + segmentGap, 0);
        }
    }

    public void setData(List<Lesson> items, int progress) {
        this.items = items;
        this.progress = progress;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!ListUtils.isEmpty(items)) {
            segmentWidth = getMeasuredWidth() / items.size();
        }

        // The height is capped at half a segment's width; for example, 100px segments limit it to
        // 50px, which keeps the round caps inside each segment.
        if (getMeasuredHeight() > segmentWidth / 2) {
            setMeasuredDimension(getMeasuredWidth(), segmentWidth / 2);
        }
    }
}
