/*
 * Handles Custom-type measurements, which carry a ready-made MetricData rather than start and end
 * times to sample. The handler prefixes the metric's name and merges it into the shared metric
 * store.
 */
package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.harvest.bean.MetricData;
import com.briraren.apm.android.measurement.Measurement;
import com.briraren.apm.android.measurement.MeasurementType;
import com.briraren.apm.android.measurement.MetricMeasurement;

public class CustomMeasurementHandler extends MeasurementHandler {
	public CustomMeasurementHandler() {
		super(MeasurementType.Custom);
	}

	@Override
	protected String formatName(String name) {
		return "Custom/" + name;
	}

	@Override
	public void onMeasurement(Measurement measurement) {
		// A Custom measurement that is not a MetricMeasurement makes this cast throw
		// ClassCastException.
		MetricMeasurement metricMeasurement = (MetricMeasurement) measurement;
		MetricData metric = metricMeasurement.getMetric();
		String metricName = formatName(metric.getName());
		// Renames the MetricData object the measurement holds, so its owner also sees the prefix:
		// "Login" becomes "Custom/Login".
		metric.setName(metricName);
		storeMetric(metric);
	}
}
