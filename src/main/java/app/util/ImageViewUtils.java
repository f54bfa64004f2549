/*
 * Loads an ImageInfo's URL into a ResizableImageView through Picasso after setting the view's
 * aspect ratio to height over width, e.g. 0.75 for a 400x300 image; when either dimension is 0 the
 * ratio is left as it was, and FIT_XY stretches the bitmap to the view.
 */
package app.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import image.ImageInfo;
import me.pellera.android.view.ResizableImageView;

/**
 * 图片widget辅助类
 */
public class ImageViewUtils {
    public static void loadImageInto(Context context, ResizableImageView imgView, ImageInfo image) {
        boolean hasDimension = image.getWidth() != 0 && image.getHeight() != 0;
        if (hasDimension) {
            imgView.setAspectRatio(1.0f * image.getHeight() / image.getWidth());
        }
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        Picasso.with(context).load(image.getUrl()).into(imgView);
    }

}
