/*
 * Draws one fixed string as a Drawable whose intrinsic width is the measured text-bounds width and
 * whose intrinsic height is the font's top-to-bottom span. A single Paint holds color, size,
 * typeface, alpha and color filter. Font metrics read from that Paint are cached and cleared by
 * the size and typeface setters, so draw and getIntrinsicHeight re-read them. Setters return this
 * for chaining and call invalidateSelf to request a redraw.
 */
package app.ui.affix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class AffixDrawable extends Drawable {
    private final String text;
    private final Paint paint = new Paint();
    private final Rect textBounds = new Rect();
    private final Context context;
    private Paint.FontMetricsInt fontMetrics;

    public AffixDrawable(Context context, String text) {
        this.context = context;
        this.text = text;

        this.paint.setColor(Color.BLACK);
        // The default is 15sp converted with the display metrics, so it scales with the user's
        // font scale; context is assigned first because spToPx reads it.
        this.paint.setTextSize(spToPx(15));
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        // With right alignment, the x given to drawText is the text's right edge, and draw sets it
        // to the intrinsic width.
        this.paint.setTextAlign(Paint.Align.RIGHT);
    }

    private float spToPx(float sp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                context.getResources().getDisplayMetrics()
        );
    }

    /**
     * Computed on first use after each size or typeface change and then reused by draw and
     * getIntrinsicHeight.
     */
    private Paint.FontMetricsInt getFontMetrics() {
        if (fontMetrics == null) {
            fontMetrics = paint.getFontMetricsInt();
        }

        return fontMetrics;
    }

    public AffixDrawable setTextColor(int color) {
        paint.setColor(color);

        invalidateSelf();

        return this;
    }

    public AffixDrawable setTextSize(float textSize) {
        paint.setTextSize(textSize);
        // Clearing the cache makes the next getFontMetrics measure at the new size; setTextColor
        // keeps the cache because color does not change metrics.
        fontMetrics = null;

        invalidateSelf();

        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        // The baseline sits descent above the bottom. For example, top -18, bottom 5 and descent 4
        // give height 23 and baseline 19. Coordinates are relative to the canvas origin, not
        // getBounds().
        canvas.drawText(text, getIntrinsicWidth(), getIntrinsicHeight() - getFontMetrics().descent, paint);
    }

    public AffixDrawable setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        fontMetrics = null;

        invalidateSelf();

        return this;
    }

    @Override
    public int getIntrinsicHeight() {
        return getFontMetrics().bottom - getFontMetrics().top;
    }

    @Override
    public int getIntrinsicWidth() {
        // Measures again on every call into the shared Rect; the ink bounds can be narrower than
        // the advance width.
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
