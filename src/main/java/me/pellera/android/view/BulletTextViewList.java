/*
 * Renders a list of strings as a vertical stack of inflated item rows, each drawn in the colour
 * read from the bulletTextColor attribute. setList replaces the whole stack on each call.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velvovia.app.R;

import app.util.DisplayUtils;
import app.util.ListUtils;

import java.util.List;

/**
 * This view lists one item view per provided text.
 */
public class BulletTextViewList extends LinearLayout {
    private int textColor;

    public BulletTextViewList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BulletTextViewList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BulletTextViewList, defStyleAttr, 0);
        // Falls back to 0 when the attribute is absent. The colour is fixed at construction and
        // applied to every row later added.
        textColor = typedArray.getColor(R.styleable.BulletTextViewList_bulletTextColor, 0);
        typedArray.recycle();
    }

    /**
     * Inflated against this view without attaching, so the row gets this layout's params, then
     * added explicitly.
     */
    private void addItem(LayoutInflater inflater, String text, boolean last) {
        final View v = inflater.inflate(R.layout.widget_bullet_text_view_item, this, false);
        final TextView textView = (TextView) v.findViewById(R.id.tv_text);
        textView.setText(text);
        textView.setTextColor(textColor);

        // Rows other than the last get 5dp of bottom padding as spacing, so no gap trails the
        // list.
        if (!last) {
            v.setPadding(0, 0, 0, DisplayUtils.dpToPx(getContext(), 5.0F));
        }

        addView(v);
    }

    public void setList(List<String> texts) {
        // Old rows are cleared first, so an empty or null list leaves the view empty.
        removeAllViews();
        if (ListUtils.isEmpty(texts)) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int size = texts.size();
        for (int i = 0; i < size; i++) {
            addItem(inflater, texts.get(i), i == (size - 1));
        }
    }
}
