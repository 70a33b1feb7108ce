/*
 * Describes one network transaction and is filled through chained setters that each return this.
 * asJsonArray writes ten values in a fixed order.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.util.DeviceInfo;
import com.google.gson.JsonArray;

public class TransactionRecord extends HarvestBean {
    private long responseCode;
    private long duration;
    private long dataSize;
    private long startTime;
    private String activityName;
    private String connectionType;
    private String networkName;
    private boolean success;
    private JsonArray extras;
    private JsonArray params;

    /**
     * extras starts as an empty array, so it is written as [] if setExtras is never called. The
     * two DeviceInfo strings are read once per record from BrirarenAPM's context.
     */
    public TransactionRecord() {
        this.extras = new JsonArray();
        this.connectionType = DeviceInfo.getProcessMemory(BrirarenAPM.getContext());
        this.networkName = DeviceInfo.getTotalMemory(BrirarenAPM.getContext());
    }

    public TransactionRecord setResponseCode(long responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    /**
     * duration is endTime minus startTime, so a start of 1000 and an end of 1250 give 250, in
     * whatever unit the caller passes.
     */
    public TransactionRecord setTiming(long startTime, long endTime, long bytesReceived, long bytesSent) {
        this.duration = endTime - startTime;
        this.dataSize = bytesSent - bytesReceived;
        this.startTime = startTime;
        return this;
    }

    public TransactionRecord setParams(JsonArray params) {
        this.params = params;
        return this;
    }

    public TransactionRecord setActivityName(String activityName) {
        // A null name falls back to the name of the first entry in the activity history. If that
        // is also null, the record stores "NOT_COLLECTED".
        this.activityName = activityName != null ? activityName : ApplicationStateMonitor.getInstance().getActivityHistory().get(0).getName();
        if (this.activityName == null) {
            this.activityName = "NOT_COLLECTED";
        }
        return this;
    }

    public TransactionRecord setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    /**
     * The order is startTime, duration, dataSize, responseCode, connectionType, networkName,
     * success, params, activityName and extras. params stays null until setParams is called, and
     * Gson's JsonArray.add stores a null element as JSON null.
     */
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        json.add(startTime);
        json.add(duration);
        json.add(dataSize);
        json.add(responseCode);
        json.add(connectionType);
        json.add(networkName);
        json.add(success);
        json.add(params);
        json.add(activityName);
        json.add(extras);
        return json;
    }

    public TransactionRecord setExtras(JsonArray extras) {
        this.extras = extras;
        return this;
    }
}
