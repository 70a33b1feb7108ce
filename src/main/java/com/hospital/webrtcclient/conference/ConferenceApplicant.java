/*
 * Plain holder for one speaking request as the server lists it, plus a local selection flag;
 * getters and setters store and return their fields unchanged.
 */
package com.hospital.webrtcclient.conference;

/**
 * A request to speak in a meeting (an entry of conferenceSpeakings): status undo, accepted,
 * refused or expried; selected marks it for a batch reply.
 */
public class ConferenceApplicant {
    private String id;
    /**
     * Returned by getApplyTime; no getter has the field's own name.
     */
    private String createDatetime;
    /**
     * modifyDatetime and conferenceId are only written; no getter returns them.
     */
    private String modifyDatetime;
    private String conferenceId;
    /**
     * The address a batch reply identifies the applicant by.
     */
    private String participantAddress;
    /**
     * Read back through getName.
     */
    private String participantName;
    private String status;
    /**
     * false until setSelected is called.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }

    /** The time of the request, "yyyy-MM-dd HH:mm:ss". */
    public String getApplyTime() {
        return createDatetime;
    }

    public void setModifyDatetime(String modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getParticipantAddress() {
        return participantAddress;
    }

    public void setParticipantAddress(String participantAddress) {
        this.participantAddress = participantAddress;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public String getName() {
        return participantName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
