/*
 * Event tagged CONFERENCE_STOP that records whether stopping a conference succeeded and the
 * numeric reason given.
 */
package com.hospital.webrtcclient.common.event;

public class ConferenceStopEvent extends Event {
    public boolean success;
    public int reason;

    public ConferenceStopEvent(boolean _success, int _reason) {
        super(EventType.CONFERENCE_STOP);
        success = _success;
        reason = _reason;
    }
}
