/*
 * start creates one single-thread executor, so records are sent one at a time in the order report
 * was called; stop shuts it down and clears the field. All three methods share the class lock, so
 * report never hands work to an executor that stop has already shut down, and the next start
 * creates a new executor.
 */
package com.briraren.apm.android.harvest;

import com.briraren.apm.android.harvest.type.HarvestSendable;
import com.briraren.apm.android.util.HarmonyThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands the agent's records (page loads, requests, errors, DNS events) on to the Harvester off the
 * caller's thread, while the agent runs; records that come while it is stopped are dropped.
 */
public class HarvestReporter {
    private static ExecutorService queue;

    public static synchronized void start() {
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor(new HarmonyThreadFactory("HarvestReporter"));
        }
    }

    public static synchronized void stop() {
        if (queue != null) {
            // shutdown still runs the records already queued; it only turns away new ones.
            queue.shutdown();
            queue = null;
        }
    }

    public static synchronized void report(final HarvestSendable item) {
        if (queue == null) {
            return;
        }
        queue.execute(new Runnable() {
            @Override
            public void run() {
                item.send();
            }
        });
    }
}
