/*
 * Caches lessons by id in one shared instance and fetches a lesson from the server on request.
 * fetchLesson queues an authorized GET. The success listener logs the body when debug logging is
 * on, parses it into a Lesson inside the listener itself, stores it under the requested id and
 * then notifies the caller. getLesson returns only what an earlier fetch has stored.
 */
package app.course.lesson;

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
import java.util.Map;

public class LessonManager {
    private static LessonManager instance;

    /**
     * Keyed by the id passed to fetchLesson, not by the id inside the parsed lesson.
     */
    private Map<Long, Lesson> lessons = new HashMap<>();

    private LessonManager() {

    }

    public static LessonManager getInstance()
    {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (LessonManager.class) {   //Check for the second time.
                //if there is no instance available... create new one
                if (instance == null) {
                    instance = new LessonManager();
                }
            }
        }

        return instance;
    }

    public interface LessonCallback {
        void onLesson(Lesson lesson);
        void onError(VolleyError error);
    }

    public Lesson getLesson(Long id) {
        return lessons.get(id);
    }

    public void fetchLesson(final Long id, final LessonCallback callback ) {
        // The weak reference keeps a pending request from holding the caller alive; a callback
        // collected before the reply arrives simply misses it.
        final WeakReference callbackRef = new WeakReference(callback);
        FormRequest request = new FormRequest(Request.Method.GET, ApiUrl.lessonUrl(id),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (Logger.isDebugEnabled()) {
                    Logger.debug("LessonManager", "getLesson resp: " + response);
                }

                Lesson lesson = JsonUtils.fromJsonString(response, Lesson.class);
                // If parsing yields null, that null is stored, so getLesson returns null for this
                // id just as it would for an id never fetched.
                lessons.put(id, lesson);

                LessonCallback callback = (LessonCallback) callbackRef.get();

                if (callback != null) {
                    callback.onLesson(lesson);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LessonCallback callback = (LessonCallback) callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        RequestManager.getInstance().addAuthorizedRequest(request);
    }
}
