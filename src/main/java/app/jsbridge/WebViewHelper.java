/*
 * Sets up a WebView with locked-down settings, a JavaScript bridge, a progress-tracking chrome
 * client and a long-press image share handler. It also installs a WebViewClient that routes every
 * navigation through handleUrl. If a Listener exists, its shouldInterceptUrl decides. Otherwise
 * WebClient.handleUrlLoad turns lesson, course and school links into native activities and opens
 * everything else with WebBridge.openUrl. loadUrl switches to the app's own User-Agent for
 * base-URL hosts and restores the saved original on other hosts. The package-private listener and
 * handler fields are shared with the long-press share classes.
 */
package app.jsbridge;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.audio.Mp3Recorder;
import app.dialog.ShareDialog;
import app.dialog.ShareImageDialog;
import app.log.ApiUrl;
import app.log.RequestManager;
import app.util.Logger;
import app.util.StringUtils;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.CourseActivity;
import me.pellera.android.activity.LessonActivity;
import me.pellera.android.school.SchoolActivity;
import me.pellera.android.view.ProgressView;

public class WebViewHelper
{
	/**
	 * Carries the activity that WebClient uses to launch native screens. Without it, every
	 * non-blank URL goes to WebBridge.openUrl.
	 */
	public static class ActivityRef
	{
		Activity activity;

		public ActivityRef( Activity activity )
		{
			this.activity = activity;
		}
	}

	/**
	 * Every field is optional: a null jsBridge builds a default WebBridge, a null progress turns
	 * off progress display, and a null listener turns off all callbacks.
	 */
	public static class Options
	{
		public ProgressView progress;
		public Object jsBridge;
		public Listener listener;
		public ActivityRef activityRef;
	}

	public static interface Listener
	{
		// 标题
		public void onTitleChanged( String title );

		// 开始加载
		public void onPageStarted( WebView view, String url, Bitmap favicon );

		// 加载完成
		public void onPageFinishedHook( WebView view, String url );

		// 返回 true 表示已处理，否则按默认方式加载
		public boolean shouldInterceptUrl( WebClient client, WebView view, String url );

		/**
		 * @return true if filePathCallback will be invoked, false to use
		 * default handling.
		 */
		public boolean onShowFileChooser( WebView webView, ValueCallback< Uri[] > filePathCallback, WebChromeClient.FileChooserParams fileChooserParams );

		/**
		 * 显示或者隐藏加载提示
		 * @param isLoading
		 */
		public void onLoadingChanged( boolean isLoading );

		/**
		 * JS 请求权限
		 */
		public void onRequestPermissions( String[] permissions, ShareDialog shareDialog );

		/**
		 * 长按图片保存时请求存储权限
		 * @param permissions
		 * @param shareDialog 对话框
		 */
		public void onRequestStoragePermission( String[] permissions, ShareImageDialog shareDialog );
	}

	/**
	 * Forwards page progress to progressView and passes the title and file-chooser events to the
	 * listener.
	 */
	private class ChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged( WebView view, final int newProgress )
		{
			// Returning early also skips super.onProgressChanged.
			if ( progressView == null )
			{
				return;
			}
			// At 100 the bar is filled first and then hidden through a post, so the final value is
			// shown before it disappears. Throwables from the post, such as getHandler returning
			// null on a detached view, are swallowed.
			if ( newProgress == 100 )
			{
				progressView.setProgress( newProgress );
				try
				{
					progressView.getHandler( ).post( new Runnable( )
					{
						@Override
						public void run( )
						{
							progressView.setVisibility( View.GONE );
						}
					} );
				}
				catch ( Throwable e )
				{
				}

			}
			else if ( progressView.getVisibility( ) != View.VISIBLE )
			{
				// The first update after the bar was hidden shows it again.
				progressView.setVisibility( View.VISIBLE );
				progressView.setProgress( newProgress );
			}
			else
			{
				progressView.setProgress( newProgress );
			}
			super.onProgressChanged( view, newProgress );
		}

		@Override
		public void onReceivedTitle( WebView view, String title )
		{
			if ( listener != null )
			{
				listener.onTitleChanged( title );
			}
		}

