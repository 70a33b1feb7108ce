package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.bean.NetworkData;
import com.briraren.apm.android.measurement.Measurement;
import com.briraren.apm.android.measurement.MeasurementType;
import com.briraren.apm.android.measurement.data.NetworkMeasurement;

public class NetworkMeasurementHandler extends MeasurementReporter {
	public NetworkMeasurementHandler() {
		super(MeasurementType.Network);
	}

	@Override
	public void onMeasurement(Measurement measurement) {
		// This cast assumes only Network measurements reach this listener.
		NetworkMeasurement m = (NetworkMeasurement) measurement;
		// The transaction id, carrier and network type are passed as null, and the other fields are
		// copied from the measurement. The argument order must match the NetworkData constructor.
		Harvester.addHttpTransaction(new NetworkData(null, m.getUrl(),
				m.getHttpMethod(),
				m.getStatusCode(), null, null,
				m.getBytesSent(), m.getBytesReceived(),
				m.getErrorCode(), m.getAppData(),
				m.getStartTime(),
				m.getDnsConsumeTime(), 
				m.getTcpConnectTime(),
				m.getSslHandShakeTime(),
				m.getFirstPackageTime(),
				m.getStartTime() + (long) m.getTotalTime()));
	}
}
