/*
 * Turns a WeChat share response into a call on the ShareView's action listener. A user cancel maps
 * to onShareCancel, success maps to a toast plus onShareSuccess, and every other error code maps
 * to onShareError.
 */
package me.pellera.android.view;

import cn.velvovia.app.R;
import cn.velvovia.app.wxapi.WXEntryActivity.ResponseCallback;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.util.Logger;
import app.util.ToastUtils;
import me.pellera.android.app.AppContext;

class ShareResponseListener implements ResponseCallback {
    WxShareDataCallback wxCallback;

    ShareResponseListener(WxShareDataCallback wxCallback) {
        this.wxCallback = wxCallback;
    }

    @Override
    public void onResponse(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                if (Logger.isDebugEnabled()) Logger.debug("ShareView", "share cancel");
                wxCallback.clickListener.shareView.listener.onShareCancel();
            }
            break;

            case BaseResp.ErrCode.ERR_OK: {
                if (Logger.isDebugEnabled()) Logger.debug("ShareView", "share success");


                //Show toast
                AppContext.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showAppToastRes(R.string.share_success);
                    }
                });

                wxCallback.clickListener.shareView.listener.onShareSuccess();
            }
            break;

            // Any code other than cancel and OK, including ones this switch does not name, counts
            // as an error.
            default: {
                if (Logger.isDebugEnabled()) Logger.debug("ShareView", "share error");

                wxCallback.clickListener.shareView.listener.onShareError();
            }
        }
    }

}
