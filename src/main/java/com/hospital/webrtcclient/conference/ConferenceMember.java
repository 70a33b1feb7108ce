/*
 * Serializable record of an int status and two strings that screens can pass whole in an intent;
 * it has only getters and setters.
 */
package com.hospital.webrtcclient.conference;

import java.io.Serializable;

/**
 * One in-meeting chat message: status 0 received, 1 sent by me; the display name holds the
 * message text and the address its sender.
 */
public class ConferenceMember implements Serializable {
    /**
     * Plain int with no range check; 0 by default.
     */
    private int status;
    private String displayName;
    private String address;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
