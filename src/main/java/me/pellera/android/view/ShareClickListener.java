package me.pellera.android.view;

import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import app.util.Logger;

import me.pellera.android.R;

/**
 * Handles both WeChat share buttons for its owner view.
 */
class ShareClickListener implements View.OnClickListener {
    final ShareImgView owner;

    ShareClickListener(ShareImgView owner){
        this.owner  = owner;
    }
    @Override
    public void onClick(View button) {
        // Stops here when WeChat is missing. checkWxInstalled has already shown the toast.
        if(!owner.checkWxInstalled())
        {
            return;
        }

        // Silently ignore.
        if (owner.callback == null) return;

        int id = button.getId();

        if (Logger.isDebugEnabled()) {
            Logger.debug("ShareImgView", "wx beforeSharing");
        }

        owner.callback.onBeforeShare();
        // The moments button maps to WeChat's timeline scene 1, and every other button to the
        // session scene 0.
        int scene = (id == R.id.share_to_moments) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // Stored on the owner so the listener stays reachable while the host prepares the image.
        owner.pendingShare = new WxShareListener(this, scene);

        owner.callback.requestShare(owner.pendingShare);

    }
}
