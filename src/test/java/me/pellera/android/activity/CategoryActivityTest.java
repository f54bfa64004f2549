/*
 * Opens CategoryActivity for a campaign Message whose target id is 12. The screen takes its title
 * from the message and fills the course list from the test server. Tapping a row starts
 * CourseActivity with that course's id as a long extra. Building the screen a second time with the
 * same intent checks that the courses appear at once, without waiting on the server.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.message.Message;
import me.pellera.android.R;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void listsCategoryCoursesAndOpensOne() {
        Message campaign = new Message();
        campaign.setTitle("数学游戏");
        campaign.setTargetId("12");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("campaign", campaign);
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals("数学游戏", activity.getActionBarHolder().getTitleView().getText().toString());
        ListView list = activity.findViewById(R.id.listview);
        // The list fills asynchronously; await polls until both courses are in the adapter.
        TestServer.await(() -> list.getAdapter().getCount() == 2);
        // Passing a null convertView makes the adapter build row 1, the second course, fresh for
        // inspection.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("图形与规律", ((TextView) row.findViewById(R.id.title_label)).getText().toString());

        // Row position 1 is the course with id 104 in the server's data.
        list.performItemClick(row, 1, 0);
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(104L, course.getLongExtra("course_id", 0));

        // the fetched category is kept, so opening it again shows its courses at once
        CategoryActivity again = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertEquals(2, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
