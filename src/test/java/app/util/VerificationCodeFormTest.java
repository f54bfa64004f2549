package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import me.pellera.android.R;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeFormTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Send needs 11 digits; the 60 s countdown starts only once the server has sent the code. */
    @Test
    public void countdownStartsOnlyAfterTheCodeIsSent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText mobile = new EditText(activity);
        EditText code = new EditText(activity);
        final Button send = new Button(activity);
        Button submit = new Button(activity);
        final Handler handler = new Handler(Looper.getMainLooper());
        final boolean[] loading = new boolean[1];
        new VerificationCodeForm("login", mobile, code, send, submit, new VerificationCodeForm.ProgressHost() {
            public void setLoading(boolean value) { loading[0] = value; }
            public Handler getHandler() { return handler; }
        });

        mobile.setText("1391234");
        assertFalse(send.isEnabled());

        // Eleven digits pass here, but the server refuses the number: a toast, no countdown.
        mobile.setText("23912340001");
        send.performClick();
        TestServer.await(() -> !loading[0]);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.error_acquire_captcha_code), ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        mobile.setText("13912340001");
        assertFalse(submit.isEnabled());
        code.setText("123456");
        assertTrue(submit.isEnabled());
        send.performClick();
        TestServer.await(() -> "60 s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        assertEquals(activity.getString(R.string.reset_password_code_sent), ShadowToast.getTextOfLatestToast());
    }
}
