package app.exam;

import app.util.JsonUtils;

class GenerateFetchDeliver implements Runnable
{
    final GenerateFetchListener outer;
    final String response;



    GenerateFetchDeliver(GenerateFetchListener outer, String response)
    {
        this.outer = outer;
        this.response = response;
    }

    @Override
    public void run() {
        ExaminationResult result = JsonUtils.fromJsonString(response, ExaminationResult.class);

        ExaminationsManager.GenerateListener listener = (ExaminationsManager.GenerateListener) outer.listenerRef.get();
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

}
