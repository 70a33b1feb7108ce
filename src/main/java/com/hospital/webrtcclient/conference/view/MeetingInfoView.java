/*
 * Shows, hides and refreshes meeting info, and exposes the meeting's name and id.
 */
package com.hospital.webrtcclient.conference.view;

public interface MeetingInfoView {

    void showMeetingInfo();

    void hideMeetingInfo();


    void refreshMeetingInfo();

    String getMeetingName();

    String getMeetingId();
}
