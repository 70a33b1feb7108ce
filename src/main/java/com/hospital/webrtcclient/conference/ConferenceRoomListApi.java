/*
 * Fetches one page of conference rooms for the signed-in user as a raw string response, reusing
 * ConferenceApi.hideToken to mask the token in the log.
 */
package com.hospital.webrtcclient.conference;

import android.net.Uri;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;

public class ConferenceRoomListApi {

    public static void getConferenceRoomList(int page, String searchText, final ApiCallback apiCallback){
        final MyApplication app = MyApplication.getInstance();
        String currentUserToken = app.getUserInfo().getMobile();
        AppUtils.prepareRequest();
        int rowsCount = 20;
        // A non-empty search raises the page size from 20 to 1000 rows.
        if (!CommonUtils.isEmpty(searchText)) rowsCount = 1000;
        // startTime and endTime both take today's start value. Uri.encode percent-encodes the key,
        // so a search such as "a&b" cannot add query fields.
        String conditions = "page=" + page + "&rows=" + rowsCount + "&startTime=" + DateTimeUtils.getStartOfToday() + "&endTime=" + DateTimeUtils.getStartOfToday() + "&key=" + Uri.encode(String.valueOf(searchText));
        int apiId = R.string.api_conference_room_new;
        // The user's mobile value fills the token placeholder in the URL.
        String url = String.format(app.buildPortalUrl(apiId), conditions, currentUserToken);
        Logger.t("apiGetConferenceRoomNew url").d(ConferenceApi.hideToken(url, currentUserToken));

        String getConferenceRoomNew = "GetConferenceRoomNewRequest";
        // This is a GET with a string listener; its empty anonymous body overrides nothing, so
        // ApiClient.buildHeaders is not applied.
        StringRequest stringRequest = new StringRequest(
                0,
                url,
                ApiClient.stringListener(apiCallback),
                ApiClient.errorListener(apiCallback)
        ) {
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        // This tag is not among those in ConferenceApi.cancelAllRequests, so that method leaves
        // this request alone.
        app.getRequestQueue().add(stringRequest).setTag(getConferenceRoomNew);
    }
}
