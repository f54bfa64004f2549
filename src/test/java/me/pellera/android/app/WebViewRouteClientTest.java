package me.pellera.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
    private String base;

    @Before
    public void setUp() {
        base = TestServer.start();
    }

    private void assertRouted(Activity activity, WebView web, String path, Class<?> screen, String key, long id) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, base + path));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra(key, 0));
    }

    @Test
    public void htmlScreensRouteLessonCourseAndSchoolLinks() {
        Activity screen = Robolectric.buildActivity(DefaultWebViewActivity.class,
                new Intent().putExtra("title", "说明").putExtra("content", "<p>课程</p>")).setup().get();
        WebView web = screen.findViewById(me.pellera.android.R.id.activity_web_wv);
        assertRouted(screen, web, "/lessons/5", LessonActivity.class, "lesson_id", 5);
        assertRouted(screen, web, "/courses/101", CourseActivity.class, "course_id", 101);
        assertRouted(screen, web, "/wap/schools/3", SchoolActivity.class, "school_id", 3);
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "/download"));
    }

    @Test
    public void enhancedBrowserRoutesCourseLinks() {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                new Intent().putExtra("url", base + "/home").putExtra("enhanced", true)).setup().get();
        assertRouted(browser, browser.getWebView(), "/courses/101", CourseActivity.class, "course_id", 101);
    }
}
