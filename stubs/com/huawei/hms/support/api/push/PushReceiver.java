package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for HMS push's receiver base (com.huawei.hms, HMS SDK 2.x, not served): HMS delivers
 * the device token and pushed messages to the app's receiver; this base hands each to its
 * callback.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    static final String EXTRA_TOKEN = "device_token";
    static final String EXTRA_MESSAGE = "pushMsg";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (extras.containsKey(EXTRA_TOKEN)) {
            onToken(context, extras.getString(EXTRA_TOKEN), extras);
        } else if (extras.containsKey(EXTRA_MESSAGE)) {
            onPushMsg(context, extras.getByteArray(EXTRA_MESSAGE), extras);
        }
    }

    public void onToken(Context context, String token) {
    }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    /**
     * Never called in this stub; HMS calls it with the state of the push connection.
     */
    public void onPushState(Context context, boolean pushState) {
    }

    /**
     * Never called in this stub; HMS calls it when the user opens a notification or taps one of
     * its buttons.
     */
    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        onPushMsg(context, msg, bundle.getString(EXTRA_TOKEN));
        return true;
    }
}
