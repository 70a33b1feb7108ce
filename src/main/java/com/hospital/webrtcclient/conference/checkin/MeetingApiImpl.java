/*
 * Implements MeetingApi over the app's Volley queue. Each call formats a portal URL with the value
 * from getUserInfo().getMobile() and sends that value again in a "token" header. The JSON reply
 * goes to the ApiCallback through ApiClient's listeners, and the request gets a fixed tag.
 * cancelRequests cancels by exactly the four tags used here, so it stops any of these calls still
 * queued or in flight.
 */
package com.hospital.webrtcclient.conference.checkin;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingApiImpl implements MeetingApi {

    @Override
    public void getMyMeetings(final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();
        String url = String.format(app.buildPortalUrl(R.string.api_mymeeting), sessionId);
        Logger.t("apiGetMyMeeting url").d(url);
        JSONObject jsonObject = new JSONObject();
        final String[] status = {"1","2","6"};
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("rows", 100);
            jsonObject.put("page", 1);
            jsonArray.put("1");
            jsonArray.put("2");
            jsonArray.put("6");
            jsonObject.put("status", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.prepareRequest();
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, url, jsonObject,
                ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", sessionId);
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        // Three retries with multiplier 1 give per-attempt timeouts of 30, 60, 120 and 240 s, so
        // an unreachable server takes up to 450 s to report failure.
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 3, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiGetMyMeeting");

    }

    @Override
    public void getReadyMeetings(final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();

        String url = String.format(app.buildPortalUrl(R.string.api_readymeeting), sessionId);
        Logger.t("getReadyMeetingData").d(url);
        AppUtils.prepareRequest();
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(0, url,
                (JSONObject) null,ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", sessionId);
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiGetReadyMeetings");

    }

    @Override
    public void getGoingMeetings(final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();

        String url = String.format(app.buildPortalUrl(R.string.api_goingmeeting), sessionId);
        Log.d("url",url);
        AppUtils.prepareRequest();
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(0, url,
                (JSONObject) null,ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", sessionId);
                return headers;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiGetGoingMeetings");
    }

    @Override
    public void startOrEndMeeting(int urlRes, String conferenceId, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();
        String url = String.format(app.buildPortalUrl(urlRes), conferenceId, sessionId);
        AppUtils.prepareRequest();
        Log.d("apiStartOrEndMeetingUrl",url);
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, url,
                (JSONObject) null,ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", sessionId);
                return headers;
            }
        };
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiStartOrEndMeeting");
    }

    @Override
    public void cancelRequests() {
        MyApplication app = MyApplication.getInstance();
        app.getRequestQueue().cancelAll("apiGetGoingMeetings");
        app.getRequestQueue().cancelAll("apiGetReadyMeetings");
        app.getRequestQueue().cancelAll("apiStartOrEndMeeting");
        app.getRequestQueue().cancelAll("apiGetMyMeeting");
    }
}
