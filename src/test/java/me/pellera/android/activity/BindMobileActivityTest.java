package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.pellera.android.R;
import server.ApiServer;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000621");
    }

    @Test
    public void bindsNumberWithCodeAndSettingsShowIt() {
        ActivityController<BindMobileActivity> controller = Robolectric.buildActivity(BindMobileActivity.class).setup();
        BindMobileActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.mobile_input)).setText("13900000622");
        activity.findViewById(R.id.btn_send_code).performClick();
        TestServer.await(() -> ApiServer.smsCode("13900000622") != null);
        ((EditText) activity.findViewById(R.id.code_input)).setText(ApiServer.smsCode("13900000622"));
        activity.findViewById(R.id.btn_bind).performClick();
        TestServer.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.destroy(); // its code button's countdown ticks on for a minute

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("139****0622", ((TextView) settings.findViewById(R.id.tv_bind_mobile)).getText().toString());
    }
}
