/*
 * Forwards to android.util.Log only when the static level allows it: warnings need 1 or more, info
 * 3, debug 4. The level starts at 0, so nothing is logged until setLevel or setDebugEnabled(true),
 * which sets 5.
 */
package app.util;

import android.util.Log;

/**
 * 总java端的日志入口
 */
public class Logger {
    private static int level;

    public static void debug(String tag, String msg) {
        if (Logger.isDebugEnabled())
            Log.d(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        if (Logger.isWarnEnabled())
            Log.w(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (Logger.isInfoEnabled())
            Log.i(tag, msg);
    }

    public static void setDebugEnabled(boolean isDebug) {
        // Passing false leaves the current level untouched.
        if (isDebug) {
            setLevel(5);
        }
    }

    public static boolean isDebugEnabled() {
        return level >= 4;
    }

    public static boolean isWarnEnabled() {
        return level >= 1;
    }

    public static boolean isInfoEnabled() {
        return level >= 3;
    }

    public static void setLevel(int level) {
        Logger.level = level;
    }
}
