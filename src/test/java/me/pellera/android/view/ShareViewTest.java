/*
 * Robolectric test of a page's share request: the page's JSBridge interface receives share JSON,
 * which opens a sheet of WeChat targets. It checks that a channels list changes which buttons the
 * sheet shows, and that sharing without WeChat installed only warns. With TestWeChat installed, a
 * timeline share must carry the page's URL, title and description. WeChat's answer must then reach
 * the page as evaluated JavaScript, show a toast and close the sheet.
 */
package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.ArrayList;
import java.util.List;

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
import testing.TestServer;
import testing.TestWeChat;

/** The page's share: to WeChat friends or moments, and WeChat's answer back to the page. */
@RunWith(RobolectricTestRunner.class)
public class ShareViewTest {

    @Test
    public void pageShareGoesToWechatWhoseAnswerReachesThePage() {
        String url = TestServer.start() + "/activities/1";
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", url)).setup().get();
        ShadowWebView page = shadowOf(browser.getWebView());
        WebBridge bridge = (WebBridge) page.getJavascriptInterface("JSBridge");
        // The JSON is left unclosed so that each call can add its own ending: either a channels
        // list or just the closing brace.
        String share = "{\"title\":\"春游\",\"description\":\"一起去春游\",\"url\":\"" + url + "\"";

        bridge.share(share + ",\"channels\":[\"wechatTimeline\"]}");
        // When channels names only wechatTimeline, the sheet's btn_share_pyq is hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_pyq).getVisibility());
        bridge.share(share + "}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_share_friend).performClick();
        // Without a WeChat app the friend share stops at the share_no_wechat toast, and the same
        // sheet is used for the next tap.
        assertEquals(browser.getString(R.string.share_no_wechat), ShadowToast.getTextOfLatestToast());

        // a WeChat app on this device takes the share
        List<Object> sent = new ArrayList<>();
        TestWeChat.install(sent);
        sheet.findViewById(R.id.btn_share_pyq).performClick();
        TestServer.await(() -> !sent.isEmpty()); // once Picasso has the thumbnail
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("春游", req.message.title);
        assertEquals("一起去春游", req.message.description);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The response copies the request's transaction before WXEntryActivity.onResp receives it,
        // and idling the main looper runs whatever that posts.
        resp.transaction = req.transaction;
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        ShadowLooper.idleMainLooper();
        assertEquals("PelleRaNativeBridge.afterShare(true);", page.getLastEvaluatedJavascript());
        assertEquals(browser.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }
}
