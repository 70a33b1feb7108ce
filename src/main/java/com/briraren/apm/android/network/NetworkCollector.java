/*
 * Starts, at most once, a single background thread that pulls TCP statistics from the native hook
 * every data report period and queues them for harvest.
 */
package com.briraren.apm.android.network;

import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.network.bean.NativeTcpInfo;
import com.briraren.apm.android.network.nativehook.HookManager;
import com.briraren.apm.android.util.HarmonyThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Samples the native hook's TCP statistics once per data report period and adds them to the
 * harvest; nothing runs when the hook library is not loaded.
 */
public class NetworkCollector {
    private static ScheduledExecutorService executor;

    public static synchronized void start() {
        final HookManager hookManager = HookManager.getInstance();
        // A second start does nothing. So does a start before the hook library loads, though a
        // later call after loading still schedules.
        if (executor != null || !hookManager.isLoaded()) {
            return;
        }
        int period = AgentConfiguration.getInstance().getDataReportPeriod();
        executor = Executors.newSingleThreadScheduledExecutor(new HarmonyThreadFactory("NetworkCollector"));
        // The period is in seconds, and the first sample comes one period in: with 60, samples run
        // at 60, 120 and 180 seconds. A period of zero or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                NativeTcpInfo tcpInfo = hookManager.getNativeTcpInfo();
                if (tcpInfo != null) {
                    tcpInfo.addToHarvestList();
                }
            }
        }, period, period, TimeUnit.SECONDS);
    }
}
