/*
 * Tests login by SMS code against the test server, starting each test logged out. Every screen
 * opened through open is kept in opened, and tearDown destroys them all. The test tries a number
 * the server refuses, then a valid one, then asks again from a second screen too soon. It then
 * tries a wrong code and the right code read from ApiServer.smsCode. The right code starts
 * SetNicknameActivity, and that screen's OK result ends the login.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import me.pellera.android.R;
import server.ApiServer;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Every controller built by open, kept so that tearDown destroys each one.
     */
    private final List<ActivityController<LoginActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
        // Logging out first means isLoggedIn starts false.
        AccountManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        // the code button's countdown ticks on for a minute: its screens must be gone by then
        opened.forEach(ActivityController::destroy);
    }

    private LoginActivity open(String mobile) {
        // as every caller in the app opens it
        opened.add(Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("passive", false)).setup());
        // The controller added last is the one just built.
        LoginActivity activity = opened.get(opened.size() - 1).get();
        ((EditText) activity.findViewById(R.id.username_input)).setText(mobile);
        return activity;
    }

    @Test
    public void smsCodeLoginAsksForNicknameAndStaysLoggedIn() {
        // Ten digits leave the send button disabled.
        LoginActivity activity = open("1390000060");
        Button send = activity.findViewById(R.id.action_button);
        assertFalse(send.isEnabled());
        EditText mobile = activity.findViewById(R.id.username_input);
        // eleven digits pass here, but the server refuses the number
        mobile.setText("23900000601");
        send.performClick();
        TestServer.await(() -> activity.getString(R.string.error_acquire_captcha_code).equals(ShadowToast.getTextOfLatestToast()));
        mobile.setText("13900000601");
        send.performClick();
        // The countdown label, ending in " s", shows the code was sent.
        TestServer.await(() -> send.getText().toString().endsWith(" s"));
        // A second screen asks for a code for the same number at once. The server refuses it as
        // too frequent, and the latest toast is read regardless of which screen showed it.
        open("13900000601").findViewById(R.id.action_button).performClick();
        TestServer.await(() -> activity.getString(R.string.error_too_frequent_captcha).equals(ShadowToast.getTextOfLatestToast()));

        String code = ApiServer.smsCode("13900000601");
        EditText codeInput = activity.findViewById(R.id.password_input);
        assertFalse(activity.findViewById(R.id.login_button).isEnabled());
        // This picks whichever of 000000 and 111111 differs from the real code, so the attempt is
        // sure to fail.
        codeInput.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.login_button).performClick();
        TestServer.await(() -> activity.getString(R.string.error_login_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed attempt leaves the account logged out.
        assertFalse(AccountManager.getInstance().isLoggedIn());

        codeInput.setText(code);
        activity.findViewById(R.id.login_button).performClick();
        // Login goes on to the nickname screen, so its start is awaited.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent nickname = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetNicknameActivity.class.getName(), nickname.getComponent().getClassName());
        // the nickname is set; the number is bound already, so the login ends here
        shadowOf(activity).receiveResult(nickname, Activity.RESULT_OK, null);
        // The nickname screen's OK result finishes the login screen with RESULT_OK and the account
        // logged in.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(AccountManager.getInstance().isLoggedIn());
    }
}
