/*
 * Starts ANR capture when the agent configuration allows it: one AnrObserver on /data/anr/ reacts
 * to files closed after writing, and every call, first or not, asks AnrReporter to upload the
 * stored ANRs.
 */
package com.briraren.apm.android.anr;

import android.os.FileObserver;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.config.AgentConfiguration;

/**
 * The second ANR mechanism: watches the system's ANR directory for a written traces file, and
 * uploads the ANRs stored by an earlier run.
 */
public class AnrTracker {
    private static final String ANR_DIR = "/data/anr/";
    private static AnrObserver observer;

    public static synchronized void start() {
        if (!AgentConfiguration.getInstance().isAnrCaptureEnabled()) {
            return;
        }
        // Held in a static field, so the observer stays referenced and watching after start
        // returns.
        if (observer == null) {
            observer = new AnrObserver(BrirarenAPM.getContext(), ANR_DIR, FileObserver.CLOSE_WRITE);
            observer.startWatching();
        }
        AnrReporter.uploadCachedAnrs();
    }
}
