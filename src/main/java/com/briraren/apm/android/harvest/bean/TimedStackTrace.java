/*
 * Pairs a timestamp with a stack trace string and serializes them as a two-element JSON array,
 * caching that array on first use.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class TimedStackTrace extends HarvestBean {

    public static final String TIME_KEY = "time";
    public static final String STACK_TRACE_KEY = "stackTrace";

    private long timestamp;
    private String stackTrace;
    private JsonArray cachedJson;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public JsonArray asJsonArray() {
        // The array is built on the first call and the same instance is returned afterwards, so
        // later setTimestamp or setStackTrace calls do not appear in the output.
        if (cachedJson == null) {
            cachedJson = new JsonArray();
            cachedJson.add(timestamp);
            cachedJson.add(stackTrace);
        }
        return cachedJson;
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
