/*
 * Chains onto the handler found at install time: the try/finally passes the crash to previous even
 * when reporting throws, and when previous is null the exception goes no further than the report.
 */
package com.briraren.apm.android.crash;

import com.briraren.apm.android.harvest.bean.Crash;

/**
 * The agent's uncaught-exception handler: stores and sends the crash, then hands the exception on
 * to the handler that was installed before it.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    Thread.UncaughtExceptionHandler previous;

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashReporter.getInstance().reportCrash(new Crash(thread.getName(), throwable, true), true, true);
        } finally {
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
