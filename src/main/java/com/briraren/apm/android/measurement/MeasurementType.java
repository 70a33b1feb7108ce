/*
 * Tags each measurement with the kind of event it records.
 */
package com.briraren.apm.android.measurement;

/**
 * The kinds of measurement the handlers subscribe to.
 */
public enum MeasurementType {
    Network,
    HttpError,
    Activity,
    Custom,
    Method
}
