/*
 * Checks that each HTML screen loads the expected markup into its WebView. The description and
 * real quiz screens take a course id and show fields of the course loaded beforehand. The default
 * web view screen shows the title and content passed to it.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.course.Course;
import me.pellera.android.R;
import testing.TestPosts;
import testing.TestServer;

/** The screens that show HTML: the cached course's description and real quiz, and given content. */
@RunWith(RobolectricTestRunner.class)
public class ScienceActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * setClass points the same intent at each screen in turn, so one course intent serves both
     * course screens.
     */
    private static BaseActivity open(Class<? extends BaseActivity> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * The screens load HTML as data, so the last loadDataWithBaseURL call holds what they show.
     */
    private static String page(BaseActivity activity, int webViewId) {
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsCachedCourseDescriptionRealQuizAndGivenContent() {
        // The course is loaded before the screens open, and the screens look it up by id.
        Course loaded = TestPosts.openCourse(103L);
        Intent course = new Intent().putExtra("course_id", 103L);
        assertTrue(page(open(ScienceActivity.class, course), R.id.wv_message).contains(loaded.getDescription()));
        // The same course intent, read by a different screen, must show the real quiz field
        // instead of the description.
        assertTrue(page(open(RealQuizActivity.class, course), R.id.activity_web_wv).contains(loaded.getRealQuiz()));
        BaseActivity given = open(DefaultWebViewActivity.class,
                new Intent().putExtra("title", "入学须知").putExtra("content", "<p>请带好户口本</p>"));
        assertEquals("入学须知", given.getActionBarHolder().getTitleView().getText().toString());
        assertTrue(page(given, R.id.activity_web_wv).contains("<p>请带好户口本</p>"));
    }
}
