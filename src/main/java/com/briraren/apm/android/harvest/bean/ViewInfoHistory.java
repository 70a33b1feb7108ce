/*
 * Exposes a circular cache of named timestamps as JSON, either every entry in the cache's
 * iteration order or only the newest few.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.util.CircularCache;
import com.google.gson.JsonArray;

import java.util.Map;

public class ViewInfoHistory extends HarvestBean {
    private final CircularCache<Integer, NamedTimestamp> entries;

    public ViewInfoHistory(CircularCache<Integer, NamedTimestamp> entries) {
        this.entries = entries;
    }

    public int size() {
        return entries.size();
    }

    public JsonArray getRecent(int number) {
        final JsonArray result = new JsonArray();

        // Example: with 5 entries, number 2 reads keys 3 and 4; number 0 or below returns an empty
        // array, and number 5 or more returns the full history.
        final int numberOF = entries.size();
        // number of history targets <= withdraw number of history targets
        if (number >= numberOF) {
            return asJsonArray();
        } else {
            for (int i = 0; i < number; i++) {
                final int j = numberOF - number + i;
                result.add(entries.get(j).asJsonArray());
            }
        }
        return result;
    }

    @Override
    public JsonArray asJsonArray() {
        final JsonArray jsonEntries = new JsonArray();
        
        // Output order follows the order of the cache's getEntries.
        for (final Map.Entry<Integer,NamedTimestamp> val : this.entries.getEntries()) {
            
            jsonEntries.add(val.getValue().asJsonArray());
        }
        return jsonEntries;
    }

    public CircularCache<Integer, NamedTimestamp> getEntries() {
        return this.entries;
    }

}
