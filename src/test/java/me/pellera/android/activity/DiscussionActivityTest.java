/*
 * Tests the discussion detail screen against the test server. setUp logs in, renames the account
 * and posts one discussion with one uploaded photo and eleven comments. The first page shows ten
 * comments, so reaching the eleventh needs a second page. The helpers unwrap the comment list's
 * adapter, scroll to the end to load more, and fake the keyboard by shrinking the content view.
 * The test then sends an empty and a real comment, replies to a comment, likes the discussion and
 * deletes it. It checks the counters and the result handed back on finish.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.comment.Comment;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class DiscussionActivityTest {
    /**
     * The discussion created in setUp, passed to the screen as discussion_id and expected back as
     * removed_discussion_id.
     */
    private long id;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000801");
        TestAccounts.rename("豆豆妈");
        // A single upload, so the photo grid is expected to show exactly one child.
        id = TestPosts.post(1001L, "今天一起拍手念儿歌", List.of(TestPosts.upload())).getId();
        // Eleven comments, named 第1条 to 第11条, is one more than the ten the test first waits for.
        for (int i = 1; i <= 11; i++) {
            TestPosts.comment(id, "第" + i + "条");
        }
    }

    private DiscussionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscussionActivity.class).putExtra("discussion_id", id);
        DiscussionActivity activity = Robolectric.buildActivity(DiscussionActivity.class, intent).setup().get();
        // layContent turns visible once the discussion has loaded, and no view is read before
        // that.
        TestServer.await(() -> activity.findViewById(R.id.layContent).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static ListAdapter comments(DiscussionActivity activity) {
        // A ListView with header or footer views wraps its adapter in HeaderViewListAdapter.
        // Unwrapping gives comment positions starting at 0, so index 11 is the twelfth comment.
        return ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.list_comment)).getAdapter()).getWrappedAdapter();
    }

    /** Scrolls to the end and waits for count comments. */
    private static void scrollTo(DiscussionActivity activity, int count) {
        ListView list = activity.findViewById(R.id.list_comment);
        // Selecting the last row reaches the end of the list, and the screen answers by loading
        // the next page. The await then holds until the count reaches the expected total, for
        // example 10 → 11.
        list.setSelection(list.getCount() - 1);
        TestServer.await(() -> comments(activity).getCount() == count);
    }

    /** The keyboard opens or closes: the window above shrinks or grows. */
    private static void keyboard(DiscussionActivity activity, boolean shown) {
        View content = activity.findViewById(R.id.layContent);
        // Shrinking the content by 300 pixels imitates an opening keyboard, and MATCH_PARENT
        // restores the full height.
        content.getLayoutParams().height = shown ? content.getHeight() - 300 : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        // Idling the main looper runs the layout pass and anything posted by it before the test
        // reads visibilities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(DiscussionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPhotosPagesCommentsPostsRepliesLikesAndDeletes() {
        DiscussionActivity activity = open();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.grd_photo_list)).getChildCount());
        TestServer.await(() -> comments(activity).getCount() == 10);
        scrollTo(activity, 11);
        // The counter shows the total of 11 once the second page has loaded.
        assertEquals("11条评论", text(activity, R.id.txt_comments));

        activity.findViewById(R.id.btn_reply).performClick();
        keyboard(activity, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layBottomPanel).getVisibility());
        // An empty input is refused with a toast, and the count stays at 11.
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.info_empty_comment), ShadowToast.getTextOfLatestToast());
        EditText input = activity.findViewById(R.id.edtInput);
        input.setText("说得好");
        activity.findViewById(R.id.btnSend).performClick();
        // The counter moving from 11 to 12 shows the server accepted the comment.
        TestServer.await(() -> text(activity, R.id.txt_comments).equals("12条评论"));
        keyboard(activity, false);
        // A new comment lands at the end of the list, so after scrolling it sits at index 11.
        scrollTo(activity, 12);
        assertEquals("说得好", ((Comment) comments(activity).getItem(11)).getText());

        // Row 0 is the first comment, written by the account renamed in setUp, so the reply hint
        // names 豆豆妈.
        comments(activity).getView(0, null, null).findViewById(R.id.reply_button).performClick();
        keyboard(activity, true);
        assertEquals("@豆豆妈", input.getHint().toString());
        input.setText("谢谢");
        activity.findViewById(R.id.btnSend).performClick();
        // The reply is counted as a comment too, so the total goes from 12 to 13.
        TestServer.await(() -> text(activity, R.id.txt_comments).equals("13条评论"));

        activity.findViewById(R.id.btn_like).performClick();
        // One like from the logged-in account brings the like count from nothing to 1.
        TestServer.await(() -> text(activity, R.id.txt_likes).equals("1"));

        // the author deletes it from the more menu
        ((ViewGroup) activity.getSupportActionBar().getCustomView().findViewById(R.id.ll_metro_ac)).getChildAt(0).performClick();
        // The first child of ll_metro_ac opens the menu, and the delete entry is picked from its
        // dialog.
        TestViews.tapInDialog(activity.getString(R.string.btn_delete));
        // Finishing is the sign the server accepted the delete. The result carries the removed id
        // so the caller can drop it from its list.
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getLongExtra("removed_discussion_id", 0));
    }
}
