/*
 * Single callback through which a tabbed screen receives its tab titles.
 */
package com.hospital.webrtcclient.conference.view;

public interface TabTitlesView {

    void setTabTitles(String[] titles);

}
