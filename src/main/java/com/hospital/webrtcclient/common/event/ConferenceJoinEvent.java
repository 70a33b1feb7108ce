/*
 * Event tagged CONFERENCE_JOIN that reports whether joining a conference succeeded, with a numeric
 * result code and the conference id.
 */
package com.hospital.webrtcclient.common.event;

public class ConferenceJoinEvent extends Event {
    public boolean success;
    public int code;
    public String conferenceId;

    public ConferenceJoinEvent(boolean _success, int _code, String _conferenceId) {
        super(EventType.CONFERENCE_JOIN);
        success = _success;
        code = _code;
        conferenceId = _conferenceId;
    }
}
