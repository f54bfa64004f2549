/*
 * Date formatting with a fixed yyyy-MM-dd pattern, plus a relative Chinese form for times less
 * than a week old.
 */
package app.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * "2017-05-01"; an empty string for null.
     */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is made on each call, since one instance must not be shared
        // across threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * "刚刚", "5分钟前", "3小时前" or "2天前" within a week, else the date.
     */
    public static String formatRelative(Date date) {
        if (date == null) {
            return "";
        }
        // Whole minutes elapsed, rounded toward zero: 90 minutes gives "1小时前" and 3000 minutes
        // gives "2天前". A future date gives a negative count and so "刚刚".
        long minutes = (System.currentTimeMillis() - date.getTime()) / DateUtils.MINUTE_IN_MILLIS;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 7 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return format(date);
    }
}
