/*
 * Pairs a creation timestamp with application and device information and writes them out as
 * [timestamp, app array, device array].
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class EventRecord extends HarvestBean {

    private long timestamp = 0;
    private ApplicationInformation applicationInfo;
    private DeviceInformation deviceInfo;

    /**
     * The timestamp comes from the wall clock when the record is built, not when it is serialized.
     */
    public EventRecord(ApplicationInformation appInfo, DeviceInformation deviceInfo) {
        this.timestamp = System.currentTimeMillis();
        this.applicationInfo = appInfo;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        notNull(timestamp);
        json.add(timestamp);
        notNull(applicationInfo);
        // The nested arrays are rebuilt on each call, so they show the two objects' state at
        // serialization time.
        json.add(applicationInfo.asJsonArray());
        notNull(deviceInfo);
        json.add(deviceInfo.asJsonArray());
        return json;
    }
}
