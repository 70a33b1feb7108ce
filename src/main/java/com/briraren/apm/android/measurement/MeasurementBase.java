/*
 * A mutable measurement whose times are stored as millisecond longs and exposed in seconds through
 * Measurement. The type is fixed at construction, while name, scope and times are set afterwards.
 */
package com.briraren.apm.android.measurement;

/**
 * Holds a measurement's type, name, scope and times; times are kept in milliseconds.
 */
public class MeasurementBase implements Measurement {
    private final MeasurementType type;
    private String name;
    private String scope;
    private long startTime;
    private long endTime;
    /**
     * Times start at 0, so an unset time reads as 0.0 seconds.
     */
    private long exclusiveTime;

    public MeasurementBase(MeasurementType type) {
        this.type = type;
    }

    public MeasurementType getType() {
        return type;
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

    public void setScope(String scope) {
        this.scope = scope;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setExclusiveTime(long exclusiveTime) {
        this.exclusiveTime = exclusiveTime;
    }

    public double getStartTimeInSeconds() {
        // Divides by 1000.0 so fractions survive: 1500 ms gives 1.5, where integer division would
        // give 1.
        return startTime / 1000.0;
    }

    public double getEndTimeInSeconds() {
        return endTime / 1000.0;
    }

    public double getExclusiveTimeInSeconds() {
        return exclusiveTime / 1000.0;
    }
}
