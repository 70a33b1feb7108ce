package com.briraren.apm.android.anr;

/**
 * The DefaultInterruptListener logs a warning if the thread is interrupted.
 */
final class DefaultInterruptListener implements InterruptListener {
    @Override
    public void onInterrupted(final InterruptedException exception) {
        // Only logs; the watchdog thread returns right after this call.
        AnrWatchdog.logger.warn("Interrupted: " + exception.getMessage());
    }
}
