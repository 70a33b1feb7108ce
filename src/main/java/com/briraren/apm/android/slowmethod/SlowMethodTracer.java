/*
 * Wraps a method call with thread sampling. start creates a ThreadSampler for the calling thread
 * and runs it on a shared scheduled pool. collectSample stops that sampler and copies its samples,
 * stack frames and thread name into a ViewInfo. Samplers are keyed by method name followed by
 * trace id, so both calls need the same pair. stop cancels every sampler and drops the pool.
 */
package com.briraren.apm.android.slowmethod;

import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.bean.ViewInfo;
import com.briraren.apm.android.util.HarmonyThreadFactory;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class SlowMethodTracer {
    private static final Logger log = LoggerFactory.getLogger();
    /**
     * The key is methodName + traceId as text; for example, onCreate with trace 42 becomes
     * onCreate42.
     */
    private static final ConcurrentHashMap<String, ThreadSampler> samplers = new ConcurrentHashMap<String, ThreadSampler>();
    private static final List<String> skipList = new ArrayList<String>(); //不跳过任何方法
    private static ScheduledExecutorService sampleScheduler;

    public static void ensureScheduler() {
        if (AgentConfiguration.getInstance().isSlowMethodSample() && sampleScheduler == null) {
            // Created only when slow-method sampling is enabled; stop() nulls it so a later start
            // recreates it.
            sampleScheduler = Executors.newScheduledThreadPool(4, new HarmonyThreadFactory("Sampler"));
        }
    }

    /**
     * 停止采样，把采样结果写入 viewInfo
     * @param methodName 方法名称
     */
    public static void collectSample(String methodName, long traceId, ViewInfo viewInfo) {
        if (shouldSkip(methodName)) {
            return;
        }

        String samplerName = methodName + traceId;

        //利用线程进行采样处理，checks the slow methods. 热点跟踪 (检测慢方法)
        ThreadSampler sampler = samplers.get(samplerName);

        if (sampler != null) {
            sampler.stopSampling();//停止采样
            // Hands over the sampler's own lists; the sampler leaves the map just below, so these
            // become the ViewInfo's data.
            viewInfo.setHardwareUsages(sampler.getSamples());//添加硬件使用信息
            viewInfo.setThreadInfos(sampler.getFrames());//添加Hook栈信息
            viewInfo.setLabel(sampler.getThreadName());
            samplers.remove(samplerName);
        } else {
            // Reached when start was skipped for this key, the key was already collected, or
            // stop() cleared the map.
            log.verbose("Sampler mising");
        }
    }

    public static void setSkipList(String... methodNames) {
        skipList.clear();
        Collections.addAll(skipList, methodNames);
    }

    private static boolean shouldSkip(String methodName) {
        //是否对慢方法的采样信息进行报告
        if (AgentConfiguration.getInstance().isSlowMethodSample()) {

            //APM 总开关
            if (!AgentConfiguration.getInstance().isApmSwitchOn()) {
                return true;
            }

            if (skipList.contains(methodName)) {
                log.verbose("Skip sampling: " + methodName);
                return true;
            }

            if (sampleScheduler == null) {
                ensureScheduler();
            }

            return false;
        }
        // Returns true when sampling is off, the APM switch is off, or the method is on the skip
        // list.
        return true;
    }

    public static void stop() {
        // Cancels running samplers before the map is cleared, while they can still be reached
        // through it.
        pauseAll();
        samplers.clear();
        if (sampleScheduler != null) {
            sampleScheduler.shutdownNow();
        }
        sampleScheduler = null;
    }

    public static void addSkipList(String... methodName) {
        Collections.addAll(skipList, methodName);
    }

    public static void pauseAll() {
        for (Map.Entry<String, ThreadSampler> entry : samplers.entrySet()) {
            entry.getValue().stopSampling();
        }
    }

    /**
     * Hook开始点
     */
    public static void start(String methodName, long traceId) {
        if (shouldSkip(methodName)) {
            return;
        }

        String samplerName = methodName + traceId;

        //检测是否打开了采样
        ThreadSampler samplerCheck = samplers.get(samplerName);
        // A second start with the same method and trace id keeps the running sampler instead of
        // restarting it.
        if (samplerCheck != null) {
            log.verbose("sss: the Sampler is open");
            return;
        }

        //开启新的线程采样
        ThreadSampler sampler = new ThreadSampler(methodName + traceId, Thread.currentThread());
        samplers.put(samplerName, sampler);
        // A new sampler has no future yet, so isActive is false and this branch schedules it.
        if (!sampler.isActive()) {
            sampler.clearSamples();
            // First run happens immediately, then one every getMaxSlowMethodSamples()
            // milliseconds.
            ScheduledFuture<?> future = sampleScheduler.scheduleAtFixedRate(sampler, 0,
                                                                   AgentConfiguration.getInstance().getMaxSlowMethodSamples(),
                                                                   TimeUnit.MILLISECONDS);
            sampler.setFuture(future);
            // Without this flag, ThreadSampler.run returns at once and the scheduled task does
            // nothing.
            sampler.setRunning(true);
            log.verbose("Sampler-" + sampler.getName() + " started.");
        }
    }
}
