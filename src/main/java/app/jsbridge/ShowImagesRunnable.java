package app.jsbridge;

class ShowImagesRunnable implements Runnable
{
	final String[ ] paths;
	final ImageShareCallback shareCallback;

	ShowImagesRunnable( ImageShareCallback shareCallback, String[ ] paths )
	{
		this.shareCallback = shareCallback;
		this.paths = paths;
	}

	@Override
	public void run( )
	{
		shareCallback.longClickListener.webViewHelper.listener.onImagesReady( paths, shareCallback.dialog );
	}
}
