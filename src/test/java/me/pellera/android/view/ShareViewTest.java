package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.jsbridge.WebBridge;
import cn.velvovia.app.wxapi.WXEntryActivity;
import me.pellera.android.R;
import me.pellera.android.activity.BrowserActivity;
import me.pellera.android.app.AppContext;
import testing.TestServer;

/** The page's share: to WeChat friends or moments, and WeChat's answer back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @After
    public void tearDown() throws Exception {
        setWxApi(null);
    }

    private static void setWxApi(IWXAPI api) throws Exception {
        Field field = AppContext.class.getDeclaredField("wxApi");
        field.setAccessible(true);
        field.set(AppContext.getInstance(), api);
    }

    @Test
    public void pageShareGoesToWechatWhoseAnswerReachesThePage() throws Exception {
        String url = TestServer.start() + "/activities/1";
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", url)).setup().get();
        ShadowWebView page = shadowOf(browser.getWebView());
        WebBridge bridge = (WebBridge) page.getJavascriptInterface("JSBridge");
        String share = "{\"title\":\"春游\",\"description\":\"一起去春游\",\"url\":\"" + url + "\"";

        bridge.share(share + ",\"channels\":[\"wechatTimeline\"]}");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_pyq).getVisibility());
        bridge.share(share + "}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_share_friend).performClick();
        assertEquals(browser.getString(R.string.share_no_wechat), ShadowToast.getTextOfLatestToast());

        // a WeChat app on this device takes the share
        SendMessageToWX.Req[] sent = new SendMessageToWX.Req[1];
        setWxApi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent[0] = (SendMessageToWX.Req) args[0];
                    return method.getReturnType() == boolean.class ? true : null;
                }));
        sheet.findViewById(R.id.btn_share_pyq).performClick();
        TestServer.await(() -> { // Picasso hands the thumbnail over 200 ms after loading it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return sent[0] != null;
        });
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent[0].scene);
        assertEquals(url, ((WXWebpageObject) sent[0].message.mediaObject).webpageUrl);
        assertEquals("春游", sent[0].message.title);
        assertEquals("一起去春游", sent[0].message.description);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = sent[0].transaction;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        ShadowLooper.idleMainLooper();
        assertEquals("PelleRaNativeBridge.afterShare(true);", page.getLastEvaluatedJavascript());
        assertEquals(browser.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }
}
