/*
 * Checks the settings tab when logged out and then logged in. show() builds a fresh BaseActivity
 * and SettingsFragment each time, and opens() clicks an entry and returns the class of the screen
 * it started. The test then covers, in order, the baby list that MainActivity passes to the tab,
 * the dot for a pushed notification, clearing the cache, sharing to a chat through a test WeChat
 * hook, and a new tab naming the baby that is already active.
 */
package me.pellera.android.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.account.AccountManager;
import app.baby.BabyManager;
import app.log.ApiUrl;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.FeedbackActivity;
import me.pellera.android.activity.LoginActivity;
import me.pellera.android.activity.ModifyAccountActivity;
import me.pellera.android.activity.NotificationActivity;
import me.pellera.android.activity.SettingsActivity;
import me.pellera.android.notification.PushReceiver;
import testing.TestAccounts;
import testing.TestServer;
import testing.TestWeChat;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Replaced on every show() call, so it always refers to the latest tab.
     */
    private BaseActivity host;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        TestServer.start();
        // Each test starts logged out.
        AccountManager.getInstance().logout();
    }

    private View show() {
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        fragment = new SettingsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Throws NullPointerException if the click started no screen.
     */
    private String opens(View settings, int entry) {
        settings.findViewById(entry).performClick();
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutOffersTheLoginThenEachEntryOpensItsScreen() {
        View settings = show();
        // With no account the baby entry is hidden and the login button opens the login screen.
        assertEquals(View.GONE, settings.findViewById(R.id.baby_entry).getVisibility());
        assertEquals(LoginActivity.class.getName(), opens(settings, R.id.login_button));

        TestAccounts.login("13900012021");
        // After logging in, a new activity and tab are built so they pick up the account.
        settings = show();
        // MainActivity hands the loaded babies to the tab
        fragment.onBabyListChanged(TestAccounts.addBaby("小明", 4));
        assertEquals(View.GONE, settings.findViewById(R.id.login_button).getVisibility());
        assertEquals("小明", ((TextView) settings.findViewById(R.id.baby_name)).getText().toString());
        assertEquals(ModifyAccountActivity.class.getName(), opens(settings, R.id.account_entry));
        settings.findViewById(R.id.baby_entry).performClick();
        // The baby entry opens its screen with the active baby's id in "baby_id".
        assertEquals(BabyManager.getInstance().getActiveBaby().getId(),
                shadowOf(host).getNextStartedActivity().getSerializableExtra("baby_id"));
        assertEquals(NotificationActivity.class.getName(), opens(settings, R.id.notification_entry));
        assertEquals(FeedbackActivity.class.getName(), opens(settings, R.id.feedback_entry));
        assertEquals(SettingsActivity.class.getName(), opens(settings, R.id.settings_entry));

        // a pushed notification shows the dot
        new PushReceiver().onReceive(host, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.ALERT", "新通知"));
        // Runs the posted update that shows the dot.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.notification_dot).getVisibility());

        settings.findViewById(R.id.clear_cache_entry).performClick();
        // Advances the main clock two seconds so the clearing can finish and its toast appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        assertEquals("0", ((TextView) settings.findViewById(R.id.cache_size)).getText().toString());

        List<Object> sent = new ArrayList<>();
        // Installs the test WeChat hook, which collects every request sent into the list.
        TestWeChat.install(sent);
        settings.findViewById(R.id.share_entry).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_share_friend).performClick();
        TestServer.await(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // WXSceneSession shares to a single chat, not to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The shared page is the site's root, ApiUrl.baseUrl.
        assertEquals(ApiUrl.baseUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // a tab built while a baby is active names that baby at once
        assertEquals("小明", ((TextView) show().findViewById(R.id.baby_name)).getText().toString());
    }
}
