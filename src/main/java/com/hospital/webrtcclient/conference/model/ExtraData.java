/*
 * Carries an optional attachment on a Conference: an int kind, a tag, an untyped payload, a count,
 * text and a url, all defaulting to zero or an empty string.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;

public class ExtraData implements Serializable {
    private int kind = 0;
    private String tag = "";
    /**
     * payload is typed Object and starts as an empty String. Because the class is Serializable,
     * any object stored here must itself be serializable, or serializing the enclosing Conference
     * throws NotSerializableException.
     */
    private Object payload = "";
    private int count = 0;
    private String text = "";
    private String url = "";

    public String getText() {
        return text;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
