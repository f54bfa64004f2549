/*
 * Stand-in for AigeStudio's WheelPicker (com.aigestudio.wheelpicker.WheelPicker), which no
 * registry serves. Not that library: a plain view with the members the app calls. It shows its
 * items as rows with the picked one in the middle between two lines, moves the pick when the rows
 * are dragged or a row is tapped, and reports the picked position.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private static final int VISIBLE_ROWS = 5;

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List<?> data = new ArrayList<>();
    private int selected;
    private boolean cyclic;
    private boolean atmospheric;
    private boolean curved;
    private int itemTextColor = Color.GRAY;
    private int selectedItemTextColor = Color.BLACK;
    private float itemTextSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private float downY;
    private float lastY;
    private boolean dragged;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        setItemTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public void setData(List data) {
        // A null list is taken as empty here, unlike the library, which throws
        // NullPointerException on null data.
        this.data = data != null ? data : new ArrayList<>();
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selected;
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /** Rows fade the further they are from the picked one. */
    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    /** Rows shrink the further they are from the picked one. */
    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    /** In pixels. */
    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
        invalidate();
    }

    private int itemHeight() {
        return (int) (itemTextSize * 2);
    }

    private float centerY() {
        return getPaddingTop() + itemHeight() * (VISIBLE_ROWS / 2) + itemHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(itemTextSize);
        float widest = 0;
        for (Object item : data) {
            widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        }
        int width = (int) widest + itemHeight() + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = centerY();
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        int size = data.size();
        for (int offset = -VISIBLE_ROWS / 2; offset <= VISIBLE_ROWS / 2 && size > 0; offset++) {
            int position = selected + offset;
            if (cyclic) {
                position = Math.floorMod(position, size);
            } else if (position < 0 || position >= size) {
                continue;
            }
            int distance = Math.abs(offset);
            paint.setTextSize(curved ? itemTextSize * (1 - 0.12f * distance) : itemTextSize);
            paint.setColor(offset == 0 ? selectedItemTextColor : itemTextColor);
            if (atmospheric) {
                paint.setAlpha(255 - 70 * distance);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f,
                    centerY + offset * h - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up brings the following items to the middle.
                int steps = (int) ((lastY - y) / itemHeight());
                if (steps != 0) {
                    // The pick jumps whole rows with no fling or settling scroll, and the listener
                    // hears each row passed at once, unlike the library, which scrolls smoothly
                    // and reports only once the wheel stops.
                    moveBy(steps);
                    lastY -= steps * itemHeight();
                }
                dragged |= Math.abs(y - downY) > itemHeight() / 4f;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // A tap picks the row under the finger.
                    moveBy(Math.round((y - centerY()) / itemHeight()));
                    performClick();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void moveBy(int steps) {
        int size = data.size();
        if (size == 0) {
            return;
        }
        int target = cyclic ? Math.floorMod(selected + steps, size)
                : Math.max(0, Math.min(selected + steps, size - 1));
        if (target != selected) {
            selected = target;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(this, data.get(selected), selected);
            }
        }
    }
}
