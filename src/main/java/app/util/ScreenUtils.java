/*
 * Screen measurements taken from the context's display metrics and from the platform's
 * status_bar_height dimension.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).x;
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes as the display metrics report them for the current orientation.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 0 when the system gives no status bar height.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such resource, hence the check before
        // reading the size.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
