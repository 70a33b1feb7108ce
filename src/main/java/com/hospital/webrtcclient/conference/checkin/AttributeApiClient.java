/*
 * Sends two boolean flags as a JSON POST to a portal URL built from the signed-in user's mobile
 * value. The server's JSON reply or failure goes back through the caller's callback. The same
 * mobile value fills the URL slot and the token header.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AttributeApiClient implements AttributeApi {
    @Override
    public void saveAttribute(boolean autoCall, boolean needAuto , ApiClient.ApiCallback apiCallback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        String userName = token;
        // The URL template's one slot takes the mobile value; if the template has no slot,
        // String.format ignores the extra argument and returns the URL unchanged.
        String url = String.format(application.buildPortalUrl(R.string.api_save_attribute), userName);
        AppUtils.prepareRequest();

        JSONObject jsonObject = new JSONObject();

        // If a put throws, the stack trace is printed and the request still goes out with whatever
        // keys were already set.
        try {
            jsonObject.put("needHost", autoCall);
            jsonObject.put("autoCall" , needAuto);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("apiSaveAttribute Json", jsonObject.toString());
        Log.d("apiSaveAttribute url", url);


        JsonObjectRequest saveRequest = new JsonObjectRequest(Method.POST, url, jsonObject,
                ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override

            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        // With caching off, each save reaches the server. The retry policy allows 30 seconds and
        // zero retries, so a timeout is reported once to the error listener.
        saveRequest.setShouldCache(false);
        saveRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // add returns the request it queued, so the tag lands on the live request and cancelAll
        // with this tag can drop it.
        application.getRequestQueue().add(saveRequest).setTag("apiSaveAttribute");
    }
}
