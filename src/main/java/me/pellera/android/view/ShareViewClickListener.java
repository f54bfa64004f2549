/*
 * Handles a tap on a share button. After checking that WeChat is installed and that a listener is
 * set, it tells the ShareView's listener a share is starting. It then stores a WxShareDataCallback
 * carrying the chosen scene on the ShareView and asks the listener for the share data through that
 * callback, which carries the flow on.
 */
package me.pellera.android.view;

import android.util.Log;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import app.util.Logger;
import cn.velvovia.app.R;

class ShareViewClickListener implements View.OnClickListener{
    final ShareView shareView;

    ShareViewClickListener(ShareView shareView) {
        this.shareView = shareView;
    }

    @Override
    public void onClick(View v) {
        try {
            if (!shareView.checkWxInstalled())
                return;

            // With no listener set, a click does nothing after the WeChat check.
            if (shareView.listener == null)
                return;

            // The view id decides the scene below, so the same listener serves both share buttons.
            int id = v.getId();

            if (Logger.isDebugEnabled())
                Logger.debug("ShareView", "wx beforeSharing");

            Log.d("ShareView", "onClick: ----wechat");
            // onBeforeShare runs before requestShareData, so the listener is told before any data
            // is asked for.
            shareView.listener.onBeforeShare();
            // The friend button shares to the session; any other bound button, here btn_share_pyq,
            // to the timeline.
            int shareType = id == R.id.btn_share_friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
            // Each click stores a fresh callback carrying that click's share type.
            shareView.shareCallback = new WxShareDataCallback(this, shareType);
            shareView.listener.requestShareData(shareView.shareCallback);
        } catch (Exception ex) {

        }
    }
}
