/*
 * Checks the school tab inside MainActivity for a logged-in account. The test finds the tab among
 * the activity's fragments and waits until the city and the stored chooser result have loaded. It
 * then walks through the tab: area links, the category list, the city panel that hides the host's
 * tabs, and the chooser whose result turns into a score line. Feedback comes last.
 */
package me.pellera.android.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import evaluation.EduScore;
import me.pellera.android.R;
import me.pellera.android.activity.FeedbackActivity;
import me.pellera.android.activity.SchoolListActivity;
import me.pellera.android.activity.SchooserActivity;
import me.pellera.android.activity.main.MainActivity;
import property.UserPropertyManager;
import testing.TestAccounts;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class SchoolFragmentTest {
    @Before
    public void setUp() {
        TestServer.start();
        // Every test runs logged in with the same test account.
        TestAccounts.login("13900001051");
    }

    /**
     * Pops the next started screen and returns its class name; it throws NullPointerException if
     * nothing was started.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cityPanelAreasCategoriesChooserArticlesAndFeedback() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SchoolFragment fragment = null;
        // If several SchoolFragments were attached, the last one found is used; if there is none,
        // fragment stays null and the next line fails.
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (each instanceof SchoolFragment) fragment = (SchoolFragment) each;
        }
        View view = fragment.getView();
        TextView city = view.findViewById(R.id.city_label);
        // Waits for the city to load as 上海 and for a chooser result to be stored.
        TestServer.await(() -> "上海".equals(city.getText().toString()));
        TestServer.await(() -> UserPropertyManager.getInstance().getValue("schooser_result") != null);
        // Drops any screens started during loading, so each later check sees only the screen its
        // own click opened.
        shadowOf(activity).clearNextStartedActivities();

        TestViews.find(view.findViewById(R.id.grid_container), "徐汇区").performClick();
        // An area link starts a screen titled with the area's name.
        Intent area = shadowOf(activity).getNextStartedActivity();
        assertEquals("徐汇区", area.getStringExtra("title"));
        TestViews.find(view.findViewById(R.id.school_categories), "更多").performClick();
        assertEquals(SchoolListActivity.class.getName(), started(activity));
        TestServer.await(() -> view.findViewById(R.id.more_container).getVisibility() == View.VISIBLE);

        view.findViewById(R.id.category_toggle).performClick();
        // Opening the city panel hides the host activity's tab layout.
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());
        TestViews.find(view.findViewById(R.id.category_container), "北京").performClick();
        TestServer.await(() -> "北京".equals(city.getText().toString()));
        // Picking a city reloads the label and closes the panel.
        assertEquals(View.GONE, view.findViewById(R.id.category_container).getVisibility());

        // no chooser result yet: the view that starts the chooser, not a score
        assertEquals(View.VISIBLE, view.findViewById(R.id.no_data_container).getVisibility());
        view.findViewById(R.id.schooser_button).performClick();
        assertEquals(SchooserActivity.class.getName(), started(activity));
        EduScore score = new EduScore();
        score.setQualityEduScore(40);
        score.setExamEduScore(60);
        // Sends the chooser's result straight to the tab under request code 1; the shares 40 and
        // 60 become "素质教育40% : 应试教育60%".
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("result", score));
        assertEquals("素质教育40% : 应试教育60%", ((TextView) view.findViewById(R.id.score_text)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.score_container).getVisibility());

        // The panel is opened again to reach the feedback button.
        view.findViewById(R.id.category_toggle).performClick();
        view.findViewById(R.id.feedback_button).performClick();
        assertEquals(FeedbackActivity.class.getName(), started(activity));
    }
}
