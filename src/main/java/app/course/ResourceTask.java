/*
 * Runnable that parses the response body as one Resource object and delivers it to the weakly held
 * ResourceCallback; it does nothing if that callback has been collected.
 */
package app.course;

import app.util.JsonUtils;

class ResourceTask implements Runnable {
    final ResourceListener listener;
    final String response;

    ResourceTask(ResourceListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        Resource resource = JsonUtils.fromJsonString(response, Resource.class);
        ResourceManager.ResourceCallback c = (ResourceManager.ResourceCallback) listener.reference.get();
        if (c != null) {
            c.onLoaded(resource);
        }
    }
}
