package me.pellera.android.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.pellera.android.app.FeedbackManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {
    private final List<?>[] loaded = new List<?>[1];
    private final boolean[] more = new boolean[1];
    private final NotificationsManager.NotificationListCallback list = new NotificationsManager.NotificationListCallback() {
        @Override public void onLoaded(List<NotificationItem> items, boolean hasMore) { more[0] = hasMore; loaded[0] = items; }
        @Override public void onError(VolleyError error) { throw new AssertionError(error); }
    };

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900002501");
    }

    private List<?> load() {
        loaded[0] = null;
        NotificationsManager.getInstance().loadNotifications(0, list);
        TestServer.await(() -> loaded[0] != null);
        return loaded[0];
    }

    @Test
    public void feedbackIsAcknowledgedByANotificationUntilCleared() {
        final boolean[] done = new boolean[2];
        FeedbackManager.FeedbackCallback sent = new FeedbackManager.FeedbackCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        FeedbackManager.getInstance().sendFeedback("课程视频加载有点慢", "13900002501", sent);
        TestServer.await(() -> done[0]);

        List<?> items = load();
        assertEquals(1, items.size());
        NotificationItem item = (NotificationItem) items.get(0);
        assertEquals("我们已收到你的反馈，谢谢！", item.getMessage());
        assertEquals("课程视频加载有点慢", item.getContent());
        assertFalse(more[0]);

        NotificationsManager.NotificationActionCallback cleared = new NotificationsManager.NotificationActionCallback() {
            @Override public void onSuccess() { done[1] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        NotificationsManager.getInstance().clearNotifications(cleared);
        TestServer.await(() -> done[1]);
        assertEquals(0, load().size());
        assertNotNull(sent.toString() + cleared);
    }
}
