/*
 * Implements the meeting calls as Volley JSON requests whose URL has one slot filled with the
 * signed-in user's mobile value. Each call runs AppUtils.prepareRequest before building its
 * request. Each request hands its JSON reply or failure to the callback through ApiClient's
 * listeners and is tagged so the queue can cancel it by name. None of these requests turns off
 * Volley's cache, and only editMeeting sends the mobile value as a token header.
 */
package com.hospital.webrtcclient.conference.checkin;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingApiClient implements MeetingApi2 {
    @Override
    public void recordPermission(ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        String userName = token;
        String url = String.format(application.buildPortalUrl(R.string.api_record_result), userName);
        AppUtils.prepareRequest();
        Log.d("apiRecordPermission url ", url);
        // This is a POST with a null body. The cast selects the JSONObject-body constructor, and
        // the server receives no JSON payload.
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.POST, url, (JSONObject) null, ApiClient.jsonListener(callback)
                , ApiClient.errorListener(callback)) {
            // The headers declare UTF-8 JSON, and no token header is sent with this request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Charset", "utf-8");
                headers.put("Accept-Charset", "utf-8");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                return headers;
            }
        };
        // One retry at multiplier 1.0. The first attempt waits 30 seconds, and because Volley adds
        // the current timeout times the multiplier, the retry waits 60 seconds.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("recordPermissionRequest");
    }

    @Override
    public void changeVmrInfo(PersonalVmrInfo vmr, boolean isChangeName, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String userName = application.getUserInfo().getMobile();
        String url = String.format(application.buildPortalUrl(R.string.api_change_vmr_info), userName);
        AppUtils.prepareRequest();

        // For a name change the body is {name, number}; otherwise it is {pin, guestPin, number}.
        // So a call with isChangeName true never sends pins, and a false call never sends the
        // name.
        JSONObject postJson = new JSONObject();
        try {
            if (isChangeName) {
                postJson.put("name", vmr.getName());
            } else {
                postJson.put("pin", vmr.getPin());
                postJson.put("guestPin", vmr.getGuestPin());
            }
            postJson.put("number", vmr.getNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The empty anonymous subclass overrides nothing, so Volley's default headers are used.
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.PUT, url, postJson, ApiClient.jsonListener(callback)
                , ApiClient.errorListener(callback)) {
        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("changeVMRRequest");
    }

    @Override
    public void editMeeting(JSONObject postJson, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        String userName = token;
        // Uses the same URL template and POST method as createMeeting. The two differ in that this
        // request carries the token header and is not logged.
        String url = String.format(application.buildPortalUrl(R.string.api_createmeeting), userName);
        AppUtils.prepareRequest();
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.POST, url, postJson, ApiClient.jsonListener(callback)
                , ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        // With zero retries, a 30-second timeout goes straight to the error listener and the edit
        // is not sent a second time.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiEditMeeting");
    }

    @Override
    public void createMeeting(JSONObject postJson, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        String userName = token;
        String url = String.format(application.buildPortalUrl(R.string.api_createmeeting), userName);
        AppUtils.prepareRequest();
        Log.d("apiCreateMeeting url", url);
        // postJson must be non-null, because toString is called on it for logging before the
        // request is built.
        Log.d("apiCreateMeetingJson", postJson.toString());
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.POST, url, postJson, ApiClient.jsonListener(callback)
                , ApiClient.errorListener(callback));
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiCreateMeeting");
    }

    @Override
    public void getNoticeMethod(JSONObject postJson, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        String userName = token;
        // This is a POST whose body is the caller's JSON.
        String url = String.format(application.buildPortalUrl(R.string.api_meeting_notice_method), userName);
        AppUtils.prepareRequest();
        Log.d("apiGetNoticeMethod url", url);
        Log.d("apiGetNoticeMethod", postJson.toString());
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.POST, url, postJson, ApiClient.jsonListener(callback)
                , ApiClient.errorListener(callback));
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiGetMeetingMemberNoticeMethod");
    }
}
