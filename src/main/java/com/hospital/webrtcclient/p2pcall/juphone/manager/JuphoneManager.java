/*
 * Builds the SDK's client, media device, call and push modules once, on first use, and answers the
 * client and call callbacks for the whole app. A sign-in result sets MyApplication.loggedIn and,
 * on success, registers the maker's push service; logout clears the flag and releases the push
 * connection. Each call item runs through add, update and remove. Add writes a history row and
 * keeps it in entries; remove updates that row if the call was talked and posts any failure
 * reason. Other code reaches the modules through the public fields of getInstance().
 */
package com.hospital.webrtcclient.p2pcall.juphone.manager;

import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.view.CallActivity;
import com.hospital.webrtcclient.p2pcall.CallDirection;
import com.hospital.webrtcclient.p2pcall.CallHistoryDao;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.hospital.webrtcclient.p2pcall.CallLogManager;
import com.hospital.webrtcclient.p2pcall.CallStatus;
import com.hospital.webrtcclient.p2pcall.juphone.Push.HuaweiPushManager;
import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallCallback;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCClient;
import com.juphoon.cloud.JCClientCallback;
import com.juphoon.cloud.JCMediaDevice;
import com.juphoon.cloud.JCPush;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the call SDK's modules for the whole app. Its results go out as EventBus events: sign-in
 * as LOGINSUCCESS / LOGINFAIL / LOGOUT, every call change as CALL_UI, an ended call's reason as
 * its failure type. Each call gets a history entry; an incoming one opens CallActivity.
 */
public class JuphoneManager implements JCClientCallback, JCCallCallback {
    /**
     * Created on the first getInstance call; nothing here resets it, so the SDK modules are built
     * once per process.
     */
    private static JuphoneManager instance;

    /**
     * Public and mutable so the rest of the app calls the SDK directly; call, mediaDevice and push
     * were all created from this client.
     */
    public JCClient client;
    public JCCall call;
    public JCMediaDevice mediaDevice;
    public JCPush push;

    // The history entry of each ongoing call, updated when the call ends.
    private Map<JCCallItem, CallLogEntry> entries = new HashMap<>();

    /**
     * synchronized so that two threads arriving first at the same moment still create one manager
     * and one set of SDK modules.
     */
    public static synchronized JuphoneManager getInstance() {
        if (instance == null) {
            instance = new JuphoneManager();
        }
        return instance;
    }

    private JuphoneManager() {
        // The application context is used because these modules live as long as the process.
        MyApplication app = MyApplication.getInstance();
        client = JCClient.create(app, this);
        mediaDevice = JCMediaDevice.create(client);
        // The order matters: the media device needs the client, and the call needs both. This
        // manager is the callback of both client and call.
        call = JCCall.create(client, mediaDevice, this);
        push = JCPush.create(client);
    }

