/*
 * Accumulates the samples of one named, optionally scoped metric. sample adds values one at a time
 * and aggregate folds in another MetricData; both keep min and max correct by treating count 0 as
 * empty. setValue overwrites every field except exclusive, which only addExclusive and aggregate
 * change.
 */
package com.briraren.apm.android.harvest.bean;

import com.google.gson.JsonObject;

/**
 * An aggregated metric: count, total, min, max, sum of squares and exclusive time of its samples.
 */
public class MetricData {
    private String name;
    private final String scope;
    private long count;
    private double total;
    private double min;
    private double max;
    private double sumOfSquares;
    private double exclusive;

    public MetricData(String name) {
        this(name, null);
    }

    public MetricData(String name, String scope) {
        this.name = name;
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScope() {
        return scope;
    }

    /** Replaces the samples with the one value. */
    public void setValue(double value) {
        count = 1;
        total = min = max = value;
        sumOfSquares = value * value;
    }

    public void sample(double value) {
        // The first sample sets min and max outright: samples 3 then 5 give count 2, total 8, min
        // 3, max 5 and sum of squares 34.
        min = count == 0 ? value : Math.min(min, value);
        max = count == 0 ? value : Math.max(max, value);
        count++;
        total += value;
        sumOfSquares += value * value;
    }

    public void addExclusive(double value) {
        exclusive += value;
    }

    public void aggregate(MetricData other) {
        // An empty other is skipped, so its zero min and max don't enter this metric.
        if (other.count == 0) {
            return;
        }
        min = count == 0 ? other.min : Math.min(min, other.min);
        max = count == 0 ? other.max : Math.max(max, other.max);
        count += other.count;
        total += other.total;
        sumOfSquares += other.sumOfSquares;
        exclusive += other.exclusive;
    }

    public JsonObject asJsonObject() {
        JsonObject json = new JsonObject();
        // Name and scope are not written; only the six numbers are.
        json.addProperty("count", count);
        json.addProperty("total", total);
        json.addProperty("min", min);
        json.addProperty("max", max);
        json.addProperty("sum_of_squares", sumOfSquares);
        json.addProperty("exclusive", exclusive);
        return json;
    }
}
