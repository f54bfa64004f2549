/*
 * Checks that the link handler installed on an app WebView turns lesson, course and school links
 * into their native screens and leaves other links to the page. A shared helper drives each link
 * through that handler and reads back the screen it started. A listener set on the handler is
 * asked first about every link and is told of links no route takes. It also hears when a page
 * finishes loading. The same routing is checked in the browser screen when it is opened with the
 * enhanced flag.
 */
package me.pellera.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.pellera.android.activity.BrowserActivity;
import me.pellera.android.activity.CourseActivity;
import me.pellera.android.activity.DefaultWebViewActivity;
import me.pellera.android.activity.LessonActivity;
import me.pellera.android.school.SchoolActivity;
import testing.TestServer;

/** Links to lessons, courses and schools open the native screens. */
@RunWith(RobolectricTestRunner.class)
public class WebViewRouteClientTest {
    /**
     * Root of the test server, set fresh before each test and prefixed to every path the tests
     * pass to the handler.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestServer.start();
    }

    /**
     * Asks the handler to take base + path and expects true, then pops the next started screen and
     * compares its class and long extra. Because getLongExtra defaults to 0, a missing extra fails
     * the check for any nonzero id. For example, "/courses/101" must start CourseActivity with
     * course_id 101.
     */
    private void assertRouted(Activity activity, WebView web, String path, Class<?> screen, String key, long id) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, base + path));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra(key, 0));
    }

    @Test
    public void htmlScreensRouteLessonCourseAndSchoolLinks() {
        // The title and content extras give the HTML screen something to render; setup() runs it
        // through create, start and resume so the WebView and its handler exist.
        Activity screen = Robolectric.buildActivity(DefaultWebViewActivity.class,
                new Intent().putExtra("title", "说明").putExtra("content", "<p>课程</p>")).setup().get();
        WebView web = screen.findViewById(me.pellera.android.R.id.activity_web_wv);
        assertRouted(screen, web, "/lessons/5", LessonActivity.class, "lesson_id", 5);
        assertRouted(screen, web, "/courses/101", CourseActivity.class, "course_id", 101);
        assertRouted(screen, web, "/wap/schools/3", SchoolActivity.class, "school_id", 3);
        // A path that matches no route returns false, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/download"));

        // a listener takes links before the routes and after them, and hears of loaded pages
        List<String> heard = new ArrayList<>();
        // The installed handler is cast to WebViewRouteClient so a listener can be attached; any
        // other client type fails the test here.
        WebViewRouteClient client = (WebViewRouteClient) shadowOf(web).getWebViewClient();
        client.setListener(new WebViewRouteClient.WebViewListener() {
            public void onPageLoaded(WebView view, String url) { heard.add("loaded " + url); }
            public boolean handleFallbackUrl(WebView view, String url) { heard.add("fallback " + url); return true; }
            // The listener claims only "/lessons/6"; every other link falls through to the routes
            // and then to the fallback.
            public boolean interceptUrl(WebView view, String url) { heard.add("intercept " + url); return url.endsWith("/lessons/6"); }
        });
        assertTrue(client.shouldOverrideUrlLoading(web, base + "/lessons/6"));
        // The lesson link was intercepted before routing, so no lesson screen starts.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // "/download" is refused by interceptUrl and matches no route, so handleFallbackUrl
        // answers, and its true becomes the handler's answer.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "/download"));
        client.onPageFinished(web, base + "/download");
        // The order of calls is intercept, routes, fallback; the lessons link never reaches the
        // fallback because the intercept already took it.
        assertEquals(Arrays.asList("intercept " + base + "/lessons/6", "intercept " + base + "/download",
                "fallback " + base + "/download", "loaded " + base + "/download"), heard);
    }

    @Test
    public void enhancedBrowserRoutesCourseLinks() {
        // The enhanced extra makes the browser screen route links in the same way as the HTML
        // screen.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", base + "/home").putExtra("enhanced", true)).setup().get();
        assertRouted(browser, browser.getWebView(), "/courses/101", CourseActivity.class, "course_id", 101);
    }
}
