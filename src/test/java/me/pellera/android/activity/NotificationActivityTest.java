package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.pellera.android.R;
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
        id = TestPosts.post(1001L, "宝宝会数到十了", null).getId();
        TestAccounts.login("13900000812");
        TestAccounts.rename("乐乐爸");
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

        View row = rows(activity).getView(0, null, list);
        assertEquals("乐乐爸评论了你的讨论:", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.discussion_text).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscussionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getLongExtra("discussion_id", 0));

        activity.getActionBarHolder().getRightText().performClick();
        TestServer.await(() -> rows(activity).getCount() == 0);
        assertTrue(TestPosts.notifications().isEmpty());
    }
}
