/*
 * Receives the raw single-school body for SchoolManager.loadSchool, logs it when debug logging is
 * on, and queues a SchoolParseTask so decoding runs on AppExecutor instead of inside onResponse.
 */
package me.pellera.android.school;

import com.android.volley.Response;

import app.util.Logger;
import me.pellera.android.app.AppExecutor;

import java.lang.ref.WeakReference;

class SchoolResponseListener implements Response.Listener<String> {

  /**
   * Weak, so an outstanding request does not keep the listener alive.
   */
  final WeakReference<SchoolManager.SchoolListener> listenerRef;

  SchoolResponseListener(SchoolManager parent,
      WeakReference<SchoolManager.SchoolListener> listenerRef) {
    this.listenerRef = listenerRef;
  }

  @Override
  public void onResponse(final String resp) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("SchoolManager", "get school resp: " + resp);
    }

    AppExecutor.getInstance().execute(new SchoolParseTask(this, resp));
  }
}
