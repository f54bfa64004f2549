/*
 * Task run on the app executor that parses a quizzes response into a list of Quiz objects. It
 * passes the list to the caller's callback without caching it, as long as that callback has not
 * been collected.
 */
package app.quiz;

import app.util.JsonUtils;

import java.util.List;

class QuizParser implements Runnable {

    final QuizResponseListener listener;
    final String response;

    QuizParser(QuizResponseListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        List<Quiz> quizzes = JsonUtils.parseList(response, Quiz.class);
        QuizManager.QuizCallback callback = (QuizManager.QuizCallback)listener.callbackRef.get();
        if (callback != null) {
            callback.onQuizzes(quizzes);
        }
    }
}
