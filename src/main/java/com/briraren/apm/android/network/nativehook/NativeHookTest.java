/*
 * Native test entry points; loadLibrary calls testHook right after loading hchook.
 */
package com.briraren.apm.android.network.nativehook;

public class NativeHookTest {

    public static native String testHook();

    public static native void testNativeCrash();
}
