/*
 * Stand-in for the maker's helper library (com.privenex.taflib), which is not served: only the
 * members this app calls, written from their callers.
 */
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list that does not keep its items alive; iteration runs over a copy of the items still alive,
 * so an item may remove itself while it is being notified.
 */
public class WeakArrayList<T> implements Iterable<T> {
    private final List<WeakReference<T>> mItems = new ArrayList<>();

    public synchronized void addUnique(T item) {
        for (WeakReference<T> ref : mItems) {
            if (ref.get() == item)
                return;
        }
        mItems.add(new WeakReference<>(item));
    }

    public synchronized void remove(T item) {
        Iterator<WeakReference<T>> iterator = mItems.iterator();
        while (iterator.hasNext()) {
            T current = iterator.next().get();
            if (current == null || current == item)
                iterator.remove();
        }
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> alive = new ArrayList<>();
        for (WeakReference<T> ref : mItems) {
            T item = ref.get();
            if (item != null)
                alive.add(item);
        }
        return alive.iterator();
    }
}
