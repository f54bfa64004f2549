/*
 * Receives WeChat SDK requests and responses delivered by intent, logs them, and finishes after
 * each one. A response whose transaction is "login" sends its authorization code to WeChatManager.
 * Then any callback registered under the response's transaction string is removed and invoked.
 * Callbacks are held weakly in a static map, so a caller must keep its own reference until the
 * response arrives. Registration keys must equal the transaction string that the response carries.
 */
package cn.velvovia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.Logger;
import wechat.WeChatManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 用于处理微信客户端发送过来的请求和响应
 */
public class WXEntryActivity extends Activity
        implements IWXAPIEventHandler {
    /**
     * Static, so it is shared across activity instances. An entry stays until a response with that
     * transaction arrives, and registering the same token again replaces the earlier callback.
     */
    private static Map<String, WeakReference<ResponseCallback>> pendingCallbacks
            = new HashMap<>();
    private IWXAPI wxApi;

    public static void registerCallback(String token, ResponseCallback callback) {
        pendingCallbacks.put(token, new WeakReference<>(callback));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492923);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        // handleIntent dispatches the launching intent to onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Logger.isDebugEnabled()) {
            Logger.debug("WXEntryActivity", "onNewIntent");
        }

        // setIntent keeps getIntent in step with the newly delivered intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (Logger.isDebugEnabled()) {
            if (baseReq == null) {
                Logger.debug("WXEntryActivity", "BaseReq is null");
            } else {
                Logger.debug("WXEntryActivity",
                        String.format("BaseReq[tx: %s, oepnId: %s]",
                                baseReq.transaction, baseReq.openId));
            }
        }

        // Requests are only logged; the activity closes without acting on them.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (Logger.isDebugEnabled()) {
            if (baseResp == null) {
                Logger.debug("WXEntryActivity", "BaseResp is null");
            } else {
                Logger.debug("WXEntryActivity",
                        String.format("BaseResp[errCode: %d, errStr: %s, tx: %s, openId: %s]",
                                baseResp.errCode, baseResp.errStr, baseResp.transaction, baseResp.openId));
            }
        }

        // The transaction string selects both the login branch and the callback lookup.
        String token = baseResp.transaction;

        // 登录结果：成功时取出授权码，交给管理器处理（失败时为 null）
        if ("login".equals(token)) {
            String code = null;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast relies on a login response being a SendAuth.Resp. Denied and
                    // cancelled results only add debug logs.
                    code = ((SendAuth.Resp)baseResp).code;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (Logger.isDebugEnabled()) Logger.debug("WXEntryActivity", "auth denied");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (Logger.isDebugEnabled()) Logger.debug("WXEntryActivity", "user cancelled");
                    break;
                default:
                    break;
            }
            WeChatManager.getInstance().handleAuthCode(code);
        }

        // remove makes each registration one-shot; a missing entry or a cleared reference simply
        // skips the call.
        WeakReference<ResponseCallback> callback = pendingCallbacks.remove(token);
        ResponseCallback target = callback != null ? callback.get() : null;
        if (target != null) {
            target.onResponse(baseResp);
        }

        // Finishes whether or not anything handled the response.
        finish();
    }

    public interface ResponseCallback {
        void onResponse(BaseResp baseResp);
    }
}
