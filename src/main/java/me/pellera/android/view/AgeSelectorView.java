/*
 * Builds a grid of tappable age-level cells, three per row, and tracks one selected cell. The
 * constructor creates one TextView for each entry of the parallel ageValues and ageLabels arrays,
 * tags each cell with its age value, and pads the grid with blank cells. Taps and setCurrentAge
 * both move the single selectedView reference, but only taps report the tag to the listener.
 * getAgeLabelRes maps an age value back to its label resource through the same arrays.
 */
package me.pellera.android.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;

import me.pellera.android.R;

public class AgeSelectorView extends FrameLayout {
    public interface OnAgeSelectedListener {
        void onAgeSelected(int age);
    }

    /**
     * Parallel to ageLabels: index i of one matches index i of the other, so both must keep the
     * same length and order. This order is also the on-screen cell order.
     */
    private static final int[] ageValues = new int[]{6, 5, 4, 3, 2};
    private static final int[] ageLabels = new int[]{R.string.age_master, R.string.age_pro, R.string.age_intermediate, R.string.age_intro, R.string.age_jr};

    public static int getAgeLabelRes(int age) {
        for (int i = 0; i < ageValues.length; i++) {
            if (ageValues[i] == age) {
                return ageLabels[i];
            }
        }

        // -1 means the age has no entry, as with getAgeLabelRes(1).
        return -1;
    }

    private FlexboxLayout flexbox;
    private OnAgeSelectedListener callback;

    /**
     * The one cell currently shown as selected, or null before any choice. The click listener and
     * setCurrentAge both read and replace it.
     */
    private View selectedView;

    public AgeSelectorView(Context context) {
        this(context, null);
    }

    public void setCallback(OnAgeSelectedListener callback) {
        this.callback = callback;
    }

    /**
     * Matches age against the cell tags. An age with no matching cell leaves the current selection
     * untouched, and unlike a tap this never calls the listener.
     */
    public void setCurrentAge(int age) {
        View view = null;
        for (int i = 0; i < flexbox.getChildCount(); i++) {
            View child = flexbox.getChildAt(i);
            // Padding cells carry no tag, so the null check must come before the Integer tag is
            // unboxed.
            if (child.getTag() != null && (int) child.getTag() == age) {
                view = child;
                break;
            }
        }

        if (view != null) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = view;
            view.setSelected(true);
        }
    }

    public AgeSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgeSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.view_age_selector, this, false);
        flexbox = root.findViewById(R.id.flexbox);
        // Rounds the cell count up to a multiple of three. With five ages, 5 / 3 * 3 = 3, and the
        // remainder of 2 adds 3, giving 6 cells, one of them blank.
        int gridSize = ageValues.length / 3 * 3;
        if (ageValues.length % 3 != 0) {
            gridSize += 3;
        }

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected cell does nothing, so the listener fires only when
                // the selection changes.
                if (v == selectedView) {
                    return;
                }
                v.setSelected(true);
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
                selectedView = v;

                if (callback != null) {
                    callback.onAgeSelected((int) selectedView.getTag());
                }
            }
        };

        int borderWidth = getResources().getDimensionPixelSize(R.dimen.padding_normal);
        int borderColor = getResources().getColor(R.color.panel);
        int selectedColor = getResources().getColor(R.color.colorAccent);
        int cornerRadius = DisplayUtils.dpToPx(context, 3);
        int textColor = getResources().getColor(R.color.primary_text);
        int cellHeight = DisplayUtils.dpToPx(context, 40);

        for (int i = 0; i < gridSize; i++) {
            TextView view;
            if (i < ageValues.length) {
                view = new TextView(context);
                view.setTag(ageValues[i]);
                view.setText(ageLabels[i]);
                view.setGravity(Gravity.CENTER);

                DrawableUtils.setSelectableBackground(view, cornerRadius, Color.WHITE, borderWidth, borderColor, selectedColor);
                view.setTextColor(ColorUtils.createColorStateList(
                        new int[]{android.R.attr.state_selected}, selectedColor, new int[0], textColor));
                view.setOnClickListener(clickListener);
            } else {
                // Blank filler with no tag and no click listener. It keeps the last row split into
                // three equal parts.
                view = new TextView(getContext());
            }

            // Zero width plus a flex grow of 1 makes the cells in a row share its width equally.
            // wrapBefore on every third index starts a new row.
            FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(0, cellHeight);
            params.setFlexGrow(1.0F);
            if (i % 3 == 0) {
                params.setWrapBefore(true);
            }
            flexbox.addView(view, params);
        }

        addView(root);
    }
}
