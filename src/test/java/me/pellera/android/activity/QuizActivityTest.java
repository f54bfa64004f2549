/*
 * Opens the quiz screen for one lesson and checks its rows and the show/hide answers switch. The
 * expected quizzes are first fetched straight through QuizManager with the same id and test type
 * the screen gets. The row count and the first question can then be compared with what the list
 * shows. Answers start hidden; one click reveals them and changes the caption, and a second click
 * hides them again.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.quiz.Quiz;
import app.quiz.QuizManager;
import me.pellera.android.R;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void showsLessonQuizzesAndTogglesAnswers() {
        // A one-element array lets the anonymous callback hand the fetched list back to the test
        // method.
        List<?>[] quizzes = new List<?>[1];
        QuizManager.QuizCallback fetched = new QuizManager.QuizCallback() {
            @Override public void onQuizzes(List<Quiz> list) { quizzes[0] = list; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        // buildItemCode(1009L, 5) matches the extras id 1009 and test_type 5 given to the screen
        // below, so both ask for the same quizzes.
        QuizManager.getInstance().fetchQuizzes(QuizManager.buildItemCode(1009L, 5), fetched);
        TestServer.await(() -> quizzes[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class)
                .putExtra("id", 1009L).putExtra("test_type", 5);
        QuizActivity activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // The list only becomes visible once the quizzes have loaded, so waiting on visibility
        // waits on the fetch.
        TestServer.await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("练习题", activity.getActionBarHolder().getTitleView().getText().toString());
        // header, the lesson's quizzes, the spacer and the footer
        assertEquals(quizzes[0].size() + 3, list.getAdapter().getCount());
        // Position 0 is the header, so position 1 is the first quiz.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("钥匙放进水里会怎样？", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.answer_layout).getVisibility());

        TextView caption = activity.findViewById(R.id.text_title);
        activity.findViewById(R.id.button_show_hide_answers).performClick();
        assertEquals(activity.getString(R.string.title_hide_answers), caption.getText().toString());
        // A fresh row is built each time, with no view to reuse, so it shows the switch's current
        // state rather than a stale one.
        row = list.getAdapter().getView(1, null, list);
        assertEquals("答案：沉下去。", ((TextView) row.findViewById(R.id.answer_text)).getText().toString());

        activity.findViewById(R.id.button_show_hide_answers).performClick();
        assertEquals(activity.getString(R.string.title_reveal_answers), caption.getText().toString());
        // The second click restores both the caption and the hidden answers.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.answer_layout).getVisibility());
    }
}
