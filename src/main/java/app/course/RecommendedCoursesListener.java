/*
 * Volley success listener for the recommended-courses request. It logs the raw body when debug
 * logging is on, then hands it to a RecommendedCoursesTask on AppExecutor. reference holds the
 * caller's weak callback, which the task reads.
 */
package app.course;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

class RecommendedCoursesListener implements Response.Listener<String> {
    final WeakReference reference;

    RecommendedCoursesListener(CourseManager manager, WeakReference reference) {
        this.reference = reference;
    }

    @Override
    public void onResponse(String response) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("CourseManager", "getRecommendedCourses resp: " + response);
        }
        AppExecutor.getInstance().execute(new RecommendedCoursesTask(this, response));
    }
}
