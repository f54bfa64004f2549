/*
 * Receives the raw article-list body, logs it when debug logging is on, and queues an
 * ArticlesParseTask so decoding runs on AppExecutor instead of inside onResponse.
 */
package me.pellera.android.school;

import com.android.volley.Response;

import app.util.Logger;
import me.pellera.android.app.AppExecutor;

import java.lang.ref.WeakReference;

class ArticlesResponseListener implements Response.Listener<String> {

  /**
   * Weak, so a pending request does not keep the caller alive; ArticlesParseTask reads it through
   * its parent field.
   */
  final WeakReference<SchoolArticlesManager.ArticlesCallback> callbackRef;

  ArticlesResponseListener(SchoolArticlesManager parent,
      WeakReference<SchoolArticlesManager.ArticlesCallback> callbackRef) {
    this.callbackRef = callbackRef;
  }

  @Override
  public void onResponse(String resp) {
    if (Logger.isDebugEnabled()) {
      Logger.debug("SchoolArticlesManager", "getSchoolArticles resp: " + resp);
    }

    AppExecutor.getInstance().execute(new ArticlesParseTask(this, resp));
  }
}
