/*
 * Sends user feedback text and contact details as an authorized POST to the feedbacks endpoint.
 * The outcome goes to a weakly held FeedbackCallback, so the caller must keep that callback
 * reachable. The response body is only logged; any delivered response counts as success.
 */
package me.pellera.android.app;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.Logger;

import java.lang.ref.WeakReference;

public class FeedbackManager {
    private static FeedbackManager instance;

    private FeedbackManager() {
    }

    public static FeedbackManager getInstance() {
        if (instance == null) {
            synchronized (FeedbackManager.class) {
                if (instance == null) {
                    instance = new FeedbackManager();
                }
            }
        }
        return instance;
    }

    public void sendFeedback(String content, String contactInfo, FeedbackCallback callback) {
        final WeakReference<FeedbackCallback> callbackRef = new WeakReference<>(callback);

        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.feedbacksUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("FeedbacksManager", "post feedback resp: " + response);
                }

                // onSuccess is called without inspecting the response body.
                FeedbackCallback reference = callbackRef.get();
                if (reference != null) {
                    reference.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FeedbackCallback reference = callbackRef.get();
                if (reference != null) {
                    reference.onError(error);
                }
            }
        });
        // The two form fields sent are "text" and "contact".
        request.addParam("text", content);
        request.addParam("contact", contactInfo);
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public interface FeedbackCallback {
        void onError(VolleyError error);

        void onSuccess();
    }
}
