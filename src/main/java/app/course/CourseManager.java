/*
 * Singleton that fetches single courses and recommended courses from the API through Volley and
 * passes them back to callers. A loaded course is parsed on AppExecutor, put in an in-memory map
 * by id, handed to the caller's callback, written to the local table and then broadcast to the
 * registered CourseCallback listeners. Callers' callbacks are held only weakly, so one whose owner
 * has been collected is skipped without notice.
 */
package app.course;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pellera.android.app.AppExecutor;
import me.pellera.android.app.BaseManager;

public class CourseManager extends BaseManager<CourseManager.CourseCallback> {

    private static CourseManager instance;
    /**
     * Filled only by loadCourse and never cleared. It is keyed by the requested id, not by the id
     * inside the parsed course.
     */
    private Map<Long, Course> courseCache;

    /**
     * Listener type kept in the BaseManager list; it fires for every course loaded by any caller.
     */
    public interface CourseCallback {
        public void onCourseLoaded(Course course);
    }

    public interface CourseLoadCallback {
        void onLoaded(Course course);

        void onError(VolleyError error);
    }

    public interface RecommendedCoursesCallback {
        void onRecommendedLoaded(List<RecommendedCourse> courses);

        void onError(VolleyError error);
    }

    public static CourseManager getInstance() {
        if (instance == null) {
            synchronized (CourseManager.class) {
                if (instance == null) {
                    instance = new CourseManager();
                }
            }
        }
        return instance;
    }

    private CourseManager() {
        this.courseCache = new HashMap<>();
    }

    /**
     * listeners comes from BaseManager; entries whose referent is gone are skipped here, not
     * removed.
     */
    private void notifyListeners(Course course) {
        for (WeakReference<CourseCallback> l : listeners) {
            CourseCallback listener = l.get();
            if (listener != null) {
                listener.onCourseLoaded(course);
            }
        }
    }

    /**
     * Returns null until loadCourse has succeeded for this id in the current process.
     */
    public Course getCachedCourse(Long courseId) {
        return courseCache.get(courseId);
    }

    /**
     * The callback is wrapped in a WeakReference so a pending request doesn't keep its owner
     * alive. The caller must hold a strong reference elsewhere, or the result may be dropped.
     */
    public void loadCourse(final Long courseId, final CourseLoadCallback callback) {
        final WeakReference<CourseLoadCallback> reference =
                new WeakReference<>(callback);
        FormRequest request = new FormRequest(Request.Method.GET,
                ApiUrl.courseUrl(courseId),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("CourseManager", "getCourse resp: " + response);
                        }
                        // Parsing and the database write run on AppExecutor instead of the thread
                        // that delivered the Volley response.
                        AppExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                Course course = JsonUtils.fromJsonString(response, Course.class);
                                // The cache is filled before any callback runs, so getCachedCourse
                                // already returns this course inside onLoaded.
                                courseCache.put(courseId, course);
                                CourseLoadCallback c = reference.get();
                                if (c != null) {
                                    c.onLoaded(course);
                                }
                                // The save stamps create_date on this same object, so onLoaded
                                // above sees the course before that date is set.
                                CourseDao.saveCourse(course);
                                notifyListeners(course);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                CourseLoadCallback c = reference.get();
                if (c != null) {
                    c.onError(error);
                }
            }
        });
        RequestManager.getInstance().prepareRequest(request, true, true);
    }

    /**
     * Uses the same weak-callback pattern, but parsing is handed to RecommendedCoursesListener and
     * RecommendedCoursesTask. The results are not cached, stored or broadcast.
     */
    public void loadRecommendedCourses(final RecommendedCoursesCallback callback) {
        final WeakReference<RecommendedCoursesCallback> reference =
                new WeakReference<>(callback);
        FormRequest request = new FormRequest(Request.Method.GET,
                ApiUrl.recommendedCoursesUrl,
                new RecommendedCoursesListener(this, reference), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RecommendedCoursesCallback c = reference.get();
                if (c != null) {
                    c.onError(error);
                }
            }
        });
        RequestManager.getInstance().prepareRequest(request, true, true);
    }
}
