/*
 * Shrinks bitmaps wider than maxWidth to that width, keeping the aspect ratio, and passes narrower
 * ones through unchanged; 1000x500 with maxWidth 400 becomes 400x200.
 */
package app.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import java.io.Serializable;

public class MaxWidthTransformation implements Transformation, Serializable {
    private int maxWidth;

    public MaxWidthTransformation(int maxWidth) {
        this.maxWidth = maxWidth;
    }


    @Override
    public Bitmap transform(Bitmap bitmap) {
        int w = bitmap.getWidth();
        if (w <= maxWidth) return bitmap;
        int h = bitmap.getHeight();
        double ratio = 1.0 * h / w;
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, (int) (maxWidth * ratio), false);
        // When a new bitmap is returned the source is recycled, as Picasso expects of a
        // transformation.
        if (newBitmap != bitmap) {
            BitmapUtils.recycle(bitmap);
        }
        return newBitmap;
    }

    @Override
    public String key() {
        return "MaxWidthTransformation" + maxWidth;
    }
}
