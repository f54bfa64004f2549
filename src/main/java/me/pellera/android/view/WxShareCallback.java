/*
 * Maps WeChat's response to a share onto the host's ShareCallback. A user cancel reports
 * cancelled, success shows a toast and reports success, and any other error code reports failure.
 * The class reaches the host through the WxShareListener that created it and that listener's
 * ShareClickListener owner.
 */
package me.pellera.android.view;

import android.os.Handler;

import cn.velvovia.app.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.util.Logger;
import app.util.ToastUtils;
import me.pellera.android.R;
import me.pellera.android.app.AppContext;

class WxShareCallback implements WXEntryActivity.ResponseCallback {
    final WxShareListener listener;

    WxShareCallback(WxShareListener listener){
        this.listener = listener;
    }

    @Override
    public void onResponse(BaseResp resp) {
        switch(resp.errCode){
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ShareImgView", "share cancel");
                }
                listener.clickListener.owner.callback.onShareCancelled();

                break;
            case BaseResp.ErrCode.ERR_OK:
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ShareImgView", "share success");
                }
                // Posting to the main handler lets the toast run on the main thread whichever
                // thread delivers the response. onShareSucceeded below is called directly on the
                // current thread.
                Handler mainHandler = AppContext.getInstance().getMainHandler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showAppToastRes(R.string.share_wx_success);
                    }
                });

                listener.clickListener.owner.callback.onShareSucceeded();
                break;
            // Every code other than cancel and OK counts as failure, including codes this switch
            // does not name.
            default:
                if (Logger.isDebugEnabled()) {
                    Logger.debug("ShareImgView", "share error");
                }
                listener.clickListener.owner.callback.onShareFailed();
                break;
        }
    }
}
