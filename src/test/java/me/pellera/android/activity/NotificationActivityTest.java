/*
 * Checks the notification list against the test server. Setup gives one account a feedback answer
 * and eleven comments from a second, renamed account, so the list has twelve entries across two
 * pages of ten. One test pages through them, opens a discussion, checks row reuse and clears the
 * list. The other starts signed out and checks that a page which failed to load is asked for again
 * on a later scroll.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.lang.ref.Reference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import me.pellera.android.R;
import me.pellera.android.app.FeedbackManager;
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
        // The post's id is kept so the test can match the discussion_id that opening a comment
        // notification carries.
        id = TestPosts.post(1001L, "宝宝会数到十了", null).getId();
        // the oldest notification answers a feedback and names no user
        boolean[] sent = new boolean[1];
        FeedbackManager.FeedbackCallback feedback = new FeedbackManager.FeedbackCallback() {
            @Override public void onSuccess() { sent[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        FeedbackManager.getInstance().sendFeedback("希望多些绘本课", "", feedback);
        TestServer.await(() -> sent[0]);
        // This keeps the callback object reachable through the wait, so garbage collection cannot
        // clear it before onSuccess sets the flag.
        Reference.reachabilityFence(feedback);
        TestAccounts.login("13900000812");
        TestAccounts.rename("乐乐爸");
        for (int i = 1; i <= 11; i++) {
            TestPosts.comment(id, "真棒" + i);
        }
        // Logging back in as the first account makes it the receiver of all twelve notifications:
        // one feedback answer plus comments 1 to 11.
        TestAccounts.login("13900000811");
    }

    /**
     * The list carries header or footer views, so its adapter is a HeaderViewListAdapter;
     * unwrapping it counts only notification rows.
     */
    private static ListAdapter rows(NotificationActivity activity) {
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list_view)).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void pagesNotificationsOpensTheirDiscussionAndClears() {
        // Marking notifications unread first is what makes the later hasUnread check meaningful.
        NotificationsManager.getInstance().notifyListenersUnread();

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // a page holds 10; the second comes when the end of the list shows
        TestServer.await(() -> rows(activity).getCount() >= 10);
        // the list is seen, so nothing is unread any more
        assertFalse(NotificationsManager.getInstance().hasUnread());
        ListView list = activity.findViewById(R.id.list_view);
        list.setSelection(list.getCount() - 1);
        // Scrolling to the last row asks for page two, which holds the two remaining entries: 10 +
        // 2 = 12.
        TestServer.await(() -> rows(activity).getCount() == 12);

        // Row 0 is the newest comment and row 11 is the oldest entry, the feedback answer.
        View row = rows(activity).getView(0, null, list);
        assertEquals("乐乐爸评论了你的讨论:", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.discussion_text).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiscussionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getLongExtra("discussion_id", 0));
        // the row reused for the feedback's answer shows its message, not the earlier name
        rows(activity).getView(11, row, list);
        assertEquals("我们已收到你的反馈，谢谢！", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // The action bar's right text clears every notification, both in the list and on the
        // server.
        activity.getActionBarHolder().getRightText().performClick();
        TestServer.await(() -> rows(activity).getCount() == 0);
        assertTrue(TestPosts.notifications().isEmpty());
        // the emptied list asks again from the start and takes what comes (nothing)
        list.setSelection(0);
        TestServer.await(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, rows(activity).getCount());
    }

    @Test
    public void aFailedPageLoadsOnTheNextScroll() {
        AccountManager.getInstance().logout();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Signed out, the first page fails and the failure shows as the network_error toast.
        TestServer.await(() -> activity.getString(R.string.network_error).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // signed in again, the parent scrolls to the end until the list fills
        TestAccounts.login("13900000811");
        ListView list = activity.findViewById(R.id.list_view);
        TestServer.await(() -> {
            // The scroll is repeated on every poll of the wait, so the test does not depend on
            // which scroll the list answers.
            list.setSelection(list.getCount() - 1);
            return rows(activity).getCount() >= 10;
        });
    }
}
