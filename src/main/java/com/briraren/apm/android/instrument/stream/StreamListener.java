/*
 * Gets one callback per counted stream: complete on a normal end, error on failure.
 */
package com.briraren.apm.android.instrument.stream;

/**
 * Told once when a counted stream ends or fails.
 */
public interface StreamListener {
    void streamComplete(StreamEvent event);

    void streamError(StreamEvent event);
}
