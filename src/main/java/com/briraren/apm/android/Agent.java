/*
 * Static facade that forwards each agent call to one swappable AgentImpl, starting with the no-op
 * agent until setImpl installs another. The current implementation is read and replaced under
 * implLock, so a swap (for example after disable) takes effect on the next forwarded call. Device
 * and application information are held here as plain statics set by the startup code and read by
 * the implementation when it builds reports.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.harvest.bean.ApplicationInformation;
import com.briraren.apm.android.harvest.bean.DeviceInformation;
import com.briraren.apm.android.harvest.bean.EnvironmentInfo;
import com.briraren.apm.android.harvest.bean.SystemInfo;
import com.briraren.apm.android.util.ByteConverter;

public class Agent
{
    /**
     * Default implementation, used before any setImpl call and whenever setImpl receives null.
     */
    private static final AgentImpl NULL_AGENT_IMPL = new NoOpAgent();
    public static final String VERSION = "1.2.2";
    /**
     * Guards only reads and writes of impl; deviceInformation and applicationInformation are set
     * and read without it.
     */
    private static Object implLock = new Object();
    private static AgentImpl impl = NULL_AGENT_IMPL;
    /**
     * Stays null until setDeviceInformation runs, so readers in AndroidAgentImpl check for null
     * before using it.
     */
    private static DeviceInformation deviceInformation;
    private static ApplicationInformation applicationInformation;

    public static void disable()
    {
        getImpl().disable();
    }

    public static String getActiveNetworkCarrier()
    {
        return getImpl().getActiveNetworkCarrier();
    }

    public static String getActiveNetworkWanType()
    {
        return getImpl().getActiveNetworkWanType();
    }

    public static EnvironmentInfo getAnrEnvironment(int screenWidth, int screenHeight, String locale)
    {
        return getImpl().buildAnrEnvironment(screenWidth, screenHeight, locale);
    }

    public static ApplicationInformation getApplicationInformation() {
        return applicationInformation;
    }

    public static int getBattery()
    {
        return getImpl().getBattery();
    }

    public static String getCrossProcessId()
    {
        return getImpl().getCrossProcessId();
    }

    public static String getDefaultToken()
    {
        return getImpl().getDefaultToken();
    }

    public static DeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public static ByteConverter getEncoder()
    {
        return getImpl().getEncoder();
    }

    public static SystemInfo getEnvironmentInformation()
    {
        return getImpl().getEnvironmentInformation();
    }

    /**
     * Each forwarding method calls this once per call, so a setImpl between two separate calls can
     * route them to different implementations.
     */
    public static AgentImpl getImpl() {
        synchronized (implLock) {
            return impl;
        }
    }

    public static String getIp()
    {
        return getImpl().getIp();
    }

    public static String getIsp()
    {
        return getImpl().getIsp();
    }

    public static String getLocation()
    {
        return getImpl().getLocation();
    }

    public static int getResponseBodyLimit()
    {
        return getImpl().getResponseBodyLimit();
    }

    public static int getStackTraceLimit()
    {
        return getImpl().getStackTraceLimit();
    }

    /**
     * Returns the same literal as VERSION; AndroidAgentImpl stores this value and compares it to
     * detect an agent version change and a disabled version.
     */
    public static String getVersion()
    {
        return "1.2.2";
    }

    public static boolean isDisabled()
    {
        return getImpl().isDisabled();
    }

    public static void setApplicationInformation(ApplicationInformation appInfo) {
        applicationInformation = appInfo;
    }

    public static void setDeviceInformation(DeviceInformation deviceInformation) {
        Agent.deviceInformation = deviceInformation;
    }

    public static void setImpl(AgentImpl agentImpl) {
        synchronized (implLock) {
            // A null implementation falls back to the no-op agent.
            impl = agentImpl == null ? NULL_AGENT_IMPL : agentImpl;
        }
    }

    public static void start()
    {
        getImpl().start();
    }

    public static void stop()
    {
        getImpl().stop();
    }
}
