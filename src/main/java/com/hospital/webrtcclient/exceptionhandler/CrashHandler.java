/*
 * Installs a process-wide crash hook with one listener. Exceptions that escape main-thread
 * messages are caught in a loop that re-enters the main looper, and uncaught exceptions on other
 * threads go to a replacement default handler. uninstall restores the saved default handler and
 * ends the guarded loop. Both methods are synchronized, and the installed flag turns repeat calls
 * into no-ops.
 */
package com.hospital.webrtcclient.exceptionhandler;

import android.os.Handler;
import android.os.Looper;

public final class CrashHandler {
    private static boolean installed;
    private static CrashListener crashListener;
    private static Thread.UncaughtExceptionHandler defaultHandler;

    public synchronized static void uninstall() {
        if (!installed) {
            return;
        }
        installed = false;
        crashListener = null;
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        // Breaks the guarded main-loop below by throwing the quit marker on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Thrown inside the guarded Looper.loop, this is caught there and makes the guard
                // return, after which the outer looper carries on as usual.
                throw new QuitException("Quit CciCrashReport.....");
            }
        });
    }

    public synchronized static void install(CrashListener crashListener) {
        if (installed) {
            return;
        }
        installed = true;
        CrashHandler.crashListener = crashListener;
        // Keeps the main looper running after an exception, reporting it to the listener
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (; ; ) {
                    try {
                        // Calling Looper.loop again after a caught throwable keeps the main thread
                        // dispatching messages instead of letting it die.
                        Looper.loop();
                    } catch (Throwable throwable) {
                        if (throwable instanceof QuitException) {
                            return;
                        }
                        if (CrashHandler.crashListener != null) {
                            CrashHandler.crashListener.onCrash(Looper.getMainLooper().getThread(), throwable);
                        }
                    }
                }
            }
        });
        // The previous default handler is saved so that uninstall can put it back.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (CrashHandler.crashListener != null) {
                    CrashHandler.crashListener.onCrash(thread, throwable);
                }
            }
        });
    }

    public interface CrashListener {
        void onCrash(Thread thread, Throwable throwable);
    }
}
