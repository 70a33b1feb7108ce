/*
 * Declares what the conference screen offers to the code that drives it. This covers the receiver
 * and timer lifecycle, speaker, headset and session flags, calling or notifying terminals,
 * updating the conference from JSON, applicant handling, picture sharing and whiteboard, and
 * leaving the meeting.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hospital.webrtcclient.conference.ConferenceApplicant;
import com.hospital.webrtcclient.conference.model.CallAccount;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ConferenceView {

    void openSharePicture();
    void pause();

    /**
     * Turns the given call accounts into a JSON array; callTerminals accepts an array in that
     * form.
     */
    JSONArray buildTerminalJson(ArrayList<CallAccount> accounts);

    void startTimer();

    void registerReceivers(Context context);

    void setSpeakerphoneOn(Context context, boolean on);

    void getIntentData(Intent intent);

    void onClick(View view);

    void handleApplicant(View view, String status);

    void callTerminals(JSONArray terminals);

    /**
     * Propagates JSONException to the caller instead of handling it.
     */
    void updateConference(JSONObject detail) throws JSONException;
    void setSharingPicture(boolean sharingPicture);

    void destroy();

    void noticeTerminals(ArrayList<ContactDetail> contacts);

    void unregisterReceivers(Context context);

    void setHeadsetPlugged(boolean plugged);

    /**
     * The following methods report current call state: media mute flags, speaker and headset,
     * recording, meeting and window mode, plus the self terminal, duration and token.
     */
    boolean isVideoMuted();
    void setSessionReady(boolean ready);
    boolean isSpeakerOn();
    void setSpeakerOn(boolean on);

    boolean isSharingPicture();
    boolean isSelfViewHidden();

    boolean isRecording();
    boolean isInMeeting();
    boolean isAudioMode();
    boolean isHeadsetPlugged();
    Conference getConference();

    boolean isFloatWindow();
    boolean isMicMuted();

    CallAccount getSelfTerminal();
    int getDurationSeconds();
    String getToken();
    boolean isSessionReady();

    void requestMeetingSession();
    void leaveMeeting();
    void loadApplicantList();
    ArrayList<ConferenceApplicant> getPendingApplicants();
    String getPicturePath();
    void judgeCheckIn();
    void startRefresh();
    void stopRefresh();
    void openWhiteboard();
}
