/*
 * Checks what PushReceiver does with each broadcast from the push service. A received notification
 * raises the stored unread count "NoticeNum" and tells the listeners of NotificationsManager. An
 * opened notification lowers the count and opens the URL in its JSON payload in the browser
 * screen. The next prepared request then carries a clear-badge marker in its User-Agent. A
 * registration id becomes the device_id in the User-Agent.
 */
package me.pellera.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.volley.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;

import app.log.FormRequest;
import app.log.RequestManager;
import me.pellera.android.activity.BrowserActivity;
import property.PropertyManager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    /**
     * Each broadcast goes to a new receiver with the application as context and carries a single
     * string extra.
     */
    private static void push(String action, String key, String value) {
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action).putExtra(key, value));
    }

    @Test
    public void countsNotificationsOpensTheirPageAndKeepsRegistrationId() throws Exception {
        String base = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Starts the count at 3 so every change below is visible.
        PropertyManager.getInstance().setValue("NoticeNum", "3");
        // A one-element array lets the anonymous listener record its last call.
        String[] told = new String[1];
        NotificationsManager.NotificationCountListener listener = new NotificationsManager.NotificationCountListener() {
            @Override public void onCleared() { told[0] = "cleared"; }
            @Override public void onUnread() { told[0] = "unread"; }
        };
        NotificationsManager.getInstance().addListener(listener);
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.ALERT", "豆豆妈 评论了你的讨论");
        // A received notification raises the count from 3 to 4.
        assertEquals("4", PropertyManager.getInstance().getValue("NoticeNum"));
        // a new one is unread
        assertEquals("unread", told[0]);
        assertTrue(NotificationsManager.getInstance().hasUnread());
        // Keeps the listener reachable up to here, so it cannot be collected while the push above
        // is handled.
        Reference.reachabilityFence(listener);

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"url\":\"" + base + "/wap/activities\"}");
        // Opening lowers the count from 4 to 3 and starts the browser with the payload's "url".
        assertEquals("3", PropertyManager.getInstance().getValue("NoticeNum"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/wap/activities", page.getStringExtra("url"));
        // one without a payload opens nothing
        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.ALERT", "新通知");
        // An opened notification without an EXTRA payload still lowers the count, from 3 to 2, but
        // starts no screen.
        assertEquals("2", PropertyManager.getInstance().getValue("NoticeNum"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // the next request tells the server once to clear the badge
        FormRequest request = new FormRequest(Request.Method.GET, base + "/api/system_configs.json", null, null);
        RequestManager.getInstance().prepareRequest(request, false, false);
        assertTrue(request.getHeaders().get("User-Agent").contains(" clear_badge:true"));

        // The registration id is kept and shows up in every User-Agent built after it as "
        // device_id:" followed by the id.
        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "1a0018970a8d4c3b");
        assertTrue(RequestManager.buildUserAgent(false).contains(" device_id:1a0018970a8d4c3b"));
    }
}
