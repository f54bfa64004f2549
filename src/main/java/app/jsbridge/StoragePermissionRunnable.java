/*
 * Runnable that asks for the given storage permissions, together with the share dialog, through
 * the listener reached via the share callback's long-click listener and web view helper.
 */
package app.jsbridge;

class StoragePermissionRunnable implements Runnable
{
	final String[ ] permissions;
	final ImageShareCallback shareCallback;

	StoragePermissionRunnable( ImageShareCallback shareCallback, String[ ] permissions )
	{
		this.shareCallback = shareCallback;
		this.permissions = permissions;
	}

	@Override
	public void run( )
	{
		shareCallback.longClickListener.webViewHelper.listener.onRequestStoragePermission( permissions, shareCallback.dialog );
	}
}
