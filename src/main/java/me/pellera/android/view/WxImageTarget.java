/*
 * Picasso Target for a WeChat share. It receives the loaded picture, scales very wide ones down
 * and passes the result to WeChatManager.shareImage with the scene and response callback held by
 * its WxShareListener.
 */
package me.pellera.android.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.util.BitmapUtils;
import wechat.WeChatManager;

class WxImageTarget implements Target {
    final WxShareListener listener;

    WxImageTarget(WxShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        // On a failed load, only the loading indicator is cleared and nothing is shared.
        deliver(null);
    }

    private void deliver(Bitmap bitmap) {
        // Reaches the host callback through the listener chain back to the owning ShareImgView.
        listener.clickListener.owner.callback.setLoading(false);
        if (bitmap != null) {
            WeChatManager.getInstance().shareImage(bitmap, listener.scene, listener.wxCallback);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        final int MAX_SIDE = 2000;


        if (bitmap.getWidth() > MAX_SIDE) {
            // Uses the same width test as saving but scales with 1200 and 0. The scaled copy is
            // recycled right after shareImage returns.
            Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, 1200, 0);
            deliver(scaled != null ? scaled : bitmap);
            if (scaled != null) {
                BitmapUtils.recycle(scaled);
            }
        } else {
            deliver(bitmap);
        }
    }
}
