/*
 * Checks the settings screen for one signed-in user. It shows the app version, a masked phone
 * number and an unbound WeChat login. Binding WeChat through the auth response raises the provider
 * count to two, and logging out needs a confirm dialog before the account is signed out and the
 * screen finishes.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.account.AccountManager;
import app.util.AppUtils;
import cn.velvovia.app.wxapi.WXEntryActivity;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestServer;
import testing.TestWeChat;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900000631");
    }

    @Test
    public void showsAndBindsTheLoginsAndLogsOutAfterConfirm() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("V" + AppUtils.getVersionName(activity), text(activity, R.id.tv_version));
        // The number 13900000631 shows only its first three and last four digits, with four stars
        // between.
        assertEquals("139****0631", text(activity, R.id.tv_bind_mobile));
        assertEquals(activity.getString(R.string.label_not_bind), text(activity, R.id.tv_bind_wechat));
        // WeChat answers the bind's sign-in request with an auth code
        TestWeChat.install(new ArrayList<>());
        activity.findViewById(R.id.btn_wechat).performClick();
        SendAuth.Resp resp = new SendAuth.Resp();
        // The transaction must be "login", and the code is the one the bind sends on to the
        // server.
        resp.transaction = "login";
        resp.code = "auth-code-0631";
        // The response goes through a freshly created WXEntryActivity, the same route the WeChat
        // SDK's answer takes.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        TestServer.await(() -> activity.getString(R.string.label_bound).equals(text(activity, R.id.tv_bind_wechat)));
        // After the bind the account lists two providers.
        assertEquals(2, AccountManager.getInstance().getAccount().getProviders().size());

        activity.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.label_logout_confirm),
                ((TextView) confirm.findViewById(R.id.confirm_title)).getText().toString());
        // Only the right button of the confirm dialog logs out; clicking btn_logout alone just
        // shows the dialog.
        confirm.findViewById(R.id.confirm_right).performClick();
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }

    private static String text(SettingsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
