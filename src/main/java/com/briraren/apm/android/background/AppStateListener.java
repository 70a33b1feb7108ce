/*
 * ApplicationStateMonitor calls these once per change on each of its listeners, with a new event
 * each time.
 */
package com.briraren.apm.android.background;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface AppStateListener {
    void applicationForegrounded(ApplicationStateEvent event);

    void applicationBackgrounded(ApplicationStateEvent event);
}
