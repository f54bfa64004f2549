/*
 * Adds a progress footer to a ListView, replacing any scroll listener it had, and calls onLoadMore
 * when scrolling reaches the end while more data exists and no load is running. The class never
 * sets loading itself, so the caller sets it true when a load starts and false when it ends;
 * otherwise each scroll event at the end calls onLoadMore again.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import me.pellera.android.R;

/**
 * 管理ListView的加载更多数据UI的辅助类
 */
public abstract class LoadMoreController {
    private boolean hasMore = true;
    private boolean loading = false;//锁定滚动加载的一系列操作
    private View footerView;
    public int page = 0;

    public LoadMoreController(Context context, ListView lv) {
        LayoutInflater li = LayoutInflater.from(context);
        View footer = li.inflate(R.layout.view_load_more, lv, false);

        lv.addFooterView(footer);

        footerView = footer.findViewById(R.id.progressBar);


        // 上拉加载更多的控制
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount counts the footer, so the check passes once the footer is on
                // screen: 5 visible rows starting at 5 out of 10 items triggers a load.
                if (hasMore && !loading && (firstVisibleItem
                        + visibleItemCount == totalItemCount)) {
                    // 到达最低端
                    onLoadMore();
                }
            }
        });
    }

    protected abstract void onLoadMore();

    public boolean isLoading() {
        return loading;
    }

    public void setHasMore(final boolean hasMore, Handler handler) {
        // The flag changes at once, while the footer's visibility change is posted to the handler
        // and runs on its thread.
        this.hasMore = hasMore;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    footerView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
