/*
 * Prepares each Robolectric test against one shared ApiServer: start() clears what earlier tests
 * of the sandbox left in AppContext, ActivityStack and FileProvider, starts the server the first
 * time, and writes its base URL into the PropertyManager settings, then checks that ApiUrl took
 * them. await() then lets a test wait on the main looper for the answers to the calls it made.
 */
package testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.log.ApiUrl;
import me.pellera.android.app.ActivityStack;
import me.pellera.android.app.AppContext;
import property.PropertyManager;
import server.ApiServer;

/**
 * The server stand-in (stubs/server) for tests: started once per Robolectric sandbox, with the
 * app's settings pointed at it.
 */
public final class TestServer {
    /**
     * Shared by every later test in the sandbox; null until the first start() call.
     */
    private static ApiServer server;

    private TestServer() {
    }

    /**
     * Starts the server if this sandbox has none yet, and sets the properties host, upload_url,
     * wechat_api_url and courses_tree_url to it (each test gets a fresh database, so they are set
     * on every call). Call it in @Before, before anything loads app.log.ApiUrl, whose URLs are
     * fixed when it loads.
     * It also forgets what earlier tests of the sandbox left in statics that a process on a device
     * starts without: their activities on ActivityStack (never destroyed here) and FileProvider's
     * paths, which point into the earlier test's files folder, and the WeChat API (TestWeChat's, or
     * the served one bound to the earlier test's application).
     *
     * @return the server's base URL
     */
    public static String start() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        ActivityStack.getInstance().getStack().clear();
        // sCache maps each authority to its path strategy; once emptied, the next FileProvider
        // lookup builds them again from this test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.setField(AppContext.getInstance(), "wxApi", null);
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the server stand-in", e);
            }
        }
        String base = server.getBaseUrl();
        PropertyManager properties = PropertyManager.getInstance();
        properties.setValue("host", base);
        properties.setValue("upload_url", base + "/qiniu/upload/");
        properties.setValue("wechat_api_url", base);
        properties.setValue("courses_tree_url", base + "/images/courses_tree.png");
        // ApiUrl's URLs are fixed when it loads, so if it loaded before these settings, apiUrl
        // starts with another base; the test stops here rather than sending requests there.
        if (!ApiUrl.apiUrl.startsWith(base)) {
            throw new IllegalStateException("ApiUrl was loaded before TestServer.start(): it points at " + ApiUrl.baseUrl);
        }
        return base;
    }

    /**
     * Runs the main looper until done is true (responses are delivered there), its clock going on
     * with the wait (Picasso hands pictures over 200 ms after loading them); fails after 10 s.
     */
    public static void await(BooleanSupplier done) {
        // Each round runs what the main looper has due over 10 ms of its clock, then sleeps 10 ms
        // of real time so the server and network threads can answer; after 1000 rounds, which is
        // 10 s, it fails.
        for (int waited = 0; !done.getAsBoolean(); waited += 10) {
            if (waited >= 10000) {
                fail("nothing came back within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before fail() throws, so the runner still sees the
                // interruption.
                Thread.currentThread().interrupt();
                fail("interrupted");
            }
        }
    }
}
