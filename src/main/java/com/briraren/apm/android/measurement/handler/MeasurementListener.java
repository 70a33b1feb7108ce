package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.measurement.Measurement;
import com.briraren.apm.android.measurement.MeasurementType;

import java.util.List;

/**
 * Simple interface for receiving Measurements.
 * 
 */
public interface MeasurementListener {

	/**
	 * Called when an {@link Measurement} is passed to the receiving listener.
	 * 
	 * @param measurement
	 *            performance data.
	 */
	public void onMeasurement(Measurement measurement);

	/**
	 * Called when {@link Measurement}s are passed to the receiving listener.
	 * 
	 * @param measurements
	 *            performance data list.
	 */
	public void onMeasurements(List<Measurement> measurements);

	/**
	 * Return the type of {@link Measurement} this listener expects to receive.
	 * 
	 * @see MeasurementType
	 * @return the measurement type
	 */
	public MeasurementType getType();

}
