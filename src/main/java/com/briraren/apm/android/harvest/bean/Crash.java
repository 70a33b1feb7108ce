/*
 * Builds a crash record from a Throwable, from a bare exception name for a user-reported crash, or
 * by parsing a stored JSON array, and serializes it back as a positional JSON array. Field
 * initializers snapshot app state, environment, device and application information from Agent and
 * ApplicationStateMonitor at construction, so each instance carries the context of the moment it
 * was created. asJsonArray writes thirteen slots in a fixed order: build id, timestamp, stack
 * trace, exception name, message, the four info arrays, user-reported flag, crash id, fatal flag
 * and device id. fromJson reads the same positions back, starting at index 1.
 */
package com.briraren.apm.android.harvest.bean;

import android.text.TextUtils;

import com.briraren.apm.android.Agent;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.type.HarvestBean;
import com.briraren.apm.android.util.RandomSource;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.UUID;

public class Crash extends HarvestBean {
    private boolean fatal;
    private long timestamp = 0;
    private String stackTrace = "";
    private String exceptionName = "";
    private String message = "";
    private String crashId;
    /**
     * These initializers run in every constructor, including the no-argument one used by fromJson,
     * so parsing also queries the current agent state before the parsed values replace it.
     */
    private JsonArray appStateInfo = ApplicationStateMonitor.getInstance().getAppStateInfo(AgentConfiguration.getInstance().getMaxStoredRecords());
    private JsonArray environmentInfo = Agent.getEnvironmentInformation().asJsonArray();
    private JsonArray deviceInfo = Agent.getDeviceInformation().asJsonArray();
    private JsonArray applicationInfo = Agent.getApplicationInformation().asJsonArray();
    private String buildId;

    private boolean userReported = false;

    public Crash() {
    }

    /**
     * Used for crashes the app reports itself: only the name is set, stack trace and message stay
     * empty, fatal stays false and userReported is true.
     */
    public Crash(String exceptionName) {
        this();
        this.buildId = getBuildId();
        // The crash id is a random UUID built from two longs drawn from RandomSource.
        this.crashId = new UUID(RandomSource.getRandom().nextLong(), RandomSource.getRandom().nextLong()).toString();
        timestamp = System.currentTimeMillis();
        this.exceptionName = exceptionName;
        this.userReported = true;
    }

    public Crash(String threadName, Throwable throwable, boolean fatal) {
        this();
        this.buildId = getBuildId();
        this.crashId = new UUID(RandomSource.getRandom().nextLong(), RandomSource.getRandom().nextLong()).toString();
        timestamp = System.currentTimeMillis();
        this.stackTrace = formatStackTrace(throwable);
        // The message starts with the thread name in brackets and a newline, and an exception with
        // no message adds an empty string rather than "null"; for example thread main with message
        // boom gives "[main]\nboom".
        message = "[" + threadName + "]\n" + (throwable.getMessage() == null ? "" : throwable.getMessage());
        exceptionName = throwable.getClass().getName();
        this.fatal = fatal;
    }

    /**
     * Expects the layout written by asJsonArray; indices 0, 11 and 12 are not read, so buildId
     * stays null, fatal stays false and the device id is looked up afresh at the next
     * serialization.
     */
    public static Crash fromJson(String json) {
        JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
        Crash crash = new Crash();

        // Each slot is copied only when get returns a non-null element; otherwise the field keeps
        // its initializer value.
        if (jsonArray.get(1) != null) {
            crash.timestamp = jsonArray.get(1).getAsLong();
        }

        if (jsonArray.get(2) != null) {
            crash.stackTrace = jsonArray.get(2).getAsString();
        }

        if (jsonArray.get(3) != null) {
            crash.exceptionName = jsonArray.get(3).getAsString();
        }

        if (jsonArray.get(4) != null) {
            crash.message = jsonArray.get(4).getAsString();
        }

        // A slot that the size check rules out or that is null becomes an empty array, replacing
        // the snapshot taken at construction.
        crash.appStateInfo = jsonArray.size() >= 5 ? (jsonArray.get(5) == null ? new JsonArray() : jsonArray.get(5).getAsJsonArray()) : new JsonArray();
        crash.environmentInfo = jsonArray.size() >= 6 ? (jsonArray.get(6) == null ? new JsonArray() : jsonArray.get(6).getAsJsonArray()) : new JsonArray();
        crash.deviceInfo = jsonArray.size() >= 7 ? (jsonArray.get(7) == null ? new JsonArray() : jsonArray.get(7).getAsJsonArray()) : new JsonArray();
        crash.applicationInfo = jsonArray.size() >= 8 ? (jsonArray.get(8) == null ? new JsonArray() : jsonArray.get(8).getAsJsonArray()) : new JsonArray();
        if (jsonArray.size() >= 9) {
            crash.userReported = jsonArray.get(9).getAsBoolean();
        }

        if (jsonArray.size() >= 10) {
            crash.crashId = jsonArray.get(10).getAsString();
        }

        return crash;
    }

