/*
 * Schedules an AppStateCheckTask one second after each check call, on a single thread per watcher,
 * so the checks run one at a time in call order.
 */
package com.briraren.apm.android.util;

import com.briraren.apm.android.background.ApplicationStateMonitor;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs the monitor's foreground check shortly after a screen stops.
 */
public class AppStateWatcher {
    private static final long CHECK_DELAY_MS = 1000;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new HarmonyThreadFactory("AppStateWatcher"));

    public void check(ApplicationStateMonitor monitor) {
        // Each call schedules its own task, so calls in quick succession all run.
        executor.schedule(new AppStateCheckTask(this), CHECK_DELAY_MS, TimeUnit.MILLISECONDS);
    }
}
