/*
 * Fetches and submits a pair of education scores through authorized form requests to one endpoint,
 * and caches the latest pair as JSON in per-user properties. Both network methods hand their
 * success work to a background executor. There the cache is written before the listener is told,
 * so a listener that calls getSavedResult already sees the new pair. Listeners are held only
 * weakly, so a collected caller gets no callback. Errors go straight to the listener from Volley's
 * error callback.
 */
package evaluation;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import property.UserPropertyManager;
import app.util.JsonUtils;
import app.util.Logger;
import me.pellera.android.app.AppExecutor;

import java.lang.ref.WeakReference;

public class SchooserManager {

    private static SchooserManager instance;

    /**
     * Checks for null outside and again inside the class lock, so the lock is only taken while the
     * instance is not yet set.
     */
    public static SchooserManager getInstance() {
        if (instance == null) {
            synchronized (SchooserManager.class) {
                if (instance == null) {
                    instance = new SchooserManager();
                }
            }
        }

        return instance;
    }

    /**
     * Stores the scores under the schooser_result key, replacing any earlier pair.
     */
    private void saveResult(EduScore result) {
        UserPropertyManager.getInstance().setValue("schooser_result",
                JsonUtils.toJsonString(result));
    }

    public void getResult(final SchooserResultListener listener) {
        // The callbacks below capture only this weak reference, so a pending request does not keep
        // the listener alive.
        final WeakReference<SchooserResultListener> listenerRef = new WeakReference<>(listener);
        FormRequest request = new FormRequest(Request.Method.GET,
                ApiUrl.schoolChooserResultUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("SchooserManager", "getResult resp: " + response);
                        }

                        AppExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing and the database write run here, in the executor task,
                                // rather than directly in onResponse.
                                EduScore result = JsonUtils.fromJsonString(response, EduScore.class);
                                saveResult(result);

                                // The listener is looked up only after the save, so the fresh
                                // result is cached even when the listener is already gone.
                                SchooserResultListener actualListener = listenerRef.get();
                                if (actualListener != null) {
                                    actualListener.onResult(result);
                                }
                            }
                        });
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SchooserResultListener actualListener = listenerRef.get();
                        if (actualListener != null) {
                            actualListener.onError(error);
                        }
                    }
                });

        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Returns the last cached pair, which can lag behind the server until getResult or postResult
     * succeeds again.
     */
    public EduScore getSavedResult() {
        String result = UserPropertyManager.getInstance().getValue("schooser_result");
        return JsonUtils.fromJsonString(result, EduScore.class);
    }

    /**
     * Sends the answers text with both scores. On success the cache is filled from the quality and
     * exam arguments, not from the response body, which is only logged.
     */
    public void postResult(String answers, final int quality, final int exam,
                           final SchooserPostListener listener) {
        final WeakReference<SchooserPostListener> listenerRef = new WeakReference<>(listener);
        FormRequest request = new FormRequest(Request.Method.POST,
                ApiUrl.schoolChooserResultUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("SchooserManager", "postResult resp: " + response);
                        }

                        AppExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Example: postResult(answers, 3, 7, listener) caches quality 3
                                // and exam 7 whatever the server replies.
                                EduScore result = new EduScore();
                                result.setQualityEduScore(quality);
                                result.setExamEduScore(exam);
                                saveResult(result);

                                SchooserPostListener actualListener = listenerRef.get();
                                if (actualListener != null) {
                                    actualListener.onSuccess();
                                }
                            }
                        });

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SchooserPostListener actualListener = listenerRef.get();
                        if (actualListener != null) {
                            actualListener.onError(error);
                        }
                    }
                });

        // The parameters must be attached before the request is queued below.
        request.addParam("answers", answers);
        request.addIntParam("quality_edu_score", quality);
        request.addIntParam("exam_edu_score", exam);

        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    /**
     * Callbacks for getResult. onResult runs inside the executor task, while onError runs from
     * Volley's error callback.
     */
    public interface SchooserResultListener {
        void onResult(EduScore result);

        void onError(VolleyError error);
    }

    /**
     * Callbacks for postResult. onSuccess carries no data because the posted scores are already
     * cached when it fires.
     */
    public interface SchooserPostListener {
        void onSuccess();

        void onError(VolleyError error);
    }
}
