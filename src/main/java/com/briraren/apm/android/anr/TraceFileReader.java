/*
 * Reads a traces file up to its first end-marker line and stores that text, followed by this
 * process id, as the report's message. It runs on a separate thread from AnrObserver or inline in
 * AnrWatchdog.collectReport.
 */
package com.briraren.apm.android.anr;

import android.os.SystemClock;

import com.briraren.apm.android.harvest.bean.AnrInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the trace file and collects the header and content.
 */
final class TraceFileReader implements Runnable {
    final AnrInfo report;
    final String tracePath;

    TraceFileReader(String path, AnrInfo report) {
        this.tracePath = path;
        this.report = report;
    }

    @Override
    public void run() {
        File file = new File(tracePath);
        if(!file.exists()){
            AnrObserver.logger.error("traces.txt is not existed");
            return;
        }
        // A missing file returns before this point and leaves the message untouched.
        SystemClock.sleep(500);

        StringBuilder sb = new StringBuilder();
        try{
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (AnrObserver.matches(AnrObserver.endMarkerPattern, line)) {
                    break;
                }
                sb.append(line).append('\n');
            }
            br.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        // Also runs after an IOException, so the message may be partial or just the pid, e.g.
        // "1234".
        report.setMessage(sb.append(android.os.Process.myPid()).toString());
    }
}
