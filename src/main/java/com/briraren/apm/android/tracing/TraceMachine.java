/*
 * Gives the current tracing scope as the name of the first entry in the monitor's activity
 * history, or null when that history is empty.
 */
package com.briraren.apm.android.tracing;

import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.harvest.bean.NamedTimestamp;

import java.util.List;

/**
 * The tracing context of a measurement: the screen resumed last.
 */
public class TraceMachine {
    /** The name of the current screen, or null before the first one. */
    public static String getCurrentScope() {
        List<NamedTimestamp> screens = ApplicationStateMonitor.getInstance().getActivityHistory();
        return screens.isEmpty() ? null : screens.get(0).getName();
    }
}
