/*
 * Shows a paged list of articles for the school whose id arrives in the launching intent, and
 * opens a tapped article's title and content in DefaultWebViewActivity. onCreate sets up the list,
 * adapter and an ArticleListLoader, shows a loading indicator and requests the first page. The
 * loader blocks overlapping requests, asks SchoolArticlesManager for the page at the current
 * offset, and posts adapter updates to the main thread. The firstLoad flag is shared by onCreate
 * and the callbacks so the initial indicator is hidden only once, whether the first reply succeeds
 * or fails.
 */
package me.pellera.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;

import app.adapter.SchoolArticleAdapter;
import app.log.RequestManager;
import app.util.LoadMoreController;

import me.pellera.android.R;
import me.pellera.android.notification.NotificationsManager;
import me.pellera.android.school.Article;
import me.pellera.android.school.SchoolArticlesManager;

import java.util.List;

public class SchoolArticlesActivity extends BaseActivity {

    private ListView listView;

    private SchoolArticleAdapter adapter;

    private ArticleListLoader loader;

    private boolean firstLoad;

    private Long schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks a missing extra; the field then stays null and null is what loadArticles
        // receives as the school id.
        long schoolId = getIntent().getLongExtra("school_id", -1L);
        if (schoolId != -1L) {
            this.schoolId = schoolId;
        }

        BaseActivity.ActionBarHolder actionBarHolder = setContentViewWithToolbar(R.layout.activity_school_articles);
        actionBarHolder.setBackAction(this);
        actionBarHolder.setTitleRes(R.string.label_school_articles);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = (Article) adapter.getItem(position);

                Intent intent = new Intent(SchoolArticlesActivity.this, DefaultWebViewActivity.class);
                intent.putExtra("title", article.getTitle());
                intent.putExtra("content", article.getContent());
                startActivity(intent);
            }
        });

        loader = new ArticleListLoader(this, listView);

        adapter = new SchoolArticleAdapter(this);

        listView.setAdapter(adapter);

        // firstLoad is set before the first request, so whichever callback answers first sees it
        // and hides this indicator.
        showLoading();
        firstLoad = true;

        loader.onLoadMore();
    }

    private class ArticleListLoader extends LoadMoreController {

        private SchoolArticlesManager.ArticlesCallback callback;

        public ArticleListLoader(Context context, ListView listView) {
            super(context, listView);
        }

        @Override
        protected void onLoadMore() {
            // The check and the set happen under one lock so two triggers cannot both start a
            // request; each callback calls setLoading(false) to allow the next one.
            synchronized (this) {
                if (isLoading()) {
                    return;
                }
                setLoading(true);
            }

            callback = new SchoolArticlesManager.ArticlesCallback() {
                @Override
                public void onError(VolleyError error) {
                    RequestManager.showNetworkError(error);
                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (firstLoad) {
                                hideLoading();
                                firstLoad = false;
                            }
                        }
                    });
                    setLoading(false);
                }

                @Override
                public void onArticles(List<Article> articles, boolean hasMore) {
                    // page is used as an item offset, so zero means this is the first request;
                    // only then are notification listeners told to clear.
                    if (page == 0) {
                        NotificationsManager.getInstance().notifyListenersCleared();
                    }
                    // A null list counts as zero items, so the offset stays put; for example after
                    // 20 articles the next request starts at 20.
                    int newCount = articles == null ? 0 : articles.size();
                    page += newCount;

                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (firstLoad) {
                                hideLoading();
                                firstLoad = false;
                            }
                            // Filled here, on the main thread, where the list reads it.
                            adapter.addArticles(articles);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // Loading is cleared only after the adapter update has been posted and hasMore
                    // recorded.
                    setHasMore(hasMore, getMainHandler());
                    setLoading(false);
                }
            };

            SchoolArticlesManager.getInstance()
                    .loadArticles(schoolId, page, callback);
        }
    }
}
