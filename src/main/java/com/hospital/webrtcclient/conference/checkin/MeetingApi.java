/*
 * Declares the meeting-list fetches, a start-or-end call chosen by a URL resource id, and a way to
 * cancel them; each reports through ApiClient.ApiCallback.
 */
package com.hospital.webrtcclient.conference.checkin;

import com.hospital.webrtcclient.common.network.ApiClient;

public interface MeetingApi {
    public void getMyMeetings(ApiClient.ApiCallback callback);
    public void getReadyMeetings(ApiClient.ApiCallback callback);
    public void getGoingMeetings(ApiClient.ApiCallback callback);
    public void startOrEndMeeting(int urlRes, String conferenceId, ApiClient.ApiCallback callback);
    public void cancelRequests();

}
