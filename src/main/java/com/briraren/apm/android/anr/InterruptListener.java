package com.briraren.apm.android.anr;

/**
 * A listener that is invoked if the Anr watchdog is interrupted.
 */
public interface InterruptListener {
    /**
     * Callback invoked when the Anr is interrupted.
     *
     * @param exception the exception thrown when the interrupt happened.
     */
    void onInterrupted(InterruptedException exception);
}
