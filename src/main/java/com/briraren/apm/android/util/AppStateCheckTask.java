/*
 * Runnable that, when run, asks the ApplicationStateMonitor singleton to check the application
 * state.
 */
package com.briraren.apm.android.util;

import com.briraren.apm.android.background.ApplicationStateMonitor;

class AppStateCheckTask implements Runnable {
    final AppStateWatcher watcher;

    AppStateCheckTask(AppStateWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        ApplicationStateMonitor.getInstance().checkApplicationState();
    }
}
