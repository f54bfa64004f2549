/*
 * Receives a successful notifications response on Volley's delivery path, logs it when debugging,
 * and moves the parsing onto the app executor as a NotificationParseTask.
 */
package me.pellera.android.notification;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

/**
 * Response listener for notifications.
 */
class NotificationsResponseListener implements Response.Listener<String> {

  /**
   * Shared with the manager's error listener, so both paths reach the same weakly held callback.
   */
  final WeakReference<NotificationsManager.NotificationListCallback> callbackRef;

  NotificationsResponseListener(final NotificationsManager manager,
      final WeakReference<NotificationsManager.NotificationListCallback> callbackRef) {
    this.callbackRef = callbackRef;
  }

  @Override
  public void onResponse(String resp) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("NotificationsManager", "get notifications resp: " + resp);
    }
    AppExecutor.getInstance().execute(new NotificationParseTask(this, resp));
  }

}
