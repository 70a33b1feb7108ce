/*
 * Describes one recording as a serializable bean: title, url, local path, cover, summary, format,
 * size, length, record time and a hidden flag. Conference holds a list of these in its recordings
 * field.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    private String title = "";
    private String url = "";
    private String path = "";
    private String coverUrl = "";
    private String summary = "";
    private String format = "";
    /**
     * size and recordTime are stored as strings, while the length is the long durationMillis
     * defaulting to 0L. Nothing converts between these forms, so the size text is kept exactly as
     * supplied.
     */
    private String size = "";
    private long durationMillis = 0L;
    private String recordTime = "";
    private boolean hidden = false;

    public String getRecordTime() {
        return recordTime;
    }

    public void setDurationMillis(long durationMillis) {
        this.durationMillis = durationMillis;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
