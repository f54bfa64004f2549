/*
 * Builds one TextView per line in setMarqueeText and lets ViewFlipper cycle through them; each
 * flip slides the next line in from below and the current one out at the top. setMarqueeText stops
 * flipping and replaces every line, so start must be called again afterwards. The click listener
 * reports the index of the displayed child, which matches the line's index in the array passed
 * last.
 */
package me.pellera.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

/**
 * Shows one line at a time and scrolls the lines upwards, one every three seconds, round and
 * round. A tap reports the position of the line in view.
 */
public class VerticalMarqueeView extends ViewFlipper {

    public interface OnMarqueeClickListener {
        void onMarqueeClick(int position);
    }

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The interval is in milliseconds; with the 500 ms slide, each line rests for about 2.5
        // seconds.
        setFlipInterval(3000);
        // Offsets are fractions of the view's own height: 1 starts a full height below, and -1
        // ends a full height above.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setMarqueeText(String[] lines) {
        stopFlipping();
        // Old lines are removed first, so an empty array leaves no children and start then does
        // nothing.
        removeAllViews();
        for (String line : lines) {
            TextView textView = new TextView(getContext());
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.DKGRAY);
            textView.setText(line);
            // Each line fills the whole flipper, so only one is visible at a time.
            addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * A single line stands still.
     */
    public void start() {
        // With no children or one child there is nothing to cycle, so flipping is not started.
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    public void stop() {
        stopFlipping();
    }

    public void setMarqueeOnClickListener(final OnMarqueeClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMarqueeClick(getDisplayedChild());
            }
        });
    }
}
