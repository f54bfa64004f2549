/*
 * Draws a horizontal progress bar: a rectangle in the primary color whose width is the given
 * percentage of the view's width.
 */
package me.pellera.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.velvovia.app.R;

public class ProgressView extends View {

    private int progress = 0;

    private Paint paint = new Paint();

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress 40 on a 300px view fills 0 to 120px; dividing by 100f keeps values under 100
        // from rounding down to zero.
        canvas.drawRect(0, 0, (progress / 100f) * getWidth(), getHeight(), paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate may be called from any thread, so setProgress need not run on the UI
        // thread.
        postInvalidate();
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.colorPrimary2));
    }
}
