/*
 * EditText that hands its prefix and suffix drawing to a DrawableTextHelper. The full constructor
 * builds the helper, reads its attributes and sets up the drawables, and each drawable state
 * change recolors them.
 */
package fr.weldavo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows a prefix and a suffix (an icon or a text) through its DrawableTextHelper.
 */
public class EnhancedEditText extends EditText {

    private DrawableTextHelper drawableTextHelper;

    public EnhancedEditText(Context context) {
        this(context, null);
    }

    public EnhancedEditText(Context context, AttributeSet attrs) {
        // Defaults to the theme's editTextStyle, so the view looks like a plain EditText unless it
        // is styled otherwise.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EnhancedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        drawableTextHelper = new DrawableTextHelper(this);
        drawableTextHelper.readAttributes(context, attrs, defStyleAttr);
        drawableTextHelper.initDrawables();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Called by the View constructor too, before the helper exists.
        if (drawableTextHelper != null) {
            // Keeps the prefix and suffix colors in step with the view's current state, such as
            // focused or pressed.
            drawableTextHelper.updateDrawableColors();
        }
    }
}
