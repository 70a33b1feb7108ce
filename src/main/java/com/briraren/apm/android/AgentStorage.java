/*
 * Reads and writes the agent's saved values through SharedPrefsUtil, all in one preferences set
 * named from the app's package. Nothing is cached, so every getter reads storage again and every
 * setter writes at once. When nothing is stored, the token and agent version come back as "" but
 * the process id and disabled version come back as null, so callers must handle both. getConfig
 * turns the stored report period and body limit into a new HarvestConfiguration.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.config.AgentConstants;
import com.briraren.apm.android.config.HarvestConfigKeys;
import com.briraren.apm.android.harvest.config.HarvestConfiguration;
import com.briraren.apm.android.util.SharedPrefsUtil;

/**
 * The agent's saved state, in the preferences "BrirarenConfig-&lt;package&gt;": the token and agent
 * version it was saved under, the disabled version, the report period and the limits.
 */
public class AgentStorage {
    private final String prefs;

    public AgentStorage(String packageName) {
        // The set name is the prefix plus the package, e.g. package com.example.app gives
        // CONFIG_KEY_PREFIX followed by com.example.app, so each app keeps its own set.
        this.prefs = AgentConstants.CONFIG_KEY_PREFIX + packageName;
    }

    public String getLicenseKey() {
        return SharedPrefsUtil.getString2(prefs, HarvestConfigKeys.APP_TOKEN_KEY, "");
    }

    public void setLicenseKey(String licenseKey) {
        SharedPrefsUtil.putString2(prefs, HarvestConfigKeys.APP_TOKEN_KEY, licenseKey);
    }

    public String getAgentVersion() {
        return SharedPrefsUtil.getString2(prefs, HarvestConfigKeys.AGENT_VERSION_KEY, "");
    }

    public void setAgentVersion(String agentVersion) {
        SharedPrefsUtil.putString2(prefs, HarvestConfigKeys.AGENT_VERSION_KEY, agentVersion);
    }

    public void clearState() {
        // Removes every key of the set, including the disabled version and the report period;
        // later reads return the defaults.
        SharedPrefsUtil.clear2(prefs);
    }

    public void setReportPeriod(int seconds) {
        SharedPrefsUtil.putInt2(prefs, HarvestConfigKeys.HARVEST_INTERVAL_KEY, seconds);
    }

    public HarvestConfiguration getConfig() {
        HarvestConfiguration config = new HarvestConfiguration();
        // Each call builds a new object: only the period and the body limit come from storage, and
        // each falls back to its HarvestConfigKeys default when never stored; every other field
        // keeps HarvestConfiguration's own initial value.
        config.setData_report_period(SharedPrefsUtil.getInt2(prefs, HarvestConfigKeys.HARVEST_INTERVAL_KEY, HarvestConfigKeys.DEFAULT_HARVEST_INTERVAL_SECONDS));
        config.setResponse_body_limit(SharedPrefsUtil.getInt2(prefs, HarvestConfigKeys.RESPONSE_BODY_LIMIT_KEY, HarvestConfigKeys.DEFAULT_BUFFER_SIZE));
        return config;
    }

    /** The stored cross-process id; null when none is stored. */
    public String getProcessId() {
        return SharedPrefsUtil.getString2(prefs, HarvestConfigKeys.CROSS_PROCESS_ID_KEY, null);
    }

    public int getStackLimit() {
        return SharedPrefsUtil.getInt2(prefs, HarvestConfigKeys.STACK_TRACE_LIMIT_KEY, HarvestConfigKeys.DEFAULT_LIMIT_1000);
    }

    public void markDisabled(String agentVersion) {
        SharedPrefsUtil.putString2(prefs, HarvestConfigKeys.AGENT_DISABLED_VERSION_KEY, agentVersion);
    }

    public String getDisabledVersion() {
        return SharedPrefsUtil.getString2(prefs, HarvestConfigKeys.AGENT_DISABLED_VERSION_KEY, null);
    }
}
