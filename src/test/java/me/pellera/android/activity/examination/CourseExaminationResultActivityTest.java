/*
 * Seeds a course's lesson results by posting two lesson examinations through ExaminationsManager.
 * It then opens CourseExaminationResultActivity and checks each lesson's mark. Tapping the
 * unpassed lesson should open its exam in review, with the saved answer, the correct one and a
 * retake button. A second, untouched course should show its lessons as locked and open them as
 * fresh exams. Every screen that starts another is expected to finish itself.
 */
package me.pellera.android.activity.examination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.exam.ExaminationsManager;
import me.pellera.android.R;
import testing.TestAccounts;
import testing.TestPosts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CourseExaminationResultActivityTest {
    /**
     * Counts successful posts; both run on the callback path, so the await waits for exactly two.
     */
    private int done;

    @Before
    public void setUp() {
        TestServer.start();
        TestAccounts.login("13900009121");
    }

    @Test
    public void showsTheLessonsResultsAndReviewsALessonExam() {
        ExaminationsManager.ExaminationSubmitListener posted = new ExaminationsManager.ExaminationSubmitListener() {
            @Override public void onSuccess(Map<String, Object> result) { done++; }
            @Override public void onError(VolleyError error) { throw new AssertionError(error); }
        };
        // Lesson 1003 is posted with true and lesson 1004 with false; the list later marks row 0
        // correct and row 1 wrong.
        ExaminationsManager.getInstance().postExamination("lesson", 1003L, true, "{\"quizzes\":[{\"id\":8003,\"user_answer_result\":1}]}", posted);
        ExaminationsManager.getInstance().postExamination("lesson", 1004L, false,
                "{\"quizzes\":[{\"id\":8004,\"subquestions\":[{\"id\":2,\"question_type\":0,\"answer\":\"5\"}]}]}", posted);
        TestServer.await(() -> done == 2);
        TestPosts.openCourse(102L);

        Intent intent = new Intent().putExtra("course_id", 102L);
        CourseExaminationResultActivity activity = Robolectric.buildActivity(CourseExaminationResultActivity.class, intent).setup().get();
        assertEquals("看图讲故事测评结果", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        ListView list = activity.findViewById(R.id.list_view);
        // Passing null as convertView makes the adapter build each row fresh, so the rows can be
        // inspected without laying out the list.
        View passed = list.getAdapter().getView(0, null, list);
        View failed = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.exam_wrong, mark(failed));
        assertEquals("待巩固", ((TextView) failed.findViewById(R.id.leset_pending_label)).getText().toString());
        assertEquals(R.drawable.exam_correct, mark(passed));

        // The tap goes to the row's item_row child, since that view carries the click handler.
        failed.findViewById(R.id.item_row).performClick();
        Intent exam = shadowOf(activity).getNextStartedActivity();
        assertEquals(1004L, exam.getLongExtra("target_id", 0));
        assertTrue(activity.isFinishing());

        // the lesson's exam in review: the saved answer, the right one, and taking it again
        ExaminationActivity review = Robolectric.buildActivity(ExaminationActivity.class, exam).setup().get();
        // The review loads its quizzes from the server; the counter reads "1/1" only once the
        // single quiz is in place.
        TestServer.await(() -> "1/1".equals(ExamPages.counter(review)));
        EditText input = ExamPages.page(review).findViewById(R.id.answer);
        assertEquals("5", input.getText().toString());
        // In review the saved answer is shown but cannot be edited.
        assertFalse(input.isEnabled());
        ViewGroup readOnly = ExamPages.page(review).findViewById(R.id.container_readonly_subquestions);
        // The read-only row's second child holds the correct answer, "3", shown beside the saved
        // "5".
        assertEquals("3", ((TextView) ((ViewGroup) readOnly.getChildAt(0)).getChildAt(1)).getText().toString());
        ExamPages.page(review).findViewById(R.id.button_retake_examination).performClick();
        Intent retake = shadowOf(review).getNextStartedActivity();
        assertEquals(1004L, retake.getLongExtra("target_id", 0));
        // A retake carries show_user_answers as false, so the exam opens without the old answers.
        assertFalse(retake.getBooleanExtra("show_user_answers", false));
        assertTrue(review.isFinishing());

        // with nothing passed every lesson is locked, and tapping one opens its exam afresh
        TestPosts.openCourse(101L);
        CourseExaminationResultActivity course = Robolectric.buildActivity(CourseExaminationResultActivity.class,
                new Intent().putExtra("course_id", 101L)).setup().get();
        ListView lessons = course.findViewById(R.id.list_view);
        View locked = lessons.getAdapter().getView(1, null, lessons);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lesson_locked_label).getVisibility());
        locked.findViewById(R.id.item_row).performClick();
        Intent lessonExam = shadowOf(course).getNextStartedActivity();
        assertEquals(ExaminationActivity.class.getName(), lessonExam.getComponent().getClassName());
        assertEquals("lesson", lessonExam.getStringExtra("target_type"));
        assertEquals(1002L, lessonExam.getLongExtra("target_id", 0));
        // The default is true, so this passes only if the intent explicitly sets the extra to
        // false.
        assertFalse(lessonExam.getBooleanExtra("show_user_answers", true));
        assertTrue(course.isFinishing());
    }

    /**
     * Reads the resource id the result image's drawable was created from, so marks are compared by
     * resource instead of by pixels.
     */
    private static int mark(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.result_image)).getDrawable()).getCreatedFromResId();
    }
}
