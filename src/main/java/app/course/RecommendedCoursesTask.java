/*
 * Runnable that parses the response body as a JSON array of RecommendedCourse and gives the list
 * to the callback held weakly by its listener. Parsing happens before the reference is checked.
 */
package app.course;

import app.util.JsonUtils;

import java.util.List;

class RecommendedCoursesTask implements Runnable {
    final RecommendedCoursesListener listener;
    final String response;

    RecommendedCoursesTask(RecommendedCoursesListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        List<RecommendedCourse> courses = JsonUtils.parseList(response, RecommendedCourse.class);
        // The raw WeakReference needs this cast; CourseManager builds the listener with a
        // RecommendedCoursesCallback reference.
        CourseManager.RecommendedCoursesCallback c = (CourseManager.RecommendedCoursesCallback) listener.reference.get();
        if (c != null) {
            c.onRecommendedLoaded(courses);
        }
    }
}
