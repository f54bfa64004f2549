/*
 * Builds a fixed legend of heart ratings paired with text labels, once, in the constructor. In
 * each row kept, a group of heart icons takes two fifths of the width and the level's label takes
 * the other three fifths. The rows stack in the container from the inflated layout. levelLabels
 * holds one label per level, indexed by level minus one.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvovia.app.R;

import app.util.DisplayUtils;

public class CommentDescriptionView extends FrameLayout {
    /**
     * Five entries for levels 1 to 5; only the first and last are read here.
     */
    public static final int[] levelLabels = new int[]{
            R.string.benren_quanbu,
            R.string.benren_benhui,
            R.string.benren_qinshi,
            R.string.benren_liusan,
            R.string.benren_quanshu
    };

    public CommentDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildLevelRows();
    }

    private void buildLevelRows() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.widget_comment_description, this, false);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);

        int leftRightMargin = DisplayUtils.dpToPx(getContext(), 10.0F);
        int topBottomMargin = DisplayUtils.dpToPx(getContext(), 10.0F);
        int heartMargin = DisplayUtils.dpToPx(getContext(), 3.0F);

        Resources resources = getResources();
        int textColor = resources.getColor(R.color.dark_bluish_gray);
        int textSize = resources.getDimensionPixelSize(R.dimen.small_text);
        LinearLayout.LayoutParams layoutParams;
        // Walks levels 1 to 5, so i is both the number of hearts and, minus one, the label index.
        for (int i = 1; i <= 5; i++) {
            // only the lowest and the highest level get a row
            if (i != 1 && i != 5) {
                continue;
            }

            LinearLayout heartsLayout = new LinearLayout(getContext());
            // Right gravity packs the hearts against the label side of the row.
            heartsLayout.setGravity(Gravity.RIGHT);
            for (int j = 0; j < i; j++) {
                ImageView heartView = new ImageView(getContext());
                heartView.setImageResource(R.drawable.heart);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every heart except the last gets a 3dp right margin, so five hearts have four
                // gaps and a single heart has none.
                if (j != i - 1) {
                    layoutParams.rightMargin = heartMargin;
                }
                heartsLayout.addView(heartView, layoutParams);
            }

            TextView textView = new TextView(getContext());
            textView.setText(levelLabels[i - 1]);
            textView.setTextColor(textColor);
            textView.setTextSize(textSize);
            // The pixel unit matters because textSize came from getDimensionPixelSize and is
            // already in pixels; this call sets the final size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            LinearLayout wrapper = new LinearLayout(getContext());
            wrapper.setOrientation(LinearLayout.HORIZONTAL);
            wrapper.setGravity(Gravity.CENTER_VERTICAL);

            // Zero width with weights 2 and 3 splits the row's space 2:3 between hearts and label,
            // and the 10dp right margin keeps them apart.
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 2;
            layoutParams.rightMargin = leftRightMargin;
            wrapper.addView(heartsLayout, layoutParams);

            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 3;
            wrapper.addView(textView, layoutParams);

            // Each row fills the container width and has 10dp of space below it.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = topBottomMargin;
            container.addView(wrapper, layoutParams);
        }

        addView(view);
    }
}
