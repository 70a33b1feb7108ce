/*
 * Base listener that holds a fixed MeasurementType and dispatches a list of measurements by
 * calling onMeasurement on each one in order. Its own onMeasurement does nothing, so a subclass
 * must override it to act on data.
 */
package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.harvest.HarvestComponent;
import com.briraren.apm.android.measurement.Measurement;
import com.briraren.apm.android.measurement.MeasurementType;

import java.util.List;

public class MeasurementReporter extends HarvestComponent implements
		MeasurementListener {
	private final MeasurementType type;

	public MeasurementReporter(MeasurementType type) {
		this.type = type;
	}

	@Override
	public void onMeasurement(Measurement measurement) {
	}

	@Override
	public void onMeasurements(List<Measurement> measurements) {
		// An empty list does nothing, and a null list throws NullPointerException.
		for (Measurement m : measurements) {
			onMeasurement(m);
		}
	}

	@Override
	public MeasurementType getType() {
		return type;
	}

}
