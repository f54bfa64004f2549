/*
 * Volley ImageLoader cache that never holds a bitmap: every lookup misses and every put is
 * discarded, so each load becomes a request.
 */
package app.image;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps nothing: images are cached by Picasso, so Volley's loader always fetches.
 */
class NoImageCache implements ImageLoader.ImageCache
{
	@Override
	public Bitmap getBitmap( String url )
	{
		return null;
	}

	@Override
	public void putBitmap( String url, Bitmap bitmap )
	{
	}
}
