/*
 * Receives the share thumbnail from Picasso, switches the loading state off and shares a webpage
 * built from the ShareInfo to WeChat. It uses the share type and response listener held by the
 * WxShareDataCallback. A failed load still shares, with a null bitmap.
 */
package me.pellera.android.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.util.BitmapUtils;
import wechat.WeChatManager;

class ShareBitmapTarget implements Target {
    final WxShareDataCallback wxCallback;
    final ShareView.ShareInfo info;

    ShareBitmapTarget(WxShareDataCallback wxCallback, ShareView.ShareInfo shareInfo) {
        this.wxCallback = wxCallback;
        this.info = shareInfo;
    }

    private void shareWithBitmap(Bitmap bitmap) {
        wxCallback.clickListener.shareView.listener.setLoading(false);
        WeChatManager.getInstance().shareWebpage(info.url, info.title,
                info.description, bitmap, wxCallback.shareType, wxCallback.responseListener);
    }

    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Bitmap temp = null;
        // An image wider than 300 px, say 640 wide, is scaled to a 300 by 300 copy, shared, then
        // recycled; if scaling yields null, the original bitmap is shared instead.
        if (bitmap.getWidth() > 300) {
            temp = BitmapUtils.scaleBitmap(bitmap, 300, 300);
            if (temp != null) {
                shareWithBitmap(temp);
                BitmapUtils.recycle(temp);
                return;
            }
        }

        shareWithBitmap(temp != null ? temp : bitmap);
        if (temp != null) {
            BitmapUtils.recycle(temp);
        }
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
        shareWithBitmap(null);
    }
}
