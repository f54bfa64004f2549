/*
 * Builds quiz web addresses and item codes from an id and a quiz type, and fetches the quizzes for
 * an item code from the server. fetchQuizzes queues an authorized GET. Its success goes to
 * QuizResponseListener, which hands the body to QuizParser on the app executor, and errors go
 * straight to the caller. Nothing is cached here, and the caller's callback is held weakly.
 */
package app.quiz;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class QuizManager {
    private static QuizManager instance;


    public interface QuizCallback {
        void onQuizzes(List<Quiz> quizzes);
        void onError(VolleyError error);
    }

    private QuizManager() {

    }

    public static QuizManager getInstance()
    {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (QuizManager.class) {   //Check for the second time.
                //if there is no instance available... create new one
                if (instance == null) {
                    instance = new QuizManager();
                }
            }
        }

        return instance;
    }

    /**
     * Type 2 puts the plain id under exams. Every other type goes under quizzes with the item
     * code, so type 4 with id 12 ends in quizzes/C12.
     */
    public static String buildUrl(Long id, int quizType)
    {
        switch (quizType)
        {
            case 2:
                return "http://learning.example/exams/" + id;
            case 3:
                return "http://learning.example/quizzes/" + buildItemCode(id, quizType);
            case 4:
                return "http://learning.example/quizzes/" + buildItemCode(id, quizType);
            case 5:
                return "http://learning.example/quizzes/" + buildItemCode(id, quizType);
            default:
                return "http://learning.example/quizzes/" + buildItemCode(id, quizType);
        }
    }

    /**
     * Prefixes the id with one letter per type: 3 gives D, 4 gives C and 5 gives L, so id 12 with
     * type 5 becomes L12. Any other type returns null.
     */
    public static String buildItemCode(Long id, int quizType)
    {
        switch (quizType)
        {
            case 3: return "D" + id;
            case 4: return "C" + id;
            case 5: return "L" + id;
            default:
                return null;
        }
    }


    public void fetchQuizzes(String itemCode, final QuizCallback callback) {
        final WeakReference callbackRef = new WeakReference(callback);
        // The item code goes into the path unchanged, so C12 gives the quizzes base URL followed
        // by /C12.json.
        String url = ApiUrl.quizzesUrl + "/" + itemCode + ".json";
        FormRequest request = new FormRequest(Request.Method.GET, url,
                new QuizResponseListener(this, callbackRef), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                QuizCallback callback = (QuizCallback)callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

        RequestManager.getInstance().addAuthorizedRequest(request);
    }
}
