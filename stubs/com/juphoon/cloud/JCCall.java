package com.juphoon.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JC SDK's one-to-one call module (com.juphoon.cloud, a vendor jar that no
 * registry serves). A call goes to the signed-in client of this process with the given user id:
 * the callee gets an incoming item, answering puts both items in talking, and ending the call on
 * either side removes both, the other side getting the reason that was passed to term. Media is
 * not carried; JCMediaDevice gives the views.
 */
public class JCCall {
    public static final int DIRECTION_IN = 0;
    public static final int DIRECTION_OUT = 1;

    public static final int STATE_PENDING = 1;
    public static final int STATE_TALKING = 3;
    public static final int STATE_OK = 4;
    public static final int STATE_CANCEL = 5;
    public static final int STATE_CANCELED = 6;
    public static final int STATE_MISSED = 7;
    public static final int STATE_ERROR = 8;

    public static final int REASON_NONE = 0;
    public static final int REASON_NOT_LOGIN = 1;
    public static final int REASON_CALL_FUNCTION_ERROR = 2;
    public static final int REASON_TIMEOUT = 3;
    public static final int REASON_TERM = 4;
    public static final int REASON_NETWORK = 6;
    public static final int REASON_OVER_LIMIT = 7;
    public static final int REASON_ANSWER_FAIL = 8;
    public static final int REASON_DECLINE = 9;
    public static final int REASON_BUSY = 10;
    public static final int REASON_USER_OFFLINE = 11;
    public static final int REASON_NOT_FOUND = 12;
    public static final int REASON_OTHER = 100;

    private final JCClient client;
    private final JCCallCallback callback;
    private final List<JCCallItem> items = new ArrayList<>();

    private JCCall(JCClient client, JCCallCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    public static JCCall create(JCClient client, JCMediaDevice mediaDevice, JCCallCallback callback) {
        JCCall call = new JCCall(client, callback);
        client.call = call;
        return call;
    }

    public List<JCCallItem> getCallItems() {
        return items;
    }

    /** Calls userId; false when signed out or already in a call. */
    public boolean call(String userId, boolean video, String extra) {
        if (client.getUserId() == null || !items.isEmpty() || userId == null) {
            return false;
        }
        JCClient callee = JCClient.online.get(userId);
        JCCallItem item = new JCCallItem(this, userId, callee != null ? nameOf(callee) : userId,
                DIRECTION_OUT, video);
        add(item);
        if (callee == null || callee == client || callee.call == null) {
            end(item, STATE_ERROR, callee == client ? REASON_CALL_FUNCTION_ERROR : REASON_USER_OFFLINE);
        } else if (!callee.call.items.isEmpty()) {
            end(item, STATE_ERROR, REASON_BUSY);
        } else {
            JCCallItem incoming = new JCCallItem(callee.call, client.getUserId(), nameOf(client),
                    DIRECTION_IN, video);
            item.peer = incoming;
            incoming.peer = item;
            callee.call.add(incoming);
        }
        return true;
    }

    /** Answers a ringing incoming item, with or without sending video. */
    public boolean answer(JCCallItem item, boolean video) {
        if (item == null || !items.contains(item) || item.direction != DIRECTION_IN
                || item.state != STATE_PENDING || item.peer == null) {
            return false;
        }
        item.video = item.video && video;
        item.peer.video = item.video;
        long now = System.currentTimeMillis() / 1000;
        for (JCCallItem i : new JCCallItem[]{item, item.peer}) {
            i.state = STATE_TALKING;
            i.talkingBeginTime = now;
            i.owner.update(i);
        }
        return true;
    }

    /** Ends the item; the other side's item ends with the given reason. */
    public boolean term(JCCallItem item, int reason, String description) {
        if (item == null || !items.contains(item)) {
            return false;
        }
        JCCallItem peer = item.peer;
        boolean talked = item.state == STATE_TALKING;
        end(item, talked ? STATE_OK : item.direction == DIRECTION_IN ? STATE_CANCELED : STATE_CANCEL, REASON_TERM);
        if (peer != null && peer.owner.items.contains(peer)) {
            peer.owner.end(peer, talked ? STATE_OK : peer.direction == DIRECTION_IN ? STATE_MISSED : STATE_CANCELED, reason);
        }
        return true;
    }

    /** Turns the microphone of the item off, or back on. */
    public boolean mute(JCCallItem item) {
        if (item == null || !items.contains(item)) {
            return false;
        }
        item.mute = !item.mute;
        update(item);
        return true;
    }

    void termAll() {
        for (JCCallItem item : new ArrayList<>(items)) {
            term(item, REASON_TERM, null);
        }
    }

    private static String nameOf(JCClient c) {
        return c.displayName != null && !c.displayName.isEmpty() ? c.displayName : c.getUserId();
    }

    private void add(final JCCallItem item) {
        items.add(item);
        client.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemAdd(item);
            }
        });
    }

    private void update(final JCCallItem item) {
        client.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemUpdate(item);
            }
        });
    }

    private void end(final JCCallItem item, int state, final int reason) {
        item.state = state;
        item.active = false;
        items.remove(item);
        client.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallItemRemove(item, reason);
            }
        });
    }
}
