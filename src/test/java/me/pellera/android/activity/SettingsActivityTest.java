package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import app.util.AppUtils;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000631");
    }

    @Test
    public void showsBindingsAndLogsOutAfterConfirm() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("V" + AppUtils.getVersionName(activity), text(activity, R.id.tv_version));
        assertEquals("139****0631", text(activity, R.id.tv_bind_mobile));
        assertEquals(activity.getString(R.string.label_not_bind), text(activity, R.id.tv_bind_wechat));
        // binding WeChat needs the WeChat app, which this device does not have
        activity.findViewById(R.id.btn_wechat).performClick();
        assertEquals("微信登录请求失败", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.label_logout_confirm),
                ((TextView) confirm.findViewById(R.id.confirm_title)).getText().toString());
        confirm.findViewById(R.id.confirm_right).performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
