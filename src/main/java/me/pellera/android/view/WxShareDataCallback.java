/*
 * Receives the share content that ShareViewClickListener asked for and starts Picasso loading a
 * thumbnail into a ShareBitmapTarget, which carries the share on. The scene chosen on click and
 * the response listener built here stay on this object for the steps that follow. Each click makes
 * a new instance, so each share keeps its own scene.
 */
package me.pellera.android.view;

import cn.velvovia.app.R;
import cn.velvovia.app.wxapi.WXEntryActivity.ResponseCallback;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.Logger;
import app.util.StringUtils;

class WxShareDataCallback implements ShareView.ShareDataCallback {
    final ShareViewClickListener clickListener;

    final int shareType;

    ResponseCallback responseListener;

    /**
     * Each callback gets its own response listener, handed to WeChat with the share.
     */
    WxShareDataCallback(ShareViewClickListener clickListener, int shareType) {
        this.clickListener = clickListener;
        this.shareType = shareType;
        this.responseListener = new ShareResponseListener(this);
    }

    /**
     * Picks the thumbnail source, turns loading on, then loads into a new target.
     * ShareBitmapTarget turns loading off again on every outcome.
     */
    @Override
    public void onShareDataReady(ShareView.ShareInfo shareInfo) {
        Logger.debug("ShareView", shareInfo.description);
        if (Logger.isDebugEnabled())
            Logger.debug("ShareView", "wx shareURL");

        Picasso picasso = Picasso.with(clickListener.shareView.getContext());

        RequestCreator requestCreator;
        // Source order: a resource id wins over a URL, and a URL that StringUtils.isBlank accepts
        // as blank falls back to the bundled drawable.
        if (shareInfo.imageResId != null) {
            requestCreator = picasso.load(shareInfo.imageResId);
        } else if (!StringUtils.isBlank(shareInfo.imageUrl)) {
            requestCreator = picasso.load(shareInfo.imageUrl);
        } else {
            requestCreator = picasso.load(R.drawable.firefly_logo_green);
        }

        // Both steps must come before into(): Picasso can deliver a memory-cached bitmap
        // synchronously, which shares and clears loading at once.
        clickListener.shareView.listener.setLoading(true);
        // The target is kept on the ShareView because Picasso holds targets weakly; without this
        // field it could be collected before the bitmap arrives.
        clickListener.shareView.picassoTarget = new ShareBitmapTarget(this, shareInfo);

        requestCreator.into(clickListener.shareView.picassoTarget);

    }

}
