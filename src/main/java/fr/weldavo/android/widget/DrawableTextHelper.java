/*
 * Gives a TextView a prefix drawable in its left compound slot and a suffix drawable in its right
 * slot, and reports taps on them. On each side, a drawable given in the attributes takes
 * precedence. Otherwise that side shows an AffixDrawable drawn from the side's text, using the
 * view's size, typeface and state-resolved color. readAttributes fills the fields; initDrawables
 * then builds the text icons and installs both sides, and the setters later rebuild or recolor one
 * side. Registering a click listener makes the helper the view's touch listener.
 */
package fr.weldavo.android.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.ui.affix.AffixDrawableCallback;
import app.ui.affix.AffixPosition;
import app.ui.affix.AffixDrawable;
import app.ui.affix.EnhancedEditTextAttrs;

public class DrawableTextHelper implements View.OnTouchListener {

    private final TextView textView;
    private String prefixText;
    private String suffixText;
    private Drawable prefixDrawable;
    private Drawable suffixDrawable;
    private AffixDrawable prefixIcon;
    private AffixDrawable suffixIcon;
    private ColorStateList prefixColors;
    private ColorStateList suffixColors;
    private AffixDrawableCallback listener;

    protected DrawableTextHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Picks the color for the view's current drawable state, falling back to the current text
     * color when the list has no entry for that state.
     */
    protected int resolveColor(ColorStateList colorStateList) {
        return colorStateList.getColorForState(textView.getDrawableState(), textView.getCurrentTextColor());
    }

    public Drawable getPrefixDrawable() {
        // The drawable shown: as in updateDrawables, the attribute drawable takes precedence.
        return prefixDrawable != null ? prefixDrawable : prefixIcon;
    }

    public Drawable getSuffixDrawable() {
        return suffixDrawable != null ? suffixDrawable : suffixIcon;
    }

    /**
     * Null or empty text returns null, which leaves that side to the attribute drawable or empty.
     */
    protected AffixDrawable createDrawable(String drawableText, ColorStateList colorStateList) {
        if (drawableText != null && !drawableText.isEmpty()) {
            AffixDrawable icon = new AffixDrawable(textView.getContext(), drawableText);
            icon.setTextSize(textView.getTextSize());
            icon.setTypeface(textView.getTypeface());
            icon.setTextColor(resolveColor(colorStateList));
            return icon;
        }
        return null;
    }

    protected void initDrawables() {
        // The padding value is in pixels, not dp.
        textView.setCompoundDrawablePadding(16);
        // Builds the text icons from the text and colors read by readAttributes.
        setPrefixText(this.prefixText);
        setSuffixText(this.suffixText);
        updateDrawableColors();
        updateDrawables();
    }

    protected void readAttributes(Context context, AttributeSet attrs, int style) {
        TypedArray a = context.obtainStyledAttributes(attrs, EnhancedEditTextAttrs.EnhancedEditText, style, 0);
        this.prefixDrawable = a.getDrawable(1);
        this.prefixText = a.getString(2);
        // Without an explicit color, the prefix follows the view's text color list.
        if (a.hasValue(3)) {
            this.prefixColors = a.getColorStateList(3);
        } else {
            this.prefixColors = textView.getTextColors();
        }
        this.suffixDrawable = a.getDrawable(5);
        this.suffixText = a.getString(6);
        if (a.hasValue(7)) {
            this.suffixColors = a.getColorStateList(7);
        } else {
            this.suffixColors = textView.getTextColors();
        }
        a.recycle();
    }

    public void setOnDrawableClickListener(AffixDrawableCallback listener) {
        this.listener = listener;
        // Replaces any OnTouchListener already set on the view; a null listener removes it
        // entirely.
        if (listener != null)
            textView.setOnTouchListener(this);
        else
            textView.setOnTouchListener(null);
    }

    public void setPrefixColor(int prefixColor) {
        setPrefixColors(ColorStateList.valueOf(prefixColor));
    }

    public void setPrefixColorRes(int resId) {
        setPrefixColor(textView.getContext().getResources().getColor(resId));
    }

    public void setPrefixColorStateRes(int resId) {
        setPrefixColors(textView.getContext().getResources().getColorStateList(resId));
    }

