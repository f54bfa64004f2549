/*
 * Turns a raw daily-quiz reply into a result for the caller's DailyQuizCallback, run as a Runnable
 * that DailyQuizFetchListener queues on AppExecutor. The body is parsed once as a JSON object,
 * mapped to ExaminationResult, and the optional "passed" key is read separately; a body that is
 * not a JSON object goes to onError instead.
 */
package app.exam;

import com.android.volley.ParseError;

import app.util.JsonUtils;

import org.json.JSONObject;

class DailyQuizFetchDeliver implements Runnable
{
    final DailyQuizFetchListener fetchListener;
    final String response;



    DailyQuizFetchDeliver(DailyQuizFetchListener fetchListener, String response)
    {
        this.fetchListener = fetchListener;
        this.response = response;
    }

    @Override
    public void run() {
        // A null object means the body did not parse; the callback then gets a ParseError and no
        // result is built.
        JSONObject respObject = JsonUtils.parseObject(response);
        if (respObject == null) {
            ExaminationsManager.DailyQuizCallback callback = (ExaminationsManager.DailyQuizCallback) fetchListener.listenerRef.get();
            if (callback != null) {
                callback.onError(new ParseError());
            }
            return;
        }

        ExaminationResult result = JsonUtils.fromJsonObject(respObject, ExaminationResult.class);

        // Kept boxed so a missing "passed" key reaches the callback as null rather than false,
        // e.g. {"passed":true} gives TRUE and {} gives null.
        Boolean passed = null;
        if (respObject.has("passed")) {
            passed = respObject.optBoolean("passed");
        }

        // The callback is fetched again through the weak reference; if it was collected, the
        // result is dropped without any call.
        ExaminationsManager.DailyQuizCallback callback = (ExaminationsManager.DailyQuizCallback) fetchListener.listenerRef.get();
        if (callback != null) {
            callback.onSuccess(result, passed);
        }
    }

}
