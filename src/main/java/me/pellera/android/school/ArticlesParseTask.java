/*
 * Decodes an article-list response away from the network callback and hands the list to the
 * callback that ArticlesResponseListener holds weakly, if that callback is still reachable.
 */
package me.pellera.android.school;

import app.util.JsonUtils;
import app.util.ListUtils;

import java.util.List;

class ArticlesParseTask implements Runnable {

  final ArticlesResponseListener parent;

  final String resp;

  ArticlesParseTask(ArticlesResponseListener parent, String resp) {
    this.parent = parent;
    this.resp = resp;
  }

  @Override
  public void run() {
    List<Article> articles = JsonUtils.parseList(resp, Article.class);
    SchoolArticlesManager.ArticlesCallback callback = parent.callbackRef.get();
    if (callback != null) {
      // hasMore is true only for a full page of 10, matching the "per" value sent by loadArticles;
      // 7 articles give false.
      callback.onArticles(articles, ListUtils.sizeOf(articles) == 10);
    }
  }
}
