package com.briraren.apm.android.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Cache with a fixed capacity; once it is full, the least recently
 * accessed entry is dropped.
 *
 * @param <K> key type
 * @param <V> any object type
 */
public class CircularCache<K, V> {

    final int capacity;
    private final float loadFactor = 0.75F;
    LinkedHashMap<K, V> map;
    private int nextIndex = 0;

    public CircularCache(int capacity) {
        this.capacity = capacity;
        // Sized so that capacity entries never trigger a rehash; e.g. capacity 30 gives ceil(40) +
        // 1 = 41.
        int initialCapacity = (int) (Math.ceil(this.capacity / this.loadFactor)) + 1;
        // Access order is true, so get also refreshes an entry and eviction drops the least
        // recently used one.
        map = new CacheMap<K, V>(this, initialCapacity, this.loadFactor, true);
    }

    /**
     * The returned view is live; iterating it outside this lock is not synchronized.
     */
    public synchronized Set<Map.Entry<K, V>> getEntries() {
        return this.map.entrySet();
    }

    /**
     * Keys cycle 0 to capacity-1, overwriting the oldest slot; K must accept Integer keys. This
     * method is not synchronized, so nextIndex is unguarded.
     */
    public void add(V data) {
        put((K) Integer.valueOf(nextIndex), data);
        nextIndex++;
        if (nextIndex == capacity) {
            nextIndex = 0;
        }
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void clear() {
        map.clear();
        nextIndex = 0;
    }

    public synchronized void remove(K key) {
        map.remove(key);
    }
}
