/*
 * Describes one conference as a serializable bean: scheduling times, host details, join
 * credentials, server connection data, media and notification flags, and the current user's role
 * and access state. Every field starts from a default given at declaration. A new instance
 * therefore has empty strings, zero times, empty lists, and fresh MeetingProfile and ExtraData
 * objects rather than nulls. Getters hand back the field itself, so the participants, invitees,
 * tags, recordings and transfer-task lists are shared with the caller and changed in place.
 * Setters replace references without copying or validating, and ParticipantInfo and
 * ConferenceSummary reuse ConferenceStatus and LiveStatus.
 */
package com.hospital.webrtcclient.conference.model;

import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.conference.ConferenceRoom;
import java.io.Serializable;
import java.util.ArrayList;

public class Conference implements Serializable {
    /**
     * myRole defaults to voicing, so a new instance grants no host role until setMyRole(host) is
     * called.
     */
    public enum ParticipantRole {host, voicing};
    /**
     * The status field defaults to going rather than prepare or ready, so a new instance reads as
     * running until setStatus supplies the real state. ParticipantInfo uses this same enum and
     * also defaults to going.
     */
    public enum ConferenceStatus {going, ready, end, cancel, prepare};
    /**
     * accessState starts at Unknown and changes only through setAccessState. Nothing here derives
     * it from status or from the join flags.
     */
    public enum AccessState {Accessible, Going, Waiting, Unknown};
    /**
     * Live state is tracked apart from status. setStatus(end) does not move liveStatus to
     * Live_End, which stays Live_UnStart until setLiveStatus is called.
     */
    public enum LiveStatus{Live_UnStart, Living, Live_Pause, Live_End, Live_Deleted};

    private String subject = "";
    private String hostName = "";
    private String hostId = "";
    private String hostAvatar = "";

    /**
     * scheduledStart and endTime, like actualStart, duration, createdAt and updatedAt, are longs
     * where 0L means not set. No unit is fixed here and no setter checks their order. So endTime
     * may be stored before scheduledStart, and duration need not equal their difference.
     */
    private long scheduledStart = 0L;
    private long endTime = 0L;
    /**
     * maxMembers starts at 0 while capacity starts at -1. They are separate limits with separate
     * setters, and nothing here checks the size of participants or invitees against either one.
     */
    private int maxMembers = 0;

    private String shortCode = "";
    private String notice = "";

    private String joinCode = "";

    private String topic = "";
    /**
     * password and passwordProtected are independent. setPassword does not set passwordProtected,
     * and a conference marked protected may still hold an empty password string.
     */
    private String password = "";

    private String location = "";
    private ConferenceStatus status = ConferenceStatus.going;
    private String description = "";
    private boolean openJoin = true;
    private boolean locked = false;
    private String remark = "";

    /**
     * Starts as an empty list, so getInvitees returns null only after setInvitees(null). The
     * getter and setter share the list reference, so later edits by either holder are seen by
     * both.
     */
    private ArrayList<ContactDetail> invitees = new ArrayList<>();

    private String serverAddress = "";
    private String serverHost = "";
    private String serverToken = "";
    private String streamKey = "";
    private int capacity = -1;

    private int queueCount = -1;
    private String scheduleDesc = "";
    private String agenda = "";
    private boolean passwordProtected = false;
    private ArrayList<ConferenceRoom> participants = new ArrayList<>();

    private long duration = 0L;
    private long createdAt = 0L;
    private long updatedAt = 0L;

    /**
     * canSpeak, autoJoin, notifyJoin, notifyLeave and openJoin start true; every other boolean
     * flag in this class starts false.
     */
    private boolean canSpeak = true;
    private boolean recordEnabled = false;
    private boolean chatEnabled = false;
    private ArrayList<String> tags = new ArrayList<>();
    private ArrayList<RecordInfo> recordings = new ArrayList<>();


    private boolean published = false;
    private ParticipantRole myRole = ParticipantRole.voicing;
    private long actualStart = 0L;
    private boolean finished = false;
    private boolean paused = false;
    private AccessState accessState = AccessState.Unknown;
    private boolean verifyRequired = false;
    private ArrayList<TransferTask> transferTasks = new ArrayList<>();

    /**
     * muteAll and mute have separate setters and neither changes the other. A caller that sets
     * muteAll must decide separately whether to set mute as well.
     */
    private boolean muteAll = false;
    private boolean mute = false;
    private boolean transcoding = false;
    private boolean notifyJoin = true;
    private boolean notifyLeave = true;
    /**
     * retryCount and progress start at 0 and are stored exactly as given; no setter applies a
     * range check, so any int is kept.
     */
    private int retryCount = 0;
    private int progress = 0;
    private String displayName = "";
    /**
     * profile and extra start as new empty objects, so getProfile and getExtra return non-null
     * values until a setter stores null.
     */
    private MeetingProfile profile = new MeetingProfile();
    private boolean autoJoin = true;

