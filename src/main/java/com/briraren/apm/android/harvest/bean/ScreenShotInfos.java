package com.briraren.apm.android.harvest.bean;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * List of screenshots; add and remove are synchronized, but clear, iteration and getScreenShots
 * are not.
 */
public class ScreenShotInfos {
    final private List<ScreenShotInfo> screenShotInfos;

    public ScreenShotInfos() {
        screenShotInfos = new ArrayList<>();
    }

    public void clear() {
        screenShotInfos.clear();
    }

    public synchronized void addScreenShot(ScreenShotInfo newScreenShotInfo) {
        screenShotInfos.add(newScreenShotInfo);
    }

    public JsonArray toJsonArray() {
        JsonArray jsonArray = new JsonArray();
        for (ScreenShotInfo screenShotInfo : screenShotInfos) {
            jsonArray.add(screenShotInfo.asJson());
        }
        return jsonArray;
    }

    public synchronized void removeScreenShot(ScreenShotInfo screenShotInfo) {
        screenShotInfos.remove(screenShotInfo);
    }

    /**
     * Returns the live internal list, so callers see and can change later updates.
     */
    public List<ScreenShotInfo> getScreenShots() {
        return screenShotInfos;
    }

    public int getScreenShotCount() {
        return screenShotInfos.size();
    }

    @Override
    public String toString() {
        return "ScreenShotInfos [screenShotInfos=" + screenShotInfos + "]";
    }

}
