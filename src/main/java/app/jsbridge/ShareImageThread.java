/*
 * Runs as a worker thread that immediately hands the long-pressed image URL back to the activity's
 * UI thread through ShareResultRunnable.
 */
package app.jsbridge;

import me.pellera.android.view.ShareImgView;

class ShareImageThread extends Thread
{
	final ImageShareCallback shareCallback;
	final ShareImgView.ImageReadyListener listener;

	ShareImageThread( ImageShareCallback shareCallback, ShareImgView.ImageReadyListener listener )
	{
		this.shareCallback = shareCallback;
		this.listener = listener;
	}

	@Override
	public void run( )
	{
		shareCallback.longClickListener.activity.runOnUiThread( new ShareResultRunnable( this ) );
	}
}
