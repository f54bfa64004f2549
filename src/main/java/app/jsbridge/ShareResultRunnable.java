/*
 * Runs on the UI thread, wraps the long-pressed image URL in an ImageInfo and hands it to the
 * share view's ready listener.
 */
package app.jsbridge;

import me.pellera.android.view.ShareImgView;

class ShareResultRunnable implements Runnable
{
	final ShareImageThread shareImageThread;

	ShareResultRunnable( ShareImageThread shareImageThread )
	{
		this.shareImageThread = shareImageThread;
	}

	@Override
	public void run( )
	{
		final ShareImgView.ImageInfo info = new ShareImgView.ImageInfo( );
		info.url = shareImageThread.shareCallback.imageUrl;
		shareImageThread.listener.onImageReady( info );
	}
}
