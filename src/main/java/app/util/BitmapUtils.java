/*
 * Decodes, scales, recycles and JPEG-encodes Bitmaps. loadScaledBitmap reads a content Uri, fits
 * the decoded image with scaleBitmap and frees the full-size copy when a new one was made;
 * compressToJpeg turns a bitmap into bytes, and toJpegBytes fixes the quality at 80.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Null and already recycled bitmaps are skipped, so repeated calls on the same bitmap do
     * nothing more.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Returns null when the context is null, or the stream cannot be opened or decoded.
     */
    public static Bitmap loadScaledBitmap(Context c, Uri uri, int maxWidth, int maxHeight) {
        if (c == null) return null;

        // The resolver stream is closed by try-with-resources on every path; a file that cannot be
        // opened surfaces as an IOException subclass and yields null.
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            Bitmap full = BitmapFactory.decodeStream(in);
            if (full == null) return null;
            Bitmap result = scaleBitmap(full, maxWidth, maxHeight);
            // scaling may hand back the same bitmap, which must not be recycled
            if (result != full) {
                recycle(full);
            }
            return result;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The input comes back unchanged when either bound is zero or negative. Otherwise the side to
     * match depends on the bounds' shape, not the bitmap's: a wider-than-tall box fixes the
     * height, any other box the width, and the bitmap's aspect ratio is kept, so small bitmaps can
     * grow.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if ((maxHeight > 0) && (maxWidth > 0)) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratio = (float) width / (float) height;
            // For a 400x200 bitmap (ratio 2), bounds 300x100 give 200x100 and bounds 100x300 give
            // 100x50.
            if ((float) maxWidth / (float) maxHeight > 1) {
                width = (int) (maxHeight * ratio);
                height = maxHeight;
            } else {
                width = maxWidth;
                height = (int) (maxWidth / ratio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    public static byte[] toJpegBytes(Bitmap bitmap) {
        return compressToJpeg(bitmap, 80);
    }

    public static byte[] compressToJpeg(Bitmap bmp, int quality) {
        // A null bitmap gives an empty array rather than null.
        if (bmp == null) return new byte[0];

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, buffer);
            return buffer.toByteArray();
        } finally {
            try {
                buffer.close();
            } catch (IOException ignored) {
            }
        }
    }
}
