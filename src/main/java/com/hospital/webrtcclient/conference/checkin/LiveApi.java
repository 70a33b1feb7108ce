/*
 * Calls the portal's live-stream endpoints: saving and querying live settings, changing a live's
 * status, and registering a third-party RTMP target. Each method formats a URL from a string
 * resource with the value from getUserInfo().getMobile() and sends the same value in a "token"
 * header. The result goes to the ApiCallback through ApiClient's JSON listeners, and each request
 * is tagged. cancelLiveRequests drops queued or running requests by those tags.
 */
package com.hospital.webrtcclient.conference.checkin;

import android.util.Log;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveApi {

    /**
     * Only requests tagged with one of these strings are cancelled; the four request methods below
     * set four of them.
     */
    public static void cancelLiveRequests(){
        MyApplication app = MyApplication.getInstance();
        app.getRequestQueue().cancelAll("apiSaveLiveAttribute");
        app.getRequestQueue().cancelAll("apiQueryLiveAttribute");
        app.getRequestQueue().cancelAll("apiDeleteLiveAttribute");
        app.getRequestQueue().cancelAll("apiSuspendLive");
        app.getRequestQueue().cancelAll("apiStartLive");
        app.getRequestQueue().cancelAll("apiChangeLiveStatus");
        app.getRequestQueue().cancelAll("apiThirdLive");

    }

    /**
     * jsonObject must not be null: it is logged through toString first, and it becomes the POST
     * body as given.
     */
    public static void saveLiveAttribute(JSONObject jsonObject, final ApiClient.ApiCallback callback) {
        Log.d("apiSaveLiveAttribute", "liveJson   "+jsonObject.toString());
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();
        String url = String.format(app.buildPortalUrl(R.string.api_live_attribute_save), sessionId);
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, url,
                jsonObject,ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", sessionId);
                return headers;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        // 30 s timeout and no retry.
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 0, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiSaveLiveAttribute");
    }

    /**
     * GET with no body; the format string takes data first and the session value second.
     */
    public static void queryLiveAttribute(String data, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();
        String url = String.format(app.buildPortalUrl(R.string.api_live_attribute_query), data, sessionId);
        Log.d("apiQueryLiveAttributel", "url    "+url);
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
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiQueryLiveAttribute");
    }

    /**
     * urlRes chooses the status endpoint, and its format string must take the live id and then the
     * session value. The POST has no body.
     */
    public static void changeLiveStatus(int urlRes, String liveId, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();
        String url = String.format(app.buildPortalUrl(urlRes), liveId, sessionId);
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, url,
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
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiChangeLiveStatus");
    }

    /**
     * Posts the conference id with the RTMP URL and code. This call allows two retries, so with
     * multiplier 1 the attempts time out after 30 s, 60 s and 120 s.
     */
    public static void thirdPartyLive(String data,String rtmpUrl,String rtmpCode, final ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        final String sessionId = app.getUserInfo().getMobile();
        String url = String.format(app.buildPortalUrl(R.string.api_third_live), sessionId);
        Logger.t("url").d(url);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("conferenceId",data);
            jsonObject.put("rtmpUrl",rtmpUrl);
            jsonObject.put("rtmpCode",rtmpCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.android.volley.toolbox.JsonObjectRequest jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(1, url,
                jsonObject,ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", sessionId);
                return headers;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 2, 1));
        app.getRequestQueue().add(jsonObjectRequest).setTag("apiThirdLive");
    }
}
