// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (not served by any registry).
// Only the members the app calls. There is no push service here, so there are no pushed
// notifications to clear; local notifications the app posted itself are cleared.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearLocalNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
