/*
 * Covers the school list web screen opened from the school links. The test feeds the page
 * lifecycle by hand through the WebView shadow borrowed from BrowserActivityTest. It decides
 * shareability from the HTML the server really returns, and opens the share dialog from both the
 * icon and the page's JavaScript call. A successful share saves a property, tells the page, and
 * makes later list links carry shared=1.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import me.pellera.android.R;
import me.pellera.android.fragment.home.SchoolFragment;
import me.pellera.android.view.ShareView;
import property.PropertyManager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.Page.class)
public class SchoolListActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * The link helper starts the list screen from a host activity; the started intent is read back
     * so its extras can be checked and reused.
     */
    private static Intent typeList(Activity host) {
        SchoolFragment.SchoolLinks.openTypeList(host, "上海", 0);
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Reflection reads private fields, here the screen's ShareView and that view's listener, which
     * the test cannot reach otherwise.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void sharesTheListThenUnlocksIt() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = typeList(host);
        assertEquals("公办", intent.getStringExtra("title"));
        SchoolListActivity activity = Robolectric.buildActivity(SchoolListActivity.class, intent).setup().get();

        // the page loads: the share icon hides at its start and comes back if the served page is shareable
        String url = intent.getStringExtra("url");
        WebView web = activity.getWebView();
        BrowserActivityTest.Page page = Shadow.extract(web);
        // Starting the page hides the share icon, so the icon's visibility below reflects only
        // what the page answer decides.
        page.getWebViewClient().onPageStarted(web, url, null);
        page.getWebViewClient().onPageFinished(web, url);
        // The URL contains non-ASCII text; toASCIIString percent-encodes it so URL.openStream can
        // fetch the same page the screen loads.
        String html = new String(new URL(new URI(url).toASCIIString()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The answer is the JSON form a script result takes: the string "true" when the meta tag
        // is present, and null otherwise.
        page.answer("xy:shareable", html.contains("<meta name=\"xy:shareable\" content=\"true\">") ? "\"true\"" : "null");
        View icon = ((ViewGroup) activity.findViewById(R.id.ll_metro_ac)).getChildAt(0);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((SchoolListActivity.ShareJsInterface) activity.createJsInterface()).shareSchools();
        // Idling runs the main-thread work queued by the JavaScript call before the dialog is
        // checked.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShareView.ShareActionListener share = (ShareView.ShareActionListener) field(ShareView.class,
                field(SchoolListActivity.class, activity, "shareView"), "listener");
        ShareView.ShareInfo[] info = new ShareView.ShareInfo[1];
        share.requestShareData(shareInfo -> info[0] = shareInfo);
        // The shared link is the list URL with "&from_app=2" removed.
        assertEquals(intent.getStringExtra("url").replace("&from_app=2", ""), info[0].url);
        assertEquals("2017年上海择校大全", info[0].description);

        share.onShareSuccess();
        ShadowLooper.idleMainLooper();
        assertEquals("true", PropertyManager.getInstance().getValue("schools_shared"));
        assertEquals("PelleRa.onShared();", shadowOf(activity.getWebView()).getLastEvaluatedJavascript());
        // Once a share succeeds, newly built list links carry shared=1.
        assertTrue(typeList(host).getStringExtra("url").contains("&shared=1&"));
    }
}
