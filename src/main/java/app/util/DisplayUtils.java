/*
 * Converts dp and sp sizes to whole pixels with the context's display metrics, rounding to
 * nearest; for example 10dp at density 1.5 gives 15px.
 */
package app.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int spToPx(Context context, int sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }
}
