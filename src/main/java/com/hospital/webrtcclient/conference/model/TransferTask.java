/*
 * Tracks one file transfer: title, local path and name, remote url, size, progress, timing, file
 * type, checksum, retry count and error text. It also holds a TransferState plus separate boolean
 * flags for cancelled, paused, finished, synced and failed. The state and the flags have their own
 * setters, and none of them changes another. Callers moving a task between stages must therefore
 * update every field they later read. Its chunks list holds ParticipantRecord entries and starts
 * empty.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TransferTask implements Serializable {
    /**
     * Declared in the order untransfer, transfering, transfered; the state field starts at
     * untransfer, so a new task reads as not started.
     */
    public enum TransferState {untransfer, transfering, transfered};
    private String title = "";
    private String path = "";
    /**
     * size is a long starting at 0L. progress is not derived from it or from any byte count; it
     * holds whatever int setProgress last stored.
     */
    private long size = 0L;
    private int progress = 0;
    private String url = "";
    private String localName = "";
    /**
     * startTime and createTime are longs defaulting to 0L with no unit fixed here. Neither setter
     * checks one against the other.
     */
    private long startTime = 0L;
    private long createTime = 0L;

    private String statusText = "";
    private String fileType = "";
    private String checksum = "";
    /**
     * retryCount starts at 0 and has no increment method. Counting a retry means reading
     * getRetryCount, adding one, and calling setRetryCount with the result.
     */
    private int retryCount = 0;

    private String errorMessage = "";
    private boolean cancelled = false;
    private boolean paused = false;
    private boolean finished = false;
    private boolean synced = false;
    /**
     * failed and errorMessage are independent. setFailed(true) leaves errorMessage empty unless
     * setErrorMessage is also called, and setState does not touch either.
     */
    private boolean failed = false;

    private String remark = "";
    /**
     * Starts as an empty list. getChunks returns this same list and setChunks stores the caller's
     * reference, so edits through either are shared.
     */
    private ArrayList<ParticipantRecord> chunks = new ArrayList<>();
    private TransferState state = TransferState.untransfer;

    public ArrayList<ParticipantRecord> getChunks() {
        return chunks;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setChunks(ArrayList<ParticipantRecord> chunks) {
        this.chunks = chunks;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public TransferState getState() {
        return state;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileType() {
        return fileType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getLocalName() {
        return localName;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public int getProgress() {
        return progress;
    }
}
