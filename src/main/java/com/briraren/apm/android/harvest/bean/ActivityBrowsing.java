/*
 * Records one timed browsing span with a start time, a name and a duration, and serializes it as a
 * three-element JSON array of start, name and duration. finish computes the duration from an end
 * time and hands the bean to HarvestReporter only when that duration is positive, while send
 * passes it to Harvester.submit. setName, asJsonArray and finish lock on the instance, so a rename
 * cannot interleave with a serialization or a finish, while the other accessors take no lock.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.HarvestReporter;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.harvest.type.HarvestSendable;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

@Deprecated
public class ActivityBrowsing extends HarvestBean implements HarvestSendable {

    private static final Logger logger = LoggerFactory.getLogger();

    private long startTime;
    /**
     * Stays 0 until finish or setDuration runs, so a bean serialized earlier reports a zero
     * duration.
     */
    private long duration = 0;
    private String name;

    public ActivityBrowsing(long startTime, String name) {
        this.startTime = startTime;
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setName(String name) {
        synchronized (this) {
            this.name = name;
        }
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        synchronized (this) {
            jsonArray.add(new JsonPrimitive(startTime));
            jsonArray.add(new JsonPrimitive(name));
            jsonArray.add(new JsonPrimitive(duration));
        }
        return jsonArray;
    }

    public String getName() {
        return name;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Example: start 1000 and end 1450 give duration 450, which is logged and reported; an end of
     * 1000 or earlier gives 0 or less, which is only logged as a warning and never reported.
     */
    public void finish(long endTime) {
        synchronized (this) {
            duration = endTime - startTime;
            if (duration <= 0) {
                logger.warn("[ActivityBrowsing]" + name + "-AbNormal browsing: start: " + startTime + " end: " + endTime + " duration: " + duration);
            } else {
                logger.info("[ActivityBrowsing]" + name + " browsing: start: " + startTime + " end: " + endTime + " duration: " + duration);
                HarvestReporter.report(this);
            }
        }
    }

    @Override
    public boolean send() {
        Harvester.submit(this);
        // Returns true whatever Harvester.submit does.
        return true;
    }
}
