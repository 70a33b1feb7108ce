package com.umeng.message.common;

import android.util.Log;

/**
 * Stand-in for the log helper of the older Umeng push SDK (the served push 4.2.0 has none): it
 * writes to the Android log.
 */
public class UmLog {
    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
