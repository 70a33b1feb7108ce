/*
 * Event tagged CONFERENCE_MESSAGE_RECEIVED that holds the sender, the text content and the
 * conference id of a message received in a conference.
 */
package com.hospital.webrtcclient.common.event;

public class ConferenceMessageEvent extends Event {
    public String sender;
    public String content;
    public String conferenceId;

    public ConferenceMessageEvent(String _sender, String _content, String _conferenceId) {
        super(EventType.CONFERENCE_MESSAGE_RECEIVED);
        sender = _sender;
        content = _content;
        conferenceId = _conferenceId;
    }
}
