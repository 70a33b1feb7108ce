/*
 * Contract between a meeting setup screen and its presenter. The screen shows loading, toasts and
 * call start and end states, opens related screens and pickers, and toggles personal room,
 * recording and check-in. It hands back its form data through validateMeeting, buildMeetingJson
 * and the getters for mode, number, model and contacts.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.conference.model.Conference;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

import org.json.JSONObject;

public interface MeetingCallView {
    void setMeeting(Conference conference);

    void showToast(String msg);

    void showLoading();

    void hideLoading();

    void showCallStart();

    void showCallEnd();

    void setOkClickable(boolean enable);

    void setRecordingState(boolean recording);

    void showRecordMemoryError();

    void openFeedback();

    void openMeetingDetail();

    void openMoreSettings();

    void openRecorder();

    void togglePersonalRoom();

    void toggleRecording();

    void toggleCheckIn();

    boolean validateMeeting();

    JSONObject buildMeetingJson();

    void openVideoActivity();

    void showStartTimePicker();

    void showDurationPicker();

    int getMeetingMode();

    String getMeetingNumber();

    Conference getMeetingModel();

    void openContactChooser();

    void returnResult();

    void refreshViews();

    ArrayList<ContactDetail> getContacts();
}
