/*
 * A WebView that reports a downward pull made while scrolled to the top. The first down or move
 * event at scroll offset zero records a start point. The next such event, if it lies below that
 * point, calls the OverScrollTopListener and is kept from the WebView. All other events go to
 * normal WebView handling.
 */
package me.pellera.android.view;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class StoppableWebView extends WebView {
    private PointF touchStartPoint;

    public StoppableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAtTop() {
        return this.getScrollY() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (isAtTop()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    private OverScrollTopListener overScrollTopListener;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                //at the top
                if (touchStartPoint == null && isAtTop()) {
                    touchStartPoint = new PointF(event.getX(), event.getY());
                } else if (touchStartPoint != null) {
                    //pulled down while at the top
                    if (event.getY() > touchStartPoint.y) {
                        touchStartPoint = null;

                        if (overScrollTopListener != null) {
                            overScrollTopListener.onOverScrollTop();
                        }

                        // Returning false here skips super.onTouchEvent, so the WebView does not
                        // handle this event.
                        return false;
                    } else {
                        touchStartPoint = null;
                    }
                }

            }
            break;
        }

        return super.onTouchEvent(event);
    }

    public void setOnOverScrollTopListener(OverScrollTopListener listener) {
        overScrollTopListener = listener;
    }

    public interface OverScrollTopListener {
        void onOverScrollTop();
    }
}
