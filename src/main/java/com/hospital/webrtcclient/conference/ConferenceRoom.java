/*
 * Serializable value holder for a conference room: its name, password, selection flag and whether
 * it is rtExisted or rtAdded.
 */
package com.hospital.webrtcclient.conference;

import java.io.Serializable;

public class ConferenceRoom implements Serializable {
    private String name = "";
    private boolean selected = false;
    private String password = "";

    public String getName() {
        return name;
    }

    public enum RoomState {
        rtExisted, rtAdded
    }

    /**
     * A new room starts as rtExisted, and only setState changes that.
     */
    private RoomState state = RoomState.rtExisted;

    public void setState(RoomState state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ConferenceRoom() {
    }

    /**
     * This constructor leaves password as the empty string and state as rtExisted.
     */
    public ConferenceRoom(String roomName, boolean selected) {
        this.name = roomName;
        this.selected = selected;
    }

    public boolean getSelected() {
        return this.selected;
    }

    public String getPassword() {
        return password;
    }

    public RoomState getState() {
        return state;
    }
}
