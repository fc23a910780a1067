/*
 * Keeps listeners in a copy-on-write list: adding and removing copy the list, and iteration reads
 * a fixed snapshot. A listener equal to one already held is not added again.
 */
package com.client.sdk.android.internal.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of listeners kept in the order they were added. Iteration walks a snapshot, so a
 * listener may add or remove listeners (itself included) while being notified.
 */
public class Listeners<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

    /**
     * A listener already held is not added a second time.
     */
    public void add(T listener) {
        listeners.addIfAbsent(listener);
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        // The iterator sees the list as it was when created and does not support remove; take
        // listeners out with remove instead.
        return listeners.iterator();
    }
}
