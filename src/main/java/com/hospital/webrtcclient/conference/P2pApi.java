/*
 * Queues three portal requests for rooms: a paged room list, a call between a room account and a
 * name, and a hang-up. Each builds its url from a string resource with the user's mobile as the
 * last argument, then hands it to send. send adds the mobile as the header token and unwraps the
 * reply's success flag itself, leaving transport errors to ApiClient's error listener.
 */
package com.hospital.webrtcclient.conference;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The portal's point-to-point room calls: the rooms a page at a time, a call between a room and a
 * contact, and its hang-up. A reply with success hands its data on, any other its msg.
 */
public class P2pApi {

    public static void getP2pTerminalList(int page, ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // The page number goes first and the token second in the template.
        send(Method.GET, String.format(app.buildPortalUrl(R.string.api_p2p_terminal_list), page, app.getUserInfo().getMobile()), null, callback);
    }

    public static void callP2p(String roomAccount, String name, ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        JSONObject body = new JSONObject();
        try {
            body.put("account", roomAccount);
            body.put("name", name);
        } catch (JSONException e) {
            // A failed put is only printed; the call still goes out with a partial body.
            e.printStackTrace();
        }
        send(Method.POST, String.format(app.buildPortalUrl(R.string.api_p2p_call), app.getUserInfo().getMobile()), body, callback);
    }

    public static void hangupP2p(String roomAccount, ApiClient.ApiCallback callback) {
        MyApplication app = MyApplication.getInstance();
        // roomAccount travels in the url; there is no body.
        send(Method.POST, String.format(app.buildPortalUrl(R.string.api_p2p_hangup), roomAccount, app.getUserInfo().getMobile()), null, callback);
    }

    private static void send(int method, String url, JSONObject body, final ApiClient.ApiCallback callback) {
        final String token = MyApplication.getInstance().getUserInfo().getMobile();
        AppUtils.prepareRequest();
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing success counts as false and goes to onFailure. data is passed on as
                // the server sent it, possibly null, and a missing msg becomes an empty string.
                if (response.optBoolean("success")) {
                    callback.onSuccess(response.opt("data"));
                } else {
                    callback.onFailure(response.optString("msg"));
                }
            }
        }, ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                return ApiClient.buildHeaders(token);
            }
        };
        // Bypasses Volley's cache, so repeated GETs of the same page always reach the server.
        request.setShouldCache(false);
        // 30 s timeout with no retries, so a call or hang-up is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // The tag apiP2p differs from ConferenceApi3's, so ConferenceApi3.cancelAllRequests leaves
        // these requests alone.
        MyApplication.getInstance().getRequestQueue().add(request).setTag("apiP2p");
    }
}
