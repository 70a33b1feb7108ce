/*
 * Declares four asynchronous calls about feedback on a notice: counting it, listing it by status
 * and page, reading one user's status and submitting a user's feedback, each answering through an
 * ApiClient callback.
 */
package com.hospital.webrtcclient.conference.checkin;

import com.hospital.webrtcclient.common.network.ApiClient;

import org.json.JSONObject;

public interface FeedbackApi {
    void getFeedbackNum(String noticeId, ApiClient.ApiCallback callback);

    void getFeedbackByStatus(String noticeId, String statusString, int page, ApiClient.ApiCallback callback);

    void getUserFeedbackStatus(String noticeId, String userName, ApiClient.ApiCallback callback);

    void putUserFeedback(String noticeId, JSONObject jsonObject, ApiClient.ApiCallback callback);
}
