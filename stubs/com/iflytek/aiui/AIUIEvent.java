package com.iflytek.aiui;

import android.os.Bundle;

/**
 * Stand-in for the iFlytek AIUI SDK's event (see AIUIAgent): 1 result, 3 state, 4 wakeup, 11/12
 * recording started/stopped, 13/14 connected/disconnected.
 */
public class AIUIEvent {
    public int eventType;
    public int arg1;
    public int arg2;
    public String info;
    public Bundle data;

    public AIUIEvent(int eventType, int arg1, int arg2, String info, Bundle data) {
        this.eventType = eventType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.info = info;
        this.data = data;
    }
}
