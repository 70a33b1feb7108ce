/*
 * Connects the hchook native library to the agent. loadLibrary loads the library and probes it
 * through NativeHookTest. Native code then reports network events through callback and crashes
 * through reportNativeCrash. Both are dropped unless the static enabled flag is on. The singleton
 * constructor sets that flag from the agent configuration, and enable and disable change it later;
 * disable also clears the stored native network data.
 */
package com.briraren.apm.android.network.nativehook;

import com.briraren.apm.android.config.AgentConfiguration;
import com.briraren.apm.android.crash.CrashReporter;
import com.briraren.apm.android.harvest.bean.Crash;
import com.briraren.apm.android.network.bean.NativeTcpInfo;
import com.briraren.apm.android.network.bean.NetworkEventRecorder;
import com.briraren.apm.android.network.bean.NetworkEventStore;
import com.briraren.apm.android.util.logging.Logger;
import com.briraren.apm.android.util.logging.LoggerFactory;

public class HookManager {

    private static final Logger log = LoggerFactory.getLogger();
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile HookManager instance = null;
    private static boolean enabled;
    private static boolean loaded;

    public static HookManager getInstance() {
        if (instance == null) {
            synchronized (HookManager.class) {
                if (instance == null) {
                    instance = new HookManager();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor overwrites enabled, so an enable() or disable() call made before the first
     * getInstance() is replaced by the configured value.
     */
    private HookManager() {
        // 是否开启native层hook抓包
        enabled = AgentConfiguration.getInstance().isNativeHook();
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
        // 清空native层的数据
        NetworkEventStore.clear();
    }

    // 供 native 层回调，记录一次网络事件
    public synchronized void callback(int eventType, int duration, double fd, int tid,
                                      int socketType, int dest1, String url, String request,
                                      String response, int errorType) {
        // 是否开启native层hook抓包
        if (!enabled) {
            // Events that arrive while disabled are thrown away, not buffered.
            return;
        }
        // Synchronized on the singleton, so calls from several native threads reach recordEvent
        // one at a time.
        NetworkEventRecorder.recordEvent(eventType, duration, fd, tid, socketType, dest1, url, request, response, errorType);
    }

    //////////////////////JNI技术调用Native代码/////////////////////////
    public native NativeTcpInfo getNativeTcpInfo();

    /**
     * 初始化 Native 层抓包
     */
    public native void initNativeHook(String savePath, String version, int apiLevel);

    /**
     * 设置是否打印 Native 层抓包日志
     */
    public native void setNativeLog(boolean verbose);

    /**
     * Native 层抓包 Crash 信息上报
     * @param crashInfo crash详情
     */
    public void reportNativeCrash(String crashInfo) {
        // APM 总开关关闭时不上报
        if (!AgentConfiguration.getInstance().isApmSwitchOn()) {
            return;
        }

        // 是否开启native层hook抓包
        if (!enabled) {
            return;
        }
        log.verbose("I am in java->reportNativeCrash, msg:" + crashInfo);
        // The crash text is dropped unless both the APM master switch and the hook flag are on;
        // otherwise it is wrapped in a Crash and passed to the shared CrashReporter.
        Crash crash = new Crash(crashInfo);
        CrashReporter.getInstance().reportCrash(crash, true, true);
    }

    //////////////////// 动态加载hook.so ///////////////////////
    public void loadLibrary() {
        try {
            // On Android this resolves libhchook.so. The native methods here and in NativeHookTest
            // throw UnsatisfiedLinkError if they are called before this load succeeds.
            System.loadLibrary("hchook");
            // Set before the probe call, so a testHook that throws resets it to false; loaded ends
            // true only if both the load and the probe succeed.
            loaded = true;
            String ret = NativeHookTest.testHook();
            log.debug("test hchook " + ret);
            log.verbose("Load hchook success! LIB_VERSION = " + "1.0.0");
        } catch (UnsatisfiedLinkError e) {
            // 可能未集成hook.so
            log.error("Native library not found! Please copy hchook into your project");
            loaded = false;
        } catch (Throwable e) {
            loaded = false;
            log.error("Failed to load library: " + e.getMessage());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

}
