/*
 * Keeps one shared instance that talks to the notifications API and tracks the unread state.
 * Loading and clearing send authorized Volley requests whose results reach caller callbacks held
 * only by weak reference, so a callback that has been collected is skipped. Unread state lives in
 * the user property store under one key: the notify methods write it and then tell every
 * registered count listener, while hasUnread reads it back.
 */
package me.pellera.android.notification;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.Logger;
import app.util.StringUtils;
import app.util.UrlBuilder;

import property.UserPropertyManager;

import me.pellera.android.app.AppContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Notifications manager.
 */
public class NotificationsManager {

  /**
   * Listener for notification count.
   */
  public interface NotificationCountListener {

    void onCleared();

    void onUnread();

  }

  public interface NotificationListCallback {

    void onError(VolleyError error);

    void onLoaded(List<NotificationItem> list, boolean hasMore);

  }

  public interface NotificationActionCallback {

    void onError(VolleyError error);

    void onSuccess();

  }

  /**
   * Created lazily by getInstance, and no other code in this class assigns it.
   */
  private static NotificationsManager instance;

  /**
   * Held weakly so registered listeners can be collected; cleared entries stay in the list and are
   * skipped when notifying.
   */
  private List<WeakReference<NotificationCountListener>> listeners =
      new ArrayList<WeakReference<NotificationCountListener>>();

  private NotificationsManager() {
  }

  /**
   * Gets the notification manager singleton instance.
   */
  public static NotificationsManager getInstance() {
    if (instance == null) {
      synchronized (NotificationsManager.class) {
        if (instance == null) {
          instance = new NotificationsManager();
        }
      }
    }
    return instance;
  }

  // Stores "true" when passed true and an empty value when passed false.
  private void setUnreadFlag(boolean hasUnread) {
    // hasUnread treats the empty value as blank, so passing false here makes it return false.
    UserPropertyManager.getInstance().setValue("unread_notifications",
        hasUnread ? "true" : "");
  }

  /**
   * Clears all unread notifications.
   */
  public void clearNotifications(final NotificationActionCallback callback) {
    // Weak so a pending request does not keep the caller alive; if the caller is gone when the
    // response arrives, no callback runs.
    final WeakReference<NotificationActionCallback> callbackRef =
        new WeakReference<NotificationActionCallback>(callback);
    String url = ApiUrl.notificationsUrl + "/clear.json";
    FormRequest request = new FormRequest(Request.Method.POST, url,
        new Response.Listener<String>() {

          @Override
          public void onResponse(String resp) {
            if (Logger.isDebugEnabled()) {
              Logger.debug("NotificationsManager", "clear notifications resp: "
                  + resp);
            }
            NotificationActionCallback ref = callbackRef.get();
            if (ref != null) {
              // The response body is only logged, not checked, so any successful response counts
              // as cleared, and the stored unread flag is left as it is.
              ref.onSuccess();
            }
          }

        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            NotificationActionCallback ref = callbackRef.get();
            if (ref != null) {
              ref.onError(error);
            }
          }

        });
    RequestManager.getInstance().addAuthorizedRequest(request);
  }

  /**
   * Loads notifications.
   *
   * @param page page number.
   * @param callback callback.
   */
  public void loadNotifications(int page, final NotificationListCallback callback) {
    final WeakReference<NotificationListCallback> callbackRef =
        new WeakReference<NotificationListCallback>(callback);
    Map<String, String> params = new HashMap<String, String>();
    // The page number passes through AppContext.toPageNumber before it is sent.
    params.put("page", Integer.toString(AppContext.toPageNumber(page)));
    // Ten items per page; NotificationParseTask compares its result size against the same 10 to
    // report hasMore.
    params.put("per", Integer.toString(10));
    String url = UrlBuilder.build(ApiUrl.notificationsJsonUrl, params);
    // Success goes through NotificationsResponseListener, which parses on the app executor, while
    // errors are reported here directly.
    FormRequest request = new FormRequest(Request.Method.GET, url, new NotificationsResponseListener(this,
            callbackRef),
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError err) {
            NotificationListCallback ref = callbackRef.get();
            if (ref != null) {
              ref.onError(err);
            }
          }

        });
    RequestManager.getInstance().addAuthorizedRequest(request);
  }

  /**
   * Returns whether there are unread notifications.
   */
  public boolean hasUnread() {
    return !StringUtils.isBlank(UserPropertyManager.getInstance().getValue(
        "unread_notifications"));
  }

  /**
   * Notifies notification count listeners.
   */
  public void notifyListenersCleared() {
    // The flag is written before listeners run, so a listener that calls hasUnread already sees
    // the new state.
    setUnreadFlag(false);
    for (int i = 0; i < listeners.size(); i++) {
      NotificationCountListener listener = listeners.get(i).get();
      if (listener != null) {
        listener.onCleared();
      }
    }

  }

  /**
   * Notifies unread notifications listeners.
   */
  public void notifyListenersUnread() {
    // Same order as the cleared case: store "true" first, then call onUnread on each listener that
    // is still reachable.
    setUnreadFlag(true);

    for (int i = 0; i < listeners.size(); i++) {
      NotificationCountListener listener = listeners.get(i).get();
      if (listener != null) {
        listener.onUnread();
      }
    }
  }

  /**
   * Register a listener to be notified when notifications are cleared (use a weak reference).
   *
   * @param listener the listener.
   */
  public void addListener(NotificationCountListener listener) {
    // Compares by identity, so the same object is registered at most once.
    for (int i = 0, size = listeners.size(); i < size; i++) {
      if (listeners.get(i).get() == listener) {
        return;
      }
    }
    listeners.add(new WeakReference<NotificationCountListener>(listener));
  }

  /**
   * Unregister a listener.
   *
   * @param listener the listener.
   */
  public void removeListener(NotificationCountListener listener) {
    for (Iterator<WeakReference<NotificationCountListener>> it = listeners.iterator(); it
        .hasNext();) {
      // Stops at the first match, which is enough because addListener never stores the same object
      // twice.
      if (it.next().get() == listener) {
        it.remove();
        break;
      }
    }
  }

}
