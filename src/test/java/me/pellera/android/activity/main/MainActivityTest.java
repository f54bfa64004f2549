/*
 * Exercises MainActivity's tabs together with account and baby state. Signed in with a baby, it
 * shows four tabs, offers an app update whose cancel is remembered, and fills the home and
 * settings tabs from the active baby. With no baby it starts the add screen, and later logins and
 * logouts update the same tab views. Exiting takes two presses of the back key. The tab helper
 * finds a fragment's view by class, so it sees only fragments already attached.
 */
package me.pellera.android.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import app.baby.Baby;
import app.baby.BabyManager;
import me.pellera.android.R;
import me.pellera.android.activity.baby.AddBabyActivity;
import me.pellera.android.activity.baby.AddBabyInfoActivity;
import me.pellera.android.app.AppUpdater;
import me.pellera.android.fragment.home.HomeFragment;
import me.pellera.android.fragment.home.SettingsFragment;
import me.pellera.android.view.TabItemView;
import property.PropertyManager;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by the babies listener; together with the login button's visibility it marks the end of
     * the login.
     */
    private boolean loaded;

    @Before
    public void setUp() {
        TestServer.start();
        AccountManager.getInstance().logout();
    }

    private static View tab(MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void babiesReachTheTabsAndALaterUpdateIsRemembered() {
        TestAccounts.login("13900012001");
        TestAccounts.addBaby("小明", 5);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("测评", ((TabItemView) tabs.getTabAt(2).getCustomView()).label.getText().toString());

        // The update offer arrives after a server check, so wait for a dialog that holds
        // confirm_title.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_title) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(text(update.getWindow().getDecorView(), R.id.confirm_title).startsWith("检测到新的版本"));
        update.findViewById(R.id.confirm_left).performClick();
        // The left button cancels, and the offered version code is stored under
        // update_cancelled_app_version_code.
        assertEquals("21", PropertyManager.getInstance().getValue("update_cancelled_app_version_code"));
        AppUpdater.getInstance().checkForUpdate(activity);
        // Checking again leaves the same dialog latest, because the cancelled version is not
        // offered twice.
        assertEquals(update, ShadowDialog.getLatestDialog());
        // the active baby's age picks the home tab's dimensions
        TestServer.await(() -> "5-6岁".equals(text(tab(activity, HomeFragment.class), R.id.age_label)));
        assertEquals("小明", text(tab(activity, SettingsFragment.class), R.id.baby_name));

        // The first back press only warns with a toast; the second one finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutABabyTheAddScreenOpensAndLoginRefreshesTheTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no account and no baby, the add-info screen starts as soon as the activity is set
        // up.
        assertEquals(AddBabyInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestServer.await(() -> tab(activity, SettingsFragment.class) != null);
        View settings = tab(activity, SettingsFragment.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.login_button).getVisibility());

        // a login ends when the account's babies are known
        TestAccounts.login("13900012002");
        TestAccounts.addBaby("小红", 3);
        BabyManager.GetBabiesListener babies = new BabyManager.GetBabiesListener() {
            @Override public void onBabiesLoaded(List<Baby> list) { loaded = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        BabyManager.getInstance().loadBabies(true, babies);
        TestServer.await(() -> loaded && settings.findViewById(R.id.login_button).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.account_entry).getVisibility());
        View home = tab(activity, HomeFragment.class);
        TestServer.await(() -> home.findViewById(R.id.quiz_entry).getVisibility() == View.VISIBLE);

        // Logging out flips the same views back: the login button returns and the quiz entry
        // hides.
        AccountManager.getInstance().logout();
        TestServer.await(() -> settings.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.quiz_entry).getVisibility());
    }

    @Test
    public void aLoginWithoutBabiesOpensTheAddScreenOnceTheTabsCanRefresh() {
        // Only created: no start yet, so the tabs the refresh needs do not exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        // the tabs are not built yet, so this refresh throws and waits for the next start
        AccountManager.getInstance().saveBabies(new ArrayList<>());
        ShadowLooper.idleMainLooper();
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        // A full stop and restart gives the deferred refresh its next start, which opens the
        // add-baby screen.
        controller.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Other screens may have been started for a result, so skip until request code 1, the one
        // the add-baby screen is expected to use.
        while (started != null && started.requestCode != 1) {
            started = shadowOf(controller.get()).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        assertEquals(AddBabyActivity.class.getName(), started.intent.getComponent().getClassName());
    }
}
