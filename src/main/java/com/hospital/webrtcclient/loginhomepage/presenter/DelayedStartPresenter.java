package com.hospital.webrtcclient.loginhomepage.presenter;

import android.os.Handler;

import com.hospital.webrtcclient.loginhomepage.view.FlowNavigator;

/**
 * Moves the flow forward one second after start, on the handler of the calling thread.
 */
public class DelayedStartPresenter implements DelayedStartContract {

    private FlowNavigator view;
    private Handler handler;
    private Runnable pendingStart;

    public DelayedStartPresenter(FlowNavigator view) {
        this.view = view;
    }

    @Override
    public void startAfterDelay() {
        // The runnable is kept, so cancel can stop a start that is already scheduled.
        handler = new Handler();
        pendingStart = new Runnable() {
            @Override
            public void run() {
                pendingStart = null;
                view.showNextStep();
                view.finishFlow();
            }
        };
        handler.postDelayed(pendingStart, 1000);
    }

    @Override
    public void cancel() {
        // Steps back right away; a pending delayed start is removed so it does not fire.
        if (handler != null && pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
        view.showPreviousStep();
    }
}
