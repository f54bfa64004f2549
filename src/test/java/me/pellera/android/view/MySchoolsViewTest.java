/*
 * Robolectric test of the personal centre's favourite lists. A logged-in account favourites a
 * course and a school through FavoritesManager, and then a MyCoursesView and a MySchoolsView on
 * one page are reloaded. The test checks that rows open the right screens and that a rebound row
 * loses its old photo. It also checks that a favourite added outside the view reaches the list on
 * screen, and that a view which has been replaced no longer follows later favourites. The list and
 * open helpers come from RecentCoursesViewTest.
 */
package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.favorites.FavoritesManager;
import app.favorites.SchoolFavorite;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.school.SchoolActivity;
import testing.TestAccounts;
import testing.TestServer;

/** The personal centre's favourite courses and schools, reloaded when a favourite is added. */
@RunWith(RobolectricTestRunner.class)
public class MySchoolsViewTest {
    private BaseActivity host;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900008006");
        host = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Adds a favourite and waits for the server's success; the one-element array lets the
     * anonymous callback report back, and any error fails the test.
     */
    private static void favorite(String type, long id) {
        final boolean[] done = new boolean[1];
        FavoritesManager.AddFavoriteCallback callback = new FavoritesManager.AddFavoriteCallback() {
            @Override public void onSuccess() { done[0] = true; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        FavoritesManager.getInstance().addFavorite(type, id, callback);
        TestServer.await(() -> done[0]);
    }

    @Test
    public void favouriteCoursesAndSchoolsShowOpenAndFollowNewFavourites() {
        favorite("Course", 104);
        favorite("School", 302);
        MyCoursesView courses = new MyCoursesView(host, null);
        MySchoolsView schools = new MySchoolsView(host, null);
        LinearLayout page = new LinearLayout(host);
        page.addView(courses);
        page.addView(schools);
        host.setContentView(page);
        courses.reloadCourses();
        schools.reloadSchools();

        // The test waits until both views are visible before it lays out their lists and taps
        // rows.
        TestServer.await(() -> courses.getVisibility() == View.VISIBLE && schools.getVisibility() == View.VISIBLE);
        assertEquals(104L, RecentCoursesViewTest.open(host, RecentCoursesViewTest.list(courses), 0));
        RecyclerView list = RecentCoursesViewTest.list(schools);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent school = shadowOf(host).getNextStartedActivity();
        assertEquals(SchoolActivity.class.getName(), school.getComponent().getClassName());
        assertEquals(302L, school.getLongExtra("school_id", 0));
        // a reused row that showed a photo drops it for a school without one
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ImageView photo = row.itemView.findViewById(R.id.course_photo);
        // The row is given a drawable directly instead of waiting on a download. The school is
        // then given an empty photo URL and bound back into the same holder, so an empty URL must
        // clear the photo just as null does.
        photo.setImageDrawable(new ColorDrawable(Color.RED));
        ((SchoolFavorite) schools.listAdapter.items.get(0)).getSchool().setPhotoUrl("");
        list.getAdapter().bindViewHolder(row, 0);
        assertNull(photo.getDrawable());

        // a school favourited elsewhere (the school screen) shows up
        favorite("School", 303);
        // No reload is called, so a count rising from 1 to 2 shows that the view picks up new
        // favourites by itself.
        TestServer.await(() -> list.getAdapter().getItemCount() == 2);

        // the screen is closed for a new one: only the new one follows the next favourite
        MySchoolsView shown = new MySchoolsView(host, null);
        host.setContentView(shown);
        favorite("School", 304);
        RecyclerView shownList = RecentCoursesViewTest.list(shown);
        TestServer.await(() -> shownList.getAdapter().getItemCount() == 3);
        // Once the new view shows 3 rows, a further 300 ms gives any late update to the replaced
        // view time to arrive; its list must still hold 2.
        long settled = System.currentTimeMillis() + 300;
        TestServer.await(() -> System.currentTimeMillis() > settled);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
