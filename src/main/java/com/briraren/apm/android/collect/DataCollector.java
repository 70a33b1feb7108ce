/*
 * Creates a single-thread scheduler once, on the first start call, and runs LocationLogTask on it
 * at once and then at a fixed 30-minute rate; later start calls find the executor set and do
 * nothing.
 */
package com.briraren.apm.android.collect;

import com.briraren.apm.android.LocationLogTask;
import com.briraren.apm.android.util.HarmonyThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the IP location fresh: runs LocationLogTask every 30 minutes, the location cache's life.
 */
public class DataCollector {
    private static final DataCollector instance = new DataCollector();
    private ScheduledExecutorService executor;

    public static DataCollector getInstance() {
        return instance;
    }

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor(new HarmonyThreadFactory("DataCollector"));
            executor.scheduleAtFixedRate(new LocationLogTask(), 0, 30, TimeUnit.MINUTES);
        }
    }
}
