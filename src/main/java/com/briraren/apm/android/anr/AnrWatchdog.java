/*
 * Detects a stalled main thread by posting a counter-increment task to the main looper and then
 * sleeping for the timeout. If the counter has not moved on waking, the main thread did not run
 * the task in that interval. On such a stall it builds an AnrError from thread stacks and fills
 * the shared AnrInfo with all stacks, the first frame mentioning the app package and the traces
 * text. It then stores, sends and resets the report before calling the listener.
 */
package com.briraren.apm.android.anr;

import android.os.Handler;
import android.os.Looper;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.harvest.bean.AnrInfo;
import com.google.gson.JsonArray;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.util.Map;
import java.util.TreeMap;

public class AnrWatchdog extends Thread {
    private static final String tracesPath = "/data/anr/traces.txt";
    static final Logger logger = LoggerFactory.getLogger();
    private final int timeoutMs;

    /**
     * Stall window in ms used by the no-argument constructor.
     */
    private static final int defaultTimeoutMs = 7000;
    private static final AnrListener defaultListener = new DefaultAnrListener();
    private static final InterruptListener defaultInterruptListener = new DefaultInterruptListener();

    private AnrInfo report;
    private AnrListener listener;
    private InterruptListener interruptListener;
    /**
     * 用于处理主线程任务
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 进程名，用于选择被记录的线程 */
    private String processFilter;
    private boolean enabled = false;

    public AnrWatchdog() {
        this(defaultTimeoutMs);
    }

    public AnrWatchdog(final int timeoutMs) {
        listener = defaultListener;
        interruptListener = defaultInterruptListener;
        // An empty filter matches every thread name in captureAllThreads and collectReport.
        processFilter = "";
        this.timeoutMs = timeoutMs;
    }

    private void collectStackTraces(){

        final Thread mainThread = Looper.getMainLooper().getThread();
        final Map<Thread, StackTraceElement[]> stackTraces =
                new TreeMap<Thread, StackTraceElement[]>(new WatchThreadComparator(this, mainThread));

        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // 记录所有线程或者记录主线程
            if(entry.getKey() == mainThread || entry.getValue().length > 0){
                stackTraces.put(entry.getKey(), entry.getValue());
            }
        }

