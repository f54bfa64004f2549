/*
 * Shows the notification list with incremental loading and a clear action. NotificationLoader, a
 * LoadMoreController tied to the list, fetches each batch from NotificationsManager. Its page
 * value works as an item offset: it grows by the number of items received, so a batch of 20 takes
 * it from 0 to 20. Batches are appended to the adapter on the main thread. Only the first
 * response, success or error, hides the loading view shown in onCreate. Clearing empties the
 * adapter and resets the offset to 0 so the next load starts over.
 */
package me.pellera.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;

import app.adapter.NotificationAdapter;
import app.log.RequestManager;
import app.util.LoadMoreController;

import java.util.List;

import me.pellera.android.R;
import me.pellera.android.notification.NotificationItem;
import me.pellera.android.notification.NotificationsManager;

public class NotificationActivity extends BaseActivity {

    private ListView listView;
    private NotificationLoader loader;
    private NotificationAdapter adapter;
    /**
     * True until the first load answers; it makes sure the onCreate loading indicator is hidden
     * exactly once.
     */
    private boolean firstLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivity.ActionBarHolder actionBar = setContentViewWithToolbar(R.layout.activity_notification);
        actionBar.setBackAction(this);
        actionBar.setTitleRes(R.string.notification_timeline);
        TextView clearText = getActionBarHolder().getRightText();
        clearText.setText(R.string.clear);
        clearText.setOnClickListener(new View.OnClickListener() {

            // Keeps the latest clear callback referenced while its request runs.
            private NotificationsManager.NotificationActionCallback callback;

            @Override
            public void onClick(View v) {
                showLoading();
                callback = new NotificationsManager.NotificationActionCallback() {
                    @Override
                    public void onSuccess() {
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                adapter.setNotifications(null);
                                adapter.notifyDataSetChanged();
                                // Later loads start again from the first item.
                                loader.page = 0;
                                // Marks more data as available again, so scrolling can trigger a
                                // fresh load from offset 0.
                                loader.setHasMore(true, getMainHandler());
                            }
                        });
                    }

                    @Override
                    public void onError(VolleyError error) {
                        RequestManager.showNetworkError(error);
                        getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }
                };

                NotificationsManager.getInstance().clearNotifications(callback);
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
        loader = new NotificationLoader(this, listView);

        adapter = new NotificationAdapter(this);
        listView.setAdapter(adapter);

        firstLoad = true;
        showLoading();
        loader.onLoadMore();
    }

    private class NotificationLoader extends LoadMoreController {

        private NotificationsManager.NotificationListCallback pendingRequest;

        public NotificationLoader(Context context, ListView listView) {
            super(context, listView);
        }

        @Override
        protected void onLoadMore() {
            // The check and set happen under one lock, so two triggers that arrive together can't
            // both start a request.
            synchronized (this) {
                if (isLoading()) {
                    return;
                }

                setLoading(true);
            }

            pendingRequest = new NotificationsManager.NotificationListCallback() {
                @Override
                public void onLoaded(List<NotificationItem> items, boolean hasMore) {
                    // A response for offset 0 makes NotificationsManager tell its listeners that
                    // the notifications were cleared.
                    if (page == 0) {
                        NotificationsManager.getInstance().notifyListenersCleared();
                    }

                    int itemCount = items == null ? 0 : items.size();
                    // A null list counts as zero items, which leaves the offset where it was.
                    page += itemCount;

                    getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (firstLoad) {
                                hideLoading();
                                firstLoad = false;
                            }

                            // Filled here, on the main thread, where the list reads it.
                            adapter.addNotifications(items);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // The loading flag is released only after the offset has advanced, so the next
                    // load asks for the following batch.
                    setHasMore(hasMore, getMainHandler());
                    setLoading(false);
                    pendingRequest = null;
                }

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
                    // On error the offset is unchanged, so the next attempt requests the same
                    // batch again.
                    setLoading(false);
                    pendingRequest = null;
                }
            };

            NotificationsManager.getInstance().loadNotifications(page, pendingRequest);
        }
    }
}
