/*
 * start installs the shared CrashHandler as the default handler and stop puts the remembered one
 * back. The identity check keeps a repeated start from recording the handler as its own
 * predecessor, which would make it call itself. stop restores only while the agent's handler is
 * still the default, so a handler installed later stays in place.
 */
package com.briraren.apm.android.crash;

/**
 * Installs the agent's crash handler while the agent runs, and on each start resends the crashes
 * that are still stored.
 */
public class CrashMonitor {

    public static synchronized void start() {
        CrashHandler handler = CrashReporterHolder.instance;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != handler) {
            handler.previous = current;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        CrashReporter.getInstance().sendStoredCrashes();
    }

    public static synchronized void stop() {
        CrashHandler handler = CrashReporterHolder.instance;
        if (Thread.getDefaultUncaughtExceptionHandler() == handler) {
            Thread.setDefaultUncaughtExceptionHandler(handler.previous);
        }
    }
}