    /**
     * Collapses runs of identical frames: after throwable.toString() it writes each frame, and
     * when a run of repeats ends it writes a repeat marker and the frame once more. Example:
     * frames A, B, B, B, C give A, B, "...(Repeated 1 times)", B, C, because at C repeatCount is
     * 2.
     */
    private String formatStackTrace(Throwable throwable) {
        StringBuffer sb = new StringBuffer();
        sb.append(throwable.toString()).append("\n");
        StackTraceElement[] elements = throwable.getStackTrace();
        int repeatCount = 0;
        String lastElement = null;
        for (int i = 0; i < elements.length; i++) {
            String currentElement = elements[i].toString();
            if (currentElement.equals(lastElement)) {
                repeatCount++;
                // A run that reaches the last frame has no following distinct frame to flush it,
                // so its marker and frame are written here.
                if (i == elements.length - 1) { // Last line
                    appendRepeatCount(repeatCount, sb);
                    sb.append(lastElement).append("\n");
                }
            } else {
                if (repeatCount > 0) {
                    appendRepeatCount(repeatCount, sb);
                    sb.append(lastElement).append("\n");
                    repeatCount = 0;
                }
                sb.append(currentElement).append("\n");
            }
            lastElement = currentElement;
        }
        return sb.toString();
    }

    private void appendRepeatCount(int repeatCount, StringBuffer sb) {
        // repeatCount counts duplicates after the first, and one is subtracted because the frame
        // is printed again after the marker; counts above 10 print "10+", and a count of 1 becomes
        // "0" and is skipped, so a frame seen exactly twice just appears twice.
        final String count = repeatCount > 10 ? "10+" : String.valueOf(repeatCount - 1);
        if (!"0".equals(count)) { // Need to skip 0
            sb.append("...(Repeated ").append(count).append(" times)\n");
        }
    }

    /**
     * Returns the same fixed identifier for every crash.
     */
    public static String getBuildId() {
        return "7b09b7e2-f18e-4c5d-953e-36f49b75cf7d";
    }

    public JsonArray getApplicationInfo() {
        return applicationInfo;
    }

    public void setApplicationInfo(JsonArray applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public void setUserReported(boolean reported) {
        this.userReported = reported;
    }

    @Override
    public JsonArray asJsonArray() {
        JsonArray jsonArray = new JsonArray();
        jsonArray.add(optional(buildId));
        jsonArray.add(timestamp);
        jsonArray.add(optional(stackTrace));
        jsonArray.add(optional(exceptionName));
        jsonArray.add(optional(message));
        // Null info arrays, which the setters allow, are written as empty arrays so later
        // positions stay aligned.
        jsonArray.add(appStateInfo == null ? new JsonArray() : appStateInfo);
        jsonArray.add(environmentInfo == null ? new JsonArray() : environmentInfo);
        jsonArray.add(deviceInfo == null ? new JsonArray() : deviceInfo);
        jsonArray.add(applicationInfo == null ? new JsonArray() : applicationInfo);
        jsonArray.add(userReported);
        jsonArray.add(crashId);
        jsonArray.add(fatal);
        // The device id is read at serialization time, not at construction, and a null or empty id
        // is written as an empty string.
        String deviceId = AgentConfiguration.getInstance().getDeviceId();
        jsonArray.add(TextUtils.isEmpty(deviceId) ? "" : deviceId);
        return jsonArray;
    }

    public String getCrashId() {
        return crashId;
    }

    public void setDeviceInfo(JsonArray deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public JsonArray getDeviceInfo() {
        return deviceInfo;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public boolean isUserReported() {
        return userReported;
    }
}
