/*
 * Keeps listeners through weak references in a copy-on-write list. Subclasses can walk the list
 * while listeners are being added or removed, and a listener nothing else holds can be collected.
 */
package me.pellera.android.app;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A manager with weakly held listeners; subclasses walk {@link #listeners} to notify them.
 */
public class BaseManager<L> {
    protected List<WeakReference<L>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(L listener) {
        // Compared by identity: adding the same object twice keeps one entry, while entries whose
        // referent was collected stay in the list.
        for (WeakReference<L> ref : listeners) {
            if (ref.get() == listener) {
                return;
            }
        }
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(L listener) {
        for (WeakReference<L> ref : listeners) {
            if (ref.get() == listener) {
                listeners.remove(ref);
                return;
            }
        }
    }
}
