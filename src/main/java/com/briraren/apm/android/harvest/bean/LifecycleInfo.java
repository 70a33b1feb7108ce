/*
 * size() counts the metrics held by MetricBeans, through the container that getMetrics() returns.
 */
package com.briraren.apm.android.harvest.bean;

/**
 * The metrics of a harvest cycle (activity, method, custom), handed in by the measurement handlers.
 */
public class LifecycleInfo extends MetricBeans {
    public int size() {
        return getMetrics().getMetrics().size();
    }
}
