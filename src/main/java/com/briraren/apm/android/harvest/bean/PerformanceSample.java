/*
 * Holds one timestamped set of summary values (min, max, average, median, p90) and writes it out
 * as [timestamp, min, max, average, median, p90].
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.google.gson.JsonArray;

public class PerformanceSample extends HarvestBean {
    private double min;
    private double max;
    private double average;
    private double median;
    private double p90;
    private long timestamp;

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Copies the five statistics through the setters but not the timestamp, so the receiver keeps
     * its own time. Passing null throws a NullPointerException at the first getter.
     */
    public void copyFrom(PerformanceSample sample) {
        setMin(sample.getMin());
        setMax(sample.getMax());
        setMedian(sample.getMedian());
        setAverage(sample.getAverage());
        setP90(sample.getP90());
    }

    /**
     * Fields are written in a fixed order that differs from the setter order in copyFrom.
     * timestamp comes first, then min, max, average, median and p90, six numbers in all.
     */
    public JsonArray asJsonArray() {
        JsonArray json = new JsonArray();
        json.add(timestamp);
        json.add(min);
        json.add(max);
        json.add(average);
        json.add(median);
        json.add(p90);
        return json;
    }

    public double getMin() {
        return min;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMax() {
        return max;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public double getAverage() {
        return average;
    }

    public void setMedian(double median) {
        this.median = median;
    }

    public double getMedian() {
        return median;
    }

    public void setP90(double p90) {
        this.p90 = p90;
    }

    public double getP90() {
        return p90;
    }
}
