package com.hospital.webrtcclient.loginhomepage.presenter;

import android.os.Handler;

import com.hospital.webrtcclient.loginhomepage.view.FlowNavigator;

/**
 * Moves the flow forward one second after start, on the handler of the calling thread.
 */
public class DelayedStartPresenter implements DelayedStartContract {

    private FlowNavigator view;

    public DelayedStartPresenter(FlowNavigator view) {
        this.view = view;
    }

    @Override
    public void startAfterDelay() {
        // The runnable is not kept, so cancel cannot stop a start that is already scheduled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.showNextStep();
                view.finishFlow();
            }
        }, 1000);
    }

    @Override
    public void cancel() {
        // Steps back right away; a pending delayed start still fires afterwards.
        view.showPreviousStep();
    }
}
