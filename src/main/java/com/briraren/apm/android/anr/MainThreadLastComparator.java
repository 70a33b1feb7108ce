package com.briraren.apm.android.anr;

import java.util.Comparator;

/**
 * The MainThreadLastComparator puts the main thread last thread in the map (descending order)
 * so that when iterating over items in the map, the main thread is last.
 */
final class MainThreadLastComparator implements Comparator {
    final Thread mainThread;

    MainThreadLastComparator(Thread mainThread) {
        this.mainThread = mainThread;
    }

    /**
     * The main thread sorts after every other thread. Other threads sort by name in reverse, so
     * "b" comes before "a". Two distinct threads with the same name compare equal, so a TreeMap
     * keeps only one of them.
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
        return compareThreads((Thread) lhs, (Thread) rhs);
    }
}
