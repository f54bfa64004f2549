// Stand-in for the Pacpie chart view (com.genyus.pacpiechart, not served): a plain pie that draws
// one slice per value, each sweeping its share of the total in its colour, clockwise from the top.
// Only the members the app calls.
package com.genyus.pacpiechart.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Pacpie extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private List<PieSlice> values = new ArrayList<>();

    public Pacpie(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<PieSlice> values) {
        this.values = new ArrayList<>(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = 0;
        for (PieSlice slice : values) {
            total += slice.value;
        }
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left, top, left + size, top + size);
        float start = -90;
        for (PieSlice slice : values) {
            float sweep = 360 * slice.value / total;
            paint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            start += sweep;
        }
    }
}
