/*
 * A read-only view of a timed measurement, with all times in seconds as doubles.
 */
package com.briraren.apm.android.measurement;

/**
 * A timed measurement: its name, scope and times in seconds.
 */
public interface Measurement {
    String getName();

    String getScope();

    double getStartTimeInSeconds();

    double getEndTimeInSeconds();

    double getExclusiveTimeInSeconds();
}
