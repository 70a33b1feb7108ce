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

/**
 * Contract the conference screen implements for its presenter: UI updates plus queries on meeting
 * and local media state.
 */
public interface ConferenceView {

    void showEmptyState();
    void hideEmptyState();

    JSONArray buildJsonArray(ArrayList<CallAccount> accounts);

    void clearSelection();

    void initDialog(Context context);

    void showConfirmDialog(Context context, boolean canExitMeeting);

    void onNewIntent(Intent arg0);

    void bindClick(View view);

    void setButtonText(View view, String hangupUpdate);

    void showRecords(JSONArray records);

    /**
     * Throws when the detail object lacks a field the implementation requires.
     */
    void parseDetail(JSONObject detail) throws JSONException;
    void setRecording(boolean recording);

    void refreshList();

    void showContacts(ArrayList<ContactDetail> contacts);

    void startService(Context context);

    void setMuted(boolean isMutedChecked);

    boolean isCameraOn();
    void setCameraOn(boolean cameraOn);
    boolean isSpeakerOn();
    void setSpeakerOn(boolean checked);

    boolean isSharing();
    boolean hasPermission();

    boolean isRecording();
    boolean isConnected();
    boolean isLoggedIn();
    boolean isHost();
    Conference getTerminalInfo();

    boolean isOnline();
    boolean isMicOn();

    CallAccount getCurrentMember();
    int getMemberCount();
    String getMeetingName();
    boolean isLocked();

    void endMeeting();
    void leaveMeeting();
    void joinMeeting();
    ArrayList<ConferenceApplicant> getMemberList();
    String getMeetingId();
    void muteAll();
    void lockMeeting();
    void startRecordingUi();
    void stopRecordingUi();
}
