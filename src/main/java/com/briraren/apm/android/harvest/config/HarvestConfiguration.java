/*
 * A plain holder whose field names match the reply's keys. It has a no-argument constructor, so
 * Gson keeps the initial values for keys the reply leaves out; a reply without anr_collect still
 * reads anr_collect as true. Only the report period and the body limit have setters, which
 * AgentStorage.getConfig uses to load stored values; every other field is set only through Gson.
 */
package com.briraren.apm.android.harvest.config;

/**
 * The collector's configuration, the "data" of the android_connect reply; Gson fills the fields by
 * their names.
 */
public class HarvestConfiguration {
    /**
     * False by default, unlike crash_collect and anr_collect, so a reply without this key leaves
     * it false.
     */
    private boolean apm_switch;
    /**
     * In seconds, matching AgentStorage.setReportPeriod, which stores the value that getConfig
     * loads here.
     */
    private int data_report_period = 60;
    private boolean crash_collect = true;
    private boolean anr_collect = true;
    private boolean webview_collect;
    private boolean http_response_complete_collect;
    private boolean slow_operate_collect;
    private boolean slow_loading_sampler;
    private int max_anr_trace_count = 10;
    private int max_crash_trace_count = 10;
    private int slow_loading_collect_cycletime = 100;
    private int slow_loading_collect_threshold = 1500;
    /**
     * AgentStorage.getConfig replaces this with the stored value or DEFAULT_BUFFER_SIZE, so 2048
     * holds only for objects not built by getConfig.
     */
    private int response_body_limit = 2048;

    public boolean isApm_switch() {
        return apm_switch;
    }

    public int getData_report_period() {
        return data_report_period;
    }

    public void setData_report_period(int data_report_period) {
        this.data_report_period = data_report_period;
    }

    public boolean isCrash_collect() {
        return crash_collect;
    }

    public boolean isAnr_collect() {
        return anr_collect;
    }

    public boolean isWebview_collect() {
        return webview_collect;
    }

    public boolean isHttp_response_complete_collect() {
        return http_response_complete_collect;
    }

    public boolean isSlow_operate_collect() {
        return slow_operate_collect;
    }

    public boolean isSlow_loading_sampler() {
        return slow_loading_sampler;
    }

    public int getMax_anr_trace_count() {
        return max_anr_trace_count;
    }

    public int getMax_crash_trace_count() {
        return max_crash_trace_count;
    }

    public int getSlow_loading_collect_cycletime() {
        return slow_loading_collect_cycletime;
    }

    public int getSlow_loading_collect_threshold() {
        return slow_loading_collect_threshold;
    }

    public int getResponse_body_limit() {
        return response_body_limit;
    }

    public void setResponse_body_limit(int response_body_limit) {
        this.response_body_limit = response_body_limit;
    }
}
