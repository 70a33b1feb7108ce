/*
 * Builds an Error that carries snapshots of thread stacks taken when the main thread is blocked,
 * and reads the system ANR traces file. Each captured thread becomes a StackTraceThrowable whose
 * cause is the link built before it, so the chain holds one link per thread and the Error itself
 * records no stack. captureAllThreads and captureMainThread are the two ways to build it.
 * readTraces stands apart from them and returns the traces text only when it mentions this app's
 * package.
 */
package com.briraren.apm.android.anr;

import android.content.Context;
import android.os.Looper;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.harvest.bean.AnrInfo;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * A cause of a blocked main (UI) thread.
 */
public class AnrError extends Error {
    private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger();
	private static AnrInfo currentReport;


    /**
     * Fixed system path read by readTraces; AnrWatchdog uses the same path for TraceFileReader.
     */
    private static final String tracesPath = "/data/anr/traces.txt";
    /**
     * <p>Constructor for AnrError.</p>
     *
     * @param cause a {@link java.lang.Throwable} object.
     */
    private AnrError(final StackTraceThrowable cause) {
        super("Application Not Responding", cause);
    }

    /**
     * <p>captureAllThreads.</p>
     *
     * @param processNamePrefix a {@link java.lang.String} object.
     * @return a {@link com.briraren.apm.android.anr.AnrError} object.
     */
    static AnrError captureAllThreads(final String processNamePrefix) {
        final Thread mainThread = Looper.getMainLooper().getThread();
        // The TreeMap is ordered by MainThreadLastComparator, so iteration visits the other
        // threads in descending name order and the main thread last.
        final Map<Thread, StackTraceElement[]> stackTraces =
                new TreeMap<Thread, StackTraceElement[]>(new MainThreadLastComparator(mainThread));

        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            // Keeps the main thread and every thread whose name starts with the prefix; an empty
            // prefix matches every thread.
            if (entry.getKey() == mainThread || entry.getKey().getName().startsWith(processNamePrefix)) {
                stackTraces.put(entry.getKey(), entry.getValue());
            }
        }

        // The main thread may be missing from getAllStackTraces, so its stack is taken directly to
        // make sure it is always in the chain.
        if (!stackTraces.containsKey(mainThread)) {
            stackTraces.put(mainThread, mainThread.getStackTrace());
        }

        StackTraceThrowable outer = null;
        // Each new link wraps the previous one as its cause, so the last thread visited ends up
        // outermost. With threads "a", "b" and main, the order is b, a, main, which gives AnrError
        // → main → a → b.
        for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces.entrySet()) {
            outer =
                    new StackTraceThrowable(Objects.requireNonNull(new ThreadSnapshot(describeThread(entry.getKey()),
                            entry.getValue())), outer);
        }

        return new AnrError(outer);
    }
    public static AnrInfo getCurrentReport() {
        return currentReport;
    }
    /**
     * Message of each link, e.g. "main (state = BLOCKED)".
     */
    private static String describeThread(final Thread t) {
        return t.getName() + " (state = " + t.getState() + ")";
    }
    /**
     * Returns the whole file with "\n" after each line. It returns an empty string if the file is
     * missing, unreadable, fails with an IOException, or does not contain this app's package name.
     */
    public static String readTraces(){
        File file = new File(tracesPath);
        if(!file.exists()){
            logger.info("traces.txt文件不存在！");
            return "";
        } else{
            if(!file.canRead()){
                logger.info("traces.txt不可读！");
                return "";
            }
        }
        try{
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line = br.readLine();
            StringBuilder stringBuilder = new StringBuilder();
            while (line != null){
                stringBuilder.append(line);
                stringBuilder.append("\n");
                line = br.readLine();
            }
            br.close();
            // The traces file is system-wide, so text that never mentions this package is
            // discarded.
            Context context = BrirarenAPM.getContext();
            String packageName = context.getPackageName();
            if(stringBuilder.toString().contains(packageName)) return stringBuilder.toString();
        } catch (IOException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * <p>captureMainThread.</p>
     *
     * @return a {@link com.briraren.apm.android.anr.AnrError} object.
     */
    static AnrError captureMainThread() {
        // Variant with a single link, used when the watchdog has no process filter: only the main
        // thread's stack, with no further cause.
        final Thread mainThread = Looper.getMainLooper().getThread();
        final StackTraceElement[] mainThreadStack = mainThread.getStackTrace();
        return new AnrError(new StackTraceThrowable(Objects.requireNonNull(new ThreadSnapshot(describeThread(mainThread),
                mainThreadStack)), null));
    }

    /** {@inheritDoc} */
    @Override
    public Throwable fillInStackTrace() {
        // The stack is recorded as empty, so the error shows only the captured thread stacks in
        // its cause chain, not the watchdog's own call site.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
