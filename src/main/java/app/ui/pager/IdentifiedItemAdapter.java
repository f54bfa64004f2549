/*
 * Wraps each item with a long id from a counter so pager pages are tracked by wrapper identity
 * rather than position. instantiateItem returns the wrapper itself as the page key. After
 * removeItem, getItemPosition reports each surviving page's new index once, then UNCHANGED.
 * changedPositions records which indices have already been reported, and removeItem resets it
 * before notifying the pager.
 */
package app.ui.pager;

import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class IdentifiedItemAdapter<T> extends PagerAdapter {

    private final Object lock = new Object();

    private ArrayList<IdentifiedItem<T>> items;

    private SparseBooleanArray changedPositions = new SparseBooleanArray();

    /**
     * Ids start at 0 and only grow, so no two wrappers from this factory share an id.
     */
    private final ItemIdFactory<T> idFactory = new ItemIdFactory<>(0L);

    public IdentifiedItemAdapter(List<T> items) {
        this.items = idFactory.createItems(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // IdentifiedItem does not override equals, so contains and indexOf match by identity. A
        // wrapper that has been removed gets POSITION_NONE.
        if (!items.contains(object)) {
            return PagerAdapter.POSITION_NONE;
        } else if (changedPositions.size() == items.size()) {
            return PagerAdapter.POSITION_UNCHANGED;
        } else {
            // For example, after index 1 of [A,B,C] is removed, C's wrapper is at 1. Its first
            // query returns 1 and marks that index; a repeat query returns UNCHANGED.
            int pos = items.indexOf(object);
            int res = pos;
            if (changedPositions.get(pos)) {
                res = PagerAdapter.POSITION_UNCHANGED;
            }

            changedPositions.put(pos, true);

            return res;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return items.get(position);
    }

    IdentifiedItem<T> getIdentifiedItem(int position) {
        return items.get(position);
    }

    public void removeItem(int position) {
        synchronized (lock) {
            items.remove(position);
        }

        // A fresh tracker, set before notifyDataSetChanged, lets each remaining page's new index
        // be reported once during the update.
        changedPositions = new SparseBooleanArray(items.size());

        notifyDataSetChanged();
    }

    static class IdentifiedItem<T> {
        long id;
        T item;

        public IdentifiedItem(long id, T item) {
            this.id = id;
            this.item = item;
        }

        @Override
        public String toString() {
            return "IdentifiedItem{" +
                    "id=" + id +
                    ", item=" + item +
                    '}';
        }
    }

    static class ItemIdFactory<T> {
        private long nextId;

        ItemIdFactory(long first) {
            this.nextId = first;
        }

        IdentifiedItem<T> createItem(T content) {
            // Post-increment hands out first, first+1 and so on, in creation order.
            return new IdentifiedItem<>(nextId++, content);
        }

        ArrayList<IdentifiedItem<T>> createItems(List<T> items) {
            ArrayList<IdentifiedItem<T>> res = new ArrayList<>();
            for (T o : items) {
                res.add(createItem(o));
            }

            return res;
        }
    }
}