    public void setPrefixColors(ColorStateList prefixColors) {
        this.prefixColors = prefixColors;
        // Recolors the existing icon in place; the installed drawables are not replaced.
        updateDrawableColors();
    }

    public void setPrefixText(String prefixText) {
        // A new icon object replaces the old one, so a text change needs updateDrawables to
        // install it.
        this.prefixIcon = createDrawable(prefixText, this.prefixColors);
        updateDrawables();
    }

    public void setPrefixTextRes(int resId) {
        setPrefixText(textView.getContext().getString(resId));
    }

    public void setSuffixColor(int suffixColor) {
        setSuffixColors(ColorStateList.valueOf(suffixColor));
    }

    public void setSuffixColorRes(int resId) {
        setSuffixColor(textView.getContext().getResources().getColor(resId));
    }

    public void setSuffixColorStateRes(int resId) {
        setSuffixColors(textView.getContext().getResources().getColorStateList(resId));
    }

    public void setSuffixColors(ColorStateList suffixColors) {
        this.suffixColors = suffixColors;
        updateDrawableColors();
    }

    public void setSuffixText(String suffixText) {
        this.suffixIcon = createDrawable(suffixText, this.suffixColors);
        updateDrawables();
    }

    public void setSuffixTextRes(int resId) {
        setSuffixText(textView.getContext().getString(resId));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the up event is examined. Returning true consumes it, so the view's own touch
        // handling does not see that tap; every other event returns false and passes through.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            Drawable prefix = getPrefixDrawable();
            // The prefix is tested first, so where both hit areas overlap, the prefix wins.
            if (isTouchOnDrawable(event, prefix, AffixPosition.PREFIX)) {
                listener.onDrawableClick(prefix, AffixPosition.PREFIX);
                return true;
            }
            Drawable suffix = getSuffixDrawable();
            if (isTouchOnDrawable(event, suffix, AffixPosition.SUFFIX)) {
                listener.onDrawableClick(suffix, AffixPosition.SUFFIX);
                return true;
            }
        }
        return false;
    }

    /**
     * The hit area is a band around the view's vertical center, the drawable's height plus 10 px
     * above and below. Horizontally it spans the drawable's width plus 10 px from the left edge
     * for the prefix, or from the right edge for the suffix. For example, a 100 px tall view with
     * a 30x40 prefix accepts y from 20 to 80 and x up to 40.
     */
    protected boolean isTouchOnDrawable(MotionEvent event, Drawable drawable, AffixPosition position) {
        if (drawable != null) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            Rect bounds = drawable.getBounds();
            if (touchY >= ((textView.getHeight() - bounds.height()) / 2) - 10
                    && touchY <= ((textView.getHeight() + bounds.height()) / 2) + 10) {
                if (position == AffixPosition.PREFIX && touchX <= bounds.width() + 10)
                    return true;
                else if (position == AffixPosition.SUFFIX && touchX >= textView.getWidth() - bounds.width() - 10)
                    return true;
            }
        }
        return false;
    }

    protected void updateDrawables() {
        // Uses the same precedence as the getters; intrinsic bounds make each drawable's bounds
        // equal its intrinsic size, which the hit test reads.
        Drawable prefix = this.prefixDrawable != null ? this.prefixDrawable : this.prefixIcon;
        Drawable suffix = this.suffixDrawable != null ? this.suffixDrawable : this.suffixIcon;
        textView.setCompoundDrawablesWithIntrinsicBounds(prefix, null, suffix, null);
    }

    protected void updateDrawableColors() {
        // Each color is resolved once against the current drawable state, and attribute drawables
        // are not tinted.
        int color = resolveColor(prefixColors);
        if (this.prefixIcon != null)
            this.prefixIcon.setTextColor(color);
        color = resolveColor(suffixColors);
        if (this.suffixIcon != null)
            this.suffixIcon.setTextColor(color);

    }

    protected void updateDrawableSizes() {
        // Casting truncates the text size, so 42.5 px becomes 42.
        float size = textView.getTextSize();
        if (this.prefixIcon != null)
            this.prefixIcon.setTextSize((int) size);
        if (this.suffixIcon != null)
            this.suffixIcon.setTextSize((int) size);
    }

}
