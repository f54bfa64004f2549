/*
 * Shows toasts while keeping at most one from this class on screen: displayToast cancels the
 * previously shown toast before showing the new one, then records the new one in a static weak
 * reference. The app-wide variants take their Context from AppContext and do nothing when it is
 * null.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppContext;

public class ToastUtils {

    /**
     * Because the reference is weak, this static field does not keep a toast alive; a toast that
     * has been collected simply cannot be cancelled.
     */
    private static WeakReference<Toast> lastToast;

    public static void cancelLastToast() {
        if (lastToast != null && lastToast.get() != null) {
            try {
                lastToast.get().cancel();
            } catch (Throwable e) {
            }
        }
        lastToast = null;
    }

    public static void showAppToastRes(int resId) {
        Context context = AppContext.getInstance().getContext();
        if (context != null) {
            showToastRes(context, resId, null, Toast.LENGTH_SHORT);
        }
    }

    public static void showToastRes(Context context, int resId, Integer gravity, int duration) {
        displayToast(Toast.makeText(context, resId, duration), gravity);
    }

    public static void showToastText(Context context, String text, Integer gravity, int duration) {
        displayToast(Toast.makeText(context, text, duration), gravity);
    }

    private static void displayToast(Toast t, Integer gravity) {
        if (gravity != null) {
            // The offsets are zero, so only the gravity changes the position.
            t.setGravity(gravity, 0, 0);
        }
        ToastUtils.cancelLastToast();
        t.show();
        lastToast = new WeakReference<>(t);
    }

    public static void showAppToastText(String s) {
        Context context = AppContext.getInstance().getContext();
        if (context != null) {
            showToastText(context, s, null, Toast.LENGTH_SHORT);
        }
    }

}
