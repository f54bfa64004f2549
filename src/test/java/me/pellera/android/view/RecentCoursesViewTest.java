package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    static RecyclerView list(BaseListView<?> view) {
        RecyclerView list = view.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Taps the row and returns the course id it opens. */
    static long open(BaseActivity host, RecyclerView list, int row) {
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getLongExtra("course_id", 0);
    }

    @Test
    public void recentAndRecommendedCoursesOpenTheCourse() {
        RecentCoursesView recent = new RecentCoursesView(host, null);
        RecommendedCoursesView recommended = new RecommendedCoursesView(host, null);
        LinearLayout page = new LinearLayout(host);
        page.addView(recent);
        page.addView(recommended);
        host.setContentView(page);

        recent.refresh();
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
        assertEquals(TestPosts.openCourse(open(host, recommendations, 0)).getName(), title.getText().toString());
    }
}
