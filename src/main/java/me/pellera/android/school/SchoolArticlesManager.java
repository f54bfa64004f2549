/*
 * Singleton that requests one page of articles, optionally filtered by school, and returns the
 * decoded list through an ArticlesCallback. Success goes through ArticlesResponseListener and then
 * ArticlesParseTask, while failure goes straight to the error listener below. Both paths reach the
 * callback only while something else still holds it strongly.
 */
package me.pellera.android.school;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.log.ApiUrl;
import app.log.FormRequest;
import app.log.RequestManager;
import app.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pellera.android.app.AppContext;
import me.pellera.android.app.BaseManager;

public class SchoolArticlesManager extends BaseManager {

  private static SchoolArticlesManager instance;

  public static SchoolArticlesManager getInstance() {
    if (instance == null) {
      synchronized (SchoolArticlesManager.class) {
        if (instance == null) {
          instance = new SchoolArticlesManager();
        }
      }
    }
    return instance;
  }

  /**
   * 加载文章列表。如果给定的schoolId不为空，就查询与该学校相关的文章
   * @param page 页码
   */
  public void loadArticles(Long schoolId, int page, final ArticlesCallback callback) {
    // The request keeps only this weak reference, so a callback with no other strong holder may be
    // collected and its result dropped silently.
    final WeakReference<ArticlesCallback> callbackRef = new WeakReference<>(callback);
    Map<String,String> params = new HashMap<>();
    if (schoolId != null) {
      params.put("school_id", schoolId.toString());
    }
    params.put("page", Integer.toString(AppContext.toPageNumber(page)));
    // Page size 10; ArticlesParseTask treats exactly 10 results as a sign that another page
    // exists, so change both together.
    params.put("per", Integer.toString(10));

    String url = UrlBuilder.build(ApiUrl.schoolArticlesUrl, params);

    FormRequest request = new FormRequest(
        Request.Method.GET,
        url,
        new ArticlesResponseListener(this, callbackRef),
        new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            ArticlesCallback cb = callbackRef.get();
            if (cb != null) {
              cb.onError(error);
            }
          }
        });
    RequestManager.getInstance().prepareRequest(request, true, true);
  }

  public interface ArticlesCallback {

    void onArticles(List<Article> articles, boolean hasMore);

    void onError(VolleyError error);
  }
}
