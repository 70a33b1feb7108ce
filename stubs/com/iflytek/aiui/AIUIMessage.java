package com.iflytek.aiui;

/**
 * Stand-in for the iFlytek AIUI SDK's message (see AIUIAgent): 2 write data, 6 reset, 7 wakeup,
 * 22 start recording, 23 stop recording.
 */
public class AIUIMessage {
    public int msgType;
    public int arg1;
    public int arg2;
    public String params;
    public byte[] data;

    public AIUIMessage(int msgType, int arg1, int arg2, String params, byte[] data) {
        this.msgType = msgType;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.params = params;
        this.data = data;
    }
}
