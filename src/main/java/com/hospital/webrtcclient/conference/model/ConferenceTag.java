/*
 * Pairs a tag name with a checked flag and a category for selectable tag lists. The one-argument
 * constructor leaves checked false.
 */
package com.hospital.webrtcclient.conference.model;

import java.io.Serializable;

public class ConferenceTag implements Serializable {
    private String name = "";
    private boolean checked = false;
    /**
     * Neither constructor sets category, so each new tag starts in Conference until setCategory
     * runs. name has no setter and is fixed at construction.
     */
    private ConferenceSummary.ConferenceCategory category = ConferenceSummary.ConferenceCategory.Conference;

    public ConferenceTag(String name) {
        this.name = name;
    }

    public ConferenceTag(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public ConferenceSummary.ConferenceCategory getCategory() {
        return category;
    }

    public void setCategory(ConferenceSummary.ConferenceCategory category) {
        this.category = category;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }
}
