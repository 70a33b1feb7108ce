/*
 * Event tagged CONFERENCE_QUERY that carries a conference query's outcome: an index, a success
 * flag, a count and the media channel query info, all public fields filled by the constructor.
 */
package com.hospital.webrtcclient.common.event;

import com.juphoon.cloud.JCMediaChannelQueryInfo;

public class ConferenceQueryEvent extends Event {
    public int index;
    public boolean success;
    public int count;
    public JCMediaChannelQueryInfo queryInfo;

    public ConferenceQueryEvent(int _index, boolean _success, int _count, JCMediaChannelQueryInfo _queryInfo) {
        super(EventType.CONFERENCE_QUERY);
        index = _index;
        success = _success;
        count = _count;
        queryInfo = _queryInfo;
    }
}
