/*
 * Singleton that builds GET requests for one resource or a list of resources and queues them on
 * RequestManager. Each request puts its query parameters on the URL with UrlBuilder and wraps the
 * caller's callback in a WeakReference. Success goes to a listener that parses on AppExecutor,
 * while errors go straight to onError on the delivering thread. Nothing is cached or stored, and
 * there are no broadcast listeners.
 */
package app.course;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceManager {

    private static ResourceManager instance;

    /**
     * Receives whatever ResourcesTask produced, which is null when the body lacks a resources
     * array.
     */
    public interface ResourcesCallback {
        public void onLoaded(List<Resource> resources);

        public void onError(VolleyError error);
    }

    public interface ResourceCallback {
        public void onLoaded(Resource resource);

        public void onError(VolleyError error);
    }

    public static ResourceManager getInstance() {
        if (instance == null) {
            synchronized (ResourceManager.class) {
                if (instance == null) {
                    instance = new ResourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * resource_type is sent as a query parameter on the per-id URL. The callback is held weakly,
     * so the caller must keep it alive until a result arrives.
     */
    public void loadResource(Long resourceId, int resourceType,
                             final ResourceCallback callback) {
        final WeakReference<ResourceCallback> reference =
                new WeakReference<>(callback);
        String baseUrl = ApiUrl.resourceUrl(resourceId);
        Map<String, String> params = new HashMap<>();
        params.put("resource_type", Integer.toString(resourceType));
        String url = UrlBuilder.build(baseUrl, params);
        FormRequest request = new FormRequest(Request.Method.GET,
                url,
                                   new ResourceListener(this, reference),
                                   new Response.ErrorListener() {
                                       @Override
                                       public void onErrorResponse(VolleyError volleyError) {
                                           ResourceCallback c = reference.get();
                                           if (c != null) {
                                               c.onError(volleyError);
                                           }
                                       }
                                   });
        // Queued with addRequest, not with the prepareRequest call CourseManager uses.
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * targetId must be non-null, since its toString is called directly. For example, targetId 12
     * and resourceType 0 become target_id=12 and resource_type=0, next to target_type, on
     * resourcesJsonUrl.
     */
    public void loadResources(String targetType, Long targetId, int resourceType,
            final ResourcesCallback callback) {
        final WeakReference<ResourcesCallback> reference = new WeakReference<>(callback);
        final String baseUrl = ApiUrl.resourcesJsonUrl;
        final Map<String, String> params = new HashMap<>();
        params.put("target_type", targetType);
        params.put("target_id", targetId.toString());
        params.put("resource_type", Integer.toString(resourceType));
        String url = UrlBuilder.build(baseUrl, params);
        FormRequest request = new FormRequest(Request.Method.GET, url,
                new ResourcesListener(this, reference), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ResourcesCallback c = reference.get();
                        if (c != null) {
                            c.onError(error);
                        }
                    }
        });
        RequestManager.getInstance().addRequest(request);
    }
}
