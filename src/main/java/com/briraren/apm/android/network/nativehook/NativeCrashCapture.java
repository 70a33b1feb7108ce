/*
 * Starts native crash capture through nativeInit while the ready flag is set, clearing the flag
 * first and passing the version as "v" + version + "-"; when the flag is not set, init returns -1.
 */
package com.briraren.apm.android.network.nativehook;

import com.briraren.apm.android.util.logging.LoggerFactory;

public class NativeCrashCapture {

    private static boolean ready;

    private static native int nativeInit(String savePath, String version);

    // 初始化 native crash 捕获，只执行一次
    public static int init(String savePath, String version) {
        if (ready) {
            ready = false;
            LoggerFactory.getLogger().verbose("init native crash capture");
            return nativeInit(savePath, "v" + version + "-");
        }
        return -1;
    }
}
