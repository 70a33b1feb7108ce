/*
 * Thread factory for executors whose threads share one thread group, chosen when the factory is
 * built, and take their numbers from a counter owned by that factory.
 */
package com.briraren.apm.android.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names threads "Briraren_<name>-1", "-2" and so on, and forces them to be non-daemon threads
 * at normal priority.
 */
public class HarmonyThreadFactory implements ThreadFactory {
    final AtomicInteger threadCounter;
    final ThreadGroup group;
    final String namePrefix;

    public HarmonyThreadFactory(String name) {
        this.threadCounter = new AtomicInteger(1);
        SecurityManager securityManager = System.getSecurityManager();
        // With a security manager installed its thread group is used, otherwise the constructing
        // thread's group, so every thread from this factory lands in that one group.
        this.group = securityManager != null?securityManager.getThreadGroup():Thread.currentThread().getThreadGroup();
        this.namePrefix = "Briraren_" + name + "-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // getAndIncrement keeps numbering atomic across callers: the first thread gets suffix 1,
        // the next 2; a stack size of 0 leaves the size to the runtime.
        Thread newThread = new Thread(this.group, runnable, this.namePrefix + this.threadCounter.getAndIncrement(), 0L);
        if(newThread.isDaemon()) {
            newThread.setDaemon(false);
        }

        // 5 is Thread.NORM_PRIORITY.
        if(newThread.getPriority() != 5) {
            newThread.setPriority(5);
        }

        return newThread;
    }
}
