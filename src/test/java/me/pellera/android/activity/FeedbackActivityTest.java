/*
 * Checks the feedback screen: an empty text is refused with a toast and the screen stays open.
 * Text plus contact is sent, the screen finishes once the server answers, and the server records a
 * notification with that text.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000821");
    }

    @Test
    public void postsTextAndContactAndRefusesEmptyText() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.info_empty_feedback), ShadowToast.getTextOfLatestToast());
        // The refused send leaves the screen open.
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edtContent)).setText("希望多一些数学课");
        ((EditText) activity.findViewById(R.id.edtContact)).setText("13900000821");
        activity.findViewById(R.id.btnSend).performClick();
        // The screen finishes only after the send succeeds, so waiting on isFinishing waits for
        // the server's answer.
        TestServer.await(activity::isFinishing);
        // the server thanks the sender for exactly that text
        assertEquals("希望多一些数学课", TestPosts.notifications().get(0).getContent());
    }
}
