/*
 * Exercises BindMobileActivity against the test server as a logged-in user. Sending a code for a
 * number makes ApiServer hold an SMS code for it. Entering that code and binding finishes the
 * screen with RESULT_OK, and SettingsActivity then shows the number masked. A second test sends
 * twice before the first answer arrives and checks that the button's countdown still drops one
 * second per second.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.pellera.android.R;
import server.ApiServer;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        // Binding applies to the logged-in account, whose number differs from the numbers being
        // bound below.
        TestAccounts.login("13900000621");
    }

    @Test
    public void bindsNumberWithCodeAndSettingsShowIt() {
        ActivityController<BindMobileActivity> controller = Robolectric.buildActivity(BindMobileActivity.class).setup();
        BindMobileActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.mobile_input)).setText("13900000622");
        activity.findViewById(R.id.btn_send_code).performClick();
        // The send completes asynchronously; ApiServer.smsCode stays null for a number until the
        // server has issued it a code.
        TestServer.await(() -> ApiServer.smsCode("13900000622") != null);
        ((EditText) activity.findViewById(R.id.code_input)).setText(ApiServer.smsCode("13900000622"));
        activity.findViewById(R.id.btn_bind).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.destroy(); // its code button's countdown ticks on for a minute

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The mask keeps the first three and the last four digits: 13900000622 becomes
        // 139****0622.
        assertEquals("139****0622", ((TextView) settings.findViewById(R.id.tv_bind_mobile)).getText().toString());
    }

    @Test
    public void twoSendsBeforeTheAnswerKeepOneCountdown() throws InterruptedException {
        BindMobileActivity activity = Robolectric.buildActivity(BindMobileActivity.class).setup().get();
        EditText mobile = activity.findViewById(R.id.mobile_input);
        TextView send = activity.findViewById(R.id.btn_send_code);
        mobile.setText("13900000623");
        send.performClick();
        mobile.setText("13900000624");
        send.performClick();
        // both answers are in once the loading dialog is gone
        TestServer.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Both numbers have codes, so each click sent its own request.
        assertTrue(ApiServer.smsCode("13900000623") != null && ApiServer.smsCode("13900000624") != null);
        long start = System.currentTimeMillis();
        // The test sleeps in real time and then idles the main looper, so every countdown tick
        // that has come due runs.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        // one second per tick, not two
        int shown = Integer.parseInt(send.getText().toString().replace(" s", ""));
        // The countdown starts at 60, so 60 - shown is the number of ticks taken. After about 3 s,
        // a shown value of 57 gives 3 <= 4 and passes; two countdowns running at once would drop
        // the value twice as fast and fail.
        assertTrue(60 - shown <= (System.currentTimeMillis() - start) / 1000 + 1);
    }
}
