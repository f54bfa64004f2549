/*
 * Singleton that loads dimension lists and dimension scores over Volley. Each fetch wraps its
 * callback in a WeakReference, so a callback that has been garbage-collected simply gets no
 * result. Successful bodies are logged when debug logging is on and are then parsed into Dimension
 * lists inside a task run by AppExecutor. Plain lists go through DimensionResponseListener and
 * DimensionResponseTask, while scores use inline listeners.
 */
package app.dimension;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pellera.android.app.AppExecutor;

public class DimensionManager
{
    /**
     * Created lazily by getInstance, using double-checked locking on the class.
     */
    private static DimensionManager instance;

    /**
     * Public flag; in this class it is only ever set, to false, after a scores response has been
     * handled.
     */
    public boolean loading = false;

    public static DimensionManager getInstance()
    {
        if (instance == null) {
            synchronized (DimensionManager.class) {
                if (instance == null) {
                    instance = new DimensionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取能力维度
     *
     * @param callback    回调接口
     */
    public void fetchDimensions(Long dimensionId, Integer ageFrom, Integer ageTo, final DimensionsCallback callback)
    {
        // The weak reference lets the caller be collected while the request is pending; both
        // listeners look it up again when they fire.
        final WeakReference callbackRef = new WeakReference<>(callback);
        String url = ApiUrl.dimensionUrl(dimensionId);
        // Age filters are added only as a pair: ageFrom 3 with ageTo 6 adds age_from=3 and
        // age_to=6 to the URL, while a single bound on its own adds neither.
        if (ageFrom != null && ageTo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("age_from", ageFrom.toString());
            params.put("age_to", ageTo.toString());
            url = UrlBuilder.build(url, params);
        }
        FormRequest request = new FormRequest(Request.Method.GET, url, new DimensionResponseListener(this, callbackRef), new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                DimensionsCallback callback = (DimensionsCallback) callbackRef.get();
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
        // Dimension lists are queued through prepareRequest with two true flags, whereas scores go
        // through addAuthorizedRequest.
        RequestManager.getInstance().prepareRequest(request, true, true);
    }

    public interface DimensionsCallback
    {
        void onDimensions(List<Dimension> dimensions);

        void onError(VolleyError error);
    }

    /**
     * 获取能力维度的成绩
     *
     * @param callback    回调接口
     */
    public void fetchDimensionScores(Long dimensionId, final DimensionScoresCallback callback)
    {
        final WeakReference callbackRef = new WeakReference<>(callback);
        FormRequest request = new FormRequest(Request.Method.GET,
                ApiUrl.dimensionScoresUrl(dimensionId),
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(final String body)
                    {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug("DimensionsManager", "getDimensionScores resp: " + body);
                        }
                        // Parsing is moved out of the Volley listener into an AppExecutor task,
                        // and the callback is invoked from that task.
                        AppExecutor.getInstance().execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                List<Dimension> dimensions = JsonUtils.parseList(body, Dimension.class);
                                DimensionScoresCallback callback = (DimensionScoresCallback) callbackRef.get();
                                if (callback != null) {
                                    callback.onScores(dimensions);
                                }
                                // The flag is reset after the callback step, even when the
                                // callback reference had already been cleared.
                                loading = false;
                            }
                        });
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Errors are delivered straight from the Volley listener, without going
                        // through AppExecutor.
                        DimensionScoresCallback callback = (DimensionScoresCallback) callbackRef.get();
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
        RequestManager.getInstance().addAuthorizedRequest(request);
    }

    public interface DimensionScoresCallback
    {
        void onScores(List<Dimension> dimensions);

        void onError(VolleyError error);
    }
}
