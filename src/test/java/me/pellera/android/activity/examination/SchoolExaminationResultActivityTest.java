/*
 * Fetches a school examination from the test server and sets one right and one wrong answer
 * directly on the object. It then hands the examination to SchoolExaminationResultActivity in the
 * intent and checks each quiz row's mark. Tapping a row should open that quiz's review while the
 * screen stays open. The action bar's retake text should start a fresh exam and finish the screen.
 */
package me.pellera.android.activity.examination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.exam.ExaminationResult;
import app.exam.ExaminationsManager;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SchoolExaminationResultActivityTest {
    /**
     * Filled in by the fetch listener; the await below waits for it to become non-null.
     */
    private ExaminationResult examination;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900009111");
    }

    @Test
    public void marksEachQuizAndOpensItsReview() {
        ExaminationsManager.ExaminationListener fetched = new ExaminationsManager.ExaminationListener() {
            @Override public void onSuccess(ExaminationResult result) { examination = result; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        ExaminationsManager.getInstance().getExamination("school", 302L, fetched);
        TestServer.await(() -> examination != null);
        // the text quiz answered right, the choice quiz with the wrong option
        examination.getQuizzes().get(0).getSubquestions().get(0).setUserAnswer("3");
        // Option 4 is set as the only chosen option and is expected to be graded wrong.
        examination.getQuizzes().get(1).getSubquestions().get(0).setUserOptions(Collections.singletonList(4L));
        Intent intent = new Intent().putExtra("title", "实验小学模拟测评").putExtra("school_id", 302L)
                .putExtra("target_type", "school").putExtra("examination", examination);
        SchoolExaminationResultActivity activity = Robolectric.buildActivity(SchoolExaminationResultActivity.class, intent).setup().get();

        ListView list = activity.findViewById(R.id.list_view);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("考察“看图讲故事”", ((TextView) first.findViewById(R.id.item_name)).getText().toString());
        assertEquals(R.drawable.exam_correct, mark(first));
        assertEquals(R.drawable.exam_wrong, mark(second));

        second.findViewById(R.id.item_row).performClick();
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertTrue(review.getBooleanExtra("show_user_answers", false));
        // The default is 0, so the review must really point at the tapped second quiz.
        assertEquals(1, review.getIntExtra("current_quiz_idx", 0));
        // The default is true, so the review must explicitly turn off its retake option.
        assertFalse(review.getBooleanExtra("show_take_examination_again", true));
        // The result screen stays open under the review, unlike after a retake.
        assertFalse(activity.isFinishing());

        TextView again = ExamPages.rightText(activity);
        assertEquals("重新测评", again.getText().toString());
        again.performClick();
        Intent retake = shadowOf(activity).getNextStartedActivity();
        assertEquals(302L, retake.getLongExtra("target_id", 0));
        // The retake carries no examination, so the new exam starts without these answers.
        assertNull(retake.getSerializableExtra("examination"));
        assertTrue(activity.isFinishing());
    }

    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.result_image)).getDrawable()).getCreatedFromResId();
    }
}
