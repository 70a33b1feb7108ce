package com.briraren.apm.android.anr;

/**
 * The DefaultAnrListener sends the error to the logger when an ANR is detected.
 */
final class DefaultAnrListener implements AnrListener {
    @Override
    public void onAnr(final AnrError anrError) {
        // Logs only the fixed message, not the captured stacks.
        AnrWatchdog.logger.error(anrError.getMessage());
    }
}
