/*
 * Sends a rating for a rateable item to the server as an authorized form POST and reports only
 * success or failure. submitRate adds the type, id and value as form parameters. The response body
 * is logged when debug logging is on but is not read otherwise. The caller's callback is held
 * weakly, so one that has been collected gets no notice, and the single instance keeps no state of
 * its own.
 */
package app.course.lesson;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.Logger;

import java.lang.ref.WeakReference;

public class RateManager {
    private static RateManager instance;

    public interface RateCallback
    {
        void onRated();

        void onError(VolleyError error);
    }

    private RateManager() {

    }

    public static RateManager getInstance()
    {
        // Double check locking pattern
        if (instance == null) { //Check for the first time

            synchronized (RateManager.class) {   //Check for the second time.
                //if there is no instance available... create new one
                if (instance == null) {
                    instance = new RateManager();
                }
            }
        }

        return instance;
    }

    public void submitRate(String rateType, Long rateableId, int value, final RateCallback callback) {
        final WeakReference callbackRef = new WeakReference(callback);
        FormRequest request = new FormRequest(Request.Method.POST, ApiUrl.ratesUrl,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("RatesManager", response);
                }

                RateCallback callback = (RateCallback) callbackRef.get();
                if (callback != null) {
                    callback.onRated();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                RateCallback callback = (RateCallback) callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });

        request.addParam("rateable_type", rateType);
        // rateableId must not be null: calling toString on a null id throws before anything is
        // queued.
        request.addParam("rateable_id", rateableId.toString());
        // The value is sent as decimal text, for example 4 becomes "4", and no range check is done
        // here.
        request.addParam("value", Integer.toString(value));
        RequestManager.getInstance().addAuthorizedRequest(request);
    }
}
