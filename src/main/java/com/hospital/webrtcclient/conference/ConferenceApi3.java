/*
 * Builds and queues portal requests that change a running meeting: muting all, screen mode,
 * speaker, host, inviting, calling, hanging up and removing terminals, notices and replies to
 * speaking requests. Each public method only shapes a JSON body and picks a url string resource,
 * then hands off to send. send appends the signed-in user's mobile as the last url argument, uses
 * it as the header token, and routes replies and errors through ApiClient's shared listeners to
 * the caller's ApiCallback. All requests share one tag, so one cancel call drops every pending
 * one.
 */
package com.hospital.webrtcclient.conference;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;
import com.hospital.webrtcclient.common.util.JsonArrayRequest;
import com.hospital.webrtcclient.conference.model.CallAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Meeting control for a signed-in user: the calls of ConferenceApi with the user's token in
 * place of a meeting token, which the url and the header carry. Every request is queued under
 * the tag "apiConferenceApi3" so that cancelAllRequests reaches them all.
 */
public class ConferenceApi3 {
    private static final String TAG = "apiConferenceApi3";

    public static void cancelAllRequests() {
        // Volley does not deliver responses to cancelled requests, so callbacks of requests still
        // pending under this tag are never called.
        MyApplication.getInstance().getRequestQueue().cancelAll(TAG);
    }

    /** Sends mute = !muteState, as ConferenceApi.switchMuteAll does. */
    public static void switchMuteAll(String meetingId, boolean muteState, ApiCallback apiCallback) {
        JSONObject body = new JSONObject();
        // A failed put is only printed; the request still goes out with whatever the body holds by
        // then.
        try {
            body.put("mute", !muteState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // meetingId fills the template's first placeholder, and send adds the token after it.
        send(Request.Method.POST, R.string.api_mc_muteall, body, apiCallback, meetingId);
    }

    public static void setScreenMode(String meetingId, String mode, ApiCallback apiCallback) {
        // mode goes in the url, not the body; the body is null, so send takes the
        // JsonObjectRequest branch.
        send(Request.Method.POST, R.string.api_screenmode, null, apiCallback, meetingId, mode);
    }

    public static void cancelSpeaker(String meetingId, ApiCallback apiCallback) {
        send(Request.Method.PUT, R.string.api_mcmember_cancelspeaker, null, apiCallback, meetingId);
    }

    public static void setSpeaker(String meetingId, CallAccount account, ApiCallback apiCallback) {
        // The member is named in the url by its domain value.
        send(Request.Method.PUT, R.string.api_mcmember_setaspeaker, null, apiCallback, meetingId, account.getDomain());
    }

    /** users: [{id?, phone, email}]; every channel is asked for. */
    public static void noticeTerminal(String meetingId, JSONArray usersArray, ApiCallback apiCallback) {
        JSONObject body = new JSONObject();
        try {
            body.put("users", usersArray);
            body.put("mail", true);
            body.put("sms", true);
            body.put("webChat", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(Request.Method.POST, R.string.api_mcmember_notice, body, apiCallback, meetingId);
    }

    /** applicants: [{participantAddress}]; status "accepted" or "refused". */
    public static void handleApply(String meetingId, JSONArray applicants, String status, ApiCallback apiCallback) {
        JSONObject body = new JSONObject();
        try {
            // One status applies to the whole batch of applicants.
            body.put("conferenceSpeakings", applicants);
            body.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(Request.Method.POST, R.string.api_apply_handle, body, apiCallback, meetingId);
    }

    public static void deleteTerminal(String meetingId, CallAccount terminal, ApiCallback apiCallback) {
        send(Request.Method.POST, R.string.api_mcmember_deleteterminal, null, apiCallback, meetingId, terminal.getDomain());
    }

    /** terminals: [{name, address}]. */
    public static void inviteTerminal(String meetingId, JSONArray terminals, ApiCallback apiCallback) {
        // A JSONArray body makes send build the array request type instead of JsonObjectRequest.
        send(Request.Method.POST, R.string.api_mcmember_invite, terminals, apiCallback, meetingId);
    }

    public static void hangupTerminal(String meetingId, CallAccount terminal, ApiCallback apiCallback) {
        // The body is a one-element array holding the terminal's domain as address, so send takes
        // the array branch.
        JSONArray body = new JSONArray();
        try {
            body.put(new JSONObject().put("address", terminal.getDomain()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(Request.Method.POST, R.string.api_mcmember_hangup, body, apiCallback, meetingId);
    }

    /** terminals: [{address, guest}]. */
    public static void callTerminal(String meetingId, JSONArray terminals, ApiCallback apiCallback) {
        send(Request.Method.POST, R.string.api_member_call, terminals, apiCallback, meetingId);
    }

    /** terminals: [{address, mute}]. */
    public static void switchAudio(String meetingId, JSONArray terminals, ApiCallback apiCallback) {
        send(Request.Method.POST, R.string.api_mcmember_muteaudio, terminals, apiCallback, meetingId);
    }

    /** Makes the terminal the host, as ConferenceApi.setHost does. */
    public static void setAsHost(String meetingId, CallAccount terminal, ApiCallback apiCallback) {
        JSONObject body = new JSONObject();
        try {
            JSONObject participant = new JSONObject();
            participant.put("address", terminal.getDomain());
            // guest is the inverse of isKeepAlive: a terminal whose keep-alive flag is false is
            // sent as a guest.
            participant.put("guest", !terminal.isKeepAlive());
            body.put("participants", new JSONArray().put(participant));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(Request.Method.POST, R.string.api_mcmember_setashost, body, apiCallback, meetingId);
    }

    /** The url is apiId's template over args and then the user's token. */
    private static void send(int method, int apiId, Object body, ApiCallback apiCallback, Object... args) {
        MyApplication app = MyApplication.getInstance();
        // Read on every call, so requests made after a change of user carry the new value; it is
        // final because the header overrides below capture it.
        final String token = app.getUserInfo().getMobile();
        // Copies args and appends the token as the last format argument: for setScreenMode, (m1,
        // "2") becomes (m1, "2", token), so the template must take them in that order.
        Object[] values = new Object[args.length + 1];
        System.arraycopy(args, 0, values, 0, args.length);
        values[args.length] = token;
        // String.format ignores extra arguments but throws when the template has more placeholders
        // than values.
        String url = String.format(app.buildPortalUrl(apiId), values);
        AppUtils.prepareRequest();
        Request<JSONObject> request;
        // Only a JSONArray takes this branch; null or a JSONObject goes to the JsonObjectRequest
        // below, and any other body type fails its cast.
        if (body instanceof JSONArray) {
            request = new JsonArrayRequest(method, url, (JSONArray) body,
                    ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    return ApiClient.buildHeaders(token);
                }
            };
        } else {
            request = new JsonObjectRequest(method, url, (JSONObject) body,
                    ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    return ApiClient.buildHeaders(token);
                }
            };
        }
        // 30 s timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 30 s
        // and an error can arrive about 60 s after sending.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        // add returns the same request, so the tag lands on the queued object that
        // cancelAllRequests looks for.
        app.getRequestQueue().add(request).setTag(TAG);
    }
}
