/*
 * Runs on its Looper's thread and turns the switch messages from ApmSwitchFetchTask into
 * BrirarenAPM start and shutdown calls.
 */
package com.briraren.apm.android;

import android.os.Handler;
import android.os.Message;

final class ApmSwitchHandler extends Handler{

    @Override
    public void handleMessage(Message msg) {
        BrirarenAPM.LOG.debug("apmSwitchHandler received message: " + msg.what);
        super.handleMessage(msg);
        // 1 means start and 2 means shut down; any other value is ignored.
        if(msg.what == 1){
            BrirarenAPM.startApm();
        } else if(msg.what == 2){
            BrirarenAPM.shutdown();
        }
    }
}
