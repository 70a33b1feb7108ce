/*
 * Holds a whole or fractional sample value; the boxed type, Long or Double, follows the
 * constructor used.
 */
package com.briraren.apm.android.tracing;

/**
 * A sample's value, whole or fractional.
 */
public class NumericValue {
    private final Number value;

    public NumericValue(double value) {
        this.value = value;
    }

    public NumericValue(long value) {
        this.value = value;
    }

    public Number getValue() {
        return value;
    }
}
