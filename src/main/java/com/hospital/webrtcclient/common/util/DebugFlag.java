/*
 * Reads the FLAG_DEBUGGABLE bit from the running application's info, so it follows the build type
 * rather than any setting the user can change.
 */
package com.hospital.webrtcclient.common.util;

import android.content.pm.ApplicationInfo;

import com.hospital.webrtcclient.MyApplication;

/**
 * Whether this is a debuggable build: debug builds show the environment switch and extra hints.
 */
public class DebugFlag {

    public static boolean isDebuggable() {
        return (MyApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
