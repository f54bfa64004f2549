/*
 * Runnable that parses a response body into a Dimension list and passes it to the callback held by
 * its listener.
 */
package app.dimension;

import app.util.JsonUtils;

import java.util.List;

class DimensionResponseTask implements Runnable
{
    final DimensionResponseListener listener;

    final String body;
    
    DimensionResponseTask(DimensionResponseListener listener, String body)
    {
        this.listener = listener;
        this.body = body;
    }

    @Override
    public void run()
    {
        List<Dimension> dimensions = JsonUtils.parseList(body, Dimension.class);
        // The reference is read only when the task runs, so a callback collected in the meantime
        // receives nothing.
        DimensionManager.DimensionsCallback callback = (DimensionManager.DimensionsCallback) this.listener.callbackRef.get();
        if (callback != null) {
            callback.onDimensions(dimensions);
        }
    }
}
