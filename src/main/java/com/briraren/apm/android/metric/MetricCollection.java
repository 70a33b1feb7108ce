/*
 * A list of metrics looked up by name, with or without a scope. Every method locks the collection,
 * so it can be shared across threads.
 */
package com.briraren.apm.android.metric;

import com.briraren.apm.android.harvest.bean.MetricData;

import java.util.ArrayList;
import java.util.List;

/**
 * Metrics by name and scope (null for an unscoped metric).
 */
public class MetricCollection {
    private final List<MetricData> metrics = new ArrayList<MetricData>();

    public synchronized void add(MetricData metric) {
        // Duplicates are kept, and lookups return the first match in insertion order.
        metrics.add(metric);
    }

    public synchronized void clear() {
        metrics.clear();
    }

    public synchronized List<MetricData> getMetrics() {
        // Returns a copy, so callers can iterate while others add.
        return new ArrayList<MetricData>(metrics);
    }

    public synchronized MetricData getScoped(String name, String scope) {
        for (MetricData metric : metrics) {
            // The scope argument must not be null, since equals is called on it; unscoped metrics
            // are found through getUnscoped.
            if (metric.getName().equals(name) && scope.equals(metric.getScope())) {
                return metric;
            }
        }
        return null;
    }

    public synchronized MetricData getUnscoped(String name) {
        for (MetricData metric : metrics) {
            if (metric.getName().equals(name) && metric.getScope() == null) {
                return metric;
            }
        }
        return null;
    }

    public synchronized boolean isEmpty() {
        return metrics.isEmpty();
    }
}
