/*
 * Turns the screens' lifecycle reports into foreground and background changes and a screen
 * history, all held by one shared instance. A count of started screens, kept under the instance
 * lock, decides the state. activityStarted raises the count and switches to foreground on the
 * first start. activityStopped lowers it and hands the monitor to AppStateWatcher, and
 * checkApplicationState makes the background decision. Each change is written to the history and
 * sent to the static listeners outside the lock. Resumes are recorded twice: in the capped history
 * that getAppStateInfo reads, and in the newest-first list that getActivityHistory copies.
 */
package com.briraren.apm.android.background;

import com.briraren.apm.android.harvest.bean.NamedTimestamp;
import com.briraren.apm.android.harvest.bean.ViewInfo;
import com.briraren.apm.android.harvest.bean.ViewInfoHistory;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.briraren.apm.android.util.AppStateWatcher;
import com.briraren.apm.android.util.CircularCache;
import com.google.gson.JsonArray;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's screens as they report onStart, onStop and onResume: the app is in the
 * foreground from the first started screen until a check finds none started; each resume is a
 * page load and an entry of the screen history.
 */
public class ApplicationStateMonitor {
    /**
     * Caps both histories; the 31st resume drops the oldest entry of activityHistory.
     */
    private static final int HISTORY_SIZE = 30;
    private static final ApplicationStateMonitor instance = new ApplicationStateMonitor();
    /**
     * Static and copy-on-write, so listeners can be added while a notification loop is iterating;
     * removeAllListeners empties it for every caller.
     */
    private static final List<AppStateListener> listeners = new CopyOnWriteArrayList<AppStateListener>();
    private final ViewInfoHistory history = new ViewInfoHistory(new CircularCache<Integer, NamedTimestamp>(HISTORY_SIZE));
    /** The screens resumed, newest first. */
    private final LinkedList<NamedTimestamp> activityHistory = new LinkedList<NamedTimestamp>();
    private final AppStateWatcher watcher = new AppStateWatcher();
    private int startedCount;
    private boolean foreground;

    public static ApplicationStateMonitor getInstance() {
        return instance;
    }

    public boolean isInForeground() {
        return foreground;
    }

    public void addListener(AppStateListener listener) {
        listeners.add(listener);
    }

    public static void removeAllListeners() {
        listeners.clear();
    }

    public void activityStarted() {
        boolean changed;
        synchronized (this) {
            startedCount++;
            // Deciding the change inside the lock means only the first of several concurrent
            // starts notifies foreground.
            changed = !foreground;
            foreground = true;
        }
        // Listeners run after the lock is released, so the lock guards only the count and the
        // flag, never the callbacks.
        if (changed) {
            history.getEntries().add(new NamedTimestamp(System.currentTimeMillis(), "foreground"));
            for (AppStateListener listener : listeners) {
                listener.applicationForegrounded(new ApplicationStateEvent(this));
            }
        }
    }

    /** The background is decided a moment later, so that moving between screens doesn't count. */
    public void activityStopped() {
        synchronized (this) {
            // A stop without a matching start leaves the count at 0 instead of making it negative.
            if (startedCount > 0) {
                startedCount--;
            }
        }
        watcher.check(this);
    }

    public void checkApplicationState() {
        synchronized (this) {
            // Example: screen A stops while B has started, so the count is 1 and the app stays in
            // the foreground; only when the count is 0 and the app was in the foreground does the
            // state change, and only once.
            if (!foreground || startedCount > 0) {
                return;
            }
            foreground = false;
        }
        history.getEntries().add(new NamedTimestamp(System.currentTimeMillis(), "background"));
        for (AppStateListener listener : listeners) {
            listener.applicationBackgrounded(new ApplicationStateEvent(this));
        }
    }

    /**
     * A screen shown: a startTime of 0 means its load was reported already. The load runs from
     * startTime (onCreate or onRestart) to now, with the samples of its slow-method sampler.
     */
    public void activityResumed(String name, long startTime, boolean restarted) {
        NamedTimestamp entry = new NamedTimestamp(System.currentTimeMillis(), name);
        history.getEntries().add(entry);
        synchronized (activityHistory) {
            activityHistory.addFirst(entry);
            // Removing from the end keeps the newest HISTORY_SIZE entries.
            if (activityHistory.size() > HISTORY_SIZE) {
                activityHistory.removeLast();
            }
        }
        // The screen still enters both histories above; only the load measurement is skipped.
        if (startTime == 0) {
            return;
        }
        ViewInfo viewInfo = new ViewInfo(name, startTime, restarted);
        SlowMethodTracer.collectSample(name, startTime, viewInfo);
        viewInfo.endLoading(System.currentTimeMillis());
    }

    /** The last count entries of the history (screens, foreground and background). */
    public JsonArray getAppStateInfo(int count) {
        return history.getRecent(count);
    }

    public List<NamedTimestamp> getActivityHistory() {
        synchronized (activityHistory) {
            // Returns a copy made under the lock, so callers can iterate it while resumes keep
            // arriving.
            return new LinkedList<NamedTimestamp>(activityHistory);
        }
    }
}
