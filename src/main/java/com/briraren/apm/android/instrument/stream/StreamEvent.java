/*
 * What a counted stream hands its listeners: the source stream, the bytes that passed before it
 * ended, and the exception, which is null on success.
 */
package com.briraren.apm.android.instrument.stream;

import java.util.EventObject;

/**
 * The end of a counted stream: the bytes that passed and, on failure, the exception.
 */
public class StreamEvent extends EventObject {
    private final long bytes;
    private final Exception exception;

    public StreamEvent(Object source, long bytes, Exception exception) {
        super(source);
        this.bytes = bytes;
        this.exception = exception;
    }

    public long getBytes() {
        return bytes;
    }

    public Exception getException() {
        return exception;
    }
}
