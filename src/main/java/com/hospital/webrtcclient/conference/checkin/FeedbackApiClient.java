/*
 * Implements the feedback calls as Volley JSON requests against portal URLs, with the notice id
 * and the signed-in user's mobile value filled into each URL template. The three reads use the
 * two-argument JsonObjectRequest constructor with a null body, which Volley sends as GET. The
 * submit is a PUT carrying the caller's JSON. Every request sends the mobile value as a token
 * header, skips Volley's cache, allows 30 seconds with no retry and is tagged with its own name so
 * it can be cancelled by tag. Replies and failures reach the callback through ApiClient's
 * listeners.
 */
package com.hospital.webrtcclient.conference.checkin;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackApiClient implements FeedbackApi {
    @Override
    public void getFeedbackNum(String noticeId, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        // Slots are filled in order, notice id first and then the mobile value; String.format
        // throws if the template has more slots than these two arguments.
        String url = String.format(application.buildPortalUrl(R.string.api_query_feedback_confid), noticeId, token);
        JsonObjectRequest getRequest = new JsonObjectRequest(url, null
                , ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        getRequest.setShouldCache(false);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiGetFeedbackNum");

    }

    @Override
    public void getFeedbackByStatus(String noticeId, String statusString, int page, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        // Slot order is the notice id, then the status, then the page, then the token.
        String url = String.format(application.buildPortalUrl(R.string.api_notice_feedback_status)
                , noticeId, statusString, page, token);
        // page is an int, so its template slot must accept an integer, such as %d or %s; either
        // one turns page 2 into "2".
        JsonObjectRequest getRequest = new JsonObjectRequest(url, null
                , ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        getRequest.setShouldCache(false);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiGetFeedbackByStatus");
    }

    @Override
    public void getUserFeedbackStatus(String noticeId, String userName, ApiClient.ApiCallback callback) {
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        // The userName argument fills the second slot whatever user is signed in, while the
        // signed-in user's mobile value still goes last and into the header.
        String url = String.format(application.buildPortalUrl(R.string.api_query_user_notice_feedback), noticeId, userName, token);
        Log.d("apiGetUserFeedbackStatus", "url  " + url);
        JsonObjectRequest getRequest = new JsonObjectRequest(url, null
                , ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("token", token);
                return headers;
            }
        };
        getRequest.setShouldCache(false);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag(
                "apiGetUserFeedbackStatus");
    }

    @Override
    public void putUserFeedback(String noticeId, JSONObject jsonObject, ApiClient.ApiCallback callback) {
        // jsonObject must be non-null, because toString is called on it before anything else, so a
        // null argument throws here before any request is built.
        Log.d("apiPutUserFeedback  json", jsonObject.toString());
        MyApplication application = MyApplication.getInstance();
        String token = application.getUserInfo().getMobile();
        // Slots are the notice id and then the mobile value; the feedback itself travels only in
        // the PUT body.
        String url = String.format(application.buildPortalUrl(R.string.api_user_notice_feedback), noticeId, token);
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.PUT, url, jsonObject
                , ApiClient.jsonListener(callback), ApiClient.errorListener(callback)) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("token", token);
                return headers;
            }

        };
        getRequest.setShouldCache(false);
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        application.getRequestQueue().add(getRequest).setTag("apiPutUserFeedback");
    }
}
