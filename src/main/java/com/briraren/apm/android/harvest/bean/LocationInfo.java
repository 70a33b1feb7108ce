/*
 * Captures a named latitude and longitude together with its creation time, and serializes them as
 * a JSON array of timestamp, name and the two coordinates as text rounded to three decimals.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Locale;

public class LocationInfo extends HarvestBean {

    private double latitude;
    private double longitude;
    private String name;
    private long timestamp;

    public LocationInfo(String name, double latitude, double longitude) {
        // Wall-clock time at construction; no method changes it afterwards.
        timestamp = System.currentTimeMillis();
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        synchronized (this) {
            jsonArray.add(new JsonPrimitive(timestamp));
            jsonArray.add(new JsonPrimitive(name));
            // Locale.US keeps the decimal point whatever the device's locale.
            jsonArray.add(new JsonPrimitive(String.format(Locale.US, "%.3f", latitude)));
            // Both coordinates go out as strings, not JSON numbers: 13.4056 becomes "13.406".
            jsonArray.add(new JsonPrimitive(String.format(Locale.US, "%.3f", longitude)));
        }
        return jsonArray;
    }
}
