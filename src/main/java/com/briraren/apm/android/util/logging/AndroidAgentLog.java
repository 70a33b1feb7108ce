/*
 * Sends the agent's log lines to logcat under the tag from LogcatTags. Every level method funnels
 * into print, which drops lines below the threshold set by setLogLevel and appends the stack trace
 * of a cause.
 */
package com.briraren.apm.android.util.logging;

import android.util.Log;

/**
 * Writes to logcat under the agent's tag, from the set level up.
 */
public class AndroidAgentLog implements Logger {
    /**
     * Info (4) by default, so debug and log calls print nothing until setLogLevel lowers it.
     */
    private int level = Log.INFO;

    private void print(int priority, String message, Throwable cause) {
        if (priority >= level) {
            // A null message prints as the text "null". A cause adds a newline and then its stack
            // trace.
            Log.println(priority, LogcatTags.getFilterTag(), cause == null ? String.valueOf(message) : message + '\n' + Log.getStackTraceString(cause));
        }
    }

    public void trace(String message) { print(Log.VERBOSE, message, null); }
    public void trace(String message, Throwable cause) { print(Log.VERBOSE, message, cause); }
    public void verbose(String message) { print(Log.VERBOSE, message, null); }
    public void debug(String message) { print(Log.DEBUG, message, null); }
    public void info(String message) { print(Log.INFO, message, null); }
    public void warn(String message) { print(Log.WARN, message, null); }
    public void error(String message) { print(Log.ERROR, message, null); }
    public void error(String message, Throwable cause) { print(Log.ERROR, message, cause); }
    public void log(String message) { print(Log.DEBUG, message, null); }

    public void setLogLevel(int level) {
        this.level = level;
    }
}
