/*
 * Loads images asynchronously into ImageViews with Picasso, always without the fade-in, optionally
 * fitted and center-cropped and optionally passed through a transformation. It also builds
 * rounded-corner transformations for callers. The helper is a lazily created singleton whose
 * constructor builds a Volley ImageLoader on the RequestManager queue with NoImageCache.
 */
package app.image;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import app.log.RequestManager;
import me.pellera.android.app.AppContext;

/**
 * Image loader. Manages image asynchronously.
 *
 */
public class ImageHelper
{
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static ImageHelper instance;

	private ImageHelper( )
	{
		RequestQueue volleyQueue = RequestManager.getInstance( ).getVolleyQueue( );
		new ImageLoader( volleyQueue, new NoImageCache( ) );
	}

	/**
	 * Produces a non-oval rounded-rectangle transformation with the given corner radius in dp.
	 */
	public static Transformation roundedCorners( int radiusDp )
	{
		RoundedTransformationBuilder builder = new RoundedTransformationBuilder( );
		builder.cornerRadiusDp( radiusDp );
		builder.oval( false );
		return builder.build( );
	}

	public static ImageHelper getInstance( )
	{
		// The outer check skips locking once the instance exists. The inner check stops two racing
		// threads from both constructing one.
		if ( instance == null )
		{
			synchronized ( ImageHelper.class )
			{
				if ( instance == null )
					instance = new ImageHelper( );
			}
		}
		return instance;
	}

	public void load( ImageView iv, String url )
	{
		// Passes no transformation and no crop, so Picasso applies neither to the image.
		loadImage( iv, url, null, false );
	}

	public void loadImage( ImageView iv, String url, Transformation transformation, boolean centerCrop )
	{
		// Picasso is always built from the application-wide context that AppContext provides, not
		// from the ImageView's own context.
		RequestCreator builder = Picasso.with( AppContext.getInstance( ).getContext( ) ).load( url );

		builder.noFade( );
		if ( centerCrop )
		{
			// centerCrop needs a target size, and fit supplies it from the view's measured bounds.
			builder.fit( );
			builder.centerCrop( );
		}
		if ( transformation != null )
		{
			builder.transform( transformation );
		}
		// Starts the asynchronous load, and the result is set on the view when it arrives.
		builder.into( iv );
	}
}
