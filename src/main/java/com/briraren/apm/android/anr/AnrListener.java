package com.briraren.apm.android.anr;

/**
 * A listener that is invoked when the watchdog detects an Application Not Responding (ANR) hang.
 */
public interface AnrListener {
    /**
     * Callback invoked when ANR is detected.
     *
     * @param error the cause of the hang.
     */
    void onAnr(AnrError error);
}
