/*
 * Checks that sending the app to the background is reported to H5MainActivity's web page as a
 * JavaScript call. Process lifecycle tracking needs its content provider set up by hand first.
 * Pausing and stopping the only activity, then advancing the looper one second, lets the delayed
 * background event fire. Only then is the web view's last evaluated script read.
 */
package me.pellera.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import me.pellera.android.activity.H5MainActivity;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PelleRaApplicationTest {

    @Test
    public void pageIsToldWhenTheAppGoesToTheBackground() {
        TestServer.start();
        // Android creates the manifest's providers at process start; this one tracks the process.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<H5MainActivity> home = Robolectric.buildActivity(H5MainActivity.class).setup();
        home.pause().stop();
        // The process lifecycle reports the stop after a short delay, so the looper must run past
        // it before the script is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("PelleRaNativeBridge.notifyEvent(\"appEnterBackground\");",
                shadowOf(home.get().getWebView()).getLastEvaluatedJavascript());
    }
}
