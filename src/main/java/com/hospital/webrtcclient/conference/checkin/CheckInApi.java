package com.hospital.webrtcclient.conference.checkin;

import com.android.a.a.o;
import com.b.a.e_2;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conference check-in requests. Each sends the session id as the token header and is tagged for
 * cancellation.
 */
public class CheckInApi {

    public static void getCheckInList(String conferenceId, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String sessionId = app.getUserInfo().getSessionId();
        final String auth = sessionId;
        // The URL format takes the conference id and then the session id.
        String url = String.format(app.buildPortalUrl(R.string.api_get_check_in), conferenceId, sessionId);
        e_2.a("apiGetConfCheckInList").b(url);
        AppUtils.prepareRequest();
        com.android.a.a.o stringRequest = new com.android.a.a.o(0, url,
                ApiClient.stringListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", auth);
                return headers;
            }
        };
        stringRequest.a(false);
        stringRequest.a(new com.android.a.e(30000, 1, 1));
        app.getRequestQueue().a(stringRequest).a("apiGetConfCheckInList");
    }

    public static void judgeCheckIn(String conferenceId, ContactEditForm contactEdit, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String sessionId = app.getUserInfo().getSessionId();
        final String auth = sessionId;
        String url = String.format(app.buildPortalUrl(R.string.api_check_in_judge), conferenceId, sessionId);
        e_2.a("apiJudgeCheckIn").b(url);
        AppUtils.prepareRequest();
        JSONObject jsonObject = new JSONObject();
        try {
            // Exactly one key is sent. It is "phone" from getBirthday when that is not empty,
            // otherwise "userId" from getEmail.
            if(!CommonUtils.isEmpty(contactEdit.getBirthday())) {
                jsonObject.put("phone", contactEdit.getBirthday());
            }else {
                jsonObject.put("userId", contactEdit.getEmail());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.a.a.l jsonObjectRequest = new com.android.a.a.l(1, url, jsonObject,
                ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", auth);
                return headers;
            }
        };
        jsonObjectRequest.a(false);
        jsonObjectRequest.a(new com.android.a.e(30000, 1, 1));
        app.getRequestQueue().a(jsonObjectRequest).a("apiJudgeCheckIn");
    }

    public static void checkIn(String conferenceId, String name, String email, String mobile, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String sessionId = app.getUserInfo().getSessionId();
        final String auth = sessionId;
        // Only the session id is placed in the URL. The conference id goes in the body instead.
        String url = String.format(app.buildPortalUrl(R.string.api_check_in), sessionId);
        e_2.a("apiConfCheckIn").b(url);
        AppUtils.prepareRequest();
        JSONObject jsonObject = new JSONObject();
        try {
            // The keys are filled from the parameters exactly as written here, so callers must
            // pass the arguments in this order.
            jsonObject.put("conferenceId", conferenceId);
            jsonObject.put("userId", name);
            jsonObject.put("name", email);
            jsonObject.put("phone", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.a.a.l jsonObjectRequest = new com.android.a.a.l(1, url, jsonObject,
                ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", auth);
                return headers;
            }
        };
        jsonObjectRequest.a(false);
        jsonObjectRequest.a(new com.android.a.e(30000, 1, 1));
        app.getRequestQueue().a(jsonObjectRequest).a("apiConfCheckIn");
    }
}
