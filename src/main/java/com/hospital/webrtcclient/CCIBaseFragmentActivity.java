/*
 * Base activity that reports each screen's launch timing and visibility to the monitoring agent,
 * and passes resume, pause and app start to the analytics and push SDKs. onCreate and onRestart
 * each stamp a start time and open a slow-method trace. onResume hands that time, and whether it
 * was a restart, to the state monitor and then clears it. onStart and onStop report before the
 * framework's own handling runs.
 */
package com.hospital.webrtcclient;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.briraren.apm.android.api.TraceFieldInterface;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.instrument.annotation.Instrumented;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

/**
 * The fragment-hosting twin of CCIBaseActivity: lifecycle timing for the monitoring agent and the
 * analytics calls. Subclasses register with the event bus themselves.
 */
@Instrumented
public class CCIBaseFragmentActivity extends FragmentActivity implements TraceFieldInterface {
    private long startTime;
    private boolean restarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A fresh create is reported as a cold start, while onRestart marks the warm path instead.
        restarted = false;
        startTime = System.currentTimeMillis();
        // Started before super.onCreate, so the framework's create work falls inside the timed
        // span.
        SlowMethodTracer.start(getClass().getName(), startTime);
        PushAgent.getInstance(this).onAppStart();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        restarted = true;
        startTime = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTime);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        ApplicationStateMonitor.getInstance().activityResumed(getClass().getName(), startTime, restarted);
        // Cleared after reporting. A resume that follows only a pause therefore reports 0, and
        // restarted keeps its last value.
        this.startTime = 0;
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    protected void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
    }
}
