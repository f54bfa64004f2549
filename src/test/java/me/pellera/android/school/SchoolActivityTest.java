/*
 * Checks the school detail screen against the test server while logged in. open() starts
 * SchoolActivity with a school id and waits until the school's details are shown. The first test
 * reads those details and follows the articles, related-school and exam links. It checks that a
 * reused related row drops an old photo, and that a favorite is still set when the screen is
 * opened again. The second test opens an id the server does not know.
 */
package me.pellera.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.activity.SchoolArticlesActivity;
import me.pellera.android.activity.examination.ExaminationActivity;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900001001");
    }

    /**
     * Returns only after layout_info becomes visible, which happens once the school's details have
     * loaded.
     */
    private static SchoolActivity open(long id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolActivity.class).putExtra("school_id", id);
        SchoolActivity activity = Robolectric.buildActivity(SchoolActivity.class, intent).setup().get();
        TestServer.await(() -> activity.findViewById(R.id.layout_info).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void showsSchoolOpensItsPartsAndKeepsTheFavorite() {
        SchoolActivity activity = open(301);
        assertEquals("徐汇实验小学", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("徐汇区", ((TextView) activity.findViewById(R.id.area)).getText().toString());
        // The school shows four tabs.
        assertEquals(4, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());

        activity.findViewById(R.id.marquee_view).performClick();
        Intent articles = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolArticlesActivity.class.getName(), articles.getComponent().getClassName());
        // The articles screen gets the same school id.
        assertEquals(301L, articles.getLongExtra("school_id", 0));

        RecyclerView related = activity.findViewById(R.id.recycler_view);
        // School 301 has one related school, and its row opens school 302.
        TestServer.await(() -> related.getChildCount() == 1);
        related.getChildAt(0).performClick();
        assertEquals(302L, shadowOf(activity).getNextStartedActivity().getLongExtra("school_id", 0));
        // a reused row that showed a photo drops it for a school without one
        RecyclerView.ViewHolder row = related.findViewHolderForAdapterPosition(0);
        ImageView photo = row.itemView.findViewById(R.id.course_photo);
        photo.setImageDrawable(new ColorDrawable(Color.RED));
        // Reaches into the related_schools view's listAdapter by reflection, for its items, and
        // clears the first school's photo URL; the red drawable set just before proves that
        // rebinding removed it.
        List<?> shown = ReflectionHelpers.getField(ReflectionHelpers.getField(activity.findViewById(R.id.related_schools), "listAdapter"), "items");
        ((School) shown.get(0)).setPhotoUrl("");
        related.getAdapter().bindViewHolder(row, 0);
        assertNull(photo.getDrawable());

        activity.findViewById(R.id.exam).performClick();
        assertEquals(ExaminationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((ViewGroup) activity.findViewById(R.id.ll_metro_ac)).getChildAt(0).performClick();
        // String.valueOf turns a missing toast into "null", so the check just waits instead of
        // failing on null.
        TestServer.await(() -> "收藏成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A second open builds a new screen, so the filled icon shows that the favorite was kept
        // by the server.
        ImageView favorite = (ImageView) ((ViewGroup) open(301).findViewById(R.id.ll_metro_ac)).getChildAt(0);
        assertEquals(R.drawable.icon_favorite_white, shadowOf(favorite.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unknownSchoolShowsTheErrorAndNoActions() {
        // School 999 is unknown to the test server, so loading it fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolActivity.class).putExtra("school_id", 999L);
        SchoolActivity activity = Robolectric.buildActivity(SchoolActivity.class, intent).setup().get();
        TestServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_info).getVisibility());
        // The favorite button is INVISIBLE rather than GONE, so it still keeps its place in the
        // row.
        assertEquals(View.INVISIBLE, ((ViewGroup) activity.findViewById(R.id.ll_metro_ac)).getChildAt(0).getVisibility());
    }
}
