/*
 * A screen that lists app versions and routes every tap to a ClickHandler presenter. The presenter
 * then calls back through the VersionHistoryView methods. Those callbacks close the page, open one
 * version's notes in WebBrowserActivity, or open OtherVersionActivity. The lifecycle overrides
 * report start and resume timing to the APM SlowMethodTracer and ApplicationStateMonitor. Between
 * them they share the restarted flag and startTimeMillis.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briraren.apm.android.api.TraceFieldInterface;
import com.briraren.apm.android.background.ApplicationStateMonitor;
import com.briraren.apm.android.instrument.annotation.Instrumented;
import com.briraren.apm.android.slowmethod.SlowMethodTracer;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.loginhomepage.presenter.ClickHandler;
import com.hospital.webrtcclient.loginhomepage.presenter.VersionClickListener;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;

@Instrumented
public class VersionHistoryActivity extends Activity implements View.OnClickListener, VersionHistoryView, TraceFieldInterface {
    private ClickHandler presenter;
    /**
     * False after onCreate and true after onRestart, so onResume can tell the monitor whether this
     * was a cold or restarted start.
     */
    private boolean restarted;
    /**
     * Timestamp taken in onCreate or onRestart and consumed by onResume, which then resets it to
     * zero.
     */
    private long startTimeMillis;

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void openVersionDetail(String versionNumber) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        String url = MyApplication.getInstance().buildVersionUrl(versionNumber);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        intent.putExtra(WebBrowserActivity.EXTRA_CONTENT, String.format(getResources().getString(R.string.str_new_feather_introduction), versionNumber));
        startActivity(intent);
    }

    @Override
    public void openOtherVersions() {
        Intent intent = new Intent(this, OtherVersionActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Forwards every registered click to the presenter, which must already exist; onCreate
        // creates it before initViews registers any listener.
        presenter.onClick(v);
    }

    /**
     * Registers this activity as the click listener on the back text, the back image, the "other
     * versions" row and each per-version row. The title is set to the other-version string.
     */
    private void initViews() {
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setOnClickListener(this);
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(getResources().getString(R.string.str_other_version));
        RelativeLayout version_240_relative = (RelativeLayout) findViewById(R.id.version_240_relative);
        version_240_relative.setOnClickListener(this);
        RelativeLayout other_version_relative = (RelativeLayout)findViewById(R.id.other_version_relative);
        other_version_relative.setOnClickListener(this);
        RelativeLayout version_250_relative = (RelativeLayout)findViewById(R.id.version_250_relative);
        version_250_relative.setOnClickListener(this);
        RelativeLayout version_252_relative = (RelativeLayout)findViewById(R.id.version_252_relative);
        version_252_relative.setOnClickListener(this);
        RelativeLayout version_253_relative = (RelativeLayout)findViewById(R.id.version_253_relative);
        version_253_relative.setOnClickListener(this);
        RelativeLayout version_256_relative = (RelativeLayout)findViewById(R.id.version_256_relative);
        version_256_relative.setOnClickListener(this);
        RelativeLayout version_260_relative = (RelativeLayout)findViewById(R.id.version_260_relative);
        version_260_relative.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag and timestamp are set before the call to super, so the traced interval includes
        // the framework's own onCreate work and the layout inflation that follows.
        restarted = false;
        startTimeMillis = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTimeMillis);
        super.onCreate(savedInstanceState);
        CommonUtils.setupActivity(this);
        setContentView(R.layout.activity_version_history);
        // The presenter receives this activity as its view and must be assigned before initViews,
        // because the listeners attached there forward to it.
        presenter = new VersionClickListener(this);
        initViews();
    }

    @Override
    protected void onRestart() {
        // Marks the coming resume as a restart and restarts the timer, so onResume measures from
        // the restart rather than from the original onCreate.
        restarted = true;
        startTimeMillis = System.currentTimeMillis();
        SlowMethodTracer.start(getClass().getName(), startTimeMillis);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Reports the elapsed start and restarted flag, then zeroes the timestamp. A later resume
        // that is not preceded by onCreate or onRestart therefore reports zero.
        ApplicationStateMonitor.getInstance().activityResumed(getClass().getName(), startTimeMillis, restarted);
        startTimeMillis = 0l;
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Notifies the monitor on every start and stop, so it can follow whether the app is in the
        // foreground.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
    }

    @Override
    protected void onStop() {
        ApplicationStateMonitor.getInstance().activityStopped();
        super.onStop();
    }
}
