/*
 * Shows a course's description HTML in a web view whose links go through WebViewRouteClient. The
 * course is looked up in CourseManager's cache by the "course_id" extra, which defaults to 0 when
 * absent; if nothing is cached, the web view stays empty and no request is made.
 */
package me.pellera.android.activity;

import android.os.Bundle;
import android.webkit.WebView;

import app.course.Course;
import app.course.CourseManager;

import me.pellera.android.R;
import me.pellera.android.app.AppContext;
import me.pellera.android.app.WebViewRouteClient;

public class ScienceActivity extends BaseActivity {

    private WebView webView;

    private Long courseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        courseId = getIntent().getLongExtra("course_id", 0L);

        BaseActivity.ActionBarHolder actionBarHolder =
                setContentViewWithToolbar(R.layout.activity_science);
        actionBarHolder.setBackAction(this);

        actionBarHolder.setTitleRes(R.string.label_science);

        webView = (WebView) findViewById(R.id.wv_message);
        webView.setWebViewClient(new WebViewRouteClient(this));

        Course course = CourseManager.getInstance().getCachedCourse(courseId);

        if (course != null) {
            AppContext.loadHtml(course.getDescription(), webView);
        }
    }


}
