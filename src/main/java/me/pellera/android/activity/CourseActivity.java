/*
 * Shows one course. onCreate reads the id from the launching Intent, binds the views and starts a
 * load. loadCourse hands CourseManager a new callback, which on success posts to the main thread
 * to fill the title, name, photo and lesson list. A RESULT_OK from a started screen runs the same
 * load again, so the views are refilled in place. The loading indicator is shown before every
 * request and hidden on both success and error.
 */
package me.pellera.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.course.Course;
import app.course.CourseManager;
import app.log.RequestManager;

import me.pellera.android.R;
import me.pellera.android.view.LessonListView;

/**
 * Course detail, chosen by the "course_id" extra: the course's name and photo above its lessons.
 * Loading it through CourseManager caches it for the screens that read getCachedCourse and records
 * it as a recent course.
 */
public class CourseActivity extends BaseActivity {

    /**
     * Holds 0 when the Intent has no "course_id" extra; that 0 is still passed to CourseManager.
     */
    private Long courseId;
    private ImageView photoImage;
    private TextView nameText;
    private LessonListView lessonListView;
    // CourseManager holds the callback weakly, so the field keeps it until the result arrives.
    private CourseManager.CourseLoadCallback loadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        courseId = getIntent().getLongExtra("course_id", 0);

        setContentViewWithToolbar(R.layout.activity_course).setBackAction(this);
        // Views are looked up only after the layout is set; before that, findViewById would return
        // null.
        photoImage = (ImageView) findViewById(R.id.course_photo);
        nameText = (TextView) findViewById(R.id.course_name);
        lessonListView = (LessonListView) findViewById(R.id.lesson_list);

        loadCourse();
    }

    private void loadCourse() {
        showLoading();
        // Each load replaces the field, so only the callback of the latest request stays strongly
        // reachable from this activity.
        loadCallback = new CourseManager.CourseLoadCallback() {
            @Override
            public void onLoaded(final Course course) {
                // All view changes are posted to the main handler, so they run on the UI thread
                // whichever thread delivers the result.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        getActionBarHolder().setTitle(course.getName());
                        nameText.setText(course.getName());
                        course.setPhotoToImageView(photoImage);
                        lessonListView.setList(course.getLessons());
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                // The error path changes no views except the loading indicator, so anything shown
                // from an earlier load stays on screen.
                RequestManager.showNetworkError(error);
                hideLoading();
            }
        };
        CourseManager.getInstance().loadCourse(courseId, loadCallback);
    }

    /**
     * A lesson or its comment screen coming back with RESULT_OK may have changed its rating, so the
     * course is loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadCourse();
        }
    }
}
