/*
 * Closes the share dialog held by an ImageShareCallback, and is posted to the WebViewHelper
 * handler after a share succeeds.
 */
package app.jsbridge;

class DismissRunnable implements Runnable
{
	final ImageShareCallback shareCallback;

	DismissRunnable( ImageShareCallback shareCallback )
	{
		this.shareCallback = shareCallback;
	}

	@Override
	public void run( )
	{
		shareCallback.dialog.dismiss( );
	}
}
