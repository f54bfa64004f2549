/*
 * Receives the raw body of a successful quizzes request and logs it when debug logging is on. It
 * then queues a QuizParser on the app executor with this listener, and the parser reads the
 * listener's weak callback reference.
 */
package app.quiz;

import com.android.volley.Response;

import app.util.Logger;

import java.lang.ref.WeakReference;

import me.pellera.android.app.AppExecutor;

class QuizResponseListener implements Response.Listener<String> {

    final WeakReference callbackRef;

    QuizResponseListener(QuizManager quizManager, WeakReference callbackRef) {
        this.callbackRef = callbackRef;
    }

    @Override
    public void onResponse(String response) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("QuizManager", "getQuizzes resp: "
                    + response);
        }
        AppExecutor.getInstance().execute(new QuizParser(this, response));
    }
}
