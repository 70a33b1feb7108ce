/*
 * Fills the AgentImpl contract with fixed answers so callers can use an agent without null checks
 * when none is running. Lifecycle calls and instrument setters do nothing. Getters return zeros,
 * nulls, "unknown" or freshly built empty beans, and isDisabled reports true.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.harvest.bean.ApplicationInformation;
import com.briraren.apm.android.harvest.bean.DeviceInformation;
import com.briraren.apm.android.harvest.bean.EnvironmentInfo;
import com.briraren.apm.android.harvest.bean.SystemInfo;
import com.briraren.apm.android.instrument.Instrument;
import com.briraren.apm.android.util.ByteConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Agent implementation that does nothing and returns placeholder values.
 */
public class NoOpAgent implements AgentImpl {

    /**
     * A shared instance; the class holds no state that changes, so one object can be used
     * everywhere.
     */
    public static final NoOpAgent INSTANCE = new NoOpAgent();

    /**
     * Nothing in this class assigns it, so getResponseBodyLimit returns 0.
     */
    private int count;

    public void addInstrument(Instrument instrument) {
    }

    public void setInstruments(List<Instrument> instruments) {
    }


    @Override
    public int getStackTraceLimit() {
        return 0;
    }

    @Override
    public int getResponseBodyLimit() {
        return count;
    }

    @Override
    public void start() {
        return;
    }

    @Override
    public void stop() {
        return;
    }

    @Override
    public void disable() {
        return;
    }

    @Override
    public boolean isDisabled() {
        return true;
    }

    @Override
    public String getDefaultToken() {
        return "";
    }

    @Override
    public String getCrossProcessId() {
        return null;
    }

    @Override
    public String getActiveNetworkCarrier() {
        // Carrier and WAN type return "unknown", while location, IP and ISP return null.
        return "unknown";
    }

    @Override
    public String getActiveNetworkWanType() {
        return "unknown";
    }

    @Override
    public String getLocation() {
        return null;
    }

    @Override
    public String getIp() {
        return null;
    }

    @Override
    public String getIsp() {
        return null;
    }

    @Override
    public EnvironmentInfo buildAnrEnvironment(int pid, int startTime, String processName) {
        return new EnvironmentInfo();
    }

    @Override
    public ByteConverter getEncoder() {
        // A new decoder is built on every call.
        return new ByteArrayDecoder(this);
    }

    @Override
    public SystemInfo getEnvironmentInformation() {
        return new SystemInfo();
    }

    @Override
    public int getBattery() {
        return 0;
    }

    public List<Instrument> getInstruments() {
        // A new empty list on each call, so adding to it changes nothing because instruments are
        // never stored.
        return new ArrayList<>();
    }

    public DeviceInformation getStats() {
        return new DeviceInformation();
    }

    public ApplicationInformation getAppInfo() {
        // Placeholder name and version strings for when no real application information exists.
        return new ApplicationInformation("null", "0.0", "null", "null");
    }
}
