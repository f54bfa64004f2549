/*
 * Shows an icon beside a label and swaps the icon between a checked and an unchecked drawable as
 * its selected flag changes. The constructor inflates the layout directly into this view and
 * exposes the icon and label for callers to fill.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.pellera.android.R;

public class CheckableIconView extends LinearLayout {
    public ImageView icon;
    public TextView label;

    private boolean selected = false;

    public CheckableIconView(Context context) {
        this(context, null);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean value) {
        // Keeps its own flag and does not call super, so only the icon image changes. Setting the
        // current value again does nothing, and until the first change the icon is whatever the
        // layout sets.
        if (selected == value) {
            return;
        }

        if (value) {
            icon.setImageResource(R.drawable.ic_check_circle_white_24dp);
        } else {
            icon.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
        }

        selected = value;
    }

    public CheckableIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckableIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.view_checkable_icon, this, true);

        icon = root.findViewById(R.id.iv_icon);
        label = root.findViewById(R.id.tv_label);
    }
}
