/*
 * Receives the outcome of postExamination and moves the follow-up onto the activity's main
 * handler. An error is reported through RequestManager, then HideProgressTask hides loading; a
 * result goes to ShowResultTask, which also reads the sync flag kept here.
 */
package me.pellera.android.activity.examination;

import com.android.volley.VolleyError;

import app.exam.ExaminationsManager;
import app.log.RequestManager;

import java.util.Map;

class ResultRequestListener implements ExaminationsManager.ExaminationSubmitListener {
    final ExaminationActivity activity;

    final boolean sync;

    ResultRequestListener(ExaminationActivity activity, boolean sync) {
        this.activity = activity;
        this.sync = sync;
    }

    @Override
    public void onError(VolleyError error) {
        RequestManager.showNetworkError(error);
        activity.getMainHandler().post(new HideProgressTask(this));
    }

    @Override
    public void onSuccess(final Map<String, Object> result) {
        activity.getMainHandler().post(new ShowResultTask(this, result));
    }
}
