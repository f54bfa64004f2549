/*
 * Receives WeChat SDK intents for payment, logs requests and responses, passes pay-type responses
 * to one weakly held static callback, and finishes after each. There is no per-transaction lookup:
 * whichever callback was last assigned to payCallback receives every pay response, and it is not
 * cleared after use.
 */
package cn.velvovia.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.Logger;

import java.lang.ref.WeakReference;

/**
 * @description 用于处理微信支付的响应
 */
public class WXPayEntryActivity extends Activity
        implements IWXAPIEventHandler {
    /**
     * Set by callers before a payment starts. Because the reference is weak, the callback object
     * must be kept alive elsewhere.
     */
    public static WeakReference<PayResponseCallback> payCallback;
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492923);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        // handleIntent routes the launching intent to onReq or onResp.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Logger.isDebugEnabled()) {
            Logger.debug("WXPayEntryActivity", "onNewIntent");
        }

        // setIntent keeps getIntent in step with the newly delivered intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (Logger.isDebugEnabled()) {
            if (baseReq == null) {
                Logger.debug("WXPayEntryActivity", "BaseReq is null");
            } else {
                Logger.debug("WXPayEntryActivity",
                        String.format("BaseReq[tx: %s, oepnId: %s]",
                                baseReq.transaction, baseReq.openId));
            }
        }

        // Requests are only logged before closing.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (Logger.isDebugEnabled()) {
            if (baseResp == null) {
                Logger.debug("WXPayEntryActivity", "BaseResp is null");
            } else {
                Logger.debug("WXPayEntryActivity",
                        String.format("BaseResp[errCode: %d, errStr: %s, tx: %s, openId: %s]",
                                baseResp.errCode, baseResp.errStr, baseResp.transaction, baseResp.openId));
            }
        }

        // 5：微信支付的响应类型
        if (baseResp.getType() == 5) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("WXPayEntryActivity", "COMMAND_PAY_BY_WX");
            }

            // Other response types, a null field and a cleared reference are all ignored; the
            // activity still finishes.
            if (payCallback != null && payCallback.get() != null) {
                payCallback.get().onResponse(baseResp);
            }
        }

        finish();
    }

    public interface PayResponseCallback {
        void onResponse(BaseResp baseResp);
    }
}
