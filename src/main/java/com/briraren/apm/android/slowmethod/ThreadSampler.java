/*
 * Samples one thread while a slow method runs. Each scheduled run first decides whether to stop,
 * then records the app's CPU share, the process PSS in megabytes, and the outermost app frame of
 * the watched thread. Sampling ends when the thread is gone or dead, or when elapsed time reaches
 * the configured threshold. shouldStop must run before sample, because it sets now, the timestamp
 * that sample stores. Results stay in samples and frames until SlowMethodTracer collects them.
 */
package com.briraren.apm.android.slowmethod;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.bean.RoundedTiming;
import com.briraren.apm.android.harvest.bean.StackInfo;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

public class ThreadSampler implements Runnable {

    private static final double KB_DIVISOR = 1024.0;
    private static final int[] pidArray = {Process.myPid()};
    private static final Logger log = LoggerFactory.getLogger();
    public ScheduledFuture<?> future;
    private final ActivityManager activityManager;
    private final String name;//方法名+traceId
    private final List<RoundedTiming> samples;
    private volatile boolean running;
    private List<StackInfo> frames;
    /**
     * Baseline ticks from the previous CPU sample; null or 0 means there is no baseline yet.
     */
    private Long lastSystemTicks;
    private Long lastProcessTicks;
    private long lastCheckTime;

    private String threadName;
    /**
     * Weak so the sampler never keeps a finished thread alive; once the reference is cleared,
     * shouldStop and dumpStack give up.
     */
    private WeakReference<Thread> threadRef;

    private RandomAccessFile systemStatFile;
    private RandomAccessFile processStatFile;

    private boolean cpuSamplingFailed;
    private long now;
    private long lastingPeriod;
    private int sampleCount;

    public ThreadSampler(String name, Thread thread) {
        this.cpuSamplingFailed = false;
        this.samples = new ArrayList<>();
        this.running = false;
        this.lastCheckTime = -1;
        this.frames = new ArrayList<>();
        this.now = 0;
        this.lastingPeriod = 0;
        this.sampleCount = 0;
        this.activityManager = (ActivityManager) BrirarenAPM.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        this.name = name;
        this.threadName = thread.getName();
        this.threadRef = new WeakReference<Thread>(thread);
    }

    private boolean isAppClass(String className) {
        // Prefix match on the app package name; with no context, no class matches and dumpStack
        // records nothing.
        return BrirarenAPM.getContext() != null && className.startsWith(BrirarenAPM.getContext().getPackageName());
    }

    private boolean shouldStop() {
        Thread thread = threadRef.get();

        // 判断请求的线程是不是已经消失了
        if (thread == null || !thread.isAlive()) {
            return true;
        }

        now = System.currentTimeMillis();
        int threadhold = AgentConfiguration.getInstance()
                                           .getSlowMethodThresholdMs();

        // 判断时间段是否结束
        if (lastingPeriod < threadhold) {
            if (lastCheckTime <= 0) {
                log.verbose("[" + sampleCount + "] Sampler-" + name + " lasting period: " + lastingPeriod);
                lastCheckTime = now;
                return false;
            }

            long interval = now - lastCheckTime;

            lastingPeriod += interval;
            // A single gap as long as the threshold also stops sampling; for example, a 600 ms
            // stall with a 500 ms threshold.
            if (interval < threadhold) {
                log.verbose("[" + sampleCount + "] Sampler-" + name + " interval:" + interval + ", lasting period: " + lastingPeriod);
                lastCheckTime = now;
                return false;
            } else {
                log.warn("[" + sampleCount + "] Sampler-" + name + " interval exceeds: " + interval + ", about to stop.");
            }
        } else {
            log.warn("[" + sampleCount + "] Sampler-" + name + " lasting period exceeds: " + lastingPeriod + ", about to stop.");
        }
        return true;
    }

