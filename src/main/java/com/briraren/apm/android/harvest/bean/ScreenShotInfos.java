/*
 * Keeps an ordered list of ScreenShotInfo objects and turns it into a JSON array holding each
 * screenshot's JSON form. Mutation and serialization lock on the instance, so toJsonArray sees a
 * consistent list while other threads add or remove.
 */
package com.briraren.apm.android.harvest.bean;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * List of screenshots; add, remove, clear and iteration are synchronized, but getScreenShots
 * is not.
 */
public class ScreenShotInfos {
    final private List<ScreenShotInfo> screenShotInfos;

    public ScreenShotInfos() {
        screenShotInfos = new ArrayList<>();
    }

    public synchronized void clear() {
        screenShotInfos.clear();
    }

    public synchronized void addScreenShot(ScreenShotInfo newScreenShotInfo) {
        screenShotInfos.add(newScreenShotInfo);
    }

    /**
     * Calls the inherited asJson on each entry rather than asJsonArray, so the element form is
     * whatever HarvestBean's asJson produces.
     */
    public synchronized JsonArray toJsonArray() {
        JsonArray jsonArray = new JsonArray();
        for (ScreenShotInfo screenShotInfo : screenShotInfos) {
            jsonArray.add(screenShotInfo.asJson());
        }
        return jsonArray;
    }

    /**
     * Removes the first entry equal to the argument and does nothing when none matches.
     */
    public synchronized void removeScreenShot(ScreenShotInfo screenShotInfo) {
        screenShotInfos.remove(screenShotInfo);
    }

    public List<ScreenShotInfo> getScreenShots() {
        return screenShotInfos;
    }

    /**
     * Reads the size without taking the instance lock.
     */
    public int getScreenShotCount() {
        return screenShotInfos.size();
    }

    @Override
    public String toString() {
        return "ScreenShotInfos [screenShotInfos=" + screenShotInfos + "]";
    }

}
