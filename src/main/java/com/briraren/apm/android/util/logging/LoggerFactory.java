/*
 * Lets the logger be swapped at run time without callers noticing. getLogger always returns the
 * same forwarder, and each forwarder call reads the current field anew. A logger installed by
 * setLogger therefore takes effect on the very next call, even in classes that cached the
 * forwarder earlier.
 */
package com.briraren.apm.android.util.logging;

/**
 * Hands out one logger that forwards to the logger set last, so classes that keep the logger in a
 * static field follow a later setLogger from BrirarenAPM.start().
 */
public class LoggerFactory {
    /**
     * Volatile, so a logger set on one thread is seen by forwarder calls on another.
     */
    private static volatile Logger current = new AndroidAgentLog();

    private static final Logger FORWARDER = new Logger() {
        public void trace(String message) { current.trace(message); }
        public void trace(String message, Throwable cause) { current.trace(message, cause); }
        public void verbose(String message) { current.verbose(message); }
        public void debug(String message) { current.debug(message); }
        public void info(String message) { current.info(message); }
        public void warn(String message) { current.warn(message); }
        public void error(String message) { current.error(message); }
        public void error(String message, Throwable cause) { current.error(message, cause); }
        public void log(String message) { current.log(message); }
        // Changes only the current logger's level. A later setLogger brings in a logger with its
        // own level.
        public void setLogLevel(int level) { current.setLogLevel(level); }
    };

    public static Logger getLogger() {
        return FORWARDER;
    }

    public static void setLogger(Logger logger) {
        // Null installs NullAgentLog, so current is never null and forwarder calls never fail on
        // it.
        current = logger == null ? new NullAgentLog() : logger;
    }
}
