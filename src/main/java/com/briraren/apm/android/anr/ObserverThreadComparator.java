package com.briraren.apm.android.anr;

import java.util.Comparator;

/**
 * This comparator puts the main thread last thread in the map (descending order)
 * so that when iterating over items in the map, the main thread is last.
 */
class ObserverThreadComparator implements Comparator {
    final AnrObserver observer;
    final Thread mainThread;

    ObserverThreadComparator(AnrObserver observer, Thread mainThread) {
        this.observer = observer;
        this.mainThread = mainThread;
    }

    /**
     * Gives the same ordering as MainThreadLastComparator: the main thread last, others by name in
     * reverse. Same-named threads compare equal and collapse to one TreeMap entry.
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

    /**
     * Throws ClassCastException if a key is not a Thread.
     */
    @Override
    public int compare(final Object lhs, final Object rhs) {
        return compareThreads((Thread) lhs, (Thread) rhs);
    }
}
