/*
 * Dumps the current logcat buffer with "logcat -d" and appends its lines to the stack buffer of
 * the observer's report. AnrObserver runs it on a separate thread. Lines containing the filter tag
 * are skipped, and each kept line is prefixed with a RandomSource token.
 */
package com.briraren.apm.android.anr;

import com.briraren.apm.android.util.RandomSource;
import com.briraren.apm.android.util.logging.LogcatTags;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads the logcat output and collects its lines into the report's stack buffer
 * until the buffer is full.
 */
class LogcatReader implements Runnable {
    final AnrObserver observer;

    LogcatReader(AnrObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        try {
            final Process process = Runtime.getRuntime().exec("logcat -d");
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {

            // The capacity at start is the limit; reading stops only once the length reaches it,
            // so the last appended line may push the buffer past it.
            final StringBuffer buffer = observer.report.getStackBuffer();
            int capacity = buffer.capacity();

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (buffer.length() >= capacity) {
                    AnrObserver.logger.verbose("anr log cap is full!");
                    break;
                } else if(!line.contains(LogcatTags.getFilterTag())) {
                    buffer.append(RandomSource.nextToken()).append(line).append("\n");
                }
            }
            } finally {
                // Destroying the process ends logcat even when reading stopped early.
                process.destroy();
                bufferedReader.close();
            }
        } catch (Throwable e) {
            AnrObserver.logger.error("anr getLog e = " + e);
        }
    }
}
