package com.briraren.apm.android.anr;

/**
 * This is an artificial stack trace used to match the {@link Thread} & {@link
 * StackTraceElement} API. It is used internally in {@link AnrError}. Note that it is never thrown
 * in Java.
 */
class StackTraceThrowable extends Throwable {
    final ThreadSnapshot snapshot;

    /**
     * next becomes the Throwable cause, which links the snapshots into one chain.
     */
    StackTraceThrowable(final ThreadSnapshot snapshot, final StackTraceThrowable next) {
        super(snapshot.threadName, next);
        this.snapshot = snapshot;
        // Throwable's constructor runs fillInStackTrace() before the snapshot is assigned
        fillInStackTrace();
    }

    /** {@inheritDoc} */
    @Override
    public Throwable fillInStackTrace() {
        // During the super constructor the snapshot field is still null, so that first call leaves
        // the trace untouched.
        if (snapshot != null) {
            setStackTrace(snapshot.stackTrace);
        }
        return this;
    }

}
