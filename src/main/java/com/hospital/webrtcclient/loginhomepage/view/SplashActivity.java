/*
 * Launcher screen that hands its timing to a DelayedStartPresenter and acts as that presenter's
 * navigator. showNextStep opens MeetingGuideActivity, while showPreviousStep and finishFlow both
 * just finish. Back cancels the pending start instead of closing the screen.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.presenter.DelayedStartContract;
import com.hospital.webrtcclient.loginhomepage.presenter.DelayedStartPresenter;

/**
 * The launcher: shows the logo, then opens the guide screen after the presenter's delay.
 */
public class SplashActivity extends Activity implements FlowNavigator {
    private DelayedStartContract presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        presenter = new DelayedStartPresenter(this);
        presenter.startAfterDelay();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never finishes this activity; it only cancels
        // the presenter.
        presenter.cancel();
    }

    @Override
    public void showNextStep() {
        startActivity(new Intent(this, MeetingGuideActivity.class));
    }

    @Override
    public void showPreviousStep() {
        finish();
    }

    @Override
    public void finishFlow() {
        finish();
    }
}
