package app.exam;

import app.util.JsonUtils;

class ExaminationFetchDeliver implements Runnable
{
    final ExaminationFetchListener outer;
    final String response;



    ExaminationFetchDeliver(ExaminationFetchListener outer, String response)
    {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        ExaminationResult result = JsonUtils.fromJsonString(response, ExaminationResult.class);

        ExaminationsManager.ExaminationListener listener = (ExaminationsManager.ExaminationListener) outer.listenerRef.get();
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

}
