/*
 * A LinearLayout whose height is measured under the same constraint as its width.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareGridLinearLayout extends LinearLayout {


    public SquareGridLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means, for example, an exact 400 px width also gives an
        // exact 400 px height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
