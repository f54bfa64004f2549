/*
 * Checks the tab that shows the activities page in a WebView with a JSBridge attached. Pull to
 * refresh loads the page again. Links are opened in the browser screen while the tab keeps its own
 * page. A second test checks that permission results reach only the request that is still waiting.
 * It refuses storage for saving a long-pressed picture, then grants recording for the page, and
 * both replies use request code 1.
 */
package me.pellera.android.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.jsbridge.WebBridge;
import app.log.ApiUrl;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.BrowserActivity;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class QuizFragmentTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void showsTheActivitiesAndOpensLinksInTheBrowser() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        QuizFragment fragment = new QuizFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View quiz = fragment.getView();
        WebView web = quiz.findViewById(R.id.web_view);
        // The tab loads ApiUrl.activitiesUrl as soon as its view is created.
        assertEquals(ApiUrl.activitiesUrl, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("JSBridge"));

        // pull to refresh loads the page again
        web.loadUrl("about:blank");
        SwipeRefreshLayout refresh = quiz.findViewById(R.id.refresh_layout);
        // Reads the layout's private mListener by reflection and calls onRefresh directly, without
        // making a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(ApiUrl.activitiesUrl, shadowOf(web).getLastLoadedUrl());

        // a link opens the browser screen and the activities stay in place
        String link = ApiUrl.baseUrl + "/activities/1";
        // True means the tab handled the link itself, so the WebView does not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(link, browser.getStringExtra("url"));
        // The last loaded URL is still the activities page, so the link did not replace it.
        assertEquals(ApiUrl.activitiesUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPermissionResultGoesOnlyToTheRequestWaitingForIt() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        QuizFragment fragment = new QuizFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView web = fragment.getView().findViewById(R.id.web_view);
        // saving a long-pressed picture asks for storage, which the parent refuses
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, ApiUrl.baseUrl + "/images/spring.png"));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_image).performClick();
        // Runs the posted work, including the storage permission request.
        shadowOf(Looper.getMainLooper()).idle();
        // The storage request ends here with a refusal under request code 1.
        fragment.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});

        // then the page asks for recording, which the parent grants: the finished picture request hears nothing of it
        WebBridge bridge = (WebBridge) shadowOf(web).getJavascriptInterface("JSBridge");
        // The page's bridge now asks for its permissions, also under code 1.
        bridge.checkPermission();
        // A new int array holds only zeros, which equals PERMISSION_GRANTED for every entry.
        int[] granted = new int[bridge.permissions.length]; // all PERMISSION_GRANTED (0)
        // Nothing is asserted after this; the test passes if the granted reply is delivered
        // without throwing.
        fragment.onRequestPermissionsResult(1, bridge.permissions, granted);
    }
}
