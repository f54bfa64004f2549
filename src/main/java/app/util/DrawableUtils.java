/*
 * Builds view backgrounds in code: rectangle GradientDrawables with fill, stroke and corner
 * radius, StateListDrawables that swap them on pressed, disabled or selected states, a two-layer
 * drawable and a divider view for LinearLayouts. Backgrounds are applied through
 * setBackgroundCompat, which picks the setter by API level.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import me.pellera.android.R;

public class DrawableUtils {
    /**
     * Appends a full-width view filled with R.color.border whose height is the
     * R.dimen.margin_small size in pixels; each call adds one more divider at the end of the
     * layout.
     */
    public static void addDivider(LinearLayout layout) {
        Resources res = layout.getResources();
        View view = new View(layout.getContext());
        view.setBackgroundColor(res.getColor(R.color.border));
        layout.addView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, res.getDimensionPixelSize(R.dimen.margin_small)));
    }

    public static void setRoundedButtonBackground(View view, float radius, int baseColor) {
        // The pressed colour is the base colour darkened by 10% in each RGB channel through
        // ColorUtils.darken.
        int baseColorPressed = ColorUtils.darken(baseColor, .1);


        // A StateListDrawable uses the first state set that matches, so the order of addState
        // calls sets priority: pressed beats disabled, and the empty set added last is the
        // fallback for every other state.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable rectShapeDrawablePress = new GradientDrawable();
        rectShapeDrawablePress.setCornerRadius(radius);
        rectShapeDrawablePress.setShape(GradientDrawable.RECTANGLE);//这一句可有可无
        rectShapeDrawablePress.setColor(baseColorPressed);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, rectShapeDrawablePress);

        // Disabled state
        GradientDrawable shapeDrawablePressDisable = new GradientDrawable();
        shapeDrawablePressDisable.setCornerRadius(radius);
        shapeDrawablePressDisable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawablePressDisable.setColor(Color.parseColor("#aaaaaa"));
        // The minus sign makes this set match when the view is not enabled.
        stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, shapeDrawablePressDisable);

        GradientDrawable rectShapeDrawableNormal = new GradientDrawable();
        rectShapeDrawableNormal.setCornerRadius(radius);
        rectShapeDrawableNormal.setShape(GradientDrawable.RECTANGLE);//这一句可有可无
        rectShapeDrawableNormal.setColor(baseColor);
        stateListDrawable.addState(new int[]{}, rectShapeDrawableNormal);

        setBackgroundCompat(view, stateListDrawable);
    }

    public static LayerDrawable createTwoLayerDrawable(int height, int backgroundColor, int foregroundColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        GradientDrawable foreground = new GradientDrawable();
        foreground.setColor(foregroundColor);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, foreground});
        // Layer 1, the foreground, is inset from the bottom by height pixels, so the background
        // shows only as a strip of that height: a 100-pixel-tall view with height 4 has 96 pixels
        // of foreground above 4 of background.
        drawable.setLayerInset(1, 0, 0, 0, height);
        return drawable;
    }

    public static GradientDrawable createStrokeDrawable(int strokeWidth, int strokeColor, int fillColor) {
        // A radius of 0 gives square corners.
        return createBorderDrawable(strokeWidth, strokeColor, 0, fillColor);
    }

    public static GradientDrawable createBorderDrawable(int strokeWidth, int strokeColor, int radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * Both states share the fill colour and border width, and only the border colour changes on
     * selection; the selected set is added first so the empty default set does not shadow it.
     */
    public static void setSelectableBackground(View v, float radius, int backgroundColor, int borderWidth, int borderColor, int borderColorSelected) {
        StateListDrawable list = new StateListDrawable();

        GradientDrawable drawableSelected = new GradientDrawable();
        drawableSelected.setCornerRadius(radius);
        drawableSelected.setShape(GradientDrawable.RECTANGLE);
        drawableSelected.setColor(backgroundColor);
        drawableSelected.setStroke(borderWidth, borderColorSelected);
        list.addState(new int[]{android.R.attr.state_selected}, drawableSelected);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setStroke(borderWidth, borderColor);
        list.addState(new int[]{}, drawable);

        setBackgroundCompat(v, list);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        // View.setBackground exists from Jelly Bean on; older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);

    }
}
