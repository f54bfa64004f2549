/*
 * Checks the WeChat pay round trip. WebBridge.wxpay turns the page's pay_params JSON into a
 * PayReq, which TestWeChat records. A successful PayResp delivered to WXPayEntryActivity.onResp is
 * then passed back to the same WebView as a call to PelleRaNativeBridge.afterWxpay(true).
 */
package cn.velvovia.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.jsbridge.WebBridge;
import me.pellera.android.activity.BaseActivity;
import testing.TestServer;
import testing.TestWeChat;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private final List<Object> sent = new ArrayList<>();

    @Test
    public void payAnswerReachesThePageAfterWxpay() {
        TestServer.start();
        TestWeChat.install(sent);
        BaseActivity page = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WebView webView = new WebView(page);
        WebBridge bridge = new WebBridge(page, webView, null);
        // The prepayid inside pay_params is the value checked below; it ties this JSON to the
        // PayReq that was sent.
        bridge.wxpay("{\"pay_params\":{\"appid\":\"wx5e1d\",\"partnerid\":\"1900000109\",\"prepayid\":\"wx2017\","
                + "\"package\":\"Sign=WXPay\",\"noncestr\":\"5K8264IL\",\"timestamp\":\"1412000000\",\"sign\":\"C380BEC2\"}}");
        assertEquals("wx2017", ((PayReq) sent.get(0)).prepayId);

        PayResp resp = new PayResp();
        // An errCode of 0 reaches the page as true in the afterWxpay call.
        resp.errCode = 0;
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(resp);
        assertEquals("PelleRaNativeBridge.afterWxpay(true);", shadowOf(webView).getLastEvaluatedJavascript());
    }
}
