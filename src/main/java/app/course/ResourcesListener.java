/*
 * Volley success listener for the resource-list request. It logs the raw body when debug logging
 * is on and hands it to a ResourcesTask on AppExecutor, which reads the weak callback stored here.
 */
package app.course;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

class ResourcesListener implements Response.Listener<String> {
    final WeakReference reference;

    ResourcesListener(ResourceManager manager, WeakReference reference) {
        this.reference = reference;
    }

    @Override
    public void onResponse(String response) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ResourceManager", "getResources resp: " + response);
        }
        AppExecutor.getInstance().execute(new ResourcesTask(this, response));
    }
}
