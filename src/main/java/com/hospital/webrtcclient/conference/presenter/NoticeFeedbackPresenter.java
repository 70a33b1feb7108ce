/*
 * Contract for loading a meeting's feedback counts by its id.
 */
package com.hospital.webrtcclient.conference.presenter;

public interface NoticeFeedbackPresenter {
    void loadFeedbacks(String meetingId);
}
