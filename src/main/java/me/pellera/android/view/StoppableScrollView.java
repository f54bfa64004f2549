/*
 * A scroll view that stops intercepting touches once a gesture begun at the bottom moves upward,
 * so its children receive them until enableIntercept() turns interception back on.
 */
package me.pellera.android.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class StoppableScrollView extends ObservableScrollView {

    private PointF touchStartPoint;
    private boolean interceptEnabled = true;

    public StoppableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableIntercept() {
        interceptEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A start point is recorded only at the bottom; the next intercepted event compares
        // against it and clears it either way, so each comparison uses a fresh point.
        if (touchStartPoint == null && isAtBottom()) {
            touchStartPoint = new PointF(ev.getX(), ev.getY());
        } else if (touchStartPoint != null) {
            //the finger moved up: stop intercepting until enableIntercept() is called
            if (ev.getY() < touchStartPoint.y) {
                interceptEnabled = false;
                touchStartPoint = null;
            } else {
                touchStartPoint = null;
            }
        }

        if (!interceptEnabled) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
