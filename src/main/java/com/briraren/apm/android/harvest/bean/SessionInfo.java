/*
 * Represents one session with a random id, a start and end time, and snapshots of the device and
 * application information taken when it is created.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.util.RandomSource;
import com.google.gson.JsonArray;

import java.util.UUID;

public class SessionInfo extends HarvestBean {

    /**
     * The id is built from two random longs drawn from RandomSource. getSessionId returns it, but
     * asJsonArray does not write it.
     */
    private String sessionId = (new UUID(RandomSource.getRandom().nextLong(), RandomSource.getRandom().nextLong())).toString();
    private long startTime;
    private long endTime;
    private JsonArray deviceInfo;
    private JsonArray appInfo;

    public SessionInfo(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        // Agent's information is converted to JSON once, here, so later changes to it do not
        // affect this session. A null source leaves the field null.
        if (Agent.getDeviceInformation() != null) {
            deviceInfo = Agent.getDeviceInformation().asJsonArray();
        }
        if (Agent.getApplicationInformation() != null) {
            appInfo = Agent.getApplicationInformation().asJsonArray();
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray array = new JsonArray();

        array.add(startTime);
        array.add(endTime);
        // A missing snapshot is written as an empty array so the output keeps four entries.
        array.add(deviceInfo != null ? deviceInfo : new JsonArray());
        array.add(appInfo != null ? appInfo : new JsonArray());

        return array;
    }
}
