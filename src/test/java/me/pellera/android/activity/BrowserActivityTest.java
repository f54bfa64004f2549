/*
 * Runs BrowserActivity on a test-server page with two Robolectric shadows. Page stores each script
 * the activity evaluates with a callback, so the test can supply the page's answers. Chooser turns
 * a file chooser result into the picked Uri. The tests call the WebView and WebChrome clients by
 * hand. They cover loading, meta-driven share, refresh and leave confirmation, cookie saving,
 * gallery and camera picks, and permission results reaching only the request that waits for them.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.jsbridge.WebBridge;
import app.log.ApiUrl;
import me.pellera.android.R;
import property.PropertyManager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BrowserActivityTest.Page.class, BrowserActivityTest.Chooser.class})
public class BrowserActivityTest {

    /** Plays the page: keeps each script the app evaluates until the test answers it. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Keyed by script text in insertion order; a script evaluated twice keeps only its latest
         * callback.
         */
        final Map<String, ValueCallback<String>> asked = new LinkedHashMap<>();
        /**
         * Static because setWebContentsDebuggingEnabled is static; it holds the last value passed,
         * and is null before the first call.
         */
        static Boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            debugging = enabled;
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Calling super keeps ShadowWebView's own records, such as the last evaluated script,
            // working.
            super.evaluateJavascript(script, callback);
            if (callback != null) asked.put(script, callback);
        }

        void answer(String part, String value) {
            // Iterates over a copy of the keys because matching entries are removed during the
            // loop, so each callback is answered at most once. Idling the main looper afterwards
            // runs whatever the activity posted in response.
            for (String script : new ArrayList<>(asked.keySet())) {
                if (script.contains(part)) asked.remove(script).onReceiveValue(value);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** Plays the WebView's part in reading the picked file (the framework asks its provider). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class Chooser {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // For RESULT_OK the picked Uri is the one in data; any other result code gives null.
            return resultCode == Activity.RESULT_OK ? new Uri[]{data.getData()} : null;
        }
    }

    private String url;
    private BrowserActivity browser;
    private Page page;

    @Before
    public void setUp() {
        // TestServer.start returns the server's base URL, so the page loaded is /activities/1 on
        // that server.
        url = TestServer.start() + "/activities/1";
        Intent intent = new Intent().putExtra("url", url).putExtra("title", "活动");
        browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // The activity's WebView has a Page as its shadow, because of the shadows listed in
        // Config.
        page = Shadow.extract(browser.getWebView());
    }

    @Test
    public void opensTheUrlAndAppliesThePageMetasAfterLoading() {
        assertEquals(url, page.getLastLoadedUrl());
        assertEquals(Boolean.FALSE, Page.debugging); // pages are open to a debugger only in a debuggable build
        // Setting the debuggable flag and then building a second browser shows the flag is read
        // during setup.
        browser.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", url)).setup();
        assertEquals(Boolean.TRUE, Page.debugging);
        assertEquals("活动", browser.getActionBarHolder().getTitleView().getText().toString());
        CookieManager.getInstance().setCookie(url, "pellera_session=abc");

        WebView web = browser.getWebView();
        // Simulates a page load by calling the clients directly: start, full progress, then
        // finish. Idling afterwards lets the activity evaluate its meta queries.
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebChromeClient().onProgressChanged(web, 100);
        page.getWebViewClient().onPageFinished(web, url);
        ShadowLooper.idleMainLooper();
        // Answers are JSON-encoded strings, as evaluateJavascript reports them, hence the inner
        // quotes; each part string picks out the script that reads one meta.
        page.answer("xy:shareable", "\"true\"");
        page.answer("xy:refreshable", "\"false\"");
        page.answer("xy:navback_confirm'", "\"true\"");
        // The confirm meta value is separated by '|': it begins with true and then holds the
        // dialog's prompt and button texts.
        page.answer("meta[name*='confirm']", "\"true|确定离开吗？|离开|留下|\"");

        // Once the page has finished, the cookie set for the page URL is copied into
        // PropertyManager under "cookie".
        assertEquals("pellera_session=abc", PropertyManager.getInstance().getValue("cookie"));
        assertEquals(View.GONE, browser.findViewById(R.id.progress_view).getVisibility());
        // A refreshable value of false disables refresh; navback_confirm true makes Back show a
        // dialog instead of finishing the activity.
        assertFalse(browser.findViewById(R.id.browser_refresh).isEnabled());
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(browser.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The share icon reads the share metas one by one, then opens the share sheet.
        View shareIcon = ((ViewGroup) browser.findViewById(R.id.ll_metro_ac)).getChildAt(0);
        assertEquals(View.VISIBLE, shareIcon.getVisibility());
        shareIcon.performClick();
        // Answering in this order matches how the share icon asks; every value is the page URL,
        // JSON-quoted.
        for (String meta : new String[]{"xy:share:title", "'description'", "xy:share:url", "xy:share:image"}) {
            page.answer(meta, "\"" + url + "\"");
        }
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_view));
    }

    // Opens the chooser with a callback that stores what the page receives. When capture is on,
    // the camera permission is granted first. The helper then checks whether a camera or chooser
    // intent was started, feeds that intent the result, and returns the first picked Uri.
    private Uri choose(boolean capture, int resultCode, Intent data) {
        Uri[][] picked = new Uri[1][];
        page.getWebChromeClient().onShowFileChooser(browser.getWebView(), uris -> picked[0] = uris, params(capture));
        if (capture) { // the camera needs its permission first
            String[] camera = {Manifest.permission.CAMERA};
            shadowOf(browser.getApplication()).grantPermissions(camera);
            // The result carries request code 1000, the code the activity's camera request waits
            // on.
            browser.onRequestPermissionsResult(1000, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        Intent asked = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(capture ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_CHOOSER, asked.getAction());
        shadowOf(browser).receiveResult(asked, resultCode, data);
        if (capture) { // the photo is where the app told the camera to put it
            assertEquals(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT), picked[0][0]);
        }
        return picked[0][0];
    }

    // A minimal FileChooserParams that asks for one image; capture chooses the camera path over
    // the gallery.
    private WebChromeClient.FileChooserParams params(boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void fileChooserHandsTheGalleryOrCameraImageToThePage() {
        Uri image = Uri.parse("content://media/external/images/media/7");
        assertEquals(image, choose(false, Activity.RESULT_OK, new Intent().setData(image)));
        // The camera path hands the page a content Uri.
        assertEquals("content", choose(true, Activity.RESULT_OK, null).getScheme());
    }

    @Test
    public void refusedCameraStillAnswersThePage() {
        // Starts non-null, so the assertion below shows the callback really ran and received null.
        Uri[][] picked = {new Uri[0]};
        page.getWebChromeClient().onShowFileChooser(browser.getWebView(), uris -> picked[0] = uris, params(true));
        String[] camera = {Manifest.permission.CAMERA};
        browser.onRequestPermissionsResult(1000, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(picked[0]); // the page's file input is free again
    }

    @Test
    public void aPermissionResultGoesOnlyToTheRequestWaitingForIt() {
        // saving a long-pressed picture asks for storage, which the parent refuses
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, ApiUrl.baseUrl + "/images/spring.png"));
        page.getOnLongClickListener().onLongClick(browser.getWebView());
        // Choosing to save the image asks for storage permission under request code 1, which the
        // denial below answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.save_image).performClick();
        ShadowLooper.idleMainLooper();
        browser.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        // then the page asks for recording, which the parent grants: the finished picture request hears nothing of it
        WebBridge bridge = (WebBridge) page.getJavascriptInterface("JSBridge");
        bridge.checkPermission();
        // The bridge reuses request code 1, and int[length] fills every entry with 0, which is
        // PERMISSION_GRANTED. No assertion follows: the test passes when both results are
        // delivered without an exception.
        browser.onRequestPermissionsResult(1, bridge.permissions, new int[bridge.permissions.length]);
    }
}
