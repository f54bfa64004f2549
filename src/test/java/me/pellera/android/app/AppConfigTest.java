package me.pellera.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import me.pellera.android.R;
import property.PropertyManager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private String base;

    @Before
    public void setUp() {
        base = TestServer.start();
        PropertyManager.getInstance().setValue("update_cancelled_app_version_code", "");
    }

    @Test
    public void newerVersionIsOfferedUntilPostponed() {
        final List<?>[] loaded = new List<?>[1];
        AppConfig.ConfigCallback callback = new AppConfig.ConfigCallback() {
            @Override public void onConfigsLoaded(List<AppConfig.ConfigItem> items) { loaded[0] = items; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        AppConfig.getInstance().fetchConfig(callback);
        TestServer.await(() -> loaded[0] != null);
        assertEquals(1, loaded[0].size());
        AppVersion version = AppConfig.getInstance().getAppVersionConfig();
        assertEquals(21, version.getVersionCode());
        assertEquals(base + "/download", version.getUrl());

        // this build is version 1
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUpdater.getInstance().checkForUpdate(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.confirm_title)).getText().toString().endsWith(version.getDescription()));
        dialog.findViewById(R.id.confirm_left).performClick();
        assertEquals("21", PropertyManager.getInstance().getValue("update_cancelled_app_version_code"));

        AppUpdater.getInstance().checkForUpdate(activity);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        assertNotNull(callback);
    }
}
