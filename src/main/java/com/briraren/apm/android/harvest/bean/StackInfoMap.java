/*
 * Wraps a map from string keys to lists of StackInfo and serializes it, in the map's iteration
 * order, as an array of [key, [each StackInfo's array]] pairs.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

import java.util.List;
import java.util.Map;

public class StackInfoMap extends HarvestBean {
    final private Map<String, List<StackInfo>> stackInfosMap;

    public StackInfoMap(Map<String, List<StackInfo>> stackInfosMap) {
        // The map is stored as passed in, so later changes by the caller show up in the next
        // serialization.
        this.stackInfosMap = stackInfosMap;
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray mapArray = new JsonArray();
        // Locks this wrapper, not the map, so it excludes only code that synchronizes on the same
        // StackInfoMap; example output: [["main", [[t1, "A#b", 0], [t2, "C#d", 5]]]].
        synchronized (this) {
            for (Map.Entry<String, List<StackInfo>> entry : stackInfosMap.entrySet()) {
                JsonArray listArray = new JsonArray();
                String key = entry.getKey();
                List<StackInfo> stackInfos = entry.getValue();
                listArray.add(key);
                JsonArray infoArray = new JsonArray();
                for (StackInfo stackInfo : stackInfos) {
                    infoArray.add(stackInfo.asJsonArray());
                }
                listArray.add(infoArray);
                mapArray.add(listArray);
            }
        }
        return mapArray;
    }

}
