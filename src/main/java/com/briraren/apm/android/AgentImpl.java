/*
 * Declares what Agent forwards to: the lifecycle (start, stop, disable, isDisabled), limits read
 * from stored configuration, device and network lookups, and the shared encoder.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.harvest.bean.EnvironmentInfo;
import com.briraren.apm.android.harvest.bean.SystemInfo;
import com.briraren.apm.android.util.ByteConverter;

public abstract interface AgentImpl
{
  public abstract EnvironmentInfo buildAnrEnvironment(int screenWidth, int screenHeight, String locale);

  public abstract String getCrossProcessId();

  public abstract int getStackTraceLimit();

  public abstract int getResponseBodyLimit();

  public abstract void start();

  public abstract void stop();

  /**
   * AndroidAgentImpl records the current agent version as disabled in storage, and isDisabled then
   * compares against that record.
   */
  public abstract void disable();

  public abstract boolean isDisabled();

  public abstract String getDefaultToken();

  public abstract String getActiveNetworkCarrier();

  public abstract String getActiveNetworkWanType();

  public abstract String getLocation();

  public abstract String getIp();

  public abstract String getIsp();

  public abstract ByteConverter getEncoder();

  public abstract SystemInfo getEnvironmentInformation();

  public abstract int getBattery();
}
