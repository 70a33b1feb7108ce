/*
 * Receives the outcome of a Tencent QQ UI operation and forwards it as a Message to a Handler.
 * Code 0 carries the response, 1 carries the UiError, and 2 marks a cancel. Each callback returns
 * without sending once disposed is true. Only the default case appears in the handler's switch.
 */
package com.hospital.webrtcclient;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqUiListener implements IUiListener {

    private Context context;
    private boolean disposed;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the listener, and messages are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    public QqUiListener(Context _context){
        context = _context;
    }

    @Override
    public void onCancel() {
        // Once disposed is set, every callback returns before creating a message.
        if (disposed){
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onComplete(Object response) {
        if (disposed){
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 0;
        // The raw response object travels in obj for the handler to interpret.
        msg.obj = response;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(UiError e) {
        if (disposed){
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.obj = e;
        handler.sendMessage(msg);
    }

}
