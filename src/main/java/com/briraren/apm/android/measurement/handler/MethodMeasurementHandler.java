/*
 * Aggregates Method-type timings, naming each metric "Method/" plus the name with every "#" turned
 * into "/", so "Foo#bar" becomes "Method/Foo/bar".
 */
package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.measurement.MeasurementType;

public class MethodMeasurementHandler extends MeasurementHandler {
	public MethodMeasurementHandler() {
		super(MeasurementType.Method);
	}

	@Override
	protected String formatName(String name) {
		return "Method/" + name.replace("#", "/");
	}

}
