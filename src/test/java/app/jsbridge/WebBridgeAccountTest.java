/*
 * Calls the page's JSBridge object directly, in a BrowserActivity opened on the test server, with
 * every test starting logged out. A bridge call that cannot finish yet opens the screen that
 * finishes it. Once the account or baby exists, the same call answers the page with JavaScript,
 * which is read after the main looper has run. The WeChat test installs a fake WeChat app and
 * delivers its answer through WXEntryActivity.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.account.AccountManager;
import cn.velvovia.app.wxapi.WXEntryActivity;
import me.pellera.android.R;
import me.pellera.android.activity.BrowserActivity;
import me.pellera.android.activity.LoginActivity;
import me.pellera.android.activity.baby.AddBabyInfoActivity;
import testing.TestAccounts;
import testing.TestServer;
import testing.TestWeChat;

/** The page's sign-in and baby checks. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeAccountTest {
    private BrowserActivity browser;
    private ShadowWebView page;
    private WebBridge bridge;

    @Before
    public void setUp() {
        String base = TestServer.start();
        AccountManager.getInstance().logout();
        browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", base + "/home")).setup().get();
        page = shadowOf(browser.getWebView());
        // The object registered under the name JSBridge is the one pages call; the test calls its
        // methods as a page would.
        bridge = (WebBridge) page.getJavascriptInterface("JSBridge");
    }

    private String answer() {
        // Answers to the page go through posted work, so the main looper is run before the last
        // script is read.
        ShadowLooper.idleMainLooper();
        return page.getLastEvaluatedJavascript();
    }

    private String opened() {
        // getNextStartedActivity consumes the Intent it returns, so each call sees the next screen
        // opened.
        return shadowOf(browser).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void signInAndCheckBabyOpenTheirScreensUntilDone() {
        bridge.signIn();
        assertEquals(LoginActivity.class.getName(), opened());
        TestAccounts.login("13900003101");
        bridge.signIn();
        assertEquals("PelleRaNativeBridge.afterSignIn(true);", answer());

        bridge.checkBaby();
        assertEquals(AddBabyInfoActivity.class.getName(), opened());
        TestAccounts.addBaby("小米", 4);
        bridge.checkBaby();
        assertEquals("PelleRaNativeBridge.afterCheckingBaby();", answer());
    }

    @Test
    public void wechatSignInLogsInWithTheWechatProfile() {
        bridge.wechatSignIn();
        // With no WeChat app on the device the request fails, and a toast says so.
        assertEquals("微信登录请求失败", ShadowToast.getTextOfLatestToast());

        // a WeChat app on this device takes the request and answers with an auth code
        TestWeChat.install(new ArrayList<>());
        bridge.wechatSignIn();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = "login";
        resp.code = "auth-code-web-3102";
        // The response goes to WXEntryActivity.onResp, the path a WeChat answer takes; the server
        // logs in with the code.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        // The login finishes asynchronously, so the test polls for the page's answer.
        TestServer.await(() -> "PelleRaNativeBridge.afterSignIn(true);".equals(page.getLastEvaluatedJavascript()));
        assertTrue(AccountManager.getInstance().getAccount().getName().startsWith("微信用户"));
    }

    @Test
    public void refusedLoginsSayWhy() {
        LoginResponseHandler handler = new LoginResponseHandler(bridge, browser);
        // Failure codes 1 and 2 each show their own message, read from the latest toast after each
        // call.
        handler.onFailure(1);
        assertEquals(browser.getString(R.string.error_login_failed), ShadowToast.getTextOfLatestToast());
        handler.onFailure(2);
        assertEquals(browser.getString(R.string.error_account_deactivated), ShadowToast.getTextOfLatestToast());
    }
}
