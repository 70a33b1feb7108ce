/*
 * Describes one participant's live state in a conference. It covers identity, host flag, status,
 * media flags (camera, mic, sharing, speaking, hand raised), volume, seat, network quality,
 * last-seen time, connection and selection flags, and a list of CallAccount entries. Status reuses
 * Conference.ConferenceStatus and defaults to going. Each field is set and read independently, and
 * no setter updates another field. For example, setConnected(false) leaves micOn and cameraOn
 * untouched.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ParticipantInfo implements Serializable {
    private String name = "";
    private Conference.ConferenceStatus status = Conference.ConferenceStatus.going;

    private String avatar = "";
    private String phone = "";
    private boolean host = false;

    private long joinTime = 0L;
    private boolean cameraOn = false;
    private boolean handRaised = false;
    private boolean micOn = false;
    private boolean sharing = false;
    private boolean speaking = false;
    /**
     * volume, seatIndex, networkQuality and dialCount are ints starting at 0, and their setters
     * store them without bounds. Every new participant therefore reports seat 0 until setSeatIndex
     * is called.
     */
    private int volume = 0;
    private int seatIndex = 0;
    private int networkQuality = 0;
    /**
     * lastSeen is a long defaulting to 0L; nothing here updates it when connected or speaking
     * changes.
     */
    private long lastSeen = 0L;
    /**
     * Starts as an empty list. setAccounts stores the caller's list reference, so later changes
     * the caller makes to that list are seen here.
     */
    private ArrayList<CallAccount> accounts = new ArrayList<>();
    private String uri = "";
    private int dialCount = 0;
    private String deviceName = "";
    private String deviceId = "";
    private boolean connected = false;
    /**
     * enabled starts true while connected and selected start false, so a new participant is
     * enabled but neither connected nor selected.
     */
    private boolean enabled = true;
    private boolean selected = false;

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public void setStatus(Conference.ConferenceStatus status) {
        this.status = status;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAccounts(ArrayList<CallAccount> accounts) {
        this.accounts = accounts;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSeatIndex(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getName() {
        return name;
    }

    public void setNetworkQuality(int networkQuality) {
        this.networkQuality = networkQuality;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setHost(boolean host) {
        this.host = host;
    }

    public Conference.ConferenceStatus getStatus() {
        return status;
    }

    public void setDialCount(int dialCount) {
        this.dialCount = dialCount;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setHandRaised(boolean handRaised) {
        this.handRaised = handRaised;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setMicOn(boolean micOn) {
        this.micOn = micOn;
    }

    public boolean isHost() {
        return host;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public boolean isMicOn() {
        return micOn;
    }

    public int getSeatIndex() {
        return seatIndex;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public int getNetworkQuality() {
        return networkQuality;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public boolean isConnected() {
        return connected;
    }
}
