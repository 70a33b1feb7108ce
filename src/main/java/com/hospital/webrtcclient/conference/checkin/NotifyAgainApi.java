/*
 * Sends a token-authenticated GET for a notice, filling the notice id and the signed-in user's
 * mobile value into the URL, and hands the reply or error to the caller's callback. The static
 * method needs no instance and keeps no state.
 */
package com.hospital.webrtcclient.conference.checkin;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotifyAgainApi {
    public static void notifyAgain(String noticeId, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        String url = String.format(application.buildPortalUrl(R.string.api_conf_notify_again), noticeId, token);
        Log.d("apiNotifyAgain","url    "+ url);
        // Method.GET with a cast null body gives a GET with no payload; the cast selects the
        // JSONObject-body constructor.
        JsonObjectRequest getRequest = new JsonObjectRequest(Method.GET, url, (JSONObject) null
                , ApiClient.jsonListener(callback),ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };

        // No caching and no retries with a 30-second timeout, so each call sends the request once.
        getRequest.setShouldCache(false);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiNotifyAgain");

    }
}
