/*
 * Carries one WeChat share request from the click to delivery. It holds the scene chosen by
 * ShareClickListener and its own WxShareCallback. When the host supplies the image, it starts a
 * Picasso load into a WxImageTarget.
 */
package me.pellera.android.view;

import cn.velvovia.app.wxapi.WXEntryActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.Logger;

import me.pellera.android.R;

class WxShareListener implements ShareImgView.ImageReadyListener {
    final ShareClickListener clickListener;
    final int scene;
    WXEntryActivity.ResponseCallback wxCallback;

    WxShareListener(ShareClickListener clickListener,int scene){
        this.clickListener  = clickListener;
        this.scene = scene;
        // Created with this so the response callback can later reach the owner view through this
        // listener.
        wxCallback  = new WxShareCallback(this);
    }

    @Override
    public void onImageReady(ShareImgView.ImageInfo info) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ShareImgView", "wx share image");
        }

        Picasso picasso = Picasso.with(clickListener.owner.getContext());
        RequestCreator picassoRequest;
        // A null url falls back to the bundled large picture.
        if (info.url != null) {
            picassoRequest = picasso.load(info.url);
        } else {
            picassoRequest = picasso.load(R.mipmap.pic_big);
        }

        // show loading until the picture is loaded
        clickListener.owner.callback.setLoading(true);

        // Stored on the owner view rather than in a local, since Picasso holds Targets only
        // weakly.
        clickListener.owner.pictureTarget = new WxImageTarget(this);

        picassoRequest.into(clickListener.owner.pictureTarget);

    }
}
