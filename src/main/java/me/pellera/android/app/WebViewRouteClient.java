/*
 * Routes link navigation inside a WebView to native screens. Both shouldOverrideUrlLoading
 * overloads feed handleUrl, which tries the listener's interceptUrl, then routeInternalUrl, then
 * the listener's handleFallbackUrl; returning true stops the WebView from loading the URL itself.
 * routeInternalUrl turns lessons/<id>, courses/<id> and wap/schools/<id> paths into activity
 * launches that carry the id as a long extra. Finished pages are reported to the listener, and any
 * SSL error cancels the load.
 */
package me.pellera.android.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.Logger;
import app.util.StringUtils;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;

import me.pellera.android.activity.CourseActivity;
import me.pellera.android.activity.LessonActivity;
import me.pellera.android.school.SchoolActivity;

public class WebViewRouteClient extends WebViewClient {
    /**
     * Held weakly so that this client does not keep a finished activity alive; a collected
     * activity simply disables routing.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Optional, and every use is null-checked, so without a listener only the internal routes
     * apply.
     */
    private WebViewListener listener;

    public interface WebViewListener {
        void onPageLoaded(WebView view, String url);
        boolean handleFallbackUrl(WebView view, String url);
        boolean interceptUrl(WebView view, String url);
    }

    public WebViewRouteClient(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    private boolean handleUrl(final WebView view, final String url) {
        if (this.listener != null) {
            if (this.listener.interceptUrl(view, url)) {
                return true;
            }
        }
        if (routeInternalUrl(view, url)) {
            return true;
        }
        if (this.listener != null) {
            if (this.listener.handleFallbackUrl(view, url)) {
                return true;
            }
        }
        return false;
    }

    private boolean routeInternalUrl(final WebView view, final String url) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("PelleRaWebViewClient", "url: " + url);
        }
        // A blank URL counts as handled, so the WebView loads nothing for it.
        if (StringUtils.isBlank(url)) {
            return true;
        }
        String path = UrlBuilder.normalize(url);
        // Everything up to and including the first slash is dropped; for example, a normalized
        // "example.com/courses/12" becomes "courses/12".
        int pos = path.indexOf('/');
        if (pos >= 0) {
            path = path.substring(pos + 1);
        }
        if (path.startsWith("lessons/")) {
            // Skips the 8 characters of "lessons/". The rest must parse entirely as a long, so
            // "lessons/12/" or "lessons/12?a=1" throws, leaves id null and falls through to return
            // false.
            String s = path.substring(8);
            Long id = null;
            try {
                id = Long.parseLong(s);
            } catch (Throwable t) {
            }
            if (id != null) {
                Activity activity = activityRef.get();
                // If the activity has been collected, the route is not taken and false is
                // returned, so the fallback listener or the WebView handles the URL.
                if (activity != null) {
                    Intent intent = new Intent(activity, LessonActivity.class);
                    intent.putExtra("lesson_id", id);
                    activity.startActivity(intent);
                    return true;
                }
            }
        }
        else if (path.startsWith("courses/")) {
            String s = path.substring(8);
            Long id = null;
            try {
                id = Long.parseLong(s);
            } catch (Throwable t) {
            }
            if (id != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = new Intent(activity, CourseActivity.class);
                    intent.putExtra("course_id", id);
                    activity.startActivity(intent);
                    return true;
                }
            }
        }
        else if (path.startsWith("wap/schools/")) {
            // 12 is the length of "wap/schools/".
            String s = path.substring(12);
            Long id = null;
            try {
                id = Long.parseLong(s);
            } catch (Throwable t) {
            }
            if (id != null) {
                Activity activity = activityRef.get();
                if (activity != null) {
                    Intent intent = new Intent(activity, SchoolActivity.class);
                    intent.putExtra("school_id", id);
                    activity.startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.listener != null) {
            this.listener.onPageLoaded(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("PelleRaWebViewClient", "onReceivedError");
        }
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("PelleRaWebViewClient", "onReceivedSslError");
        }
        // Cancelling aborts the load on every certificate error instead of proceeding with the
        // page.
        handler.cancel();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // This overload is used on API 21 and above; older devices call the String overload below,
        // and both reach the same handleUrl chain.
        return handleUrl(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }
}
