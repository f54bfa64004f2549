/*
 * Robolectric tests of the home screen's course lists and of the favourite-course list, each with
 * a logged-in account and a BaseActivity host. RecentCoursesView starts a worker thread of its own
 * when it is built, lists the most recently opened courses first, and must let that thread end
 * once it leaves the screen. RecommendedCoursesView rows open the course whose name they show. The
 * package-visible list and open helpers are shared with MySchoolsViewTest, and the favourite test
 * repeats that test's checks for courses.
 */
package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.favorites.CourseFavorite;
import app.favorites.FavoritesManager;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.CourseActivity;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;

/** The home screen's course lists: the courses opened lately and the recommended ones. */
@RunWith(RobolectricTestRunner.class)
public class RecentCoursesViewTest {
    private BaseActivity host;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900008005");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Measures and lays out the list to 1000 by 1000 on every call, so rows added since the last
     * call have holders before findViewHolderForAdapterPosition asks for them.
     */
    static RecyclerView list(BaseListView<?> view) {
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Taps the row and returns the course id it opens. */
    static long open(BaseActivity host, RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // getNextStartedActivity consumes the intent, so each call checks only the screen this tap
        // started; a missing course_id reads as 0.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getLongExtra("course_id", 0);
    }

    @Test
    public void recentAndRecommendedCoursesOpenTheCourse() throws Exception {
        // The thread set is taken before the view is built, so the new thread named
        // thread-recent-list found afterwards is this view's worker; get() fails the test if the
        // constructor started none.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        RecentCoursesView recent = new RecentCoursesView(host, null);
        Thread worker = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("thread-recent-list") && !before.contains(t)).findFirst().get();
        RecommendedCoursesView recommended = new RecommendedCoursesView(host, null);
        LinearLayout page = new LinearLayout(host);
        page.addView(recent);
        page.addView(recommended);
        host.setContentView(page);

        recent.refresh();
        // Opening 106 and then 105 makes 105 the most recent, so it must be row 0 and 106 row 1.
        TestPosts.openCourse(106);
        TestPosts.openCourse(105);
        RecyclerView recents = list(recent);
        TestServer.await(() -> recent.getVisibility() == View.VISIBLE && recents.getAdapter().getItemCount() >= 2);
        assertEquals(105L, open(host, list(recent), 0));
        assertEquals(106L, open(host, list(recent), 1));

        recommended.refresh();
        TestServer.await(() -> recommended.getVisibility() == View.VISIBLE);
        RecyclerView recommendations = list(recommended);
        TextView title = recommendations.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
        // openCourse loads the course that the tapped row opened, and that course's name must
        // match the one shown on the row.
        assertEquals(TestPosts.openCourse(open(host, recommendations, 0)).getName(), title.getText().toString());

        // the screen goes, and the recent list's worker thread with it
        host.setContentView(new LinearLayout(host));
        worker.join(2000);
        assertFalse(worker.isAlive());
    }

    /**
     * The same favourite helper as in MySchoolsViewTest, for courses only.
     */
    private static void favorite(long course) {
        boolean[] done = new boolean[1];
        FavoritesManager.AddFavoriteCallback callback = new FavoritesManager.AddFavoriteCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        FavoritesManager.getInstance().addFavorite("Course", course, callback);
        TestServer.await(() -> done[0]);
    }

    @Test
    public void favouriteCoursesDropAnOldPhotoAndStopWithTheirScreen() {
        favorite(104);
        MyCoursesView closed = new MyCoursesView(host, null);
        host.setContentView(closed);
        closed.reloadCourses();
        TestServer.await(() -> closed.getVisibility() == View.VISIBLE);
        RecyclerView list = list(closed);

        // a reused row that showed a photo drops it for a course without one
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ImageView photo = row.itemView.findViewById(R.id.course_photo);
        TestServer.await(() -> photo.getDrawable() != null);
        ((CourseFavorite) closed.getListAdapter().items.get(0)).getCourse().setPhotoUrl(null);
        // The photo loads asynchronously, so the row must show one before the first course loses
        // its photo URL and is bound back into the same holder, which must then clear the
        // drawable.
        list.getAdapter().bindViewHolder(row, 0);
        assertNull(photo.getDrawable());

        // the screen is closed for a new one: only the new one follows the next favourite
        MyCoursesView shown = new MyCoursesView(host, null);
        host.setContentView(shown);
        favorite(105);
        RecyclerView shownList = shown.findViewById(R.id.recycler_view);
        TestServer.await(() -> shownList.getAdapter().getItemCount() == 2);
        // Once the new view lists 2 courses, another 300 ms leaves room for a late update to the
        // replaced view, whose list must still hold 1.
        long settled = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > settled);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
