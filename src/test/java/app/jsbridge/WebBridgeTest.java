/*
 * Exercises the bridge's page-facing calls in a BrowserActivity opened on the test server's home
 * page: version, privacy flag, screen-on flag, reload, progress dialog, alert, closing, navigation
 * by target and type, proxied requests, permissions and process exit. The helpers run the main
 * looper before reading the page's last script, its last loaded URL or the next started Intent,
 * because the bridge posts its work there. The exit test swaps in a security manager so that
 * System.exit becomes a catchable exception.
 */
package app.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import app.log.ApiUrl;
import me.pellera.android.activity.BrowserActivity;
import me.pellera.android.app.AppContext;
import testing.TestServer;

/** The page's calls into the app: each does its work and answers the page where it answers. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private String base;
    private BrowserActivity browser;
    private ShadowWebView page;
    private WebBridge bridge;

    @Before
    public void setUp() {
        base = TestServer.start();
        // Each test gets its own activity and bridge, so no answer or started Intent carries over
        // between tests.
        browser = Robolectric.buildActivity(BrowserActivity.class, new Intent().putExtra("url", base + "/home")).setup().get();
        page = shadowOf(browser.getWebView());
        bridge = (WebBridge) page.getJavascriptInterface("JSBridge");
    }

    private String answer() {
        ShadowLooper.idleMainLooper();
        return page.getLastEvaluatedJavascript();
    }

    private String loaded() {
        ShadowLooper.idleMainLooper();
        return page.getLastLoadedUrl();
    }

    private Intent started() {
        ShadowLooper.idleMainLooper();
        return shadowOf(browser).getNextStartedActivity();
    }

    @Test
    public void pageAndScreenCalls() {
        bridge.getVersion();
        assertEquals("PelleRaNativeBridge.afterGetVersion(7);", answer());
        bridge.onPrivacyAccepted();
        // The privacy flag is read straight from AppContext, so no looper run is needed.
        assertTrue(AppContext.getInstance().isPrivacyAccepted());
        bridge.keepScreenOn();
        // keepScreenOn and keepScreenOff change the window flag only after their posted work runs.
        ShadowLooper.idleMainLooper();
        int flags = browser.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        bridge.keepScreenOff();
        ShadowLooper.idleMainLooper();
        assertEquals(0, browser.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        bridge.reload();
        ShadowLooper.idleMainLooper();
        // The shadow counts reload calls; exactly one means the bridge reloaded once.
        assertEquals(1, page.getReloadInvocations());

        bridge.setProgressDialogVisible("{\"visible\":true}");
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        bridge.showAlert("{\"msg\":\"已保存\"}");
        // Cancelling the alert is what makes the bridge answer the page.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals("PelleRaNativeBridge.afterShowAlert();", answer());

        bridge.closeWindow();
        assertTrue(browser.isFinishing());
        // Closing finishes the browser with RESULT_OK, which CourseActivity, for one, takes as a
        // reason to load its course again.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }

    @Test
    public void navigateOpensEachTargetAndType() {
        // The JSON is built by concatenation, and each call closes the object itself.
        String href = "{\"href\":\"" + base;
        // With no target the URL opens in a new browser screen, passed as the "url" extra.
        bridge.navigate(href + "/activities/1\"}");
        assertEquals(base + "/activities/1", started().getStringExtra("url"));
        // With target _self the URL loads into the current WebView instead.
        bridge.navigate(href + "/activities/2\",\"target\":\"_self\"}");
        assertEquals(base + "/activities/2", loaded());
        // Type update hands the URL to the system as an ACTION_VIEW Intent.
        bridge.navigate(href + "/download\",\"type\":\"update\"}");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // after a login the first page goes home; after a logout it shows the page
        bridge.navigate(href + "/activities/3\",\"type\":\"after_login\"}");
        assertEquals(base + "/activities/3", started().getStringExtra("url"));
        assertEquals(ApiUrl.homeUrl, loaded());
        bridge.navigate(href + "/activities/4\",\"type\":\"after_logout\"}");
        assertEquals(base + "/activities/4", loaded());
    }

    @Test
    public void requestAnswersWithTheServersReply() throws IOException {
        // another server is not asked
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system pick a free port; this server only counts the requests it gets.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> { asked.incrementAndGet(); exchange.sendResponseHeaders(200, -1); exchange.close(); });
        other.start();
        try {
            // This URL points away from the app's server; the counter checked below shows it was
            // never fetched.
            bridge.request("{\"requestId\":\"r0\",\"url\":\"http://127.0.0.1:" + other.getAddress().getPort() + "/api/system_configs.json\"}");
            bridge.request("{\"requestId\":\"r1\",\"url\":\"" + base + "/api/system_configs.json\",\"method\":\"get\"}");
            // Waiting for the r1 answer also gives an r0 request, had it been sent, time to reach
            // the other server before the count is read.
            TestServer.await(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith("PelleRaNativeBridge.afterRequest(\"r1\", { data: {"));
            assertTrue(page.getLastEvaluatedJavascript().endsWith("error: false });"));
            assertEquals(0, asked.get());
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void permissionsAreAskedAndAnswered() {
        bridge.requestPermission("{\"permission\":\"camera\"}");
        String[] camera = {Manifest.permission.CAMERA};
        // The page's "camera" maps to Manifest.permission.CAMERA in the request the bridge makes.
        assertEquals(camera[0], shadowOf(browser).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        // Robolectric shows no permission dialog, so the grant is fed back by hand under request
        // code 1000.
        browser.onRequestPermissionsResult(1000, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("PelleRaNativeBridge.afterRequestPermission(true);", answer());

        bridge.checkPermission();
        // checkPermission asks under request code 1, not the 1000 used for the camera above.
        assertEquals(1, shadowOf(browser).getLastRequestedPermission().requestCode);
    }

    @Test
    public void exitEndsTheProcessWithThePagesStatus() {
        // Allows every permission but turns System.exit into an exception carrying the status, so
        // the test process keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(java.security.Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            bridge.exit("{\"status\":3}");
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 3", e.getMessage());
        } finally {
            // Removed in finally, so later tests run without it even when the assertion fails.
            System.setSecurityManager(null);
        }
    }
}
