/*
 * Checks the home screen's double-back exit. The first back press is consumed, shows the exit hint
 * as a toast and leaves the screen open. A second press right after finishes it.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.pellera.android.R;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class H5MainActivityTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void oneBackPressShowsTheHintTwoLeave() {
        H5MainActivity home = Robolectric.buildActivity(H5MainActivity.class).setup().get();
        // One event object serves both presses. The second press follows at once, with no clock
        // advance in between.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // true means the screen consumed the key instead of letting the default back handling run.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.info_exit_hint), ShadowToast.getTextOfLatestToast());

        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
