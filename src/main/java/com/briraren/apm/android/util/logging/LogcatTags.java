/*
 * Keeps the one logcat tag that AndroidAgentLog writes every line under.
 */
package com.briraren.apm.android.util.logging;

/**
 * The logcat tag of the agent's own lines, which the ANR logcat excerpt leaves out.
 */
public class LogcatTags {
    private static final String FILTER_TAG = "BrirarenAPM";

    public static String getFilterTag() {
        return FILTER_TAG;
    }
}
