/*
 * Forwards each HttpError measurement straight to the Harvester wrapped in an ErrorEventBean, with
 * no aggregation or local storage between harvests.
 */
package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.bean.ErrorEventBean;
import com.briraren.apm.android.measurement.Measurement;
import com.briraren.apm.android.measurement.MeasurementType;
import com.briraren.apm.android.measurement.data.HttpErrorMeasurement;

public class HttpErrorMeasurementHandler extends MeasurementReporter {
	public HttpErrorMeasurementHandler() {
		super(MeasurementType.HttpError);
	}

	@Override
	public void onMeasurement(Measurement measurement) {
		// Any measurement of another class passed here throws ClassCastException.
		HttpErrorMeasurement m = (HttpErrorMeasurement) measurement;
		Harvester.addHttpError(new ErrorEventBean(m));
	}
}
