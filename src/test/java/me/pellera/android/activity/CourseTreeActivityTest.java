/*
 * Robolectric tests that open the course tree screen in its two modes against a local test server
 * and check which screens it starts. In category mode the title arrives from the server, so the
 * test waits for it. In course mode the course is opened through TestPosts beforehand, and the
 * title is a fixed string. Both tests use tapNode to find any node that starts a screen, then
 * check what the action bar's right text starts. That button leads to the picture gallery in one
 * mode and to ScienceActivity in the other.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pellera.android.R;
import me.pellera.android.view.CourseTreeView;
import testing.TestPosts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CourseTreeActivityTest {
    private String base;

    @Before
    public void setUp() {
        // The server is started before every test, and the base address it returns is kept so the
        // expected picture URL can be built from it.
        base = TestServer.start();
    }

    private static CourseTreeActivity open(Intent intent) {
        // Filling in the component here lets callers pass a bare Intent that carries only extras.
        intent.setClass(RuntimeEnvironment.getApplication(), CourseTreeActivity.class);
        // setup() drives the activity through creation, resume and visibility, so its views are
        // laid out and have a size before any tap.
        return Robolectric.buildActivity(CourseTreeActivity.class, intent).setup().get();
    }

    /** Taps the tree point by point until a node answers by starting a screen. */
    private static Intent tapNode(CourseTreeActivity activity) {
        CourseTreeView tree = activity.findViewById(R.id.course_tree_view);
        // The tree is drawn once into an off-screen bitmap of its own size, so the view has been
        // drawn before it is touched.
        tree.draw(new Canvas(Bitmap.createBitmap(tree.getWidth(), tree.getHeight(), Bitmap.Config.ARGB_8888)));
        // The sweep steps 10 pixels each way, row by row. On a 480×800 view that is at most 48 ×
        // 80 = 3840 taps, and the first tap that starts a screen ends the sweep.
        for (int y = 0; y < tree.getHeight(); y += 10) {
            for (int x = 0; x < tree.getWidth(); x += 10) {
                long t = SystemClock.uptimeMillis();
                // A down and an up at the same point and time form a tap with no movement.
                tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                tree.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                // getNextStartedActivity removes the intent it returns, so later checks in the
                // test see only screens started after this one.
                Intent started = shadowOf(activity).getNextStartedActivity();
                if (started != null) {
                    return started;
                }
            }
        }
        // No tap anywhere on the grid started a screen.
        throw new AssertionError("no node answered");
    }

    @Test
    public void categoryTreeOpensCoursesAndAllCoursesPicture() {
        // The tree type travels as the enum's ordinal, not as the enum itself.
        CourseTreeActivity activity = open(new Intent().putExtra("course_category_id", 11L)
                .putExtra("course_tree_type", CourseTreeActivity.CourseTreeType.CourseCategory.ordinal()));
        TestServer.await(() -> "语言启蒙".contentEquals(activity.getActionBarHolder().getTitleView().getText()));
        Intent course = tapNode(activity);
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());

        // In category mode the right text fetches the tree picture before the gallery is started,
        // so the start has to be awaited.
        activity.getActionBarHolder().getRightText().performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null); // once Picasso has the picture
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery's first URL is the tree picture served by the test server.
        assertEquals(base + "/images/courses_tree.png", gallery.getStringArrayListExtra("image_url_list").get(0));
    }

    @Test
    public void courseTreeOfCachedCourseGoesToLearn() {
        TestPosts.openCourse(102L);
        CourseTreeActivity activity = open(new Intent().putExtra("course_id", 102L));
        // A tree opened by course shows the fixed course_tree title rather than a name loaded from
        // the server.
        assertEquals(activity.getString(R.string.course_tree), activity.getActionBarHolder().getTitleView().getText().toString());
        assertEquals(CourseActivity.class.getName(), tapNode(activity).getComponent().getClassName());

        activity.getActionBarHolder().getRightText().performClick();
        // In course mode the right text starts ScienceActivity at once, so there is nothing to
        // await.
        Intent science = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScienceActivity.class.getName(), science.getComponent().getClassName());
        // The default of 0 makes a missing course_id extra fail the comparison.
        assertEquals(102L, science.getLongExtra("course_id", 0));
    }
}
