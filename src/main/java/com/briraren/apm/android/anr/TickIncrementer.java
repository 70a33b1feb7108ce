package com.briraren.apm.android.anr;

/**
 * The TickIncrementer is used to run a delayed task that increments the `tick` field of the Application Not
 * Responding (ANR) watchdog with every execution.
 */
class TickIncrementer implements Runnable {
    final AnrWatchdog watchdog;

    TickIncrementer(final AnrWatchdog watchdog) {
        this.watchdog = watchdog;
    }

    @Override
    public void run() {
        // Runs on the main thread. The modulo wraps Integer.MAX_VALUE to 0, so the tick never goes
        // negative.
        watchdog.tick = (watchdog.tick + 1) % Integer.MAX_VALUE;
    }
}
