/*
 * Declares the level methods that LoggerFactory's forwarder, AndroidAgentLog and NullAgentLog all
 * implement.
 */
package com.briraren.apm.android.util.logging;

/**
 * The agent's one logger. Levels follow android.util.Log: 2 verbose (and trace), 3 debug, 4 info,
 * 5 warn, 6 error.
 */
public interface Logger {
    void trace(String message);

    void trace(String message, Throwable cause);

    void verbose(String message);

    void debug(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(String message, Throwable cause);

    /** Logs at debug level. */
    void log(String message);

    /**
     * AndroidAgentLog drops messages below this level, and NullAgentLog ignores it.
     */
    void setLogLevel(int level);
}
