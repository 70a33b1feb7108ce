/*
 * Holds a timestamp with average and maximum durations and writes them out as [timestamp, average,
 * max]. Both durations are rounded to two decimal places.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

import java.util.Locale;

public class RoundedTiming extends HarvestBean {
    private double averageMs;
    private double maxMs;
    private long timestamp;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setAverageMs(double avgMs) {
        this.averageMs = avgMs;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Rounding happens only on output, so the getters still return the unrounded values.
     */
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        json.add(timestamp);
        json.add(roundTo2Places(averageMs));
        json.add(roundTo2Places(maxMs));
        return json;
    }

    public double getAverageMs() {
        return averageMs;
    }

    public void setMaxMs(double maxMs) {
        this.maxMs = maxMs;
    }

    public double getMaxMs() {
        return maxMs;
    }

    /**
     * Formats to two decimals and then parses the text back. For example, 3.14159 becomes "3.14"
     * and then 3.14.
     */
    public double roundTo2Places(double value) {
        // Fixed locale so the decimal separator is always '.' for parsing
        return Double.valueOf(String.format(Locale.US, "%.2f", value));
    }
}
