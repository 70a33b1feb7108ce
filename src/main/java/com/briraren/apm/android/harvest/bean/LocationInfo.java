package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

/**
 * Named location with a construction-time timestamp; coordinates are sent as strings with three
 * decimals.
 */
public class LocationInfo extends HarvestBean {

    private double latitude;
    private double longitude;
    private String name;
    private long timestamp;

    public LocationInfo(String name, double latitude, double longitude) {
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
            // Uses the default locale, so some locales write a comma decimal separator, e.g.
            // "1,235".
            jsonArray.add(new JsonPrimitive(String.format("%.3f", latitude)));
            jsonArray.add(new JsonPrimitive(String.format("%.3f", longitude)));
        }
        return jsonArray;
    }
}
