package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.pellera.android.R;
import me.pellera.android.notification.NotificationItem;
import me.pellera.android.notification.NotificationsManager;
import testing.TestAccounts;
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
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.edtContent)).setText("希望多一些数学课");
        ((EditText) activity.findViewById(R.id.edtContact)).setText("13900000821");
        activity.findViewById(R.id.btnSend).performClick();
        TestServer.await(activity::isFinishing);
        // the server thanks the sender for exactly that text
        final List<?>[] received = new List<?>[1];
        NotificationsManager.NotificationListCallback callback = new NotificationsManager.NotificationListCallback() {
            @Override public void onLoaded(List<NotificationItem> items, boolean more) { received[0] = items; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        NotificationsManager.getInstance().loadNotifications(0, callback);
        TestServer.await(() -> received[0] != null);
        assertEquals("希望多一些数学课", ((NotificationItem) received[0].get(0)).getContent());
        assertNotNull(callback);
    }
}
