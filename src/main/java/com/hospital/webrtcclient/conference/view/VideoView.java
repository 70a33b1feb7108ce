/*
 * Declares what an in-meeting video page must offer, so the meeting logic can show popups, dialogs
 * and toasts, update mic, speaker, video and recording state, and open other pages without
 * touching Android views itself. The interface holds no state: each method is a one-way command or
 * a query answered by whichever view implements it, and any needed call order rests with the
 * caller.
 */
package com.hospital.webrtcclient.conference.view;

import android.graphics.Bitmap;
import android.view.View;

import com.hospital.webrtcclient.conference.ConferenceApplicant;
import com.hospital.webrtcclient.conference.ConferenceMember;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The in-meeting video screen as VideoPresenter drives it.
 */
public interface VideoView {
    void addMessage(ConferenceMember msg);

    void checkLocalVideoViewState(View view);

    void finishActivity();

    /**
     * This is one of only four methods that return a value, with getSnapshotBitmap,
     * getSnapshotFile and isPortrait; every other method is a void command.
     */
    String getAccountInput();

    Bitmap getSnapshotBitmap();

    File getSnapshotFile();

    /** 0 minimise to the floating window, 1 the member list, 2 sign in first. */
    void handleFloatAction(int action);

    void hideAddAttendersPopup();

    void hideCallPopup();

    void hideDataPopup();

    void hideShareLayoutIfIdle();

    void initSelfView();

    boolean isPortrait();

    void lockPortrait();

    void onPauseUi();

    void onResumeUi();

    void onSharePicStarted();

    void onSharePicStopped();

    void openChatRoom();

    void openCheckInPage();

    void openContactChooser();

    void openDrawActivity();

    void openPresentationSelect();

    void refreshSpeakerState();

    void resetControlsHidingCallBack(int delay);

    void resetSpeakButtons();

    void setOrientationLock(boolean landscape);

    void setSpeakApplicantState();

    void setTimerText(String time);

    void showAddAttendersPopup();

    void showAddByAccountPopup();

    void showApplicantPopup();

    void showAppointHostPopup();

    void showAudioOnlyLayout();

    void showCallDialog();

    void showChatDot();

    void showControlsAfterSwitch();

    void showDataPopup();

    void showHangupDialog();

    void showMorePopup();

    void showPresentationDialog();

    void showPresentationNotice(boolean whiteboard);

    void showRecordMemoryError();

    void showSharePopup();

    void showSharingLayout();

    void showToast(String text);

    void showToastResource(int resId);

    void showVideoSwitchProgress();

    void startStatsPolling();

    void stopSpeakRequest();

    void toggleControls();

    /**
     * Takes two lists: all applicants and the pending ones. updateSpeakCount receives only the
     * pending list.
     */
    void updateApplicants(ArrayList<ConferenceApplicant> applicants, ArrayList<ConferenceApplicant> pending);

    void updateAudioSwitchText();

    void updateCheckInState(boolean checkedIn);

    /**
     * updateFromJson and updateRecordingState receive a raw JSONObject, so the implementer reads
     * the state fields itself.
     */
    void updateFromJson(JSONObject state);

    void updateMicImages();

    void updateRecordingAndUi();

    void updateRecordingState(JSONObject state);

    void updateShareControls(boolean canShare);

    void updateSidebarLayout();

    void updateSpeakCount(ArrayList<ConferenceApplicant> pending);

    void updateSpeakerImages();

    void updateVideoImages();
}
