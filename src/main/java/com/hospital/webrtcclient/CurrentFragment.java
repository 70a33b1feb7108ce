/*
 * Fragment that exposes its live instance through a static field and reports lifecycle timing the
 * same way the activities do. self is set in onCreateView and cleared in onDestroyView, so
 * getInstance returns null whenever no view exists. onCreate records the start time and begins a
 * trace. onResume reports that time, then zeroes it.
 */
package com.hospital.webrtcclient;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briraren.apm.android.api.TraceFieldInterface;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.instrument.annotation.Instrumented;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;

@Instrumented
public class CurrentFragment extends Fragment implements TraceFieldInterface {
    /**
     * Holds at most one instance. A second fragment with a view overwrites it, and destroying
     * either view clears it.
     */
    private static CurrentFragment self;
    private long startTime;
    private boolean restarted;

    public static CurrentFragment getInstance() {
        return self;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // restarted is only ever assigned false in this class, so every resume is reported as a
        // fresh start.
        restarted = false;
        startTime = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTime);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        self = this;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        self = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        ApplicationStateMonitor.getInstance().activityResumed(getClass().getName(), startTime, restarted);
        // Zeroed so a later resume without onCreate reports 0 rather than the old start time.
        this.startTime = 0;
        super.onResume();
    }

    @Override
    public void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    public void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
    }
}
