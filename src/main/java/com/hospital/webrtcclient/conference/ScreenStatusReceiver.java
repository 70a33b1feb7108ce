/*
 * Logs screen-on and screen-off broadcasts and ignores any other action.
 */
package com.hospital.webrtcclient.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ScreenStatusReceiver extends BroadcastReceiver {

    String screenOnAction = "android.intent.action.SCREEN_ON";
    String screenOffAction = "android.intent.action.SCREEN_OFF";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Calling equals on the constant means a null action simply matches neither branch and
        // nothing is logged.
        if( screenOnAction.equals(intent.getAction()) ){

            // 开屏
            Log.i("ScreenStatusReceiver", "SCREEN ON");
        }else if( screenOffAction.equals(intent.getAction()) ){

            Log.i("ScreenStatusReceiver", "SCREEN OFF");
        }
    }

}
