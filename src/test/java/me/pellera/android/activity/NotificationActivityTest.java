package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.pellera.android.R;
import me.pellera.android.notification.NotificationItem;
import me.pellera.android.notification.NotificationsManager;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private long id;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000811");
        id = TestPosts.postDiscussion("宝宝会数到十了");
        TestAccounts.login("13900000812");
        for (int i = 1; i <= 11; i++) {
            TestPosts.comment(id, "真棒" + i);
        }
        TestAccounts.login("13900000811");
    }

    private static ListAdapter rows(NotificationActivity activity) {
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void pagesNotificationsOpensTheirDiscussionAndClears() {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // a page holds 10; the second comes when the end of the list shows
        TestServer.await(() -> rows(activity).getCount() >= 10);
        ListView list = activity.findViewById(R.id.list_view);
        list.setSelection(list.getCount() - 1);
        TestServer.await(() -> rows(activity).getCount() == 11);

        rows(activity).getView(0, null, list).findViewById(R.id.discussion_text).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscussionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getLongExtra("discussion_id", 0));

        activity.getActionBarHolder().getRightText().performClick();
        TestServer.await(() -> rows(activity).getCount() == 0);
        final List<?>[] left = new List<?>[1];
        NotificationsManager.NotificationListCallback callback = new NotificationsManager.NotificationListCallback() {
            @Override public void onLoaded(List<NotificationItem> items, boolean more) { left[0] = items; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        NotificationsManager.getInstance().loadNotifications(0, callback);
        TestServer.await(() -> left[0] != null);
        assertEquals(0, left[0].size());
        assertNotNull(callback);
    }
}
