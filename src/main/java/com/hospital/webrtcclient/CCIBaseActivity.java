/*
 * Base activity that hooks each screen's lifecycle into slow-method tracing, push, analytics and
 * an event bus. onCreate and onRestart record a start time and begin a trace. onResume reports
 * that time and the restarted flag to ApplicationStateMonitor, then zeroes the time. onStart and
 * onStop report visibility changes. The activity joins the default EventBus in onCreate and leaves
 * it in onDestroy. Subclasses can pass broadcast intents to handleIntent to show or hide a loading
 * dialog around token refresh.
 */
package com.hospital.webrtcclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.briraren.apm.android.api.TraceFieldInterface;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.instrument.annotation.Instrumented;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Instrumented
public class CCIBaseActivity extends Activity implements TraceFieldInterface{
    private Dialog progressDialog;
    private long startTime;
    private boolean restarted;

    protected void handleIntent(Intent intent) {
        // Any existing dialog is dismissed before a new one is created, so a repeated
        // refresh-failure intent replaces the dialog instead of stacking a second one.
        DialogUtils.dismissDialog(progressDialog);
        if (intent != null) {
            // A refresh failure shows a loading dialog that stays up until a relogin-finished
            // intent arrives.
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_REFRESH_TOKEN_FAILURE)) {
                progressDialog = DialogUtils.showLoadingDialog(this);
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_RELOGIN_FINISH)) {
                DialogUtils.dismissDialog(progressDialog);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        restarted = false;
        // The start time is taken before super.onCreate, so the reported time includes the
        // framework's own creation work.
        startTime = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTime);
        PushAgent.getInstance(this).onAppStart();
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate. onDestroy checks isRegistered, so it never
        // unregisters an object that was not registered.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Delivered on the main thread. It only logs, and subclasses may override it to react to
     * events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Event message) {
        Log.d("test", "CCIBaseActivity got message:" + message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart() {
        // Marks the next resume as returning from the stopped state rather than a fresh creation.
        restarted = true;
        startTime = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTime);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        ApplicationStateMonitor.getInstance().activityResumed(getClass().getName(), startTime, restarted);
        // Zeroing after the report means a pause-then-resume with no onCreate or onRestart in
        // between reports 0 instead of a stale start time.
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
