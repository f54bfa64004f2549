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
	private static ImageHelper instance;

	private ImageHelper( )
	{
		RequestQueue volleyQueue = RequestManager.getInstance( ).getVolleyQueue( );
		new ImageLoader( volleyQueue, new ImageListener( ) );
	}

	public static Transformation buildRequest( int placeHolder )
	{
		RoundedTransformationBuilder builder = new RoundedTransformationBuilder( );
		builder.cornerRadiusDp( placeHolder );
		builder.oval( false );
		return builder.build( );
	}

	public static ImageHelper getInstance( )
	{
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
		loadImage( iv, url, null, false );
	}

	public void loadImage( ImageView iv, String url, Transformation picassoRequest, boolean refresh )
	{
		RequestCreator builder = Picasso.with( AppContext.getInstance( ).getContext( ) ).load( url );

		builder.noFade( );
		if ( refresh )
		{
			builder.fit( );
			builder.centerCrop( );
		}
		if ( picassoRequest != null )
		{
			builder.transform( picassoRequest );
		}
		builder.into( iv );
	}
}
