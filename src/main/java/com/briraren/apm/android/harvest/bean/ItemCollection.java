/*
 * Accumulates sendable items in insertion order and serializes them as a JSON array of each item's
 * asJson result.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.harvest.type.HarvestSendable;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds sendable items; add, remove, clear and asJsonArray are synchronized, but size and getItems
 * are not.
 */
public class ItemCollection extends HarvestBean {
    private final List<HarvestSendable> items;

    public ItemCollection() {
        items = new ArrayList<HarvestSendable>();
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void add(final HarvestSendable item) {
        items.add(item);
    }

    @Override
    public synchronized JsonArray asJsonArray() {
        final JsonArray result = new JsonArray();

        for (final HarvestSendable transaction : items) {
            result.add(transaction.asJson());
        }

        return result;
    }

    public int size() {
        return items.size();
    }

    public synchronized void remove(final HarvestSendable data) {
        // Removes only the first element equal to data, per List.remove(Object); an item that is
        // not present leaves the list unchanged.
        items.remove(data);
    }

    public List<HarvestSendable> getItems(){
        // Returns the backing list itself, not a copy, so changes made through it bypass the
        // instance lock.
        return this.items;
    }

}