    private void sample() {
        long start = System.currentTimeMillis();

        RoundedTiming timing = new RoundedTiming();
        double average = sampleCpuUsage();
        double max = sampleMemoryMb();
        // The CPU percentage goes into averageMs and the memory in megabytes into maxMs.
        timing.setAverageMs(average);
        timing.setMaxMs(max);
        timing.setTimestamp(now);
        samples.add(timing);

        long s2 = System.currentTimeMillis();
        dumpStack();
        long end = System.currentTimeMillis();

        log.verbose("[" + sampleCount + "] Sampler-" + name + " sample() cost: " + (end - start) + ", threadDump cost: " + (end - s2));
    }

    /**
     * Gets the memory consumed by this process, in Mb.
     *
     * @return Memory consumed, in Mb.
     */
    private double sampleMemoryMb() {
        Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(pidArray);
        Debug.MemoryInfo memInfo = processMemoryInfo[0];
        // getTotalPss is in kilobytes, so 51200 becomes 50.0.
        int pss = memInfo.getTotalPss();

        // A negative Pss is treated as unavailable
        if (pss >= 0) {
            // Return an approximation
            return pss / KB_DIVISOR;
        }

        return 0;
    }

    /**
     * Returns the app's share of the CPU ticks since the last sample, in percent.
     */
    private double sampleCpuUsage() {
        if (cpuSamplingFailed) {
            return 0;
        }

        try {

            // The files are opened on first use and then rewound, so each call rereads the current
            // first line.
            if (systemStatFile == null || processStatFile == null) {
                systemStatFile = new RandomAccessFile("/proc/stat", "r");
                processStatFile = new RandomAccessFile("/proc/" + pidArray[0] + "/stat", "r");
            } else {
                systemStatFile.seek(0);
                processStatFile.seek(0);
            }

            String systemCpuInfo = systemStatFile.readLine();
            String appCpuInfo = processStatFile.readLine();

            // The aggregate cpu line has two spaces after "cpu", so splitting on one space leaves
            // an empty token at index 1 and puts user through softirq at indexes 2 to 8.
            String[] systemSplitTimes = systemCpuInfo.split(" ");
            String[] appSplitTimes = appCpuInfo.split(" ");

            // CPU_TIME = user + nice + system + idle + iowait + irq + softirq
            long systemTicks = Long.parseLong(systemSplitTimes[2]) + Long.parseLong(systemSplitTimes[3]) + Long.parseLong(systemSplitTimes[4]) + Long.parseLong(systemSplitTimes[5]) + Long.parseLong(systemSplitTimes[6]) + Long.parseLong(systemSplitTimes[7]) + Long.parseLong(systemSplitTimes[8]);
            // APP_CPU_TIME = utime + stime
            long processTicks = Long.parseLong(appSplitTimes[13]) + Long.parseLong(appSplitTimes[14]);

            // We need two sets of samples so that we can calculate the difference between them.
            if ((lastSystemTicks != null && lastSystemTicks != 0) || (lastProcessTicks != null && lastProcessTicks != 0)) {
                // Example: app ticks going from 1200 to 1230 while system ticks go from 50000 to
                // 50600 gives 30 * 100 / 600 = 5.0 percent.
                double percentage = (processTicks - lastProcessTicks) * 100d / (systemTicks - lastSystemTicks);
                log.verbose("[" + sampleCount + "] Sampler-" + name + ": cpu usage: app-" + (processTicks - lastProcessTicks) + " (last: " + lastProcessTicks
                        + "), cpu-" + (systemTicks - lastSystemTicks) + " (last: " + lastSystemTicks + ")");
                lastSystemTicks = systemTicks;
                lastProcessTicks = processTicks;
                return percentage;
            } else {
                lastSystemTicks = systemTicks;
                lastProcessTicks = processTicks;
                return 0;
            }

        } catch (Exception ex) {
            // Never cleared, so every later call on this sampler returns 0 without reading /proc.
            cpuSamplingFailed = true;
            // Something went wrong, so don't try to sample again.
            log.verbose("Exception hit while CPU sampling: " + ex.getMessage());
            return 0;
        }
    }

