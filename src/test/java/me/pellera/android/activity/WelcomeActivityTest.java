/*
 * Checks the app start. After two seconds of main looper time the splash starts the home activity
 * and finishes itself. The home activity loads the home URL into its WebView with a WebBridge
 * registered under the name JSBridge.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import app.jsbridge.WebBridge;
import app.log.ApiUrl;
import testing.TestServer;

/** The start: the splash hands over to the home page, loaded from the server with the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void splashHandsOverToTheHomePageWithTheBridge() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The handover is delayed on the main looper, so the looper's clock is advanced two
        // seconds instead of waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(H5MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Building the home screen from the intent the splash sent makes it start exactly as the
        // splash asked.
        H5MainActivity home = Robolectric.buildActivity(H5MainActivity.class, next).setup().get();
        ShadowWebView page = shadowOf(home.getWebView());
        assertEquals(ApiUrl.homeUrl, page.getLastLoadedUrl());
        // The page can only call into the app if the bridge is registered under exactly this name.
        assertTrue(page.getJavascriptInterface("JSBridge") instanceof WebBridge);
    }
}
