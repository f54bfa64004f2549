/*
 * Follows a WeChat sign-in from the login screen. With no WeChat app present, the button only
 * shows a toast. Once TestWeChat records outgoing requests into sent, the same button sends a
 * SendAuth.Req. An auth response fed to WXEntryActivity.onResp then logs in through the test
 * server. Because that account has a name but no number, the login screen goes on to start
 * BindMobileActivity.
 */
package cn.velvovia.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import me.pellera.android.R;
import me.pellera.android.activity.BindMobileActivity;
import me.pellera.android.activity.LoginActivity;
import testing.TestServer;
import testing.TestWeChat;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * Requests the app sends to WeChat, in the order they are sent, collected by
     * TestWeChat.install.
     */
    private final List<Object> sent = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
        // AccountManager is a shared singleton, so each test starts from a logged-out state.
        AccountManager.getInstance().logout();
    }

    @Test
    public void wechatSignInFromLoginScreenLogsInWithTheAuthCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.wx).performClick();
        assertEquals(activity.getString(R.string.prompt_wechat_not_installed), ShadowToast.getTextOfLatestToast());

        TestWeChat.install(sent);
        activity.findViewById(R.id.wx).performClick();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        // WeChat answers the sign-in request with an auth code
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = "login";
        resp.code = "auth-code-wxentry-test";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        // The login round trip with the server is not finished when onResp returns; the test waits
        // until the login screen has started its next activity, and by then the account is set.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(AccountManager.getInstance().getAccount().getName().startsWith("微信用户"));
        // a WeChat account has a name but no number: the login asks for one
        Intent bind = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals(1, bind.getIntExtra("from", 0));
    }
}
