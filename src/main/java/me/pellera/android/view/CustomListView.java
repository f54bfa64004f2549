/*
 * Lets several scroll listeners observe one ListView. The constructor installs a single dispatcher
 * as the real listener, and every later setOnScrollListener call adds to a list instead of
 * replacing it. The dispatcher forwards each scroll event to the listeners in the order they were
 * added.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * To provide ListView with multiple scroll listeners
 */
public class CustomListView extends ListView {
    private List<OnScrollListener> scrollListeners = new ArrayList<>();
    private OnScrollListener scrollDispatcher = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            for (OnScrollListener listener : scrollListeners) {
                listener.onScrollStateChanged(absListView, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            for (OnScrollListener listener : scrollListeners) {
                listener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public CustomListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass method directly, because the override below would only add the
        // dispatcher to its own list. The field initializers have already run by this point, so
        // scrollListeners exists.
        super.setOnScrollListener(scrollDispatcher);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // A listener already in the list is not added again, so it receives each event once.
        // Listeners are only ever added here, never replaced or removed.
        if (!scrollListeners.contains(l)) {
            scrollListeners.add(l);
        }
    }
}
