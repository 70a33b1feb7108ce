/*
 * Event tagged CALL_MESSAGE_RECEIVED that carries a sender, the message content and a call item.
 * The call item is held in callItem2, so the base getCallItem() stays null unless it is set
 * separately.
 */
package com.hospital.webrtcclient.common.event;

import com.juphoon.cloud.JCCallItem;

public class CallMessageEvent extends Event {
    public String sender;
    public String content;
    public JCCallItem callItem2;

    public CallMessageEvent(String _sender, String _content, JCCallItem _call) {
        super(EventType.CALL_MESSAGE_RECEIVED);
        content = _content;
        sender = _sender;
        callItem2 = _call;
    }
}
