/*
 * A tab cell with an icon and a label. It passes its selected state down to both, so their own
 * state-based drawables and colors follow the tab.
 */
package me.pellera.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import me.pellera.android.R;

public class TabItemView extends FrameLayout {
    public ImageView icon;
    public TextView label;

    public TabItemView(Context context) {
        super(context);

        View root = LayoutInflater.from(context).inflate(R.layout.view_tab_item, this, false);
        addView(root);
        icon = root.findViewById(R.id.iv_icon);
        label = root.findViewById(R.id.tv_label);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // The null checks cover any call made before the constructor assigns icon and label.
        if (icon != null) {
            icon.setSelected(selected);
        }

        if (label != null) {
            label.setSelected(selected);
        }
    }
}
