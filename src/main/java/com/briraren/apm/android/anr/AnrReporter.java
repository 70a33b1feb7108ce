/*
 * Persists ANR reports as JSON in a preferences store named "BrirarenAnr", keyed by each report's
 * id string, and submits them as InstantSender tasks on the shared executor. sendAnr queues one
 * fresh report. uploadCachedAnrs, which acts only on its first call, requeues the stored entries
 * when the network is available and skips ids this instance has already queued.
 */
package com.briraren.apm.android.anr;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.bean.AnrInfo;
import com.briraren.apm.android.sender.InstantSender;
import com.briraren.apm.android.util.NetworkUtil;
import com.briraren.apm.android.util.SharedPrefsUtil;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ANR信息上报管理者
 */
public class AnrReporter {
	private static final Logger logger = LoggerFactory.getLogger();
	/**
	 * Flips on the first call, so later calls return at once even if the first found no network.
	 */
	private static final AtomicBoolean uploadStarted = new AtomicBoolean(false);
	private static AnrReporter instance = new AnrReporter();
	private static ExecutorService executor = InstantSender.getExecutor();

	/**
	 * Ids already queued by sendStoredAnrs, held only in memory.
	 */
	private Set<String> reportedTimestamps = new HashSet<String>();

	public static AnrReporter getInstance() {
		return instance;
	}

	/**
	 * 上传缓存的ANR信息
	 */
	public static void uploadCachedAnrs() {
		if (!uploadStarted.compareAndSet(false, true)) {
			return;
		}

		if (NetworkUtil.isNetworkAvailable(BrirarenAPM.getContext())) {
			// upload reports
			instance.sendStoredAnrs();
		} else {
			logger.warn("Unable to upload cached anr to Briraren - no network");
		}
	}

	/**
	 * 存储最新收集到的anr
	 *
	 * @param reportFrom a {@link com.briraren.apm.android.harvest.bean.AnrInfo}
	 *                   object.
	 * @see AnrObserver
	 */
	public void storeAnr(AnrInfo reportFrom) {
		if (reportFrom != null) {
			SharedPrefsUtil.putString2("BrirarenAnr", reportFrom.getIdString(), reportFrom.toJsonString());
		}
	}

	/**
	 * 发送ANR信息
	 */
	public void sendAnr(AnrInfo reportFrom) {
		// toJsonString is evaluated here, so the queued payload is fixed before the caller resets
		// AnrInfo.
		InstantSender sender = new InstantSender(reportFrom.getIdString(), reportFrom.toJsonString(), InstantSender.MessageType.ANR, 10);
		executor.execute(sender);
	}

	/**
	 * <p>
	 * sendStoredAnrs.
	 * </p>
	 *
	 * @see AnrReporter instance
	 */
	public void sendStoredAnrs() {
		// 配置条件
		if (!AgentConfiguration.getInstance().isAnrCaptureEnabled()) {
			return;
		}
		try {
			Map<String, ?> savedANRs = SharedPrefsUtil.getAll2("BrirarenAnr");
			if (savedANRs == null) {
				return;
			}
			Set<? extends Map.Entry<String, ?>> entries = savedANRs.entrySet();
			logger.info("savedANR size : " + entries.size());

			for (Map.Entry<String, ?> entry2 : entries) {
				String hashMapKey = entry2.getKey();
				// Drops the last character of the stored key to form the id, e.g. "abcX" becomes
				// "abc". An empty key throws and ends the loop through the catch.
				String id = hashMapKey.substring(0, hashMapKey.length() - 1);

				// The cast expects every stored value to be a String; any other type also ends the
				// loop in the catch.
				String savedANR = (String) entry2.getValue();
				if (reportedTimestamps.contains(id)) {
					logger.info("Anr has reported, timestamp is " + id);
					continue;
				}
				InstantSender sender = new InstantSender(id, savedANR, InstantSender.MessageType.ANR, 5);
				executor.execute(sender);
				reportedTimestamps.add(id);
			}
		} catch (Throwable th) {
			logger.error("Exception occur while send stored anr", th);
		}
	}
}
