/*
 * Shows a titled horizontal row of option cells built from a list of label and value pairs, and
 * reports which one the user taps. populateOptions rebuilds the whole row each time and marks as
 * selected each cell whose value equals the given current value. A tap only reads the Option from
 * the cell's tag and passes it to the listener, so the highlighted cell changes only when the row
 * is rebuilt.
 */
package me.pellera.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ColorUtils;
import app.util.DisplayUtils;
import app.util.DrawableUtils;
import app.util.ListUtils;

import me.pellera.android.R;

import java.util.List;

public class OptionsView extends FrameLayout {
    public interface OnOptionSelectedListener {
        void onOptionSelected(Option option);
    }

    /**
     * Pairs a display label with a value of any type. The value is compared with equals to choose
     * which cell is selected.
     */
    public static class Option {
        public String label;
        public Object value;

        public Option(String label, Object value) {
            this.label = label;
            this.value = value;
        }
    }

    private TextView title;
    private LinearLayout optionsContainer;

    private OnOptionSelectedListener listener;

    public OptionsView(Context context) {
        this(context, null);
    }

    public void populateOptions(Object currentValue, List<Option> options) {
        // Old cells are cleared first, so a null or empty list leaves the row empty rather than
        // stale.
        optionsContainer.removeAllViews();

        if (ListUtils.isEmpty(options)) {
            return;
        }

        int optionWidth = DisplayUtils.dpToPx(getContext(), 100);
        int optionHeight = DisplayUtils.dpToPx(getContext(), 38);
        Resources res = getResources();
        int optionMarginLeft = res.getDimensionPixelOffset(R.dimen.padding_tiny);
        int optionNormalLabelColor = res.getColor(R.color.primary_text);
        int optionBorderWidth = res.getDimensionPixelSize(R.dimen.padding_normal);
        int optionNormalBorderColor = res.getColor(R.color.panel);
        int optionSelectedColor = res.getColor(R.color.colorAccent);

        for (int i = 0; i < options.size(); i++) {
            Option option = options.get(i);

            TextView optionView = new TextView(getContext());
            optionView.setGravity(Gravity.CENTER);
            optionView.setText(option.label);
            DrawableUtils.setSelectableBackground(optionView, 10,
                    Color.WHITE, optionBorderWidth, optionNormalBorderColor, optionSelectedColor);
            optionView.setTextColor(ColorUtils.createColorStateList(
                    new int[]{android.R.attr.state_selected}, optionSelectedColor, new int[0], optionNormalLabelColor));
            optionView.setTag(option);
            // Only cells with an equal value are marked. If none match, or currentValue is null,
            // no cell is selected; if several options share the value, all of them are selected.
            if (currentValue != null && currentValue.equals(option.value)) {
                optionView.setSelected(true);
            }

            optionView.setOnClickListener(optionClickListener);

            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(optionWidth, optionHeight);
            // The first cell has no left margin, so gaps appear only between cells.
            if (i != 0) {
                optionParams.leftMargin = optionMarginLeft;
            }

            optionsContainer.addView(optionView, optionParams);
        }
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener l) {
        listener = l;
    }

    public void setOptions(List<Option> options) {
        // Passing null means no cell starts out selected.
        populateOptions(null, options);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public OptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.view_options, this, false);
        title = root.findViewById(R.id.tv_title);
        optionsContainer = root.findViewById(R.id.container_options);

        addView(root);
    }

    /**
     * Field initializers run right after the super constructor returns, so this listener already
     * exists before any call to populateOptions.
     */
    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Option option = (Option) view.getTag();

            // A cell with no Option tag is ignored, and the listener is not called.
            if (option == null) {
                return;
            }

            if (listener != null) {
                listener.onOptionSelected(option);
            }
        }
    };
}
