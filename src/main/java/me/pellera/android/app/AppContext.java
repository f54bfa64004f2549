/*
 * Holds process-wide state: the Application set by init, a Handler on the main looper, a WeChat
 * API object built on first use, the privacy-consent flag and the user for error reports. init
 * must run before getContext or getWxApi, because both read the application field. The static
 * helpers wrap an HTML fragment in a full page and load it into a WebView with the asset folder as
 * base, so plain stylesheet names resolve to asset files. toPageNumber maps list offsets to server
 * page numbers.
 */
package me.pellera.android.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.sentry.Sentry;
import io.sentry.protocol.User;

/**
 * The application-wide state that code without a Context of its own reaches.
 */
public class AppContext {

    public static final String FILE_PROVIDER_AUTHORITY = "cn.velvovia.app.fileprovider";

    /**
     * Created eagerly, so getInstance never returns null; its fields are filled later by init and
     * the setters.
     */
    private static final AppContext instance = new AppContext();

    private Application application;
    /**
     * Bound to the main looper when it is built, so work posted here runs on the UI thread
     * whichever thread posts it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IWXAPI wxApi;
    /**
     * Kept only in memory, so it starts false in every new process.
     */
    private boolean privacyAccepted;
    private User userInfo;

    public static AppContext getInstance() {
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Context getContext() {
        return application;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Created and registered with WeChat on first use.
     */
    public synchronized IWXAPI getWxApi() {
        // The method is synchronized, so two threads calling it first cannot build and register
        // two instances.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(application, "YOUR_WECHAT_APP_ID", true);
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    public boolean isPrivacyAccepted() {
        return privacyAccepted;
    }

    public void setPrivacyAccepted(boolean privacyAccepted) {
        this.privacyAccepted = privacyAccepted;
    }

    public User getUserInfo() {
        return userInfo;
    }

    /**
     * The user that error reports are sent under; null clears it.
     */
    public void setUserInfo(User user) {
        userInfo = user;
        Sentry.setUser(user);
    }

    /**
     * The server's page for a list offset: lists are fetched 10 at a time, so offsets 0, 10, 20
     * are pages 1, 2, 3.
     */
    public static int toPageNumber(int offset) {
        // Integer division: offsets 0 to 9 give page 1, 15 gives page 2, 20 gives page 3.
        return offset / 10 + 1;
    }

    public static void loadHtml(String html, WebView webView) {
        loadHtml(html, new String[]{"style.css"}, webView);
    }

    /**
     * Loads the fragment with style.css, inside a div of the given class.
     */
    public static void loadHtml(String html, String bodyClass, WebView webView) {
        // The wrapped fragment goes through the two-argument overload, so it also gets only
        // style.css.
        loadHtml("<div class=\"" + bodyClass + "\">" + html + "</div>", webView);
    }

    /**
     * Wraps the HTML fragment in a page that links the given stylesheets from the assets.
     */
    public static void loadHtml(String html, String[] cssFiles, WebView webView) {
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        for (String css : cssFiles) {
            page.append("<link rel=\"stylesheet\" href=\"").append(css).append("\">");
        }
        // A null fragment gives an empty body rather than the text "null".
        page.append("</head><body>").append(html == null ? "" : html).append("</body></html>");
        // The asset base URL makes href="style.css" load from the app's assets; the history URL,
        // the last argument, is null.
        webView.loadDataWithBaseURL("file:///android_asset/", page.toString(), "text/html", "utf-8", null);
    }

    /**
     * A course's real quiz is HTML shown with the lesson stylesheets.
     */
    public static void loadRealQuiz(String realQuiz, WebView webView) {
        loadHtml(realQuiz, new String[]{"style.css", "style-lesson-steps.css"}, webView);
    }
}
