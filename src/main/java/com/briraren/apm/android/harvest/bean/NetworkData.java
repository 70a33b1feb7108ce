/*
 * Holds one HTTP request as sixteen final values and writes them as an array without keys, in
 * constructor order. send queues nothing of its own: it adds the object to Harvester's current
 * data for the next harvest and always returns true. Times are stored as passed in; this class
 * neither checks nor derives them.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.harvest.type.HarvestSendable;
import com.google.gson.JsonArray;

/**
 * One HTTP request of the app, harvested as [transactionId, url, method, status, carrier, wanType,
 * bytesSent, bytesReceived, errorCode, appData, startMs, dnsMs, connectMs, sslMs, responseMs,
 * endMs].
 */
public class NetworkData extends HarvestBean implements HarvestSendable {
    private final String transactionId;
    private final String url;
    private final String httpMethod;
    private final int statusCode;
    private final String carrier;
    private final String wanType;
    private final long bytesSent;
    private final long bytesReceived;
    private final int errorCode;
    private final String appData;
    private final long startTime;
    private final int dnsTime;
    private final int connectTime;
    private final int sslTime;
    private final int responseTime;
    private final long endTime;

    /**
     * The arguments are positional and several share a type, so swapping, say, dnsTime and
     * connectTime still compiles and puts the values in the wrong slots.
     */
    public NetworkData(String transactionId, String url, String httpMethod, int statusCode, String carrier, String wanType,
                       long bytesSent, long bytesReceived, int errorCode, String appData, long startTime,
                       int dnsTime, int connectTime, int sslTime, int responseTime, long endTime) {
        this.transactionId = transactionId;
        this.url = url;
        this.httpMethod = httpMethod;
        this.statusCode = statusCode;
        this.carrier = carrier;
        this.wanType = wanType;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.errorCode = errorCode;
        this.appData = appData;
        this.startTime = startTime;
        this.dnsTime = dnsTime;
        this.connectTime = connectTime;
        this.sslTime = sslTime;
        this.responseTime = responseTime;
        this.endTime = endTime;
    }

    @Override
    public JsonArray asJsonArray() {
        // The array has no keys, so each value is known only by its place; adding or moving a slot
        // changes the meaning of every later index.
        JsonArray json = new JsonArray();
        json.add(optional(transactionId));
        json.add(optional(url));
        json.add(optional(httpMethod));
        json.add(statusCode);
        json.add(optional(carrier));
        json.add(optional(wanType));
        json.add(bytesSent);
        json.add(bytesReceived);
        json.add(errorCode);
        json.add(optional(appData));
        json.add(startTime);
        json.add(dnsTime);
        json.add(connectTime);
        json.add(sslTime);
        json.add(responseTime);
        json.add(endTime);
        return json;
    }

    @Override
    public boolean send() {
        // Goes through Harvester.addHttpTransaction, which waits for the class lock while a
        // harvest is posting.
        Harvester.addHttpTransaction(this);
        return true;
    }
}