    private boolean needCheckIn = false;

    private ExtraData extra = new ExtraData();
    private LiveStatus liveStatus = LiveStatus.Live_UnStart;

    public String getTopic() {
        return topic;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Returns the stored list itself, so adding or removing a ConferenceRoom through the result
     * changes this conference. After setParticipants(null) it returns null.
     */
    public ArrayList<ConferenceRoom> getParticipants() {
        return participants;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public String getAgenda() {
        return agenda;
    }

    public String getSubject() {
        return subject;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostAvatar() {
        return hostAvatar;
    }

    public long getScheduledStart() {
        return scheduledStart;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public String getJoinCode() {
        return joinCode;
    }

    public String getPassword() {
        return password;
    }

    public ConferenceStatus getStatus() {
        return status;
    }

    public ArrayList<ContactDetail> getInvitees() {
        return invitees;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getServerHost() {
        return serverHost;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getScheduleDesc() {
        return scheduleDesc;
    }

    public long getEndTime() {
        return endTime;
    }

    public AccessState getAccessState() {
        return accessState;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setActualStart(long actualStart) {
        this.actualStart = actualStart;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setAccessState(AccessState accessState) {
        this.accessState = accessState;
    }

    public void setStatus(ConferenceStatus status) {
        this.status = status;
    }

    public void setMyRole(ParticipantRole myRole) {
        this.myRole = myRole;
    }

    public void setProfile(MeetingProfile profile) {
        this.profile = profile;
    }

    public void setExtra(ExtraData extra) {
        this.extra = extra;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setTransferTasks(ArrayList<TransferTask> transferTasks) {
        this.transferTasks = transferTasks;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public long getActualStart() {
        return actualStart;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public void setRecordings(ArrayList<RecordInfo> recordings) {
        this.recordings = recordings;
    }

    public void setNeedCheckIn(boolean needCheckIn) {
        this.needCheckIn = needCheckIn;
    }

    public ExtraData getExtra() {
        return extra;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setParticipants(ArrayList<ConferenceRoom> participants) {
        this.participants = participants;
    }

    public void setAutoJoin(boolean autoJoin) {
        this.autoJoin = autoJoin;
    }

    public LiveStatus getLiveStatus() {
        return liveStatus;
    }

    public void setScheduledStart(long scheduledStart) {
        this.scheduledStart = scheduledStart;
    }

    public void setInvitees(ArrayList<ContactDetail> invitees) {
        this.invitees = invitees;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isNeedCheckIn() {
        return needCheckIn;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setCanSpeak(boolean canSpeak) {
        this.canSpeak = canSpeak;
    }

    public void setHostAvatar(String hostAvatar) {
        this.hostAvatar = hostAvatar;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    public boolean isAutoJoin() {
        return autoJoin;
    }

    public MeetingProfile getProfile() {
        return profile;
    }

    public void setJoinCode(String joinCode) {
        this.joinCode = joinCode;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerifyRequired(boolean verifyRequired) {
        this.verifyRequired = verifyRequired;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setTranscoding(boolean transcoding) {
        this.transcoding = transcoding;
    }

    public boolean isPublished() {
        return published;
    }

    public ParticipantRole getMyRole() {
        return myRole;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMuteAll(boolean muteAll) {
        this.muteAll = muteAll;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public void setNotifyJoin(boolean notifyJoin) {
        this.notifyJoin = notifyJoin;
    }

    public boolean isCanSpeak() {
        return canSpeak;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setServerToken(String serverToken) {
        this.serverToken = serverToken;
    }

    public void setOpenJoin(boolean openJoin) {
        this.openJoin = openJoin;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }

    public boolean isVerifyRequired() {
        return verifyRequired;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setScheduleDesc(String scheduleDesc) {
        this.scheduleDesc = scheduleDesc;
    }

    public boolean isTranscoding() {
        return transcoding;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isMuteAll() {
        return muteAll;
    }

    public ArrayList<TransferTask> getTransferTasks() {
        return transferTasks;
    }

    public boolean isNotifyLeave() {
        return notifyLeave;
    }

    public boolean isNotifyJoin() {
        return notifyJoin;
    }

    /**
     * Under JavaBeans naming this forms a read-only recordingsList property, separate from the
     * write-only recordings property that setRecordings defines. The same split applies to
     * getCreatedAtTime and getUpdatedAtTime against their setters.
     */
    public ArrayList<RecordInfo> getRecordingsList() {
        return recordings;
    }

    public long getCreatedAtTime() {
        return createdAt;
    }

    public long getUpdatedAtTime() {
        return updatedAt;
    }

    /** The meeting mutes whoever joins (its auto-mute). */
    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
