package app.image;

import android.widget.ImageView;

import com.android.volley.j;
import com.android.volley.o.h;
import com.squareup.picasso.d0;
import com.squareup.picasso.s;
import com.squareup.picasso.w;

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
		j volleyQueue = RequestManager.getInstance( ).getVolleyQueue( );
		new h( volleyQueue, new ImageListener( ) );
	}

	public static d0 buildRequest( int placeHolder )
	{
		b.c.a.b_2 builder = new b.c.a.b_2( );
		builder.h( placeHolder );
		builder.i( false );
		return builder.f( );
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

	public void loadImage( ImageView iv, String url, d0 picassoRequest, boolean refresh )
	{
		w builder = s.q( AppContext.getInstance( ).getContext( ) ).l( url );

		builder.h( );
		if ( refresh )
		{
			builder.c( );
			builder.a( );
		}
		if ( picassoRequest != null )
		{
			builder.k( picassoRequest );
		}
		builder.e( iv );
	}
}
