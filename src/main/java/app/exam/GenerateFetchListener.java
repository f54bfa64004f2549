/*
 * Success listener for generateExamination: logs the body when debug logging is on, then defers
 * parsing to a GenerateFetchDeliver queued on AppExecutor.
 */
package app.exam;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

class GenerateFetchListener implements Response.Listener<String>
{
    /**
     * Read by GenerateFetchDeliver, which casts it to GenerateListener.
     */
    final WeakReference listenerRef;



    GenerateFetchListener(ExaminationsManager manager, WeakReference listenerRef)
    {
        this.listenerRef = listenerRef;
    }

    @Override
    public void onResponse(String s) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ExaminationsManager", "generate resp: " + s);
        }

        AppExecutor.getInstance().execute(new GenerateFetchDeliver(this, s));
    }

}