    @Override
    public void onLogin(boolean result, int reason) {
        MyApplication app = MyApplication.getInstance();
        // The flag follows every login result, so a failed re-login also marks the app logged out.
        app.loggedIn = result;
        if (result) {
            // The vendor push registers this device; its receiver then adds the push templates
            // of the signed-in user.
            if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                HuaweiPushManager.connect(app);
            } else {
                MiPushClient.registerPush(app, app.getString(R.string.mipush_app_id), app.getString(R.string.mipush_app_key));
            }
        }
        // The event is posted for both outcomes, so listeners must check its type.
        EventBus.getDefault().post(new Event(result ? Event.EventType.LOGINSUCCESS : Event.EventType.LOGINFAIL));
    }

    @Override
    public void onLogout(int reason) {
        MyApplication app = MyApplication.getInstance();
        app.loggedIn = false;
        // The push connection is released before the LOGOUT event goes out.
        HuaweiPushManager.release(app);
        EventBus.getDefault().post(new Event(Event.EventType.LOGOUT));
    }

    @Override
    public void onCallItemAdd(JCCallItem item) {
        MyApplication app = MyApplication.getInstance();
        // Remark defaults to the user id. Status is left at the entry's initial value, which
        // onCallItemRemove overwrites only for talked calls.
        CallLogEntry entry = new CallLogEntry();
        entry.setJcid(item.getUserId());
        entry.setRemark(item.getUserId());
        entry.setDisplayName(item.getDisplayName());
        // Any direction other than DIRECTION_IN is logged as outgoing.
        entry.setDirection(item.getDirection() == JCCall.DIRECTION_IN ? CallDirection.Incoming : CallDirection.outgoing);
        CallLogManager.add(app, entry);
        // The store gives the new row's id only on reading back; the newest row is this one.
        entry.setId(new CallHistoryDao(app).listByUser(app.getUserInfo().getEmail()).get(0).getId());
        // Keyed by the SDK's item object, so the same item must come back in onCallItemRemove for
        // the entry to be found.
        entries.put(item, entry);
        // Incoming calls open CallActivity from the application context, which is why
        // FLAG_ACTIVITY_NEW_TASK is set. The entry travels as an extra so the call screen has the
        // history row.
        if (item.getDirection() == JCCall.DIRECTION_IN) {
            Intent intent = new Intent(app, CallActivity.class);
            intent.putExtra(BroadcastConstants.EXTRA_CALL_TYPE, "INCOMECALL");
            intent.putExtra(BroadcastConstants.EXTRA_CALL_LOG, entry);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            // A local broadcast carries the same entry to receivers that are already running,
            // besides opening the screen.
            LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(BroadcastConstants.ACTION_INCOMING_CALL)
                    .putExtra(BroadcastConstants.EXTRA_CALL_LOG, entry));
        }
        // CALL_UI goes out for every added call, incoming or outgoing.
        EventBus.getDefault().post(new Event(Event.EventType.CALL_UI));
    }

    @Override
    public void onCallItemUpdate(JCCallItem item) {
        // Updates only signal the UI; the history entry is not touched until removal.
        EventBus.getDefault().post(new Event(Event.EventType.CALL_UI));
    }

    @Override
    public void onCallItemRemove(JCCallItem item, int reason) {
        MyApplication app = MyApplication.getInstance();
        // Removing here keeps ended calls out of the map; entry is null for an item whose add was
        // never recorded.
        CallLogEntry entry = entries.remove(item);
        // A call that was never talked keeps the entry's missed status.
        if (entry != null && item.getTalkingBeginTime() > 0) {
            entry.setStatus(CallStatus.Success);
            // currentTimeMillis / 1000 truncates to whole seconds before the subtraction, so both
            // values must be in seconds. For example, a begin of 1000 and a now of 1065.9 s give
            // 1065 − 1000 = 65.
            entry.setDuration((int) (System.currentTimeMillis() / 1000 - item.getTalkingBeginTime()));
            CallLogManager.update(app, entry);
        }
        // Normal endings map to null, so only failures post a second event, and that event goes
        // out before CALL_UI.
        Event.EventType type = reasonType(reason);
        if (type != null) {
            EventBus.getDefault().post(new Event(type));
        }
        EventBus.getDefault().post(new Event(Event.EventType.CALL_UI));
    }

    /**
     * Each listed reason maps to exactly one event type; any reason not listed returns null.
     */
    private static Event.EventType reasonType(int reason) {
        switch (reason) {
            case JCCall.REASON_NOT_LOGIN:
                return Event.EventType.CALL_NOTLOGIN;
            case JCCall.REASON_CALL_FUNCTION_ERROR:
                return Event.EventType.CALL_FUNCTION_ERROR;
            case JCCall.REASON_TIMEOUT:
                return Event.EventType.TIMEOUT;
            case JCCall.REASON_NETWORK:
                return Event.EventType.NETWORK;
            case JCCall.REASON_OVER_LIMIT:
                return Event.EventType.OVER_LIMIT;
            case JCCall.REASON_ANSWER_FAIL:
                return Event.EventType.ANSWER_FAIL;
            case JCCall.REASON_DECLINE:
                return Event.EventType.CALL_DECLINE;
            case JCCall.REASON_BUSY:
                return Event.EventType.BUSY;
            case JCCall.REASON_USER_OFFLINE:
                return Event.EventType.USER_OFFLINE;
            case JCCall.REASON_NOT_FOUND:
                return Event.EventType.NOT_FUND;
            case JCCall.REASON_OTHER:
                return Event.EventType.OTHER;
            default:
                // Hung up or cancelled: no failure to tell.
                return null;
        }
    }
}
