/*
 * Connects the share view inside the long-press image dialog back to the WebViewHelper that
 * created it. Loading changes go to the helper's listener, a successful share closes the dialog on
 * the helper's handler, and storage permission requests are posted to that same handler. The image
 * URL reaches the share view asynchronously through ShareImageThread. Before-share, failed and
 * cancelled events do nothing.
 */
package app.jsbridge;

import app.dialog.ShareImageDialog;

import me.pellera.android.view.ShareImgView;

class ImageShareCallback implements ShareImgView.ShareCallback
{
	final LongClickListener longClickListener;
	final ShareImageDialog dialog;
	final String imageUrl;

	ImageShareCallback( LongClickListener longClickListener, ShareImageDialog dialog, String imageUrl )
	{
		this.longClickListener = longClickListener;
		this.dialog = dialog;
		this.imageUrl = imageUrl;
	}

	@Override
	public void setLoading( boolean isLoading )
	{
		// 显示或者隐藏加载提示
		longClickListener.webViewHelper.listener.onLoadingChanged( isLoading );
	}

	@Override
	public void onBeforeShare( )
	{

	}

	@Override
	public void onShareSucceeded( )
	{
		// Posting to the helper's handler means the dismissal runs on the looper thread the helper
		// was built on.
		longClickListener.webViewHelper.handler.post( new DismissRunnable( this ) );
	}

	@Override
	public void onShareFailed( )
	{

	}

	@Override
	public void onShareCancelled( )
	{

	}

	@Override
	public void requestShare( ShareImgView.ImageReadyListener listener )
	{
		// 通过新线程在 UI 线程中回传长按的图片地址
		new ShareImageThread( this, listener ).start( );
	}

	@Override
	public void requestStoragePermission( String[ ] permissions )
	{
		longClickListener.webViewHelper.handler.post( new StoragePermissionRunnable( this, permissions ) );
	}
}
