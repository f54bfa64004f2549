/*
 * Opens CourseActivity for course 101 and waits until its two lessons are laid out. It then checks
 * the course name and the first lesson's name. It also checks that the course is cached in
 * CourseManager and stored first in CourseDao's recent list. Next, a lesson row must start
 * LessonActivity with that lesson's id. After login, a row's comment button must start
 * LessonCommentActivity with the Lesson itself as a serializable extra.
 */
package me.pellera.android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.course.CourseDao;
import app.course.CourseManager;
import app.course.lesson.Lesson;
import me.pellera.android.R;
import me.pellera.android.view.LessonListView;
import testing.TestAccounts;
import testing.TestServer;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {
    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void showsCourseWithLessonsAndRecordsItAsRecent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class).putExtra("course_id", 101L);
        CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        LessonListView lessons = activity.findViewById(R.id.lesson_list);
        // LessonListView holds one child per lesson, so a count of 2 means the server's answer has
        // been applied.
        TestServer.await(() -> lessons.getChildCount() == 2);

        assertEquals("儿歌与韵律", ((TextView) activity.findViewById(R.id.course_name)).getText().toString());
        // The expected name keeps its trailing space, because the comparison is exact.
        assertEquals("拍手儿歌 ", ((TextView) lessons.getChildAt(0).findViewById(R.id.tv_subcourse_name)).getText().toString());
        assertEquals(101L, (long) CourseManager.getInstance().getCachedCourse(101L).getId());
        // The first page of CourseDao's recent list begins with the course just opened.
        assertEquals(101L, (long) CourseDao.getCoursesPage(0, 10).get(0).getId());

        // a lesson row opens the lesson; its comment entry, once logged in, the comment screen
        lessons.getChildAt(1).performClick();
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonActivity.class.getName(), lesson.getComponent().getClassName());
        // Row index 1 is lesson 1002; row 0 is lesson 1001, which the comment check below uses.
        assertEquals(1002L, lesson.getLongExtra("lesson_id", 0));
        TestAccounts.login("13900008001");
        lessons.getChildAt(0).findViewById(R.id.btn_comment).performClick();
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(LessonCommentActivity.class.getName(), comment.getComponent().getClassName());
        // The extra holds the whole Lesson object, which is cast back here after it was passed
        // through the intent.
        assertEquals(1001L, (long) ((Lesson) comment.getSerializableExtra("lesson")).getId());
    }
}
