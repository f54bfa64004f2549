/*
 * Runs ExaminationActivity against the test server for the "course" and "school" kinds. A course
 * exam ends in a progress dialog whose confirm finishes with a result marking it synchronized in
 * the server. A school exam ends by starting the school result screen with the graded examination.
 * A third test checks that an exam keeps its answers when the screen is recreated. Every test
 * waits on the action bar counter, which reads "1/2" only after the quizzes arrive.
 */
package me.pellera.android.activity.examination;

import static me.pellera.android.activity.examination.ExamPages.counter;
import static me.pellera.android.activity.examination.ExamPages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.exam.ExaminationResult;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;
import testing.TestViews;

@RunWith(RobolectricTestRunner.class)
public class ExaminationActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    static ExaminationActivity open(String type, long id) {
        Intent intent = new Intent().putExtra("title", "测评").putExtra("target_type", type).putExtra("target_id", id);
        // The same id is passed as course_id as well as target_id, whichever kind of exam is
        // opened.
        return Robolectric.buildActivity(ExaminationActivity.class, intent.putExtra("course_id", id)).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void courseExamIsGradedAndShowsTheCourseProgress() {
        TestAccounts.login("13900009101");
        TestPosts.openCourse(102L);
        ExaminationActivity activity = open("course", 102L);
        TestServer.await(() -> "1/2".equals(counter(activity)));
        // a quiz without subquestions is graded by the parent, one with them by the app
        page(activity).findViewById(R.id.button_right).performClick();
        // The button answer moves to quiz 2 at once, with no network wait.
        assertEquals("2/2", counter(activity));
        // Typing and pressing done on the last quiz submits, and the result dialog comes back
        // asynchronously.
        ExamPages.type(page(activity), "3");
        // Waits until the latest dialog is the one holding course_progress_title, not just any
        // dialog.
        TestServer.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.course_progress_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("看图讲故事掌握程度", text(dialog, R.id.course_progress_title));
        assertEquals("+50分", text(dialog, R.id.ability_result_score));
        dialog.findViewById(R.id.dialog_message_confirm).performClick();
        assertTrue(activity.isFinishing());
        // The default is false, so only an explicit true passes.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("synchronized_in_server", false));
    }

    @Test
    public void schoolExamOpensTheResultScreen() {
        TestAccounts.login("13900009102");
        ExaminationActivity activity = open("school", 302L);
        TestServer.await(() -> "1/2".equals(counter(activity)));
        ExamPages.type(page(activity), "3");
        // On the school exam the done key advances straight to the second quiz.
        assertEquals("2/2", counter(activity));
        View page = page(activity);
        // Picking the "第二组" option and pressing Next submits the exam.
        TestViews.find(page, "第二组").performClick();
        page.findViewById(R.id.button_next).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(SchoolExaminationResultActivity.class.getName(), result.getComponent().getClassName());
        ExaminationResult examination = (ExaminationResult) result.getSerializableExtra("examination");
        assertTrue(examination.getQuizzes().get(1).isAnswerCorrect());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void examGoesOnAfterTheScreenIsRecreated() {
        TestAccounts.login("13900009103");
        Intent intent = new Intent().putExtra("title", "测评").putExtra("target_type", "school").putExtra("target_id", 302L);
        ActivityController<ExaminationActivity> controller = Robolectric.buildActivity(ExaminationActivity.class, intent).setup();
        TestServer.await(() -> "1/2".equals(counter(controller.get())));
        ExamPages.type(page(controller.get()), "3");
        // the device is turned on the second quiz: the screen and its pages are built again
        ExaminationActivity activity = controller.recreate().get();
        assertEquals("2/2", counter(activity));
        View page = page(activity);
        TestViews.find(page, "第二组").performClick();
        page.findViewById(R.id.button_next).performClick();
        TestServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ExaminationResult examination = (ExaminationResult) shadowOf(activity).getNextStartedActivity().getSerializableExtra("examination");
        // The first quiz was typed before the recreate, so its correct grade shows the answer
        // survived the rebuild.
        assertTrue(examination.getQuizzes().get(0).isAnswerCorrect());
        assertTrue(examination.getQuizzes().get(1).isAnswerCorrect());
    }
}
