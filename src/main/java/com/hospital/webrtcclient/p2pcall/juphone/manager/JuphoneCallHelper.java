package com.hospital.webrtcclient.p2pcall.juphone.manager;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.juphoon.cloud.JCCallItem;

import java.util.List;
import java.util.Locale;

/**
 * Static helpers that read the call item list from JuphoneManager. They pick out the active call
 * or an incoming one, and turn a call item's state and network status codes into display text
 * taken from resources or literal strings.
 */
public class JuphoneCallHelper {
    /**
     * 获取active呼叫
     */
    public static JCCallItem getActiveCallItem() {
        // Returns the first item in list order whose active flag is set, or null when there is
        // none.
        List<JCCallItem> list = JuphoneManager.getInstance().call.getCallItems();
        for (JCCallItem item : list) {
            if (item.getActive()) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取来电
     */
    public static JCCallItem getIncomingCallItem() {
        List<JCCallItem> list = JuphoneManager.getInstance().call.getCallItems();
        for (JCCallItem item : list) {
            // An incoming call must be inactive, have direction 0 and state 1; the first such item
            // in list order wins, otherwise the result is null.
            if (!item.getActive()
                    && item.getDirection() == 0
                    && item.getState() == 1) {
                return item;
            }
        }
        return null;
    }

    /**
     * 获取状态文字
     */
    public static String getCallStateText(JCCallItem item) {
        // A null item gives an empty string, so callers can pass getActiveCallItem's result
        // directly.
        if (item == null) {
            return "";
        }
        String text = "";
        // States 0 to 2 give empty text, 4 and 5 share the same resource string, and any value
        // outside 0 to 7 falls to str_error.
        switch (item.getState()) {
            case 0:
                text = "";
                break;

            case 1:
                text = "";
                break;

            case 2:
                text = "";
                break;

            case 3:
                // Hold is checked before held, so an item that is both shows str_hang.
                if (item.getHold()) {
                    text = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_hang);
                } else if (item.getHeld()) {
                    text = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_suspended);
                } else {
                    // Seconds since the item's begin time, shown as minutes and seconds; 125 s
                    // gives "02:05". Minutes do not wrap at an hour, so 3725 s gives "62:05".
                    long sec = (System.currentTimeMillis() / 1000 - item.getTalkingBeginTime());
                    text = String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60);
                }
                break;

            case 4:
            case 5:
                text = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_conversation_end);
                break;

            case 6:
                text = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_hangup);
                break;

            case 7:
                text = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_call_miss);
                break;

            default:
                text = MyApplication.getInstance().getApplicationContext().getResources().getString(R.string.str_error);
                break;
        }
        return text;
    }

    /**
     * 获取网络状态文字
     */
    public static String getNetStatusText(JCCallItem item) {
        // Network text is given only for state 3; any other state returns an empty string.
        if (item.getState() != 3) {
            return "";
        }
        String text = "";
        // Codes run from 2 (best) down to -3 (no network); any code outside -3 to 2 leaves the
        // text empty.
        switch (item.getNetStatus()) {
            case 2:
                text = "非常好";
                break;

            case 1:
                text = "好";
                break;

            case 0:
                text = "一般";
                break;

            case -1:
                text = "差";
                break;

            case -2:
                text = "很差";
                break;

            case -3:
                text = "无网络";
                break;
        }
        return text;
    }
}
