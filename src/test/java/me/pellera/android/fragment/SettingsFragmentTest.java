/*
 * Checks the hidden server setting in the browser screen: six quick taps on the toolbar open an
 * editor that shows the current server host and saves a new one. Saving stores the host in
 * PropertyManager under "host" and closes the screen.
 */
package me.pellera.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import me.pellera.android.R;
import me.pellera.android.activity.BrowserActivity;
import property.PropertyManager;
import testing.TestServer;

/** The server setting: six taps on the toolbar within a second open the host editor. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void sixToolbarTapsOpenTheHostEditorWhichSavesTheHost() {
        String base = TestServer.start();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", base + "/home")).setup().get();
        // The taps are counted on the toolbar itself, which is the parent of the action bar's
        // custom view.
        View toolbar = (View) browser.getSupportActionBar().getCustomView().getParent();
        // The loop runs the six taps back to back, well inside the one-second window.
        for (int i = 0; i < 6; i++) {
            toolbar.performClick();
        }
        // Runs work posted to the main thread, which is where the editor opens.
        ShadowLooper.idleMainLooper();

        EditText host = browser.findViewById(R.id.serverHostEdit);
        // The editor starts out filled with the host in use, which here is the test server's root.
        assertEquals(base, host.getText().toString());
        host.setText("http://127.0.0.1:8080");
        browser.findViewById(R.id.saveButton).performClick();
        assertEquals("http://127.0.0.1:8080", PropertyManager.getInstance().getValue("host"));
        // Saving the host also finishes the browser screen.
        assertTrue(browser.isFinishing());
    }
}
