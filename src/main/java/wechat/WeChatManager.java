/*
 * Wraps the WeChat open SDK for login, payment and sharing, plus two HTTP calls to the OAuth
 * access-token and user-info endpoints. Login stores one callback, sends an auth request and waits
 * for handleAuthCode to bring the code, which then clears the callback. Payment keeps the caller
 * weakly and installs a response listener on WXPayEntryActivity, which passes the pay result back
 * here. Sharing builds a media message and registers the caller's callback in WXEntryActivity
 * under a fresh transaction id before sending.
 */
package wechat;

import android.graphics.Bitmap;

import cn.velvovia.app.wxapi.WXEntryActivity;
import cn.velvovia.app.wxapi.WXPayEntryActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.log.RequestManager;
import property.PropertyManager;
import app.util.BitmapUtils;
import app.util.Logger;
import app.util.ToastUtils;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.pellera.android.app.AppContext;

import org.json.JSONObject;

public class WeChatManager {
    private static WeChatManager instance;

    /**
     * Held strongly here because WXPayEntryActivity keeps only a weak reference to it; without
     * this field the listener could be collected before the pay result arrives.
     */
    private WXPayEntryActivity.PayResponseCallback payListener;
    /**
     * Set by pay before the request is sent. Being weak, a collected caller simply receives no
     * result.
     */
    private WeakReference<PayCallback> payCallbackRef;

    /**
     * Only one login can be waiting; each call to login replaces the stored callback.
     */
    private LoginCallback loginCallback;

    public interface LoginCallback {
        void onCode(String code);

        void onSent();
    }

    public interface PayCallback {
        void onSuccess();

        void onError(VolleyError error);
    }

    private WeChatManager() {
    }

    /**
     * Exchanges an auth code for an access token with a GET. The base address comes from the
     * wechat_api_url property when one is stored, else the built-in default. The request is queued
     * with addRequest, not the authorized variant.
     */
    public static void requestAccessToken(String code,
                                          Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_WECHAT_APP_ID");
        params.put("secret", "YOUR_WECHAT_APP_SECRET");
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        String url = PropertyManager.getInstance().getValue("wechat_api_url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token";

        url = UrlBuilder.build(url, params);

        JsonObjectRequest request = new JsonObjectRequest(url,
                listener,
                errorListener);

        RequestManager.getInstance().addRequest(request);
    }

    public static WeChatManager getInstance() {
        if (instance == null) {
            synchronized (WeChatManager.class) {
                if (instance == null) {
                    instance = new WeChatManager();
                }
            }
        }

        return instance;
    }

    /**
     * Fetches the profile for an access token and open id, using the same base-address lookup and
     * plain queueing as requestAccessToken.
     */
    public static void requestUserInfo(String accessToken,
                                       String openId,
                                       Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("openid", openId);

        String url = PropertyManager.getInstance().getValue("wechat_api_url", "https://api.weixin.qq.com") + "/sns/userinfo";
        url = UrlBuilder.build(url, params);

        JsonObjectRequest request = new JsonObjectRequest(url,
                listener,
                errorListener);

        RequestManager.getInstance().addRequest(request);
    }

    private IWXAPI getApi() {
        return AppContext.getInstance().getWxApi();
    }

    /**
     * A random UUID keys the callback in WXEntryActivity, so each share has its own entry. The
     * callback is registered before sendReq, so even an immediate response finds it.
     */
    private void sendMessage(WXMediaMessage message, int scene, WXEntryActivity.ResponseCallback callback) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = UUID.randomUUID().toString();
        WXEntryActivity.registerCallback(req.transaction, callback);
        req.message = message;
        req.scene = scene;
        getApi().sendReq(req);
    }

    /**
     * Missing keys become empty strings through optString rather than throwing.
     */
    private void sendPayRequest(JSONObject payInfo) {
        PayReq request = new PayReq();
        request.appId = payInfo.optString("appid");
        request.partnerId = payInfo.optString("partnerid");
        request.prepayId = payInfo.optString("prepayid");
        request.packageValue = payInfo.optString("package");
        request.nonceStr = payInfo.optString("noncestr");
        request.timeStamp = payInfo.optString("timestamp");
        request.sign = payInfo.optString("sign");

        payListener = new WXPayEntryActivity.PayResponseCallback() {
            @Override
            public void onResponse(BaseResp resp) {
                // type 5 is the pay command
                if (resp.getType() == 5) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug("WXApiManager", "COMMAND_PAY_BY_WX");
                    }

                    // The caller is read when the response arrives, not when this listener is
                    // built.
                    PayCallback callback = payCallbackRef.get();
                    // Any non-zero errCode goes to onError with a null error, so PayCallback
                    // implementations must accept null.
                    if (resp.errCode == 0) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(null);
                        }
                    }
                }
            }
        };

        // Replaces any earlier pay listener, so only the latest pay call receives a response.
        WXPayEntryActivity.payCallback = new WeakReference<>(payListener);

        getApi().sendReq(request);
    }

    public boolean isWxInstalled() {
        return AppContext.getInstance().getWxApi().isWXAppInstalled();
    }

    /**
     * The callback is stored before sending. onSent fires only if the SDK accepted the request; on
     * refusal the callback is dropped and a toast is shown, so no onCode follows.
     */
    public void login(LoginCallback callback) {
        loginCallback = callback;

        IWXAPI api = getApi();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // The state and transaction are fixed, unlike the UUIDs used for shares, so every login
        // request carries the same values.
        req.transaction = "login";

        boolean success = api.sendReq(req);
        if (Logger.isDebugEnabled()) {
            Logger.debug("WXApiManager", "send login req result: " + success);
        }

        if (success) {
            if (callback != null) {
                callback.onSent();
            }
        } else {
            loginCallback = null;
            ToastUtils.showAppToastText("微信登录请求失败");
        }
    }

    /**
     * Delivers the code once to the waiting login callback and then clears it. A code that arrives
     * with no waiting callback is only logged.
     */
    public void handleAuthCode(String code) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("WXApiManager", "code: " + code);
        }

        if (loginCallback != null) {
            loginCallback.onCode(code);
            loginCallback = null;
        }
    }

    /**
     * The caller must be stored before sendPayRequest, because the listener installed there reads
     * payCallbackRef when the result arrives.
     */
    public void pay(JSONObject payInfo, PayCallback callback) {
        payCallbackRef = new WeakReference<>(callback);
        sendPayRequest(payInfo);
    }

    public void shareImage(Bitmap bitmap, int scene, WXEntryActivity.ResponseCallback callback) {
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is scaled to exactly 120 by 120 regardless of aspect ratio, encoded to
        // JPEG, and then recycled, since only its bytes are kept. The full bitmap goes into the
        // image object and is not recycled here.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        msg.thumbData = BitmapUtils.toJpegBytes(thumb);
        BitmapUtils.recycle(thumb);

        sendMessage(msg, scene, callback);
    }

    public void shareWebpage(String url, String title, String description, Bitmap cover,
                             int scene, WXEntryActivity.ResponseCallback callback) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The cover is optional; without one, the message is sent with no thumbnail.
        if (cover != null) {
            msg.setThumbImage(cover);
        }

        sendMessage(msg, scene, callback);
    }


}
