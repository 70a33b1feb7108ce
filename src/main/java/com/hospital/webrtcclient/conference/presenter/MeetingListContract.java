/*
 * Declares the presenter operations of a meeting list. They cover starting and stopping polling
 * and a timer, and fetching a meeting's live attribute. They also cover reading, dismissing,
 * entering or starting a meeting, handling activity results and cancelling requests.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;

import com.hospital.webrtcclient.conference.model.Conference;

public interface MeetingListContract {
    void startPolling();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void fetchLiveAttribute(final Conference meeting);
    void readMeeting(String meetingId);
    void stopPolling();
    void dismissMeeting(String meetingId);
    void enterMeeting(Conference meeting);
    void startTimer();
    void startMeeting(final Conference meeting);
    void stopTimer();
    void cancelRequests();
}
