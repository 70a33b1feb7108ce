/*
 * Carries the listing-level view of a conference as a serializable bean: title, organizer, cover,
 * date, location, tags, category, pay type, pin flag, share and stream links, notes and a live
 * status. Strings start empty and the tag list starts empty. category starts at Conference,
 * payType at Free, and liveStatus at Live_UnStart, a value borrowed from Conference so that both
 * classes share one status set. Setters store values without checks, and getters return the stored
 * fields.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ConferenceSummary implements Serializable {
    /**
     * Only two pricing modes exist, and a new summary stays Free until setPayType changes it.
     */
    public enum PayType {Free, Pay};
    /**
     * The kind of event listed. ConferenceTag also uses this enum for its own category field.
     */
    public enum ConferenceCategory {Conference, Training, Lecture, Release, BBS, Other};

    private String title = "";
    private String organizer = "";
    private String coverUrl = "";
    /**
     * date is kept as a free-form string beside the numeric startTime and endTime. Nothing here
     * derives one from the other, so the text and the numbers can disagree.
     */
    private String date = "";
    private String location = "";
    private ArrayList<String> tags = new ArrayList<>();

    private ConferenceCategory category = ConferenceCategory.Conference;
    private PayType payType = PayType.Free;
    private boolean pinned = false;
    private String joinUrl = "";
    private String shareUrl = "";
    private String qrCode = "";
    private String liveUrl = "";
    private String replayUrl = "";

    private String notice = "";
    private String note = "";
    private String creatorId = "";
    private Conference.LiveStatus liveStatus = Conference.LiveStatus.Live_UnStart;
    /**
     * startTime and endTime are longs defaulting to 0L, and setEndTime does not compare its value
     * against startTime.
     */
    private long startTime = 0L;
    private long endTime = 0L;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setLiveStatus(Conference.LiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setCategory(ConferenceCategory category) {
        this.category = category;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public Conference.LiveStatus getLiveStatus() {
        return liveStatus;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }
    public String getOrganizer() {
        return organizer;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public String getCoverUrl() {
        return coverUrl;
    }
    public void setDate(String date) {
        this.date = date;
    }
    public String getDate() {
        return date;
    }
    public void setLocation(String location) {
        this.location = location;
    }
    public String getLocation() {
        return location;
    }
    public void setJoinUrl(String joinUrl) {
        this.joinUrl = joinUrl;
    }
    public ArrayList getTags() {
        return tags;
    }
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
    public ConferenceCategory getCategory() {
        return category;
    }
    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
    public PayType getPayType() {
        return payType;
    }
    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }
    public boolean isPinned() {
        return pinned;
    }
    public void setReplayUrl(String replayUrl) {
        this.replayUrl = replayUrl;
    }
    public String getReplayUrl() {
        return replayUrl;
    }
    public void setNotice(String notice) {
        this.notice = notice;
    }
    public String getNotice() {
        return notice;
    }
}
