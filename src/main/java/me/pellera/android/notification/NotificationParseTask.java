/*
 * Parses a notification list response away from the request thread and hands the items to the
 * caller's callback, which it reaches weakly through the response listener that created the task.
 */
package me.pellera.android.notification;

import app.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task to parse notifications.
 */
class NotificationParseTask implements Runnable {

  final String response;
  final NotificationsResponseListener listener;

  NotificationParseTask(final NotificationsResponseListener listener, final String response) {
    this.listener = listener;
    this.response = response;
  }

  @Override
  public void run() {
    JSONObject json = JsonUtils.parseObject(response);
    json.optInt("unread_notifications_count");
    JSONArray jsonArr = json.optJSONArray("notifications");
    List<NotificationItem> list = null;
    if (jsonArr != null) {
      list = JsonUtils.parseList(jsonArr.toString(), NotificationItem.class);
    }
    int size = 0;
    if (list != null) {
      size = list.size();
    }
    final NotificationsManager.NotificationListCallback ref = listener.callbackRef.get();
    if (ref != null) {
      // A full page of 10 items (the per value the manager sends) means more may follow, so
      // hasMore is true; 7 items, or a null list when the key is absent, gives false.
      ref.onLoaded(list, size >= 10);
    }
  }
}
