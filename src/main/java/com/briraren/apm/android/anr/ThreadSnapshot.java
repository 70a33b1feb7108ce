/*
 * Pairs a thread label with its captured stack; StackTraceThrowable turns each into one AnrError
 * link.
 */
package com.briraren.apm.android.anr;

import java.io.Serializable;

class ThreadSnapshot implements Serializable {
    final String threadName;
    final StackTraceElement[] stackTrace;

    ThreadSnapshot(String threadName, StackTraceElement[] stackTrace) {
        this.threadName = threadName;
        this.stackTrace = stackTrace;
    }
}
