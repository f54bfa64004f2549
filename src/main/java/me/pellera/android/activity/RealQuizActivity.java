/*
 * A web screen that, when WebActivity asks for its content, looks up the cached course for the
 * course_id extra and loads its real-quiz content into the web view.
 */
package me.pellera.android.activity;

import android.content.Intent;

import app.course.Course;
import app.course.CourseManager;
import me.pellera.android.R;
import me.pellera.android.app.AppContext;

public class RealQuizActivity extends WebActivity {

    private Long courseId;

    @Override
    protected void setupWebContent() {
        Intent intent = getIntent();
        courseId = intent.getLongExtra("course_id", 0);

        // The result is used directly, so the course must already be in CourseManager's cache.
        Course course = CourseManager.getInstance().getCachedCourse(courseId);

        getActionBarHolder().setTitleRes(R.string.title_upload_user_scripts);
        AppContext.loadRealQuiz(course.getRealQuiz(), webView);
    }
}
