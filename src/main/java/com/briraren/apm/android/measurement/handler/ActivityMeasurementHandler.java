/*
 * Aggregates Activity-type measurements into timing metrics through MeasurementHandler, using each
 * measurement's name unchanged as the metric name.
 */
package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.measurement.MeasurementType;

public class ActivityMeasurementHandler extends MeasurementHandler {
	public ActivityMeasurementHandler() {
		super(MeasurementType.Activity);
	}

	@Override
	protected String formatName(String name) {
		return name;
	}
}
