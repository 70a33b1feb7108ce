/*
 * Memory and configuration callbacks where only the UI-hidden trim level matters: it triggers the
 * monitor's application state check. Other trim levels, configuration changes and low memory are
 * ignored.
 */
package com.briraren.apm.android.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.briraren.apm.android.background.ApplicationStateMonitor;

/**
 * Takes the system's "UI hidden" signal as a cue to check whether the app went to the background.
 */
public class AgentComponentCallbacks implements ComponentCallbacks2 {
    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            ApplicationStateMonitor.getInstance().checkApplicationState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
