/*
 * Holds a MetricCollection and serializes each metric as a two-element array pairing a name/scope
 * object with the metric's own JSON object. Metrics are added either ready-made or from a name and
 * a value; clear and isEmpty delegate to the collection, and getMetrics returns the collection
 * itself, so callers share the same instance.
 */
package com.briraren.apm.android.harvest.bean;

import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.metric.MetricCollection;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.HashMap;

/**
 * Metrics have a set of data fields we serialize together.
 */
public class MetricBeans extends HarvestBean {
    final private MetricCollection metrics;

    public MetricBeans() {
        metrics = new MetricCollection();
    }

    public void clear() {
        metrics.clear();
    }

    public void addMetric(MetricData metric) {
        metrics.add(metric);
    }

    /**
     * Builds a MetricData with only the name and value set, then stores it through the other
     * overload.
     */
    public void addMetric(String name, double value) {
        MetricData metric = new MetricData(name);
        metric.setValue(value);
        addMetric(metric);
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        for (final MetricData metric : metrics.getMetrics()) {
            JsonArray nameScopePair = new JsonArray();

            // Each entry becomes [{"name": ..., "scope": ...}, metric object], with a new Gson
            // created for every metric.
            HashMap<String, String> map = new HashMap<>();
            map.put("name", metric.getName());
            map.put("scope", metric.getScope());
            JsonElement element = new Gson().toJsonTree(map, GSON_STRING_MAP_TYPE);

            nameScopePair.add(element);
            nameScopePair.add(metric.asJsonObject());
            jsonArray.add(nameScopePair);
        }

        return jsonArray;
    }

    public boolean isEmpty() {
        return metrics.isEmpty();
    }

    public MetricCollection getMetrics() {
        return metrics;
    }
}
