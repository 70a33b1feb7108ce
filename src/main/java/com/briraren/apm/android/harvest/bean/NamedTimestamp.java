/*
 * Pairs a millisecond timestamp with a name and converts between that pair and the two-element
 * JSON array [timestamp, name]; fromJsonArray reads back the layout that asJsonArray writes.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

public class NamedTimestamp extends HarvestBean {
    private long timestampMs;
    private String name;
    private final static Logger log = LoggerFactory.getLogger();
    
    public NamedTimestamp(long timestampMsParam, String nameParam) {
        timestampMs = timestampMsParam;
        name = nameParam;
    }

    public static NamedTimestamp fromJsonArray(JsonArray arr) {
        // Expects a number at index 0 and a string at index 1; a shorter array or other element
        // types make the Gson accessors throw.
        final long ts = arr.get(0).getAsLong();
        final String size = arr.get(1).getAsString();
        return new NamedTimestamp(ts, size);
    }

    public String getName() {
        return name;
    }

    public void setTimestampMs(long timestampMs) {
        this.timestampMs = timestampMs;
    }

    public void setName(String name){
        synchronized(this){
            this.name = name;
        }
    }

    @Override
    public JsonArray asJsonArray() {
        final JsonArray message = new JsonArray();

        // Reads both fields under the same lock that setName takes, so a concurrent rename is seen
        // either entirely before or entirely after.
        synchronized(this){
          message.add(new JsonPrimitive(timestampMs));
          message.add(new JsonPrimitive(name));
        }
        return message;
    }

    public long getTimestampMs() {
        return timestampMs;
    }
}
