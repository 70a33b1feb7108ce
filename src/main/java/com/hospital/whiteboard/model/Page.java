/*
 * Serializable record of one page entry: name, label, tag, text and group strings plus an integer
 * position and size.
 */
package com.hospital.whiteboard.model;

import java.io.Serializable;

public class Page implements Serializable{

    private String name = "";
    private String label = "";
    private String tag = "";
    private String text = "";
    private String group = "";
    /**
     * Position and size default to -1 until set; the strings default to empty rather than null.
     */
    private int x = -1;
    private int y = -1;
    private int width = -1;
    private int height = -1;

    public String getText() {
        return text;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getX() {
        return x;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getY() {
        return y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getWidth() {
        return width;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
