/*
 * Watches the ANR directory and, on the first event whose file name contains "traces", builds one
 * ANR report from several sources. onEvent takes the shared AnrInfo, starts a LogcatReader thread,
 * and starts a TraceFileReader thread when storage permission is granted. While they run, it polls
 * ActivityManager for a not-responding process to fill in the type, reason and CPU figures. It
 * then joins both readers, adds the thread stacks, and stores and sends the report unless it was
 * disabled, then resets AnrInfo.
 */
package com.briraren.apm.android.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.os.Looper;

import com.briraren.apm.android.BrirarenAPM;
import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.harvest.bean.AnrInfo;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnrObserver extends FileObserver {

	final static Logger logger = LoggerFactory.getLogger();
	private Context context;
	AnrInfo report;
	/**
	 * Set by the first qualifying event and never cleared here, so later events on this observer
	 * do nothing.
	 */
	private AtomicBoolean reported = new AtomicBoolean(false);
	/**
	 * Matches a whole line such as "----- end 1234 -----"; TraceFileReader stops at the first such
	 * line.
	 */
	final static Pattern endMarkerPattern = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
	private static final String anrDir = "/data/anr/";
	private static final String tracesName = "traces";    						// traces.txt
	private static final String logcatCommand = "logcat";

	// 读取/data/anr/traces.txt的最低权限
	private static final String readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
	/**
	 * Sleep between polls in getErrorStateInfo; a 60000 ms timeout allows 60000 / 500 = 120 as the
	 * count limit.
	 */
	private static final int pollIntervalMs = 500;    // 轮询间隔
	private volatile Thread logcatThread;
	/**
	 * Static and shared by every observer; onEvent clears it before a run and joins it afterwards.
	 */
	private static volatile Thread traceThread;

	/**
	 * <p>parseCpuUsage.</p>
	 *
	 * @param regex a {@link java.lang.String} object.
	 * @param log a {@link java.lang.String} object.
	 * @return a int.
	 */
	private int parseCpuUsage(String regex, String log){
		// Returns the integer part of group 2 of the first match, e.g. "12.7" gives 12. It returns
		// 0 when nothing matches or the group does not parse; the group may be empty, since it
		// allows zero characters.
		Matcher macher = Pattern.compile(regex).matcher(log);
		int result = 0;
		if(macher.find()){
			//2：xx.x%
			String cpuUsage = macher.group(2);
			try{
				result = (int) Double.parseDouble(cpuUsage);
			}catch (Exception e){
				logger.error("anr parse cpu before error");
			}
		}
		return result;
	}

	/**
	 * 根据进程错误状态信息补充ANR报告
	 * @param context context
	 */
	private void processAnrMessage(Context context){

		if(context == null) return;

		try {
			// Blocks this callback thread for up to a minute while the readers run in parallel.
			ActivityManager.ProcessErrorStateInfo errorStateInfo = getErrorStateInfo(context, 60 * 1000L);
			// With no error state found, the report is disabled, so onEvent neither stores nor
			// sends it.
			if(errorStateInfo == null) {
				report.setEnabled(false);
				logger.warn("anr can not find processErrorState");
				return;
			}
			// getErrorStateInfo returns the first not-responding process of any app; only one with
			// this pid fills the report, and any other disables it.
			if(errorStateInfo.pid == android.os.Process.myPid()) {

				String anrType = errorStateInfo.shortMsg;
				String exceptionType = errorStateInfo.longMsg;  //* message show on "app not responding" dialog *

				report.setAnrType(anrType);
				report.setExceptionType(exceptionType);
				logger.info("anrType:" + anrType);
				parseReport(exceptionType, report);
			}else{
				report.setEnabled(false);
			}

		} catch (Exception e){
			logger.error("anr processAnrMessage", e);
		}
	}

	/**
	 * Records the started thread so onEvent can join it; if starting fails, traceThread keeps
	 * whatever value it had.
	 */
	public static void startTraceReader(AnrInfo report, String tracesPath) {
		try {
			final Thread thread = new Thread(new TraceFileReader(tracesPath, report), "Briraren_ReadTrace");
			thread.start();
			traceThread = thread;
		} catch (Throwable e) {
			logger.error("anr readTrace" + e);
		}
	}

	/**
	 * 解析ANR对象、原因及CPU使用率
	 *
	 * @param exceptionType a {@link java.lang.String} object.
	 * @param report a {@link com.briraren.apm.android.harvest.bean.AnrInfo} object.
	 */
	private void parseReport(String exceptionType, AnrInfo report){

		// Uses the context given to the two-argument constructor, not the one passed to
		// processAnrMessage.
		String applicationId = context.getPackageName();

		try {
			// Group 2 is the component after "<package>/". In "ANR in com.example
			// (com.example/.MainActivity)\n" it is ".MainActivity".
			Matcher matcher = Pattern.compile("(" + applicationId + "/([A-Za-z0-9_.$]*)\\){0,1}[" + "\n" + "\\s:]{1,3})").matcher(exceptionType);
			if(matcher.find()) {
				report.setEnvInfo(matcher.group(2));
			}

			// Captures the reason text up to the end of its line.
			Matcher m = Pattern.compile("[Rr]eason: (.*)" + '\n').matcher(exceptionType);
			if(m.find()) {
				report.setStateInfo(m.group(1));
			}

			// Group 2 is the percentage at the start of the line after a "CPU usage … ago" header,
			// e.g. "  45.2%" gives 45. The figure before the hang goes to level, and the "later"
			// figure goes to flags.
			String regexBeforeCpu = "(CPU usage.*ago.*\n\\s*([0-9.]{0,5})%)";
			int cpuBefore = parseCpuUsage(regexBeforeCpu, exceptionType);
			report.setLevel(cpuBefore);

			String regexAfterCpu = "(CPU usage.*later.*\n\\s*([0-9.]{0,5})%)";
			int cpuAfter = parseCpuUsage(regexAfterCpu, exceptionType);
			report.setFlags(cpuAfter);

		} catch (Exception e) {
			logger.error("patternFilter anr object or anr reason failed!", e);
		}
	}

	/**
	 * Requires a whole-string match; a null pattern or null input counts as no match.
	 */
	static boolean matches(Pattern pattern, String input) {
		if (input != null && pattern != null) {
			return pattern.matcher(input).matches();
		}
		else {
			return false;
		}
	}

	/**
	 * Keeps the main thread and every thread with a non-empty stack, ordered with the main thread
	 * last, and writes the converted stacks into AnrInfo.getInstance().
	 */
	private void collectAllStackTraces() {
		final Thread mainThread = Looper.getMainLooper().getThread();
		final Map<Thread, StackTraceElement[]> stackTraces =
				new TreeMap<>(new ObserverThreadComparator(this, mainThread));

		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			// 记录所有线程或者记录主线程
			if(entry.getKey() == mainThread || entry.getValue().length > 0){
				stackTraces.put(entry.getKey(), entry.getValue());
			}
		}

		AnrInfo watchProcessor_anr = AnrInfo.getInstance();
		watchProcessor_anr.setMainThreadStacks(watchProcessor_anr.collectThreads(stackTraces));
	}

	/**
	 * 搜集准备用于上传的log
	 */
	private void startLogcatReader(){
		try {
			final Thread thread = new Thread(new LogcatReader(this), "Briraren_PThreadCreate");
			thread.start();
			logcatThread = thread;
		} catch (Throwable e) {
			logger.error("anr pThreadCreate" + e);
		}
	}

	/**
	 * <p>Constructor for AnrObserver.</p>
	 *
	 * @param context a {@link android.content.Context} object.
	 * @param path a {@link java.lang.String} object.
	 * @param mask a int.
	 */
	public AnrObserver(Context context, String path, int mask) {
		this(path, mask);
		this.context = context;
	}

	/**
	 * <p>Constructor for AnrObserver.</p>
	 *
	 * @param path a {@link java.lang.String} object.
	 * @param mask a int.
	 */
	public AnrObserver(String path, int mask) {
		super(path, mask);
	}

	/**
	 * A null thread means that reader was never started. When interrupted, it restores the
	 * interrupt flag and stops waiting.
	 */
	private static void awaitReader(Thread thread) {
		if (thread == null) return;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 0 is PackageManager.PERMISSION_GRANTED.
	 */
	private boolean hasStoragePermission() {
		Context context = BrirarenAPM.getContext();
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		return (pm.checkPermission(readStoragePermission, packageName) == 0);
	}

	/**
	 * 轮询查找处于未响应状态的进程信息
	 * @param context context
	 * @param timeOutMillis 单位：ms，最大轮询等待时间
	 * @return ActivityManager.ProcessErrorStateInfo
	 */
	protected ActivityManager.ProcessErrorStateInfo getErrorStateInfo(Context context, long timeOutMillis){
		ActivityManager locAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		long timeOutStamp = timeOutMillis / pollIntervalMs;
		int count = 0;

		while (true) {
			// Returns the first entry in the NOT_RESPONDING condition, whichever process it
			// belongs to; the caller compares the pid.
			List<ActivityManager.ProcessErrorStateInfo> procs = locAm.getProcessesInErrorState();
			if (procs != null) {
				for (ActivityManager.ProcessErrorStateInfo procErrInfo : procs) {
					if (procErrInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
						return procErrInfo;
					}
				}
			}

			try {
				Thread.sleep(pollIntervalMs);
			} catch (Exception e) {
				logger.error("anr getErrorStateInfo e = " + e);
			}

			// Post-increment: with a limit of 120, the loop ends on the 121st check, after about
			// 60.5 s of sleeping, and then returns null.
			if(count++ >= timeOutStamp){
				break;
			}
		}
		return null;
	}

	@Override
	public void onEvent(int event, String path){

		logger.info("Anr FileObserver onEvent...." + path);

		if (path == null) return;

		if(!AgentConfiguration.getInstance().isAnrCaptureEnabled()){
			logger.debug("agent configuration set report anrs false");
			return;
		}

		// FileObserver reports names relative to the watched directory, so "traces.txt" becomes
		// "/data/anr/traces.txt".
		String t = anrDir + path;

		// /data/anr/traces.txt
		if(!t.contains(tracesName)) {
			logger.error("anr not find traces.txt");
			return;
		}

		// compareAndSet lets only one event, even among concurrent callbacks, build and send a
		// report.
		if(reported.compareAndSet(false, true)){
			logger.info("FileObserver has find anr!");
			report = AnrInfo.getInstance();
			AnrReporter anrReporter = AnrReporter.getInstance();
			if(report == null || anrReporter == null) return;
			try{
				if (report.getTimestampMs() == 0) {
					// 设置时间
					report.setTimestampMs(System.currentTimeMillis());
				}
				// The logcat and trace readers fill the report on their own threads; they are
				// awaited before the report is stored and sent.
				traceThread = null;
				// traceThread was cleared just before, so without permission awaitReader skips it
				// instead of joining a reader from an earlier run.
				startLogcatReader();
				if(hasStoragePermission()) {
					startTraceReader(report, t);
				}else{
					logger.info("java.io.FileNotFoundException: /data/anr/traces.txt: open failed: EACCES (Permission denied)");
				}
				logger.info("store anr stack finished");

				processAnrMessage(BrirarenAPM.getContext());

				awaitReader(logcatThread);
				awaitReader(traceThread);

				// Stacks are added only after both readers have finished.
				collectAllStackTraces();

				// A disabled report is neither stored, sent nor reset.
				if(!report.isEnabled()){
					logger.info("anr needn't send");
					return;
				}
				anrReporter.storeAnr(report);
			} catch (Exception e){
				logger.error("anr onEvent failed.", e);
			}
			// Outside the try, so the report is still sent when storing or an earlier step threw.
			anrReporter.sendAnr(report);

			AnrInfo.reset();
		}
	}
}
