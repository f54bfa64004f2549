/*
 * Runnable that pulls the resources array out of a JSON object body and parses it into Resource
 * objects for the weakly held ResourcesCallback.
 */
package app.course;

import app.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ResourcesTask implements Runnable {
    final ResourcesListener listener;
    final String response;

    ResourcesTask(ResourcesListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        // Stays null if parseObject gives null or the object has no resources array. onLoaded
        // still receives that null, so callers must handle it.
        List<Resource> resources = null;
        JSONObject object = JsonUtils.parseObject(response);
        if (object != null) {
            JSONArray array = object.optJSONArray("resources");
            if (array != null) {
                // The array is turned back into text because JsonUtils.parseList takes a JSON
                // string.
                resources = JsonUtils.parseList(array.toString(), Resource.class);
            }
        }
        ResourceManager.ResourcesCallback c = (ResourceManager.ResourcesCallback) listener.reference.get();
        if (c != null) {
            c.onLoaded(resources);
        }
    }
}
