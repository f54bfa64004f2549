/*
 * Fetches the dimensions for an age range directly through DimensionManager, gives them to a
 * DimensionsView in a BaseActivity host, and checks what the view builds. It expects one child per
 * dimension, with a title that carries the course count. It also checks that a recycled course
 * tile drops its old photo and that tapping a category opens CourseTreeActivity.
 */
package me.pellera.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dimension.Dimension;
import app.dimension.DimensionManager;
import me.pellera.android.R;
import me.pellera.android.activity.BaseActivity;
import me.pellera.android.activity.CourseTreeActivity;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class DimensionsViewTest {
    /**
     * Set by the fetch callback and polled by the wait; it is a field so that the anonymous
     * callback can assign it.
     */
    private List<Dimension> dimensions;

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void listsEachDimensionsCoursesAndCategories() {
        DimensionManager.DimensionsCallback callback = new DimensionManager.DimensionsCallback() {
            @Override public void onDimensions(List<Dimension> list) { dimensions = list; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        // courses for two-year-olds
        DimensionManager.getInstance().fetchDimensions(1L, 24, 36, callback);
        TestServer.await(() -> dimensions != null);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DimensionsView view = new DimensionsView(host, null);
        host.setContentView(view);
        view.setList(dimensions);

        // The server holds four dimensions for this range, so there is one child view for each.
        assertEquals(4, view.getChildCount());
        View language = view.getChildAt(0);
        int courses = dimensions.get(0).getCourses().size();
        // The title is the name followed by the course count in brackets, so 5 courses read
        // 语言表达(5).
        assertEquals("语言表达(" + courses + ")", ((TextView) language.findViewById(R.id.list_title)).getText().toString());
        RecyclerView list = language.findViewById(R.id.course_list);
        assertEquals(courses, list.getAdapter().getItemCount());

        // a recycled course tile that showed a photo drops it for a course without one
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        RecyclerView.ViewHolder tile = list.findViewHolderForAdapterPosition(0);
        ImageView photo = tile.itemView.findViewById(R.id.course_photo);
        TestServer.await(() -> photo.getDrawable() != null);
        dimensions.get(0).getCourses().get(courses - 1).setPhotoUrl(null);
        // Binding the last course, which now has no photo URL, into the holder that showed the
        // first course's photo is what recycling does.
        list.getAdapter().bindViewHolder(tile, courses - 1);
        assertNull(photo.getDrawable());

        TestViews.find(language, "语言启蒙").performClick();
        Intent tree = shadowOf(host).getNextStartedActivity();
        assertEquals(CourseTreeActivity.class.getName(), tree.getComponent().getClassName());
        // The server gives this category the id 11; a 0 here would mean the extra is missing.
        assertEquals(11L, tree.getLongExtra("course_category_id", 0));
    }
}
