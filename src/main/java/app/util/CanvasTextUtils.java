package app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class CanvasTextUtils {

    public static void drawMultilineText(Canvas canvas, String text, float x, float y, Paint paint) {
        if (text == null) return;
        String[] lines = text.split("\n");
        if (lines.length == 0) return;
        // Changes the alignment on the caller's paint.
        paint.setTextAlign(Paint.Align.CENTER);
        int labelHeight = 0;
        Rect rect = new Rect();
        for (String s : lines) {
            paint.getTextBounds(s, 0, s.length(), rect);
            if (labelHeight < rect.height()) {
                labelHeight = rect.height();
            }
        }

        // The lines are centred on y. Integer arithmetic with a label height of 20: one line is
        // drawn at y + 10, two lines at y and y + 20, and three lines start at y - 10.
        float top = y + (2 - lines.length) * labelHeight / 2;
        for (String line : lines) {
            canvas.drawText(line, x, top, paint);
            top += labelHeight;
        }
    }
}