        JsonArray mainThreadStacks = report.collectThreads(stackTraces);
        report.setMainThreadStacks(mainThreadStacks);
    }

    public AnrWatchdog clearProcessFilter() {
        // null makes run use captureMainThread and makes collectReport look only at the main
        // thread.
        processFilter = null;
        return this;
    }

    public AnrWatchdog setListener(final AnrListener listener) {
        this.listener = listener == null ? defaultListener : listener;
        return this;
    }

    public AnrWatchdog setInterruptListener(final InterruptListener listener) {
        interruptListener = listener == null ? defaultInterruptListener : listener;
        return this;
    }

    public AnrWatchdog setProcessFilter(final String processNamePrefix) {
        processFilter = processNamePrefix == null ? "" : processNamePrefix;
        return this;
    }

    public AnrWatchdog setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Sets a timestamp if none is set, then stores, sends and resets. Sending still happens when
     * storing threw.
     */
    public void storeAndSend(AnrInfo reportFrom) {
        AnrReporter anrReporter = AnrReporter.getInstance();
        if (reportFrom != null && anrReporter != null) {
            try {
                if (reportFrom.getTimestampMs() == 0) {
                    // 设置时间
                    reportFrom.setTimestampMs(System.currentTimeMillis());
                }
                anrReporter.storeAnr(reportFrom);
            } catch (Exception e) {
                logger.error("anr stored failed.", e);
            }
        }
        if (anrReporter != null) {
            anrReporter.sendAnr(reportFrom);
        }

        // Safe to reset here because sendAnr has already serialized the report.
        AnrInfo.reset();
    }

    /**
     * 收集当前的ANR报告
     *
     * @param processNamePrefix 用于选择被记录线程的线程名前缀
     *
     */
    public AnrInfo collectReport(String processNamePrefix){

        report = AnrInfo.getInstance();

        if (report.getTimestampMs() == 0) {
            // 设置时间
            report.setTimestampMs(System.currentTimeMillis());
        }

        // Records every thread's stack, with no filtering.
        JsonArray mainThreadStacks = report.collectThreads(Thread.getAllStackTraces());
        report.setMainThreadStacks(mainThreadStacks);

        Thread mainThread = Looper.getMainLooper().getThread();
        threads:
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // 记录匹配前缀的线程或者记录主线程
            if (entry.getKey() == mainThread
                    || (processNamePrefix != null && entry.getKey().getName().startsWith(processNamePrefix))) {
                // Threads with empty stacks cannot supply a frame.
                if(entry.getValue().length > 0){
                    String packageName = BrirarenAPM.getContext().getPackageName();
                    StackTraceElement[] stackTrace = entry.getValue();
                    for (StackTraceElement ste : stackTrace) {
                        String stackLine = ste.toString();
                        // The first frame containing the package name decides the ANR type and env
                        // info.
                        if (stackLine.contains(packageName)) {

                            report.setAnrType(stackLine); //提取到的第一行包含包名的行
                            // 设置环境变量（下标）
                            String partialStr = stackLine.substring(
                                    stackLine.indexOf(packageName) + packageName.length() + 1);
                            // With package "com.example" and frame
                            // "com.example.ui.MainActivity.onCreate(MainActivity.java:20)",
                            // partialStr starts after "com.example." at "ui.MainActivity…", so
                            // envInfo becomes "com.example.ui".
                            String envInfo = partialStr.substring(0, partialStr.indexOf("."));
                            envInfo = packageName + "." + envInfo; // not entire stack trace line only partial substring of it

                            report.setEnvInfo(envInfo);
                            report.setExceptionType("ANR in " + envInfo);
                            // Once the main thread has set these fields, no later thread
                            // overwrites them.
                            if (entry.getKey() == mainThread) {
                                break threads;
                            }
                            // For a thread other than the main thread, only the frame loop ends,
                            // so a later matching thread can still overwrite the fields.
                            break;
                        }
                    }
                }
            }
        }
        // The trace file is read on this thread, so the message is in the report before it is
        // stored and sent.
        new TraceFileReader(tracesPath, report).run();

        return report;
    }

    /** {@inheritDoc} */
    @Override
    public void run() {
        setName("Anr_Watch");

        // Tick value of the last reported stall; each tick value is reported at most once.
        int reportTick = -1;

        while (!isInterrupted()) {
            // Snapshot taken before posting, so an unchanged value after the sleep means the
            // posted task never ran.
            final int startTick = tick;
            handler.post(tickTask);
            try {
                Thread.sleep(timeoutMs);
            } catch (final InterruptedException e) {
                interruptListener.onInterrupted(e);
                // An interrupt ends the watchdog for good.
                return;
            }

            // Example: startTick is 5 and the main thread is blocked, so tick is still 5 after
            // 7000 ms; 5 > -1, so a report is made and reportTick becomes 5. The next round sees 5
            // > 5 false and skips until the main thread advances tick.
            if (tick == startTick && tick > reportTick) {
                reportTick = tick;
            } else {
                continue;
            }

            AnrError error;
            if (processFilter != null) {
                error = AnrError.captureAllThreads(processFilter);
            } else {
                error = AnrError.captureMainThread();
            }

            // collectReport reads the traces file on this thread, including its 500 ms wait,
            // before storing and sending.
            report = collectReport(processFilter);
            storeAndSend(report);

            // The listener runs only after the report has been sent.
            listener.onAnr(error);
        }
    }

    /**
     * 启动ANR检测线程
     */
    @Override
    public synchronized void start() {
        super.start();
        logger.info("anr watch started");
    }

    /**
     * Written on the main thread by TickIncrementer and read here, hence volatile; the modulo
     * wraps it to 0 before it can overflow.
     */
    volatile int tick = 0;

    private final Runnable tickTask = new TickIncrementer(this);
}
