/*
 * Implements Logger with empty methods, so every message is dropped.
 */
package com.briraren.apm.android.util.logging;

/**
 * Drops every message: the logger of withLoggingEnabled(false).
 */
public class NullAgentLog implements Logger {
    public void trace(String message) { }
    public void trace(String message, Throwable cause) { }
    public void verbose(String message) { }
    public void debug(String message) { }
    public void info(String message) { }
    public void warn(String message) { }
    public void error(String message) { }
    public void error(String message, Throwable cause) { }
    public void log(String message) { }
    /**
     * Ignored as well, so setLogLevel through LoggerFactory's forwarder has no effect while this
     * logger is current.
     */
    public void setLogLevel(int level) { }
}
