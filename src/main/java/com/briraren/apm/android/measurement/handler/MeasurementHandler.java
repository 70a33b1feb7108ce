/*
 * Base for handlers that turn measurements into aggregated timing metrics, kept in a
 * MetricCollection between harvests. Each measurement adds its duration and exclusive time in
 * seconds to a scoped metric when it has a scope. It also adds them to an unscoped metric unless
 * recordUnscoped is false. The constructor registers the handler as a harvest listener. On harvest
 * every stored metric goes to the Harvester, and the store is cleared after completion, error or
 * send failure.
 */
package com.briraren.apm.android.measurement.handler;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.harvest.HarvestLifecycleAware;
import com.briraren.apm.android.harvest.bean.MetricData;
import com.briraren.apm.android.measurement.Measurement;
import com.briraren.apm.android.measurement.MeasurementType;
import com.briraren.apm.android.metric.MetricCollection;

public abstract class MeasurementHandler extends MeasurementReporter
		implements HarvestLifecycleAware {
	/**
	 * Subclasses may set this false to keep only scoped entries; measurements without a scope then
	 * record nothing.
	 */
	protected boolean recordUnscoped = true;

	protected MetricCollection metricStore = new MetricCollection();

	public MeasurementHandler(
			com.briraren.apm.android.measurement.MeasurementType type) {
		super(type);
		Harvester.addHarvestListener(this);
	}

	protected abstract String formatName(String name);

	/**
	 * Looks up an existing metric by name and scope, or by name alone when the scope is null, and
	 * merges into it. Otherwise the incoming object itself is stored, so later merges change that
	 * same object.
	 */
	protected void storeMetric(MetricData metric) {
		MetricData m;
		if (metric.getScope() != null)
			m = metricStore.getScoped(metric.getName(), metric.getScope());
		else
			m = metricStore.getUnscoped(metric.getName());
		if (m != null) {
			m.aggregate(metric);
		} else {
			metricStore.add(metric);
		}
	}

	@Override
	public void onMeasurement(Measurement measurement) {
		String metricName = formatName(measurement.getName());
		MetricData m;

		String metricScope = measurement.getScope();
		// Duration in seconds: a start of 2.0 s and an end of 2.35 s give 0.35.
		double metricValue = measurement.getEndTimeInSeconds() - measurement.getStartTimeInSeconds();
		/* record scoped metric, if we have a scope */
		if (metricScope != null) {
			// A metric is created on first use of a name and scope pair; later measurements with
			// the same pair sample into it.
			m = metricStore.getScoped(metricName, metricScope);
			if (m == null) {
				m = new MetricData(metricName, metricScope);
				metricStore.add(m);
			}
			m.sample(metricValue);
			m.addExclusive(measurement.getExclusiveTimeInSeconds());
		}

		if (!recordUnscoped) {
			return;
		}

		/* record unscoped metric */
		m = metricStore.getUnscoped(metricName);
		if (m == null) {
			m = new MetricData(metricName);
			metricStore.add(m);
		}

		m.sample(metricValue);
		m.addExclusive(measurement.getExclusiveTimeInSeconds());
	}

	@Override
	public void onHarvest() {
		for (MetricData metric : metricStore.getMetrics()) {
			Harvester.addMetric(metric);
		}
	}

	@Override
	public void onHarvestComplete() {
		// Clearing here, and after errors and failed sends, means metrics not delivered in one
		// harvest are dropped rather than carried into the next.
		metricStore.clear();
	}

	@Override
	public void onHarvestError() {
		metricStore.clear();
	}

	@Override
	public void onHarvestSendFailed() {
		metricStore.clear();
	}
}
