package com.briraren.apm.android.anr;

import java.util.Comparator;

/**
 * This comparator puts the main thread last thread in the map (descending order)
 * so that when iterating over items in the map, the main thread is last.
 */
class WatchThreadComparator implements Comparator {
    final AnrWatchdog watchdog;
    final Thread mainThread;

    WatchThreadComparator(AnrWatchdog watchdog, Thread mainThread) {
        this.watchdog = watchdog;
        this.mainThread = mainThread;
    }

    /**
     * The main thread sorts after all others; others sort by name in reverse. Same-named threads
     * compare equal, so a TreeMap keeps only one.
     */
    public int compareThreads(Thread lhs, Thread rhs) {
        if (lhs == rhs) {
            return 0;
        } else if (lhs == mainThread) {
            return 1;
        } else if (rhs == mainThread) {
            return -1;
        } else {
            return rhs.getName().compareTo(lhs.getName());
        }
    }

    @Override
    public int compare(final Object lhs, final Object rhs) {
        // Throws ClassCastException if a key is not a Thread.
        return compareThreads((Thread) lhs, (Thread) rhs);
    }
}
