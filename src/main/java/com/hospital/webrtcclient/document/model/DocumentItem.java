/*
 * Holds one document entry as a plain mutable bean. DocumentParser creates an empty instance,
 * fills it field by field from a server JSON object, and views then read it back through the
 * getters. Every field except fileType starts with a non-null default, so an item whose JSON lacks
 * a key keeps that default rather than null. The three in-flags record which parse entry point
 * built the item, and selected comes from the owning view during parsing, not from the JSON.
 */
package com.hospital.webrtcclient.document.model;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.io.Serializable;

/**
 * Document model
 */
public class DocumentItem implements Serializable {

    /**
     * Has no initializer, so it is null until setFileType runs; DocumentParser sets it on every
     * fill from the file name's extension, even when the JSON has no fileName.
     */
    private FileType fileType;
    /**
     * Each parse entry point in DocumentParser sets exactly one of these three to true (page, list
     * or grid); all three stay false for an item built by hand.
     */
    private boolean inPage = false;
    private boolean inList = false;
    private boolean inGrid = false;

    /**
     * -1 marks an item whose JSON carried no id; toConferenceRequest turns this value into a
     * string, so such an item yields "-1" there.
     */
    private int id = -1;
    /**
     * These default to empty objects so that chained calls such as getConference().getHostName()
     * in toConferenceRequest do not hit null when the JSON lacks that part; passing null to a
     * setter would bring null back.
     */
    private Conference conference = new Conference();
    private long createTime = 0;
    private String pidPath = "";
    private String fileName = "";
    private ContactDetail uploaderUser = new ContactDetail();
    private ContactDetail shareUser = new ContactDetail();
    private ContactDetail toUser = new ContactDetail();
    private int size = 0;
    private String confFileType = "";
    /**
     * Set during parsing from the page or list view's isSelected answer; it is never read from the
     * JSON.
     */
    private boolean selected = false;
    /**
     * Unlike the other flags, read defaults to true, so an item counts as read unless the JSON
     * carries "read": false.
     */
    private boolean read = true;
    private boolean pinned = false;
    private boolean watchable = false;
    private boolean downloadable = false;
    private boolean shareable = false;
    private boolean deleteable = false;
    private boolean editable = false;
    private boolean setable = false;
    private boolean transfer = false;
    private boolean extraFlag = false;
    private boolean hasDelete = false;

    /**
     * toConferenceRequest copies this value into the transfer task's progress.
     */
    private int duration = 0;
    private String url = "";
    private boolean delFlag = false;
    private String sid = "";
    private String downloadUrl = "";
    private String extraTextOne = "";
    private String extraTextTwo = "";

    /**
     * Categories derived from the file extension; detectFileType can return every value except
     * dtAll, and it falls back to dtOther for unknown or missing extensions.
     */
    public enum FileType {
        dtWord,
        dtExcel,
        dtPpt,
        dtPdf,
        dtJpg,
        dtZip,
        dtMp4,
        dtTxt,
        dtOther,
        dtAll
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setConference(Conference conference) {
        this.conference = conference;
    }

    public void setUploaderUser(ContactDetail uploaderUser) {
        this.uploaderUser = uploaderUser;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public void setPidPath(String pidPath) {
        this.pidPath = pidPath;
    }

    public void setHasDelete(boolean hasDelete) {
        this.hasDelete = hasDelete;
    }

    public boolean isHasDelete() {
        return hasDelete;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setShareUser(ContactDetail shareUser) {
        this.shareUser = shareUser;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setInGrid(boolean inGrid) {
        this.inGrid = inGrid;
    }

    public boolean isInGrid() {
        return inGrid;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setToUser(ContactDetail toUser) {
        this.toUser = toUser;
    }

    public void setConfFileType(String confFileType) {
        this.confFileType = confFileType;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isRead() {
        return read;
    }

    public int getId() {
        return id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Conference getConference() {
        return conference;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setInPage(boolean inPage) {
        this.inPage = inPage;
    }

    public String getPidPath() {
        return pidPath;
    }

    public void setInList(boolean inList) {
        this.inList = inList;
    }

    public String getFileName() {
        return fileName;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public ContactDetail getUploaderUser() {
        return uploaderUser;
    }

    public void setWatchable(boolean watchable) {
        this.watchable = watchable;
    }

    public int getSize() {
        return size;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    public String getConfFileType() {
        return confFileType;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public void setDeleteable(boolean deleteable) {
        this.deleteable = deleteable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setSetable(boolean setable) {
        this.setable = setable;
    }

    public boolean isInPage() {
        return inPage;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public boolean isInList() {
        return inList;
    }

    public ContactDetail getShareUser() {
        return shareUser;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public FileType getFileType() {
        return fileType;
    }

    public int getDuration() {
        return duration;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isWatchable() {
        return watchable;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isExtraFlag() {
        return extraFlag;
    }
}
