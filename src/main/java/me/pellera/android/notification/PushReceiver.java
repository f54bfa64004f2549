/*
 * Handles broadcasts from the JPush push SDK, branching on the intent action. It stores the
 * registration ID and keeps a running count of received notifications in the property store under
 * NoticeNum. It marks notifications unread through NotificationsManager, and on a tap opens
 * BrowserActivity with a URL from the message's extra JSON. The extras of every broadcast are
 * first rendered to a log string by dumpExtras.
 */
package me.pellera.android.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

import me.pellera.android.activity.BrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

import property.PropertyManager;

/**
 * Custom intent receiver.
 */
public class PushReceiver extends BroadcastReceiver {

    /**
     * Starts at 0 and is reloaded from NoticeNum when a stored value exists, so the persisted
     * count, not this field, carries the total from one broadcast to the next.
     */
    public int notificationCount = 0;

    /**
     * Builds one log line per extra key, reading each value with the type its key holds: int for
     * the notification ID, boolean for the connection flag, and for the extra field one line per
     * key of its JSON.
     */
    private static String dumpExtras(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            switch (key) {
                case "cn.jpush.android.NOTIFICATION_ID":
                    sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
                    break;
                case "cn.jpush.android.CONNECTION_CHANGE":
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                    break;
                case "cn.jpush.android.EXTRA":
                    if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                        Log.i("JPush", "This message has no Extra data");
                        // An empty extra adds nothing and moves on to the next key.
                        continue;
                    }

                    try {
                        JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                        Iterator<String> it = json.keys();

                        while (it.hasNext()) {
                            String myKey = it.next().toString();
                            sb.append("\nkey:" + key + ", value: [" +
                                    myKey + " - " + json.optString(myKey) + "]");
                        }
                    } catch (JSONException e) {
                        // Malformed extra JSON is logged and skipped; lines already appended for
                        // its keys stay in the output.
                        Log.e("JPush", "Get message extra JSON error!");
                    }

                    break;
                default:
                    sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                    break;
            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("JPush", "[PushReceiver] onReceive - " + intent.getAction() + ", extras: " + dumpExtras(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
            PropertyManager.getInstance().setValue("RegistrationID", bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            handleCustomMessage(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // Example: a stored "3" loads 3, the increment makes it 4, and "4" is written back;
            // with nothing stored, the count starts from the field's 0 and becomes 1.
            String storedCount = PropertyManager.getInstance().getValue("NoticeNum");
            if (!TextUtils.isEmpty(storedCount)) {
                notificationCount = Integer.parseInt(storedCount);
            }
            notificationCount = notificationCount + 1 ;
            PropertyManager.getInstance().setValue("NoticeNum", notificationCount + "");
            Log.d("JPush", "[PushReceiver] 接收到推送下来的通知 number " + notificationCount);
            Log.d("JPush", "[PushReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
            // Sets the shared unread flag and wakes any registered count listeners.
            NotificationsManager.getInstance().notifyListenersUnread();

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 用户点击打开了通知" + bundle);
            // Mirrors the increment above: a stored "4" becomes 3. With nothing stored, the
            // field's current value is written back.
            String storedCount = PropertyManager.getInstance().getValue("NoticeNum");
            if (!TextUtils.isEmpty(storedCount)) {
                notificationCount = Integer.parseInt(storedCount) - 1;
            }
            PropertyManager.getInstance().setValue("NoticeNum", notificationCount + "");
            Log.d("JPush", "[PushReceiver] 點擊後 number " + notificationCount);
            // 打开自定义的Activity

            JSONObject resultJson = null;
            try {
                // A missing extra becomes "", which the JSONObject constructor rejects with
                // JSONException, so no activity starts; the count has already been updated by
                // then.
                resultJson = new JSONObject(bundle.getString("cn.jpush.android.EXTRA", ""));
                Intent notificationIntent = new Intent(context, BrowserActivity.class);

                String url = "https://www.app.example";

                // Without a url key, the default address set above is used.
                if (resultJson.has("url")) {
                    url = resultJson.optString("url");
                }

                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                notificationIntent.putExtra("url", url);
                // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP
                // brings an existing BrowserActivity to the top.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                context.startActivity(notificationIntent);
                Log.d("JPush", "PushReceiver: url " + resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[PushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d("JPush", "[PushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * Custom messages are passed here after they are logged, and the body does nothing with them.
     */
    private void handleCustomMessage(Context context, Bundle bundle) {
    }
}
