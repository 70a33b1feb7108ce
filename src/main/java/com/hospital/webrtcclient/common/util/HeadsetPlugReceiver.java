/*
 * Turns the system's wired headset broadcast into a true/false callback. The owner creates it with
 * a listener and registers and unregisters it itself.
 */
package com.hospital.webrtcclient.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports wired headset plug and unplug; register it for Intent.ACTION_HEADSET_PLUG.
 */
public class HeadsetPlugReceiver extends BroadcastReceiver {
    /**
     * Must not be null: onReceive calls it without a check.
     */
    private final HeadsetStateListener listener;

    public interface HeadsetStateListener {
        void onHeadsetStateChanged(boolean plugged);
    }

    public HeadsetPlugReceiver(HeadsetStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The "state" extra is 1 when plugged and 0 when unplugged. This broadcast is sticky, so
        // registering delivers the current state at once.
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
            listener.onHeadsetStateChanged(intent.getIntExtra("state", 0) == 1);
        }
    }
}
