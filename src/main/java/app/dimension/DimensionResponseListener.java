/*
 * Volley success listener for dimension lists: it logs the body when debug logging is on, then
 * hands the body and itself to a DimensionResponseTask run by AppExecutor.
 */
package app.dimension;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

class DimensionResponseListener implements Response.Listener<String>
{
    /**
     * Raw weak reference to a DimensionsCallback, which DimensionResponseTask reads later.
     */
    final WeakReference callbackRef;

    DimensionResponseListener(DimensionManager dimensionManager, WeakReference callbackRef)
    { this.callbackRef = callbackRef;
    }

    @Override
    public void onResponse(String body)
    {
        if (Logger.isDebugEnabled()) {
            Logger.debug("DimensionsManager", "getDimension resp: " + body);
        }
        AppExecutor.getInstance().execute(new DimensionResponseTask(this, body));
    }
}
