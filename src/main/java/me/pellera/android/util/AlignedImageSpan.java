/*
 * Centres an inline drawable on the midpoint between the font's ascent and descent. getSize
 * stretches the line's metrics so the drawable fits and reports its width. draw shifts the canvas
 * to that centre before drawing.
 */
package me.pellera.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text of its line, so an icon after a name sits level with
 * the letters instead of on the baseline.
 */
public class AlignedImageSpan extends ImageSpan {

	public AlignedImageSpan(Drawable drawable, int verticalAlignment) {
		super(drawable, verticalAlignment);
	}

	/**
	 * Makes the line tall enough for the image centred on the letters, not standing on the
	 * baseline.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect bounds = getDrawable().getBounds();
		if (fm != null) {
			Paint.FontMetricsInt font = paint.getFontMetricsInt();
			// Ascent is negative, so with ascent -20 and descent 6 the centre is -7, seven pixels
			// above the baseline.
			int center = (font.descent + font.ascent) / 2;
			fm.ascent = fm.top = Math.min(font.ascent, center - bounds.height() / 2);
			fm.descent = fm.bottom = Math.max(font.descent, center + bounds.height() / 2);
		}
		// The width reserved on the line is bounds.right, which equals the drawable's width only
		// when its bounds start at left 0.
		return bounds.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
					 int top, int y, int bottom, Paint paint) {
		Drawable drawable = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// the middle of the letters is halfway between ascent and descent around the baseline y
		int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}
}
