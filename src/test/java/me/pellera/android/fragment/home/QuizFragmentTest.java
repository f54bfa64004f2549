package me.pellera.android.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.log.ApiUrl;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.BrowserActivity;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class QuizFragmentTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void showsTheActivitiesAndOpensLinksInTheBrowser() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        QuizFragment fragment = new QuizFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View quiz = fragment.getView();
        WebView web = quiz.findViewById(R.id.web_view);
        assertEquals(ApiUrl.activitiesUrl, shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("JSBridge"));

        // pull to refresh loads the page again
        web.loadUrl("about:blank");
        SwipeRefreshLayout refresh = quiz.findViewById(R.id.refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertEquals(ApiUrl.activitiesUrl, shadowOf(web).getLastLoadedUrl());

        // a link opens the browser screen and the activities stay in place
        String link = ApiUrl.baseUrl + "/activities/1";
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(link, browser.getStringExtra("url"));
        assertEquals(ApiUrl.activitiesUrl, shadowOf(web).getLastLoadedUrl());
    }
}
