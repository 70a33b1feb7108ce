/*
 * Serializable holder for a board's metadata: sharing state, URL, path, page count and a list of
 * Page entries. Strings default to empty, the state to UNKNOWN and the page count to -1.
 */
package com.hospital.whiteboard.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.hospital.whiteboard.state.ShareState;

public class BoardInfo implements Serializable {
    private boolean locked = false;
    private String title = "";
    private String url = "";
    private ShareState state = ShareState.UNKNOWN;
    private String author = "";
    private String description = "";
    private String date= "";
    private String path = "";
    private int pageCount = -1;
    private String note = "";
    /**
     * Owned by this object and never replaced; getPages hands out this live list.
     */
    private ArrayList<Page> pages = new ArrayList<>();


    public String getUrl() {
        return url;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setState(ShareState state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPages(ArrayList<Page> pages) {
        // Copies the given pages into the owned list, so later changes to the argument do not show
        // here. Passing the list from getPages empties it, since clear runs before addAll.
        this.pages.clear();
        this.pages.addAll(pages);
    }

    public ShareState getState() {
        return state;
    }

    public void setTitle(String title) {
        this.author = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTitle() {
        return title;
    }

    public void setAuthorName(String authorName) {
        this.title = authorName;
    }


}