    private void dumpStack() {
        Thread sampleThread = threadRef.get();
        if (sampleThread == null) {
            return;
        }
        StackTraceElement[] elements = sampleThread.getStackTrace();
        long now = System.currentTimeMillis();

        StackInfo frame = null;
        // Walks from the outermost caller inward and handles only the first app frame it finds;
        // both branches break after it.
        for (int i = elements.length - 1; i >= 0; i--) {//丛后往前遍历栈
            if (!isAppClass(elements[i].getClassName())) {
                continue;
            }

            if (frames.size() > 0) {
                StackInfo topFrame = frames.get(frames.size() - 1);
                if (topFrame.getClassName().equals(elements[i].getClassName())
                        && topFrame.getMethodName().equals(elements[i].getMethodName())) {

                    // The same outermost app method as last time gets the time since it was last
                    // seen added to its delay; seen at 1000 and again at 1100 adds 100.
                    long delay = now - topFrame.getStartTime();

                    topFrame.setDelay(topFrame.getDelay() + delay);
                    topFrame.setStartTime(now);

                    log.verbose("[" + sampleCount + "] Sampler-" + name + " dump thread-" + sampleThread.getName()
                                  + "(" + topFrame.getDescriptor() + ") start:" + topFrame.getTimestamp() + ", delay:" + topFrame.getDelay());
                    break;
                } else {
                    // A different outermost app method starts a new entry, so frames lists these
                    // methods in the order they appeared.
                    frame = new StackInfo(elements[i].getClassName(), elements[i].getMethodName(), now);
                    frames.add(frame);

                    log.verbose("[" + sampleCount + "] Sampler-" + name + " dump thread-" + sampleThread.getName()
                                  + "(" + frame.getDescriptor() + ") start:" + frame.getTimestamp());
                }
            } else {
                frame = new StackInfo(elements[i].getClassName(), elements[i].getMethodName(), now);
                frames.add(frame);

                log.verbose("[" + sampleCount + "] Sampler-" + name + " dump thread-" + sampleThread.getName()
                              + "(" + frame.getDescriptor() + ") start:" + frame.getTimestamp());
            }
            break;
        }
    }

    //设置采样计划
    public void setFuture(ScheduledFuture<?> future) {
        this.future = future;
    }

    //设置采样运行
    public void setRunning(boolean running) {
        this.running = running;
    }

    //是否进行采样
    public boolean isActive() {
        // A cancelled or finished future counts as inactive, so calling stopSampling a second time
        // does nothing.
        return !(this.future == null || this.future.isDone());
    }

    //停止任务
    public void stopSampling() {
        if (isActive()) {
            setRunning(false);
            future.cancel(true);
            resetCpuStats();
            // sampleCpuUsage treats 0 like null, so any later CPU sample starts from a fresh
            // baseline.
            this.lastSystemTicks = 0L;
            this.lastProcessTicks = 0L;
        }
    }

    //清除采样数据
    public void clearSamples() {
        samples.clear();
    }

    //重置CPU状态
    public void resetCpuStats() {
        lastSystemTicks = null;
        lastProcessTicks = null;

        if (processStatFile == null || systemStatFile == null) {
            return;
        }

        try {
            processStatFile.close();
            systemStatFile.close();
            this.processStatFile = null;
            this.systemStatFile = null;
        } catch (IOException e) {
            log.verbose("Exception hit while resetting CPU sampler: " + e.getMessage());
        }
    }

    //获取硬件信息
    public List<RoundedTiming> getSamples() {
        return samples;
    }

    //获取名称
    public String getName() {
        return name;
    }

    //获取栈信息
    public List<StackInfo> getFrames() {
        return frames;
    }

    public String getThreadName() {
        return threadName;
    }

    @Override
    public void run() {
        try {
            if (!running) {
                return;
            }

            if (shouldStop()) {
                stopSampling();
                return;
            }

            sampleCount++;

            //采样数据
            sample();
        } catch (Exception error) {
            // The sampler is stopped and its /proc files closed instead of leaving the task
            // scheduled after a failure.
            log.error("Caught exception while running the sampler", error);
            stopSampling();
        }
    }
}
