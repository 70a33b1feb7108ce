/*
 * Measures how long a named view takes to load and carries hardware usage samples and stack
 * snapshots along with that time. A caller creates it with the start timestamp; endLoading then
 * computes the elapsed time and passes the object to HarvestReporter only when the result is
 * positive. send passes it to Harvester. asJsonArray renders everything as a positional array
 * built under the instance lock, the same lock that setName and endLoading take.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.HarvestReporter;
import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.harvest.type.HarvestSendable;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

public class ViewInfo extends HarvestBean implements HarvestSendable {
    private final static Logger log = LoggerFactory.getLogger();
    private long timestampMs;
    private String name;
    /**
     * Holds the elapsed time after endLoading, but resetLoadingMs stores a raw time value here
     * instead.
     */
    private long loadingMs = 0;
    private List<RoundedTiming> hardwareUsages;
    private List<StackInfo> threadInfos;
    private String label;
    private boolean visible;
    
    /**
     * Both lists start empty so that asJsonArray can iterate them before any setter runs.
     */
    public ViewInfo(String nameParam, long timestampMsVal,boolean visible) {
        timestampMs = timestampMsVal;
        name = nameParam;
        this.visible = visible;
        hardwareUsages = new ArrayList<RoundedTiming>();
        threadInfos = new ArrayList<StackInfo>();
    }
    
    public long getLoadingMs() {
        return loadingMs;
    }

    public void setLoadingMs(long loadingMs) {
        this.loadingMs = loadingMs;
    }

    public void setName(String name){
        synchronized(this){
            this.name = name;
        }
    }

    public void setHardwareUsages(List<RoundedTiming> hardwareUsages){
        this.hardwareUsages = hardwareUsages;
    }
    
    public void setVisible(boolean visible){
        this.visible = visible;
    }

    @Override
    public JsonArray asJsonArray() {
        // Layout: [timestampMs, name, loadingMs, [usage arrays], [[label, [stack arrays]]],
        // visible]; the thread section is a one-element array that wraps the label and its stacks.
        final JsonArray allInfo = new JsonArray();

        synchronized(this){
          allInfo.add(timestampMs);
          allInfo.add(name);
          
          allInfo.add(loadingMs);

          JsonArray hardwareUsagesJson = new JsonArray();
          for(RoundedTiming usage:hardwareUsages){
              hardwareUsagesJson.add(usage.asJsonArray());
          }

          allInfo.add(hardwareUsagesJson);

          JsonArray threadInfosJson = new JsonArray();
          JsonArray info = new JsonArray();
          JsonArray infos = new JsonArray();

          // label stays null until setLabel runs, and Gson adds a null string as a JSON null.
          info.add(label);
          for(StackInfo ss:threadInfos){
              JsonArray s = ss.asJsonArray();
              infos.add(s);
          }
          info.add(infos);
          threadInfosJson.add(info);

          allInfo.add(threadInfosJson);
          //visible
          allInfo.add(visible);
        }

        return allInfo;
    }

    public String getName() {
        return name;
    }

    public void setTimestampMs(long timestampMs) {
        this.timestampMs = timestampMs;
    }

    public void setThreadInfos(List<StackInfo> threadInfos){
        this.threadInfos = threadInfos;
    }

    public void setLabel(String activityName) {
        label = activityName;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public void resetLoadingMs(long nowMs) {
        // Stores nowMs directly rather than its difference from timestampMs.
        loadingMs = nowMs;
    }
    
    public void endLoading(long nowMs) {
        // end loading and start uploading.
        synchronized (this) {
            // Example: a start of 1000 and a nowMs of 1350 give 350, which is logged and reported;
            // a nowMs of 1000 gives 0, which only logs a warning and is not reported.
            loadingMs = nowMs - timestampMs;
            if (loadingMs <= 0) {
                log.warn("[ViewInfo]"+name+"created at "+visible +"-AbNormal loading: start: " + timestampMs + " end: " + nowMs + " loadingMs: "
                        + loadingMs);
            } else {
                log.info("[ViewInfo]"+name+"created at "+visible + " loading: start: " + timestampMs + " end: " + nowMs + " loadingMs: "
                        + loadingMs);
                HarvestReporter.report(this);
            }
        }
    }
    
    @Override
    public boolean send(){
        // Returns true whatever Harvester.submit does.
        Harvester.submit(this);
        return true;
    }
    
    public long getElapsedMs(){
        // Returns the same value as getLoadingMs.
        return loadingMs;
    }
    
    public boolean isVisible(){
        return visible;
    }

    public List<RoundedTiming> getHardwareUsages() {
        return this.hardwareUsages;
    }

    public List<StackInfo> getThreadInfos() {
        return this.threadInfos;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ViewInfo [timestampMs=");
        stringBuilder.append(timestampMs);
        stringBuilder.append(", name=");
        stringBuilder.append(this.name);
        stringBuilder.append(", loadingMs=");
        stringBuilder.append(this.loadingMs);
        stringBuilder.append(", hardwareUsages=");
        stringBuilder.append(hardwareUsages);
        stringBuilder.append(", threadInfos=");
        stringBuilder.append(threadInfos);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

}
