/*
 * Declares five asynchronous meeting calls: checking recording permission, updating a personal
 * VMR, editing a meeting, creating a meeting and fetching notice methods. Each one answers through
 * an ApiClient callback.
 */
package com.hospital.webrtcclient.conference.checkin;

import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;

import org.json.JSONObject;

public interface MeetingApi2 {

    void recordPermission(ApiClient.ApiCallback callback);

    void changeVmrInfo(PersonalVmrInfo vmr, boolean isChangeName, ApiClient.ApiCallback callback);

    void editMeeting(JSONObject jsonObject, ApiClient.ApiCallback callback);

    void createMeeting(JSONObject jsonObject, ApiClient.ApiCallback callback);

    void getNoticeMethod(JSONObject jsonObject, ApiClient.ApiCallback callback);


}
