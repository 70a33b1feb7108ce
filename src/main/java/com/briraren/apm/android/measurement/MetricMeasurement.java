/*
 * A Custom-type measurement wrapping a metric whose name and scope are copied once at
 * construction. The metric must not be null.
 */
package com.briraren.apm.android.measurement;

import com.briraren.apm.android.harvest.bean.MetricData;

/**
 * A custom measurement that carries a ready metric.
 */
public class MetricMeasurement extends MeasurementBase {
    private final MetricData metric;

    public MetricMeasurement(MetricData metric) {
        super(MeasurementType.Custom);
        this.metric = metric;
        setName(metric.getName());
        setScope(metric.getScope());
    }

    public MetricData getMetric() {
        return metric;
    }
}
