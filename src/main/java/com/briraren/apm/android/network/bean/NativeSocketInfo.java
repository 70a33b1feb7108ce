/*
 * Holds one native socket's uuid, ip and numeric state, and serializes them in that order as a
 * three-element JSON array for NativeTcpInfo's socket list.
 */
package com.briraren.apm.android.network.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class NativeSocketInfo extends HarvestBean {
    String uuid;
    String ip;
    int socketState;

    @Override
    public com.google.gson.JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(uuid);
        jsonArray.add(ip);
        jsonArray.add(socketState);
        return jsonArray;
    }
}
