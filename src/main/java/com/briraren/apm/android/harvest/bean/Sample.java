/*
 * Holds one timestamped numeric measurement, optionally tagged MEMORY or CPU, and serializes it as
 * a JSON array of timestamp and value. The value is wrapped in NumericValue whether it arrives as
 * a double, a long or an existing NumericValue, and setRoundedValue can round a double to two
 * decimals first.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.tracing.NumericValue;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Sample extends HarvestBean {
    private NumericValue value;
    private long timestamp;
    private SampleType type;

    /**
     * The constructors taking only a timestamp or only a type leave value null; asJsonArray and
     * getNumber call value.getValue(), so a value must be set before they run.
     */
    public Sample(long timestamp) {
        setTimestamp(timestamp);
    }

    public Sample(long timestamp, SampleType type) {
        setTimestamp(timestamp);
        setType(type);
    }

    public Sample(long timestamp, NumericValue value) {
        setTimestamp(timestamp);
        setValue(value);
    }

    public Sample(SampleType type) {
        setType(type);
        // The type-only constructor stamps the sample with the current wall-clock time.
        setTimestamp(System.currentTimeMillis());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setRoundedValue(double value, boolean rounded) {
        if (rounded) {
            // The exact binary value of the double is rounded, not its decimal text; for example
            // 1.125, exact in binary, becomes 1.13 and 3.14159 becomes 3.14.
            BigDecimal bigDecimal = new BigDecimal(value);
            setValue(bigDecimal.setScale(2, RoundingMode.HALF_UP).doubleValue());
        } else {
            setValue(value);
        }
    }

    public void setValue(double value) {
        this.value = new NumericValue(value);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(SampleType type) {
        this.type = type;
    }

    public void setValue(NumericValue value) {
        this.value = value;
    }

    /**
     * Only timestamp and value are written; the type is not part of the JSON.
     */
    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonPrimitive(timestamp));
        jsonArray.add(new JsonPrimitive(value.getValue()));
        return jsonArray;
    }

    public NumericValue getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = new NumericValue(value);
    }

    public Number getNumber() {
        return this.value.getValue();
    }

    public SampleType getType() {
        return type;
    }

    public enum SampleType {

        MEMORY, CPU

    }
}
