/*
 * Holds one ANR report as a process-wide shared instance: callers fill its fields through setters,
 * append raw stack text to the buffer from getStackBuffer, and convert thread dumps with
 * collectThreads, which formats each stack through formatStackTrace. asJsonArray combines these
 * fields with application, device, environment and app-state data into a positional JSON array. It
 * builds that array on its first call and returns the same array afterwards, so setters must run
 * before the first asJsonArray call on an instance. reset swaps in a fresh instance.
 */
package com.briraren.apm.android.harvest.bean;

import android.os.Looper;
import android.text.TextUtils;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;
import com.google.gson.JsonArray;

import java.util.Map;

public class AnrInfo extends HarvestBean {

	private long timestampMs;

	private int level;
	private int flags;
	/**
	 * Frames past this count are collapsed into a single "...N more" line by formatStackTrace.
	 */
	private int maxStackDepth = 50;
	private String anrType = "DEFAULT_ANR_TYPE";
	private String stateInfo = "";
	private String exceptionType = "ANR_EXCEPTION";
	private String message = "";
	private String envInfo = "";
	private static Logger log = LoggerFactory.getLogger();
	/**
	 * Initial capacity is 30 * 1024 = 30720 characters; callers reach it through getStackBuffer,
	 * and its text is copied into the report when asJsonArray first runs.
	 */
	private StringBuffer stringBuffer = new StringBuffer(30 * 1024);
	/**
	 * Null until asJsonArray first runs; once set, it is returned unchanged, so later setter calls
	 * do not show up in it.
	 */
	private JsonArray cachedJson;
	private JsonArray mainThreadStacks = new JsonArray();
	private static AnrInfo anrInfo = new AnrInfo();
	private boolean enabled = true;

	public static AnrInfo getInstance() {
		return anrInfo;
	}

	public static void reset() {
		// Replaces the shared instance; references obtained earlier from getInstance still point
		// at the old object.
		anrInfo = new AnrInfo();
	}

	/**
	 * Returns an array whose element 0 is the main thread's [id, name, stack text] entry, followed
	 * by one such entry for each other thread in map order; if the main thread is not in the map,
	 * element 0 stays an empty array.
	 */
	public JsonArray collectThreads(
			final Map<Thread, StackTraceElement[]> stackTraces) {

		final JsonArray fullJsonObject = new JsonArray();
		final JsonArray mainRequestObject = new JsonArray();
		fullJsonObject.add(mainRequestObject);

		for (final Map.Entry<Thread, StackTraceElement[]> entry : stackTraces
				.entrySet()) {
			final Thread key = entry.getKey();
			final StackTraceElement[] value = entry.getValue();
			
			// skip the agent's own threads
			if(key.getName().startsWith("Briraren_")){
			    continue;
			}
			// the main thread's stack goes into the first entry
			if (key.getName().equals(
					Looper.getMainLooper().getThread().getName())
					&& key.getId() == Looper.getMainLooper().getThread()
							.getId()) {
				mainRequestObject.add(key.getId());
				mainRequestObject.add(key.getName());
				mainRequestObject.add(formatStackTrace(maxStackDepth, value));
				
			}else{

				final JsonArray stackTraceObject = new JsonArray();
				stackTraceObject.add(key.getId());
				stackTraceObject.add(key.getName());
				stackTraceObject.add(formatStackTrace(maxStackDepth, value));
				fullJsonObject.add(stackTraceObject);
			}
		}
		return fullJsonObject;
	}

	public String formatStackTrace(int maxStackDepth, StackTraceElement[] stackTrace) {
		// Zero depth, a null array or an empty array logs an error and yields an empty string.
		if (maxStackDepth == 0 || stackTrace == null || stackTrace.length == 0) {
			log.error("anr getShortStackTrace failed");
			return "";
		}
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < stackTrace.length; i++) {
			// Example: 60 frames with depth 50 give 50 "\tat frame" lines, each ending in a
			// newline, then "\t...10 more" with no trailing newline.
			if (i >= maxStackDepth) {
				stringBuilder.append("\t...").append(stackTrace.length - i)
						.append(" more");
				break;
			}
			stringBuilder.append("\tat ").append(stackTrace[i]).append("\n");
		}
		return stringBuilder.toString();
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTimestampMs(long timestampMs) {
		this.timestampMs = timestampMs;
	}

	public void setMainThreadStacks(JsonArray mainThreadStacks) {
		this.mainThreadStacks = mainThreadStacks;
	}

	public void setAnrType(String anrType) {
		this.anrType = anrType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public JsonArray asJsonArray() {

		if (cachedJson == null) {
			cachedJson = new JsonArray();
			// Readers index into this array by position: 0 timestamp, 1 ANR type, 2 state, 3
			// exception type, 4 main-thread stacks, 5 message, 6 buffer text.
			cachedJson.add(timestampMs);
			cachedJson.add(anrType);
			cachedJson.add(stateInfo);
			cachedJson.add(exceptionType);
			cachedJson.add(mainThreadStacks);
			cachedJson.add(message);
			cachedJson.add(stringBuffer.toString());
			// Elements 7 to 10 are taken from the agent and the state monitor at the moment of the
			// first call, not when the ANR was recorded.
			cachedJson.add(Agent.getApplicationInformation().asJsonArray());
			cachedJson.add(Agent.getDeviceInformation().asJsonArray());
			cachedJson.add(Agent.getAnrEnvironment(level, flags, envInfo).asJsonArray());
			cachedJson.add(ApplicationStateMonitor.getInstance().getAppStateInfo(AgentConfiguration.getInstance().getMaxRetryCount()));
			String deviceId = AgentConfiguration.getInstance().getDeviceId();
			// TextUtils.isEmpty treats null and "" alike, so element 11 is an empty string
			// whenever no device id is set.
			if (TextUtils.isEmpty(deviceId)) {
				cachedJson.add("");
			} else {
				cachedJson.add(deviceId);
			}

		}

		return cachedJson;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JsonArray getMainThreadStacks() {
		return mainThreadStacks;
	}

	public void setEnvInfo(String envInfo) {
		this.envInfo = envInfo;
	}

	public StringBuffer getStackBuffer() {
		return stringBuffer;
	}

	public void setStateInfo(String stateInfo) {
		this.stateInfo = stateInfo;
	}

	public String getIdString() {
		// Decimal text of the timestamp, e.g. 1500 becomes "1500".
		return timestampMs + "";
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public long getTimestampMs() {
		return timestampMs;
	}

	public String getAnrType() {
		return anrType;
	}

	public String getMessage() {
		return message;
	}

	public String getStateInfo() {
		return stateInfo;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
