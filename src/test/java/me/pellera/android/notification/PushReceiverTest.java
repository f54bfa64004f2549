package me.pellera.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.log.RequestManager;
import me.pellera.android.activity.BrowserActivity;
import property.PropertyManager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
    private static void push(String action, String key, String value) {
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action).putExtra(key, value));
    }

    @Test
    public void countsNotificationsOpensTheirPageAndKeepsRegistrationId() throws Exception {
        String base = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PropertyManager.getInstance().setValue("NoticeNum", "3");
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "cn.jpush.android.ALERT", "豆豆妈 评论了你的讨论");
        assertEquals("4", PropertyManager.getInstance().getValue("NoticeNum"));

        push("cn.jpush.android.intent.NOTIFICATION_OPENED", "cn.jpush.android.EXTRA", "{\"url\":\"" + base + "/wap/activities\"}");
        assertEquals("3", PropertyManager.getInstance().getValue("NoticeNum"));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/wap/activities", page.getStringExtra("url"));

        push("cn.jpush.android.intent.REGISTRATION", "cn.jpush.android.REGISTRATION_ID", "1a0018970a8d4c3b");
        assertTrue(RequestManager.buildUserAgent(false).contains(" device_id:1a0018970a8d4c3b"));
    }
}
