/*
 * Runs on AppExecutor after GenerateFetchListener receives a generate reply, mapping the body to
 * ExaminationResult and passing it to the weakly held GenerateListener if it is still alive.
 */
package app.exam;

import app.util.JsonUtils;

class GenerateFetchDeliver implements Runnable
{
    final GenerateFetchListener fetchListener;
    final String response;



    GenerateFetchDeliver(GenerateFetchListener fetchListener, String response)
    {
        this.fetchListener = fetchListener;
        this.response = response;
    }

    @Override
    public void run() {
        ExaminationResult result = JsonUtils.fromJsonString(response, ExaminationResult.class);

        // This path never calls onError; a collected listener simply gets nothing.
        ExaminationsManager.GenerateListener listener = (ExaminationsManager.GenerateListener) fetchListener.listenerRef.get();
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

}
