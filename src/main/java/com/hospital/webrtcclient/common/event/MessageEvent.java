package com.hospital.webrtcclient.common.event;

import com.juphoon.cloud.JCMessageChannelItem;

/**
 * Type is always MESSAGE; carries the channel item and a success flag.
 */
public class MessageEvent extends Event {
    public boolean success;
    public JCMessageChannelItem channelItem;

    public MessageEvent(boolean _success, JCMessageChannelItem _channelItem) {
        super(EventType.MESSAGE);
        success = _success;
        channelItem = _channelItem;
    }
}
