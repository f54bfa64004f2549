/*
 * A ScrollView that reports every scroll change to its registered listeners and can tell whether
 * the bottom of its content is in view.
 */
package me.pellera.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ObservableScrollView extends ScrollView {
    public interface OnScrollListener {
        void onScrolled(ObservableScrollView view, int x, int y, int oldX, int oldY);
    }

    private List<OnScrollListener> listeners = new ArrayList<>();

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(OnScrollListener listener) {
        // A listener already in the list, by equals, is not added a second time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isAtBottom() {
        // Reads the first child, so the view must hold content. For child bottom 1000, height 400
        // and scrollY 600, the test 1000 <= 1000 is true.
        return getChildAt(0).getBottom() <= getHeight() + getScrollY();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        for (OnScrollListener listener : listeners) {
            listener.onScrolled(this, x, y, oldx, oldy);
        }

        super.onScrollChanged(x, y, oldx, oldy);
    }
}
