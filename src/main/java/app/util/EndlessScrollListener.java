/*
 * Calls the abstract onLoadMore hook when a RecyclerView with a linear layout manager is scrolled
 * near its end. The constructor registers the scroll listener, and every scroll event is ignored
 * while loadEnabled is false or loading is true. The class never changes loading itself; only
 * setLoading does, so while it stays false, each qualifying scroll event calls onLoadMore again.
 */
package app.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView滚动到接近底部时请求下一页数据
 *
 */
public abstract class EndlessScrollListener {
    public int pageIndex = 0;
    private boolean loadEnabled = true;

    private boolean loading = false;

    public EndlessScrollListener(RecyclerView recyclerView, final LinearLayoutManager layoutManager) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loadEnabled && !loading) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // 列表为空或距离末尾不足3项时加载下一页
                    if (adapter == null || adapter.getItemCount() == 0 || adapter.getItemCount() - 3 <= layoutManager.findLastVisibleItemPosition()) {
                        // For example, with 20 items this runs once the last visible position
                        // reaches 17.
                        onLoadMore();
                    }
                }
            }
        });
    }

    protected abstract void onLoadMore();


    public boolean isLoading() {
        return loading;
    }

    public void setLoadEnabled(boolean enabled) {
        loadEnabled = enabled;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

}