		@Override
		public boolean onShowFileChooser( WebView webView, ValueCallback< Uri[ ] > filePathCallback, FileChooserParams fileChooserParams )
		{
			if ( listener != null )
			{
				// When a listener is set, its answer is final. The WebChromeClient default, which
				// reports false, applies only when there is no listener.
				return listener.onShowFileChooser( webView, filePathCallback, fileChooserParams );
			}
			return super.onShowFileChooser( webView, filePathCallback, fileChooserParams );
		}
	}

	public class WebClient extends WebViewClient
	{

		/**
		 * A weak reference, so the client held by the WebView does not keep a finished activity
		 * alive.
		 */
		private WeakReference< Activity > activityRef;

		public WebClient( Activity activity )
		{
			activityRef = new WeakReference< Activity >( activity );
		}

		/**
		 * @return false if the url is blank, otherwise true
		 */
		public boolean handleUrlLoad( final WebView webView, String url )
		{
			// Debug logging of every routed URL.
			if ( Logger.isDebugEnabled( ) )
			{
				Logger.debug( "AppWebViewClient", "url: " + url );
			}
			// Returning false makes handleUrl fall back to loading the URL in place.
			if ( StringUtils.isBlank( url ) )
			{
				return false;
			}
			// With no live activity no native screen can open, so the URL goes straight to
			// WebBridge.
			if ( !hasActivity( ) )
			{
				WebBridge.openUrl( webView, url, "_blank", "" );
				return true;
			}

			final String noOption = UrlBuilder.normalize( url );
			String checkUrl = noOption;
			// For a normalized value like host/lessons/42, this drops everything up to and
			// including the first slash, which leaves lessons/42.
			int index = checkUrl.indexOf( '/' );// 去掉第一个 '/' 及其之前的部分
			if ( index >= 0 )
			{
				checkUrl = checkUrl.substring( index + 1/*'/'*/ );
			}
			if ( checkUrl.startsWith( "lessons/" ) )
			{
				// "lessons/" is 8 characters, so the rest is the id. For lessons/42 that is 42.
				String idStr = checkUrl.substring( 8 );
				Long lessonId = null;// Ignore parse error
				try
				{
					// A tail that is not a plain number, such as 42/ or 42?x, fails to parse and
					// leaves the id null, so the URL falls through to openUrl.
					lessonId = Long.parseLong( idStr );
				}
				catch ( Throwable ignore )
				{
				}
				if ( lessonId != null )
				{
					// If the activity has been collected since hasActivity ran, no screen opens
					// and the URL falls through to openUrl.
					Activity activity = activityRef.get( );
					if ( activity != null )
					{
						Intent lessonIntent = new Intent( activity, LessonActivity.class );
						lessonIntent.putExtra( "lesson_id", lessonId );
						activity.startActivity( lessonIntent );
						return true;
					}
				}
			}
			else if ( checkUrl.startsWith( "courses/" ) )
			{
				// "courses/" is also 8 characters long.
				String idStr = checkUrl.substring( 8 );
				Long courseId = null;// Ignore parse error
				try
				{
					courseId = Long.parseLong( idStr );
				}
				catch ( Throwable ignore )
				{
				}
				if ( courseId != null )
				{
					Activity activity = activityRef.get( );
					if ( activity != null )
					{
						Intent courseIntent = new Intent( activity, CourseActivity.class );
						courseIntent.putExtra( "course_id", courseId );
						activity.startActivity( courseIntent );
						return true;
					}
				}
			}
			else if ( checkUrl.startsWith( "wap/schools/" ) )
			{
				// "wap/schools/" is 12 characters, so wap/schools/7 yields 7.
				String idStr = checkUrl.substring( 12 );
				Long schoolId = null;// Ignore parse error
				try
				{
					schoolId = Long.parseLong( idStr );
				}
				catch ( Throwable ignore )
				{
				}
				if ( schoolId != null )
				{
					Activity activity = activityRef.get( );
					if ( activity != null )
					{
						Intent schoolIntent = new Intent( activity, SchoolActivity.class );
						schoolIntent.putExtra( "school_id", schoolId );
						activity.startActivity( schoolIntent );
						return true;
					}
				}
			}
			// Every URL that no branch consumed is opened with the _blank target.
			WebBridge.openUrl( webView, url, "_blank", "" );
			return true;
		}

		public boolean hasActivity( )
		{
			// This is false both when no activity was supplied and when the referenced activity
			// has been collected.
			if ( activityRef != null && activityRef.get( ) != null )
			{
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished( WebView view, String url )
		{
			super.onPageFinished( view, url );

			notifyPageFinished( view, url );
		}

		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon )
		{
			super.onPageStarted( view, url, favicon );
			// Every new page start releases the Mp3Recorder audio before the listener hears of the
			// page.
			Mp3Recorder.getInstance().releaseAudio();
			if ( listener != null )
			{
				listener.onPageStarted( view, url, favicon );
			}
		}

		@Override
		public void onReceivedError( WebView view, WebResourceRequest request, WebResourceError error )
		{
			if ( Logger.isDebugEnabled( ) )
			{
				Logger.debug( "AppWebViewClient", "onReceivedError" );
			}
			// The method only logs and then defers to the default handling.
			super.onReceivedError( view, request, error );
		}

		/**
		 * SSL证书错误时取消加载
		 */
		@Override
		public void onReceivedSslError( WebView view, SslErrorHandler handler, SslError error )
		{
			if ( Logger.isDebugEnabled( ) )
			{
				Logger.debug( "AppWebViewClient", "onReceivedSslError" );
			}
			handler.cancel( );
		}

		/**
		 * The request-based overload used on API 21 and later, and the string overload below, both
		 * route into handleUrl.
		 */
		@Override
		@TargetApi( Build.VERSION_CODES.LOLLIPOP )
		public boolean shouldOverrideUrlLoading( WebView view, WebResourceRequest request )
		{
			String url = request.getUrl( ).toString( );
			return handleUrl( view, url );
		}

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			return handleUrl( view, url );
		}
	}

	// 原始 UserAgent，回到其他 host 时恢复
	private String userAgent;

	/**
	 * Always returns true, so the WebView never navigates by itself. Any load goes through
	 * loadUrl, which applies the User-Agent switch.
	 */
	private boolean handleUrl( WebView webView, String url )
	{
		if ( listener != null )
		{
			// A listener replaces handleUrlLoad entirely. It receives webViewClient so that it can
			// still call handleUrlLoad itself.
			if ( !listener.shouldInterceptUrl( webViewClient, webView, url ) )
			{
				loadUrl( webView, url, null );
			}
		}
		else if ( !webViewClient.handleUrlLoad( webView, url ) )
		{
			loadUrl( webView, url, null );
		}
		return true;
	}

	private void notifyPageFinished( WebView view, String url )
	{
		if ( listener != null )
		{
			listener.onPageFinishedHook( view, url );
		}
	}

	private WebView webView;
	private Object jsBridge;
	private ProgressView progressView;
	/**
	 * Package-private because ImageShareCallback reads it for loading changes.
	 */
	Listener listener;

	private WebClient webViewClient;

	/**
	 * Created on the constructing thread's Looper, so the constructor must run on a thread that
	 * has one. Posts from the share callbacks run on that thread.
	 */
	Handler handler = new Handler( );

	/**
	 *
	 * @param activity let bridge handle, by bridge host
	 * @param webView
	 * @param option
	 */
	@SuppressLint( "JavascriptInterface" )
	public WebViewHelper( final Activity activity, final WebView webView, Options option )
	{
		// init fields for methods
		this.webView = webView;
		// A null option falls back to all-default options.
		if ( option == null )
		{
			option = new Options( );
		}
		this.progressView = option.progress;
		this.listener = option.listener;
		// WebClient takes its activity from option.activityRef, not from the activity parameter.
		// That parameter goes only to the long-press listener and the default bridge.
		this.webViewClient = new WebClient( option.activityRef == null ? null : option.activityRef.activity );
		webView.setWebViewClient( webViewClient );

		// configure webView
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			// Allows some insecure subresources on secure pages, following the platform's
			// compatibility rules.
			webView.getSettings( ).setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
		}
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
		{
			// Lets media play without a user gesture.
			webView.getSettings( ).setMediaPlaybackRequiresUserGesture( false );
		}
		webView.getSettings( ).setJavaScriptEnabled( true );
		// Every load bypasses the cache and goes to the network.
		webView.getSettings( ).setCacheMode( WebSettings.LOAD_NO_CACHE );
		webView.getSettings( ).setDomStorageEnabled( false );
		// 可调试的构建才启动远程调试
		WebView.setWebContentsDebuggingEnabled( ( webView.getContext( ).getApplicationInfo( ).flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 );
		// Geolocation, content-provider access and every form of file access are all turned off.
		webView.getSettings( ).setGeolocationEnabled( false );
		webView.getSettings( ).setAllowContentAccess( false );
		webView.getSettings( ).setAllowFileAccess( false );
		webView.getSettings( ).setAllowUniversalAccessFromFileURLs( false );
		webView.getSettings( ).setAllowFileAccessFromFileURLs( false );
		webView.setLongClickable( true );// FIXME 是否设置为true
		// The listener gets this helper so that share callbacks can reach its listener and
		// handler.
		webView.setOnLongClickListener( new LongClickListener( this, webView, activity ) );// 设置长按事件监听器

		// A supplied bridge is used as given. Otherwise the activity must be a BaseActivity,
		// because the cast below fails for any other type.
		if ( ( jsBridge = option.jsBridge ) == null )
		{
			jsBridge = new WebBridge( ( BaseActivity )activity, webView, new WebBridge.BridgeHost( )
			{
				@Override
				public Context getContext( )
				{
					return webView.getContext( );
				}

				@Override
				public void setProgressVisible( boolean isLoading )
				{
					// The listener is checked on every call because it may be null.
					if ( listener != null )
					{
						listener.onLoadingChanged( isLoading );
					}
				}

				@Override
				public void requestPermissions( String[] permissions, ShareDialog shareDialog )
				{
					if ( listener != null )
					{
						listener.onRequestPermissions( permissions, shareDialog );
					}
				}

				@Override
				public void finishActivity( )
				{
					// Sets RESULT_OK before finishing, so the caller receives a success result.
					activity.setResult( Activity.RESULT_OK );
					activity.finish( );
				}
			} );
		}

		// 仅在 API 21 及以上注册 JS 接口
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			// Page scripts reach the bridge under the name JSBridge.
			webView.addJavascriptInterface( jsBridge, "JSBridge" );
		}

		webView.setWebChromeClient( new ChromeClient( ) );
	}

	public Object getJsBridge( )
	{
		return jsBridge;
	}

	// reset UserAgent depending on the host of the url
	public void loadUrl( WebView webView, String url, Map< String, String > extraHeaders )
	{
		// A fresh map, so WebView.loadUrl never receives the caller's map itself.
		Map< String, String > headers = new HashMap< String, String >( );
		// Only base-URL hosts get the app User-Agent. A blank value from buildUserAgent leaves the
		// current one in place.
		if ( ApiUrl.isBaseUrl( url ) )
		{
			String xyagent = RequestManager.buildUserAgent( true );
			if ( !StringUtils.isBlank( xyagent ) )
			{
				if ( userAgent == null )
				{
					// The original is captured only once, on the first base-URL load, so later
					// loads cannot overwrite it with the app string.
					userAgent = webView.getSettings( ).getUserAgentString( );// init
				}
				webView.getSettings( ).setUserAgentString( xyagent );// override app
			}
		}
		else
		{
			// Until a base URL has been loaded, userAgent is null and the settings stay untouched.
			if ( !StringUtils.isBlank( userAgent ) )
			{
				webView.getSettings( ).setUserAgentString( userAgent );// 回到其他 host 时恢复
			}
		}
		if ( extraHeaders != null )
		{
			headers.putAll( extraHeaders );
		}
		webView.loadUrl( url, headers );
	}

	public void loadUrlPlain( String url )
	{
		// Loads through the helper's own WebView with no extra headers.
		loadUrl( webView, url, null );
	}

	public void loadUrlWithHeaders( String url, Map< String, String > headers )
	{
		loadUrl( webView, url, headers );
	}
}
