/*
 * Keeps a bounded map whose least recently accessed entries are evicted once the summed sizeOf of
 * the stored values exceeds maxSize. put adds the new value's size and subtracts the size of any
 * value it replaces, then trims. remove subtracts the removed value's size. Subclasses can
 * override sizeOf to weigh entries and entryRemoved to see evictions and rejected puts.
 */
package com.jalralin.extractVideo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SizedLruCache<T, Y> {
    protected final Map<T, Y> map;
    protected AtomicInteger currentSize;
    private int maxSize;

    public SizedLruCache(int size) {
        // The third argument true makes the map access-ordered, so get moves an entry to the end
        // and the iterator's first entry is the least recently used.
        this.map = Collections.synchronizedMap(new LinkedHashMap(100, 0.75F, true));
        this.currentSize = new AtomicInteger(0);
        this.maxSize = size;
    }

    public Y get(T key) {
        return map.get(key);
    }

    public Y put(T key, Y item) {
        // A value at least as large as the whole budget is not stored, and any existing mapping
        // for the key is left in place; with the default size of 1 and maxSize 1, every put goes
        // this way.
        if (sizeOf(item) >= maxSize) {
            entryRemoved(key, item);
            return null;
        }
        final Y previous = map.put(key, item);
        if (item != null) {
            currentSize.addAndGet(sizeOf(item));
        }
        if (previous != null) {
            currentSize.addAndGet(-sizeOf(previous));
        }
        trimToMaxSize();
        return previous;
    }

    public Y remove(T key) {
        Y value = map.remove(key);
        if (value != null) {
            currentSize.addAndGet(-sizeOf(value));
        }
        return value;
    }

    public void evictAll() {
        trimToSize(0);
    }

    private void trimToMaxSize() {
        trimToSize(maxSize);
    }

    protected void trimToSize(int maxSize) {
        Map.Entry<T, Y> entry = null;
        while (currentSize.get() > maxSize) {
            entry = null;
            Set<Map.Entry<T, Y>> entries = map.entrySet();
            // Iterating a synchronized map's entry set must hold the map's own lock.
            synchronized (map) {
                try {
                    entry = entries.iterator().next();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (entry == null) break;
            final Y value = entry.getValue();
            currentSize.addAndGet(-sizeOf(value));
            final T key = entry.getKey();
            map.remove(key);
            entryRemoved(key, value);
        }
    }

    protected void entryRemoved(T key, Y item) {
    }

    protected int sizeOf(Y item) {
        return 1;
    }

    public final synchronized Map<T, Y> snapshot() {
        synchronized (map) {
            return new LinkedHashMap(map);
        }
    }
}
