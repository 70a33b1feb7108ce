/*
 * Serializable pair of title and content text for one version entry, shown by VersionAdapter.
 */
package com.hospital.webrtcclient.loginhomepage.model;

import java.io.Serializable;

public class VersionInfo implements Serializable{
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
