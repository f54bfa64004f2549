/*
 * Receives the daily-quiz reply body, logs it when debug logging is on, and queues a
 * DailyQuizFetchDeliver on AppExecutor that does the parsing.
 */
package app.exam;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

class DailyQuizFetchListener implements Response.Listener<String>
{
    /**
     * Weakly held DailyQuizCallback, read and cast by DailyQuizFetchDeliver.
     */
    final WeakReference listenerRef;



    DailyQuizFetchListener(ExaminationsManager manager, WeakReference listenerRef)
    {
        this.listenerRef = listenerRef;
    }

    @Override
    public void onResponse(String s) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("ExaminationsManager", "getDailyQuiz resp: " + s);
        }

        AppExecutor.getInstance().execute(new DailyQuizFetchDeliver(this, s));
    }

}
