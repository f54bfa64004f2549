/*
 * Pages through the three steps of resource 5004 of lesson 1009, then closes the screen. The
 * pager's adapter is set only once the steps arrive from the server, so the test waits for it. The
 * counters count from zero: the total reads "/2" for three pages, and the last page shows "2". The
 * previous button hides on the first page and the next button hides on the last.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.pellera.android.R;
import me.pellera.android.view.CustomViewPager;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LessonStepsActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    private static String text(LessonStepsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesThroughResourceAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonStepsActivity.class)
                .putExtra("resource_id", 5004L).putExtra("lesson_id", 1009L).putExtra("resource_type", 0);
        LessonStepsActivity activity = Robolectric.buildActivity(LessonStepsActivity.class, intent).setup().get();
        CustomViewPager pager = activity.findViewById(R.id.resources_pager);
        // The adapter stays null until the steps have loaded.
        TestServer.await(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("准备", text(activity, R.id.text_title));
        assertEquals("准备", text(activity, R.id.text_ready));
        // Three pages give a total of "/2", the last index, 3 − 1.
        assertEquals("/2", text(activity, R.id.text_total_pages));
        assertEquals(View.GONE, activity.findViewById(R.id.button_previous).getVisibility());

        activity.findViewById(R.id.button_next).performClick();
        activity.findViewById(R.id.button_next).performClick();
        assertEquals("试一试", text(activity, R.id.text_title));
        // After two next taps the pager is on index 2, the last page, which shows "2" and hides
        // next.
        assertEquals("2", text(activity, R.id.text_page_num));
        assertEquals(View.GONE, activity.findViewById(R.id.button_next).getVisibility());
        activity.findViewById(R.id.button_previous).performClick();
        // One step back lands on the middle page.
        assertEquals("猜一猜", text(activity, R.id.text_title));

        activity.findViewById(R.id.button_close).performClick();
        // The close button finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
