/*
 * Tests the lesson detail screen for lesson 1009 against the test server. Eleven discussions are
 * posted first so the comment list spans more than one page. It checks the title, objectives, the
 * steps header and newest-first order, then loads the next page and likes a comment. It also
 * checks what the study button, the list items and the menu's feedback entry start. The second
 * test builds LessonResourcesView directly with four resources to check that the more toggle hides
 * and shows the fourth.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.course.Resource;
import app.course.lesson.Lesson;
import app.discussion.Discussion;
import me.pellera.android.R;
import me.pellera.android.view.LessonResourcesView;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900008002");
    }

    /**
     * Takes, and so removes, the next started intent and returns its class name. It throws if
     * nothing was started.
     */
    private static String started(LessonActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsLessonPagesCommentsAndOpensStepsDiscussionAndFeedback() {
        // Eleven posts, 沉浮记录1 to 沉浮记录11, so more than one page exists.
        for (int i = 1; i <= 11; i++) {
            TestPosts.post(1009L, "沉浮记录" + i, null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LessonActivity.class).putExtra("lesson_id", 1009L);
        LessonActivity activity = Robolectric.buildActivity(LessonActivity.class, intent).setup().get();
        ListView comments = activity.findViewById(R.id.comments_list);
        // Both conditions are awaited: the root view shows when the lesson has loaded, and more
        // than ten rows means the first page of comments has arrived.
        TestServer.await(() -> activity.findViewById(R.id.root_view).getVisibility() == View.VISIBLE
                && comments.getAdapter().getCount() > 10);
        assertEquals("沉与浮", activity.getActionBarHolder().getTitleView().getText().toString());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.objectives_list)).getChildCount());
        ViewGroup steps = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.steps_view)).getChildAt(0);
        assertEquals("沉与浮 · 活动步骤", ((TextView) steps.getChildAt(0)).getText().toString());
        // Position 0 is the header, so position 1 is the first discussion. The last one posted,
        // 沉浮记录11, comes first.
        Discussion first = (Discussion) comments.getItemAtPosition(1);
        assertEquals("沉浮记录11", first.getText());

        // the end of the list loads the next page
        int firstPage = comments.getAdapter().getCount();
        // Selecting the last row reaches the end of the list, which loads the next page and makes
        // the count grow past firstPage.
        comments.setSelection(firstPage - 1);
        TestServer.await(() -> comments.getAdapter().getCount() > firstPage);

        // like on a comment
        View row = comments.getAdapter().getView(1, null, comments);
        row.findViewById(R.id.like_layout).performClick();
        TestServer.await(first::isLiked);
        assertEquals(1, first.getLikesCount());

        activity.findViewById(R.id.study_button).performClick();
        Intent stepsIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonStepsActivity.class.getName(), stepsIntent.getComponent().getClassName());
        // Resource 5004 with type 0 is the pair that LessonStepsActivityTest opens directly.
        assertEquals(5004L, stepsIntent.getLongExtra("resource_id", 0));
        assertEquals(0, stepsIntent.getIntExtra("resource_type", -1));

        // A click on a discussion row opens that discussion.
        comments.performItemClick(row, 1, 0);
        assertEquals(DiscussionActivity.class.getName(), started(activity));
        // the header and the comment bar below the comments open nothing
        comments.performItemClick(row, 0, 0);
        // The last position is the comment bar below the comments. Neither it nor the header at 0
        // starts anything, so no intent is queued.
        comments.performItemClick(row, comments.getCount() - 1, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The action bar's custom view is the title's parent. The first child of its ll_metro_ac
        // opens a dialog that offers feedback.
        View bar = (View) activity.getActionBarHolder().getTitleView().getParent();
        ((ViewGroup) bar.findViewById(R.id.ll_metro_ac)).getChildAt(0).performClick();
        TestViews.tapInDialog(activity.getString(R.string.feedback));
        assertEquals(FeedbackActivity.class.getName(), started(activity));
    }

    @Test
    public void resourcesPastTheThirdShowBehindTheMoreToggle() {
        List<Resource> resources = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            Resource resource = new Resource();
            resource.setName("材料" + i);
            resources.add(resource);
        }
        Lesson lesson = new Lesson();
        lesson.setResources(resources);
        // A bare BaseActivity hosts the view, so no lesson is loaded from the server.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        LessonResourcesView view = new LessonResourcesView(host, null);
        view.setLesson(lesson);
        ViewGroup rows = view.findViewById(R.id.container);
        TextView toggle = view.findViewById(R.id.tv_more);

        // Index 3 is the fourth resource: the first three show, and the rest are hidden behind the
        // toggle.
        assertEquals(View.GONE, rows.getChildAt(3).getVisibility());
        assertEquals(host.getString(R.string.txt_more), toggle.getText().toString());
        // The toggle reveals the hidden rows and its label switches from more to collapse.
        view.findViewById(R.id.toggle).performClick();
        assertEquals(View.VISIBLE, rows.getChildAt(3).getVisibility());
        assertEquals(host.getString(R.string.txt_collapse), toggle.getText().toString());
    }
}
