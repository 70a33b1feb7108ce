/*
 * A background thread that, about once a second, samples the app's CPU usage and memory and posts
 * them to the handler as message 102. stopMonitoring ends the loop after the current pass. pause
 * and resumeMonitoring hold and release the loop, which polls every 300 ms while paused. The same
 * snapshot object is refilled and sent on each pass.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;

import java.util.concurrent.TimeUnit;

/**
 * 监控内存
 */
public class MemoryMonitor extends Thread {
    private Handler handler;

    private CpuUsageMonitor sampler;

    private Debug.MemoryInfo memoryInfo;

    private boolean running;
    private boolean paused;

    private TerminalQuery snapshot;
    private String packageName;

    public MemoryMonitor(Context context,Handler handler) {
        this.handler = handler;

        sampler = new CpuUsageMonitor();

        memoryInfo = new Debug.MemoryInfo();

		// running starts true, so sampling begins as soon as start is called; paused starts false.
		running = true;

        snapshot = new TerminalQuery();

        if(context != null) {
            packageName = context.getPackageName();
        }

    }

    public void stopMonitoring() {
        running = false;
    }

    public void resumeMonitoring() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    @Override
    public void run() {


        while (running) {


            // Also checks running, so stopMonitoring during a pause exits without waiting for
            // resumeMonitoring.
            while( paused && running )
            {
                try {

                    TimeUnit.MILLISECONDS.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            sampler.setProcessName(packageName);

            Debug.getMemoryInfo(memoryInfo);

            // Without a handler, the loop still samples but posts nothing.
            if(handler != null)
            {
                snapshot.keyword = sampler.getCpuUsage();
                // Debug.MemoryInfo reports total PSS and total private dirty memory in kilobytes.
                snapshot.page = memoryInfo.getTotalPss();
                snapshot.pageSize = memoryInfo.getTotalPrivateDirty();
                handler.obtainMessage(102, snapshot).sendToTarget();

            }

            try {

                TimeUnit.MILLISECONDS.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
