/*
 * Records a snapshot of native TCP state, stamped with the wall-clock time at construction. It
 * holds an array of counts, operation and error counters, and the NativeSocketInfo entries.
 * asJsonArray nests the counts and each socket's own array after the timestamp. addToHarvestList
 * queues the snapshot with Harvester only when it has at least one socket entry.
 */
package com.briraren.apm.android.network.bean;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class NativeTcpInfo extends HarvestBean {

    static final String[] TCP_State_Str = {
            "TCP_ALL",
            "TCP_ESTABLISHED",
            "TCP_SYN_SENT",
            "TCP_SYN_RECV",
            "TCP_FIN_WAIT1",
            "TCP_FIN_WAIT2",
            "TCP_TIME_WAIT",
            "TCP_CLOSE",
            "TCP_CLOSE_WAIT",
            "TCP_LAST_ACK",
            "TCP_LISTEN",
            "TCP_CLOSING"
    };

    NativeTcpInfo() {
        timestampMs = System.currentTimeMillis();
    }

    int[] stateCounter;
    long timestampMs;
    int socketOperationNum;
    int socketErrorNum;
    NativeSocketInfo[] nativeSocketInfos;

    public boolean addToHarvestList() {
        // nativeSocketInfos must be set before this call; a null array throws, and an empty one
        // returns false without queuing.
        if(nativeSocketInfos.length == 0){
            return false;
        }
        Harvester.add(this);
        return true;
    }

    @Override
    public com.google.gson.JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();

        JsonArray stateArray = new JsonArray();
        for (int i = 0; i < stateCounter.length; i++) {
            stateArray.add(stateCounter[i]);
        }

        JsonArray socketArray = new JsonArray();

        for (int i = 0; i < nativeSocketInfos.length; i++) {
            socketArray.add(nativeSocketInfos[i].asJsonArray());
        }

        // The result is [timestampMs, [count, ...], [[uuid, ip, state], ...]]; socketOperationNum
        // and socketErrorNum are not included.
        jsonArray.add(timestampMs);
        jsonArray.add(stateArray);
        jsonArray.add(socketArray);

        return jsonArray;
    }

}
