/*
 * Holds settings for one room: user limit, start and end times, duration, name and code, quality,
 * layout, background, record level, welcome text, theme, lock message, record permission and
 * footer. Unlike the serializable conference classes it does not implement Serializable. Setters
 * store any value without checks.
 */
package com.hospital.webrtcclient.conference.model;

public class RoomConfig {
    /**
     * maxUsers, quality, layout and recordLevel start at -1 rather than 0, so reading one before
     * its setter has run yields -1.
     */
    private int maxUsers = -1;
    private long startTime = 0L;
    private long endTime = 0L;
    private long duration = 0L;

    private String roomName = "";
    private String roomCode = "";
    private int quality = -1;
    private int layout = -1;

    private String backgroundUrl = "";
    private int recordLevel = -1;
    private String welcomeText = "";
    private String theme = "";

    private String lockMessage = "";
    /**
     * allowRecord and recordLevel are separate settings. setAllowRecord(false) leaves recordLevel
     * unchanged, and setting a level does not turn allowRecord on.
     */
    private boolean allowRecord = false;
    private String footer = "";

    public String getRoomName() {
        return roomName;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setAllowRecord(boolean allowRecord) {
        this.allowRecord = allowRecord;
    }

    public String getRoomCode() {
        return roomCode;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRoomCode(String roomCode) {
        this.roomCode = roomCode;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setRecordLevel(int recordLevel) {
        this.recordLevel = recordLevel;
    }

    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }

    public void setLockMessage(String lockMessage) {
        this.lockMessage = lockMessage;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
