package com.briraren.apm.android.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An override of LinkedHashMap to override 'removeEldestEntry' method
 * so that the map never holds more entries than the owning cache's capacity.
 *
 * @param <K> key type
 * @param <V> any object type
 */
class CacheMap<K,V> extends LinkedHashMap<K,V> {

    final CircularCache owner;

    CacheMap(CircularCache cache, int initialCapacity,
             float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner = cache;
    }

    /**
     * Called after each insert; removes the eldest entry once the size exceeds the owner's
     * capacity, so the map holds at most capacity entries.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > owner.capacity;
    }
}
