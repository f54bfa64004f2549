/*
 * Handles long presses on the WebView by opening a share dialog for the image under the touch
 * point, found through the WebView hit test.
 */
package app.jsbridge;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import app.dialog.ShareImageDialog;

import me.pellera.android.view.ShareImgView;

/**
 * 长按事件监听器
 *
 */
class LongClickListener implements View.OnLongClickListener {
    final WebViewHelper webViewHelper;
    final WebView webView;
    final Activity activity;

    /**
     * 构造函数
     */
    LongClickListener(WebViewHelper webViewHelper, final WebView webView, Activity activity) {
        this.webViewHelper = webViewHelper;
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick( View v )
    {
        WebView.HitTestResult result = webView.getHitTestResult( );
        // Only plain images and images inside links open the dialog, and every other hit type
        // falls through to return false.
        if ( result.getType( ) == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType( ) == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE )
        {
            final ShareImageDialog dialog = new ShareImageDialog( webView.getContext( ) );
            // For these two hit types, getExtra holds the image's source URL.
            final String imageUrl = result.getExtra( );
            final ShareImgView shareImageView = dialog.getShareImageView( );
            // A tap anywhere on the dialog content closes it.
            dialog.getContentView( ).setOnClickListener( new View.OnClickListener( )
            {
                @Override
                public void onClick( View v )
                {
                    dialog.dismiss( );
                }
            } );
            shareImageView.setCallback( new ImageShareCallback( this, dialog, imageUrl ) );
            dialog.show( );
            // The method returns false even after showing the dialog, so the long press is never
            // reported as consumed.
            return false;
        }
        return false;
    }
}
