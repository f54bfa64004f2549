/*
 * Maps an examination reply to ExaminationResult and passes it to the ExaminationListener held
 * weakly by ExaminationFetchListener, running on AppExecutor. No parse check comes first, so
 * whatever fromJsonString returns goes to onSuccess.
 */
package app.exam;

import app.util.JsonUtils;

class ExaminationFetchDeliver implements Runnable
{
    final ExaminationFetchListener fetchListener;
    final String response;



    ExaminationFetchDeliver(ExaminationFetchListener fetchListener, String response)
    {
        this.fetchListener = fetchListener;
        this.response = response;
    }

    @Override
    public void run() {
        ExaminationResult result = JsonUtils.fromJsonString(response, ExaminationResult.class);

        // A collected listener means the result is dropped without a call.
        ExaminationsManager.ExaminationListener listener = (ExaminationsManager.ExaminationListener) fetchListener.listenerRef.get();
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

}
