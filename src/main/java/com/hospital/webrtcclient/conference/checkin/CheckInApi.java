/*
 * Sends the conference check-in requests to the portal server through the app's shared Volley
 * queue. Each of the three methods builds its URL from a string resource. It puts the value from
 * getUserInfo().getMobile() both in that URL and in a "token" header. It hands the response to the
 * caller's ApiCallback through ApiClient's listeners. Every request is tagged so that it can be
 * cancelled by tag through the same queue.
 */
package com.hospital.webrtcclient.conference.checkin;

import com.android.volley.toolbox.StringRequest;
import com.orhanobut.logger.Logger;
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

public class CheckInApi {

    /**
     * Issues a GET (Volley method 0) for the check-in list; the format string takes the conference
     * id first and the session value second.
     */
    public static void getCheckInList(String conferenceId, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String sessionId = app.getUserInfo().getMobile();
        final String auth = sessionId;
        String url = String.format(app.buildPortalUrl(R.string.api_get_check_in), conferenceId, sessionId);
        Logger.t("apiGetConfCheckInList").d(url);
        AppUtils.prepareRequest();
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(0, url,
                ApiClient.stringListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", auth);
                return headers;
            }
        };
        stringRequest.setShouldCache(false);
        // 30 s timeout and one retry; Volley adds timeout times the multiplier on each retry, so
        // with a multiplier of 1 the retry waits up to 60 s.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1));
        // The tag is set on the request that add returns, and cancelAll matches against that tag.
        app.getRequestQueue().add(stringRequest).setTag("apiGetConfCheckInList");
    }

    /**
     * POSTs (method 1) a JSON body that carries only one of two keys: "phone" from getBirthday()
     * when that is non-empty, otherwise "userId" from getEmail().
     */
    public static void judgeCheckIn(String conferenceId, ContactEditForm contactEdit, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String sessionId = app.getUserInfo().getMobile();
        final String auth = sessionId;
        String url = String.format(app.buildPortalUrl(R.string.api_check_in_judge), conferenceId, sessionId);
        Logger.t("apiJudgeCheckIn").d(url);
        AppUtils.prepareRequest();
        JSONObject jsonObject = new JSONObject();
        try {
            if(!CommonUtils.isEmpty(contactEdit.getBirthday())) {
                jsonObject.put("phone", contactEdit.getBirthday());
            }else {
                jsonObject.put("userId", contactEdit.getEmail());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, url, jsonObject,
                ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", auth);
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiJudgeCheckIn");
    }

    /**
     * POSTs the check-in. The URL takes only the session value, and the conference id travels in
     * the JSON body with the other three arguments.
     */
    public static void checkIn(String conferenceId, String name, String email, String mobile, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        String sessionId = app.getUserInfo().getMobile();
        final String auth = sessionId;
        String url = String.format(app.buildPortalUrl(R.string.api_check_in), sessionId);
        Logger.t("apiConfCheckIn").d(url);
        AppUtils.prepareRequest();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("conferenceId", conferenceId);
            jsonObject.put("userId", name);
            jsonObject.put("name", email);
            jsonObject.put("phone", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, url, jsonObject,
                ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", auth);
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        // Same policy as the other two calls: 30 s first timeout and one retry at up to 60 s.
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiConfCheckIn");
    }
}
