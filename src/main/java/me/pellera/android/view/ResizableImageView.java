/*
 * An ImageView whose height follows its width by a height-to-width ratio, set in XML through the
 * aspectRatio attribute or in code through setAspectRatio; with no positive ratio it measures as a
 * plain ImageView.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.velvovia.app.R;

public class ResizableImageView extends ImageView {

    private float aspectRatio;

    public ResizableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes straight from the spec: at 400px wide and a ratio of 0.75 the view measures
        // 400 by 300, the cast dropping any fraction.
        if (aspectRatio > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // requestLayout makes onMeasure run again with the new ratio, and invalidate redraws the
        // image.
        requestLayout();
        invalidate();
    }

    public ResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ResizableImageView, defStyle, 0);
        // Defaults to 0 when the attribute is absent, which keeps the normal measuring.
        aspectRatio = a.getFloat(R.styleable.ResizableImageView_aspectRatio, 0);
        a.recycle();
    }
}
