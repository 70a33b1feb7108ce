/*
 * Static helpers that each send one conference-control HTTP call through the application's shared
 * Volley request queue. A typical method gets a URL template by resource id from
 * MyApplication.buildPortalUrl, fills it with String.format, calls AppUtils.prepareRequest, and
 * logs the URL with the token masked by hideToken. It may then build a JSON object or array body
 * and enqueue a request whose headers come from ApiClient.buildHeaders. Responses and errors reach
 * the caller's ApiCallback through ApiClient.jsonListener and ApiClient.errorListener. Each
 * request gets a tag on the queue, so cancelAllRequests can drop pending calls by tag.
 */
package com.hospital.webrtcclient.conference;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.DefaultRetryPolicy;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.AppUtils;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;
import com.hospital.webrtcclient.common.util.JsonArrayRequest;
import com.hospital.webrtcclient.conference.model.CallAccount;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; each method fetches the MyApplication singleton for both its URL template and
 * its request queue.
 */
public class ConferenceApi {
    /**
     * Cancels queued and running requests whose tag equals one of these strings, and Volley then
     * delivers neither a response nor an error to their listeners. A sender's request is reached
     * only if the tag it sets on the queue matches a string here exactly, so a new sender needs
     * its queue tag listed.
     */
    public static void cancelAllRequests(){
        MyApplication app = MyApplication.getInstance();
        app.getRequestQueue().cancelAll("getMeetingSessionIdRequest");
        app.getRequestQueue().cancelAll("apiNoAccountQueryMeetById");
        app.getRequestQueue().cancelAll("apiSwitchSilenceStateByToken");
        app.getRequestQueue().cancelAll("apiScreenModeByToken");
        app.getRequestQueue().cancelAll("apiSwitchMuteAllByToken");
        app.getRequestQueue().cancelAll("apiStartRecordByToken");
        app.getRequestQueue().cancelAll("apiEndRecordByToken");
        app.getRequestQueue().cancelAll("apiCancelSpeakerByToken");
        app.getRequestQueue().cancelAll("apiSetSpeakerByToken");
        app.getRequestQueue().cancelAll("apiCallTerminalByToken");
        app.getRequestQueue().cancelAll("apiExtendConfTimeByToken");
        app.getRequestQueue().cancelAll("apiSwitchLockByToken");
        app.getRequestQueue().cancelAll("apiStartOrEndMeetingByToken");
        app.getRequestQueue().cancelAll("apiSwitchAudioByToken");
        app.getRequestQueue().cancelAll("apiNoticeTerminalByToken");
        app.getRequestQueue().cancelAll("apiDeleteTerminalByToken");
        app.getRequestQueue().cancelAll("apiInviteTerminalByToken");
        app.getRequestQueue().cancelAll("apiHangupTerminalByToken");
        app.getRequestQueue().cancelAll("apiSetHostByToken");
        app.getRequestQueue().cancelAll("apiSpeakingApplyByToken");
        app.getRequestQueue().cancelAll("apiGetApplicantListByToken");
        app.getRequestQueue().cancelAll("apiHandleApplyByToken");
        app.getRequestQueue().cancelAll("apiSpeakingApplyByToken");
        app.getRequestQueue().cancelAll("apiSpeakingApplyByToken");
        app.getRequestQueue().cancelAll("apiSpeakingApplyByToken");
    }

    //日志中隐藏token
    static String hideToken(String url, String token) {
        if (token == null || token.isEmpty()) return url;
        return url.replace(token, "***");
    }

    /**
     * The caller chooses which portal template to use through apiId. That template's first two
     * placeholders receive meetingNumber and then token.
     */
    public static void switchLock(int apiId, String meetingNumber, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(apiId), meetingNumber, token);
        AppUtils.prepareRequest();
        Logger.t("apiSwitchLockByToken").d(hideToken(url, token));
        // Method 1 is Volley's POST, and the null body means only the URL and the headers carry
        // data.
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley calls getHeaders when it sends the request; the anonymous subclass
                // captures token, so each request carries headers built for its own token.
                return  ApiClient.buildHeaders(token);
            }
        };
        // A 30000 ms timeout with zero retries means a single attempt that fails after 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,1.0f));
        // RequestQueue.add returns the same request object, so the tag lands on the queued request
        // that cancelAll compares against.
        app.getRequestQueue().add(request).setTag("apiSwitchLock");
    }

    public static void extendConferenceTime(String meetingNumber, int extendTimeInMins, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        int apiId = R.string.api_noaccount_meeting_extendtime;
        // extendTimeInMins fills the middle placeholder, between meetingNumber and token. The
        // template must accept an int there, because a conversion that does not fit an Integer
        // makes String.format throw.
        final String url = String.format(app.buildPortalUrl(apiId), meetingNumber, extendTimeInMins, token);
        final String tag = "apiExtendConfTimeByToken";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,1.0f));
        app.getRequestQueue().add(request).setTag(tag);
    }

    public static void setSpeaker(String meetingNumber, CallAccount callAccount, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        final int apiId = R.string.api_noaccount_mcmember_setaspeaker;
        // The speaker is identified by the account's domain, which goes into the URL between the
        // meeting number and the token.
        String remote_address = callAccount.getDomain();
        final String url = String.format(app.buildPortalUrl(apiId), meetingNumber, remote_address, token);
        final String tag = "apiSetSpeakerByToken";
        AppUtils.prepareRequest();
        Logger.t("apiSetSpeaker url ").d(hideToken(url, token));
        // Method 2 is Volley's PUT, unlike the POST calls used by most senders here.
        JsonObjectRequest request = new JsonObjectRequest(2,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,1.0f));
        app.getRequestQueue().add(request).setTag(tag);
    }


    //查询会议信息
    public static void queryMeetingById(String appid, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        int apiId = R.string.api_noaccount_queryMeetById;
        final String url = String.format(app.buildPortalUrl(apiId), appid, token);
        final String tag = "apiQueryMeetByIdAndToken";
        AppUtils.prepareRequest();
        Logger.t(tag + " url").d(hideToken(url, token));
        // Method 0 is Volley's GET.
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        // With one retry and backoff 1.0, the second attempt's timeout grows to 30000 + 30000 ×
        // 1.0 = 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        // tag.replace(tag, …) always yields the literal "apiNoAccountQueryMeetById", which
        // cancelAllRequests uses, while the log keeps the local tag.
        app.getRequestQueue().add(request).setTag(tag.replace(tag,"apiNoAccountQueryMeetById"));
    }

    public static void getMeetingSessionId(final String guestName, final String meetingNumber, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        int apiId = R.string.api_get_meeting_sessionid;
        // Here the user's mobile value, not the token parameter, fills the URL and the headers;
        // token travels in the body as participantId.
        String sessionToken = app.getUserInfo().getMobile();
        final String url = String.format(app.buildPortalUrl(apiId), sessionToken);
        final String tag = "apiGetMeetingSessionId";
        Logger.t(tag).d(hideToken(url, sessionToken));

        AppUtils.prepareRequest();
        JSONObject jsonPutParams = new JSONObject();
        try {
            // The body maps guestName to "number", meetingNumber to "password" and token to
            // "participantId".
            jsonPutParams.put("number", guestName);
            jsonPutParams.put("password", meetingNumber);
            jsonPutParams.put("participantId", token);
            // "userName", set to the department name, is added only when app.getRefreshResult() is
            // true.
            if (app.getRefreshResult()) jsonPutParams.put("userName", app.getUserInfo().getDepartmentName());
        } catch (JSONException e) {
            // The exception is only printed, and the request is still sent with whatever fields
            // were put before it.
            e.printStackTrace();
        }
        //日志中不输出密码
        JSONObject loggedParams = new JSONObject();
        try {
            // This copy constructor keeps only the listed names, which leaves out "password". A
            // listed name absent from jsonPutParams, such as "userName" when no refresh happened,
            // is skipped.
            loggedParams = new JSONObject(jsonPutParams, new String[]{"number", "participantId", "userName"});
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.t(tag).d(loggedParams);
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, jsonPutParams, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                // The headers use sessionToken, matching the credential placed in the URL.
                return  ApiClient.buildHeaders(sessionToken);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        // The queue tag differs from the log tag and matches the first entry in cancelAllRequests.
        app.getRequestQueue().add(request).setTag("getMeetingSessionIdRequest");
    }

    public static void switchSilenceState(final String meetingNumber, final String token, final boolean muted,
                                          final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        int apiId;

        apiId = R.string.api_noaccount_meeting_mute;
        String url = String.format(MyApplication.getInstance().buildPortalUrl((apiId)), meetingNumber, token);
        final String tag = "apiSwitchSilenceStateByToken";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));
        JSONObject jsonPutParams = new JSONObject();
        try {
            // The muted flag is sent as given; for example, muted = true posts {"mute": true}.
            jsonPutParams.put("mute", muted);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, jsonPutParams, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        // One retry is allowed, so the second attempt waits up to 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(request).setTag(tag);
    }

    public static void callTerminal(String meetingNumber, JSONArray terminalArray, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        final int apiId = R.string.api_noaccount_member_call;
        final String url = String.format(app.buildPortalUrl(apiId), meetingNumber, token);
        // The trailing space belongs to the log tag only; the queue tag below strips spaces to
        // match cancelAllRequests.
        final String tag = "apiCallTerminalByToken ";
        AppUtils.prepareRequest();
        // The terminal array is logged in full beside the masked URL.
        Logger.t(tag).i("url: " + hideToken(url, token) + "\nterminalArray:" + terminalArray);

        //以JSONArray为body
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                1, url, terminalArray, ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(jsonArrayRequest).setTag(tag.replace(" ",""));
    }

    //处理发言申请
    public static void handleApply(String meetingId, JSONArray ids, String type, String token, ApiCallback apiCallback){
        // The body is {"conferenceSpeakings": ids, "status": type}, and type is passed through as
        // the status string without checks.
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_apply_handle), meetingId, token);
        final String tag = "apiHandleApplyByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("conferenceSpeakings", ids);
            jsonBody.put("status", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.t("apiHandleApply url ").d(jsonBody.toString());
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, jsonBody, ApiClient.jsonListener(apiCallback),
                ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        // Removing " url " gives "apiHandleApplyByToken", the name listed in cancelAllRequests.
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    // open/end meeting
    public static void startOrEndMeeting(int apiId, String meetingId, String token, final ApiCallback apiCallback){
        final MyApplication app = MyApplication.getInstance();
        // As in switchLock, the caller chooses the template through apiId.
        String url = String.format(app.buildPortalUrl(apiId), meetingId, token);
        final String tag = "apiStartOrEndMeetingByToken";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        // With no retry, a failed or slow call is attempted only once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,1.0f));
        app.getRequestQueue().add(request).setTag(tag);
    }

    public static void hangupTerminal(String meetingNumber, CallAccount terminal, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        final int apiId = R.string.api_noaccount_mcmember_hangup;
        final String url = String.format(app.buildPortalUrl(apiId), meetingNumber, token);
        final String tag = "apiHangupTerminalByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));
        // The body is a one-element array holding {"address": domain}, sent as the array itself
        // rather than wrapped in an object.
        JSONArray participantsArray = new JSONArray();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("address", terminal.getDomain());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        participantsArray.put(jsonParams);
        //以JSONArray为body
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                1, url, participantsArray, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(jsonArrayRequest).setTag(tag.replace(" url ", ""));
    }

    // start recording
    public static void startRecord(String meetingId, String token, final ApiCallback apiCallback){
        final MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_record_start), meetingId, token);
        // The log tag differs from the queue tag set at the end, and cancelAllRequests matches
        // only the queue tag.
        final String tag = "apiStartRecord url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(request).setTag("apiStartRecordByToken");
    }

    //设置会议画面模式
    public static void setScreenMode(String meetingId, String mode, String token, ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        // mode fills the middle placeholder, between meetingId and token.
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_screenmode), meetingId, mode, token);
        final String tag = "apiScreenModeByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        // No retry is allowed, so there is one 30 s attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    //全场静音或取消
    public static void switchMuteAll(String meetingId, String token, boolean muteState, ApiCallback apiCallback) {
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_mc_muteall), meetingId, token);
        final String tag = "apiSwitchMuteAllByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));
        JSONObject jsonPutParams = new JSONObject();
        try {
            // The body carries the opposite of muteState; for example, muteState = true sends
            // {"mute": false}.
            jsonPutParams.put("mute", !muteState);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, jsonPutParams, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback))  {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    //静音、取消静音
    //用于多个与会者的静音与取消静音
    public static void switchAudio(String meetingNumber, JSONArray terminalArray, String token, final ApiCallback apiCallback){
        final MyApplication app = MyApplication.getInstance();
        final int apiId = R.string.api_noaccount_mcmember_muteaudio;
        // terminalArray is sent as the body exactly as the caller built it, with no element added
        // or checked here.
        final String url = String.format(app.buildPortalUrl(apiId), meetingNumber, token);
        final String tag = "apiSwitchAudioByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        //以JSONArray为body
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                1, url, terminalArray, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(jsonArrayRequest).setTag(tag.replace(" url ", ""));
    }

    // delete terminal
    public static void deleteTerminal(String meetingNumber, CallAccount terminal, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        final int apiId = R.string.api_noaccount_mcmember_deleteterminal;
        // The member is identified by its domain in the URL, and the POST carries no body.
        String remote_address = terminal.getDomain();
        final String url = String.format(app.buildPortalUrl(apiId), meetingNumber, remote_address, token);
        final String tag = "apiDeleteTerminalByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    //结束记录会议
    public static void endRecord(String meetingId, String token, final ApiCallback apiCallback){
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_record_end), meetingId, token);
        // The log tag "apiEndRecord url " is not the queue tag; the queue tag
        // "apiEndRecordByToken" is what cancelAllRequests matches.
        final String tag = "apiEndRecord url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JsonObjectRequest request = new JsonObjectRequest(1,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(request).setTag("apiEndRecordByToken");
    }

    //通知会议号给指定与会者
    public static void noticeTerminal(String meetingId, JSONArray usersArray, String token, final ApiCallback apiCallback){
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_mcmember_notice), meetingId, token);
        final String tag = "apiNoticeTerminalByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JSONObject jsonBody = new JSONObject();
        try {
            // Along with the users array, the "mail", "sms" and "webChat" flags are all fixed to
            // true on every call.
            jsonBody.put("users", usersArray);
            jsonBody.put("mail",true);
            jsonBody.put("sms", true);
            jsonBody.put("webChat", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole body is logged; the token appears only in the URL, which is masked above.
        Logger.t(tag).d(jsonBody);
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, jsonBody, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    //主持人命令 设置为主持人
    public static void setHost(String meetingId, CallAccount terminal, String token, final ApiCallback apiCallback){
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_mcmember_setashost), meetingId, token);
        final String tag = "apiSetHostByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JSONArray participantsArray = new JSONArray();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("address", terminal.getDomain());
            // "guest" is the inverse of isKeepAlive, so a keep-alive account is sent with guest
            // false.
            jsonParams.put("guest", !terminal.isKeepAlive());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        participantsArray.put(jsonParams);
        JSONObject jsonBody = new JSONObject();
        try {
            // Unlike hangupTerminal, the participants array is wrapped in an object under
            // "participants".
            jsonBody.put("participants", participantsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.t(tag).d(jsonBody.toString());
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, jsonBody, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        // No retry is allowed, so the host change is attempted only once.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,0,1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    //取消与会者发言权限
    public static void cancelSpeaker(String meetingId, String token, final ApiCallback apiCallback){
        MyApplication app = MyApplication.getInstance();
        // No member is named; the URL holds only the meeting id and the token, and the call is a
        // PUT with no body.
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_mcmember_cancelspeaker), meetingId, token);
        final String tag = "apiCancelSpeakerByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));
        JsonObjectRequest request = new JsonObjectRequest(2,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    //邀请多个终端与会
    public static void inviteTerminal(String meetingNumber, JSONArray usersArray, String token, final ApiCallback apiCallback) {
        final MyApplication app = MyApplication.getInstance();
        final int apiId = R.string.api_noaccount_mcmember_invite;
        final String url = String.format(app.buildPortalUrl(apiId), meetingNumber, token);
        final String tag = "apiInviteTerminalByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        // usersArray is posted as the body exactly as given.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(1, url, usersArray, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(jsonArrayRequest).setTag(tag.replace(" url ", ""));
    }

    //申请发言
    public static void applySpeaking(String meetingId, CallAccount terminal, String token, final ApiCallback apiCallback){
        MyApplication app = MyApplication.getInstance();
        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_speaking_apply), meetingId, token);
        final String tag = "apiSpeakingApplyByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));

        JSONObject jsonBody = new JSONObject();
        try {
            // The applicant is identified by its domain and user name in a JSON object body.
            jsonBody.put("participantAddress", terminal.getDomain());
            jsonBody.put("participantName",terminal.getUserName());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Swapping "url " for "JSONObject " gives a separate log tag, "apiSpeakingApplyByToken
        // JSONObject ", for the body line.
        Logger.t(tag.replace("url ", "JSONObject ")).d(jsonBody.toString());
        JsonObjectRequest request = new JsonObjectRequest(1,
                url, jsonBody, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        // A 90000 ms timeout with one retry and backoff 1.0 gives the second attempt 180000 ms, so
        // a timeout can take up to 270 s to reach the callback.
        request.setRetryPolicy(new DefaultRetryPolicy(90000,1,1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }

    //获得发言列表（申请列表）
    public static void getApplicantList(String meetingId, String token, final ApiCallback apiCallback){
        MyApplication app = MyApplication.getInstance();

        String url = String.format(app.buildPortalUrl(R.string.api_noaccount_get_speaking_list), meetingId, token);
        final String tag = "apiGetApplicantListByToken url ";
        AppUtils.prepareRequest();
        Logger.t(tag).d(hideToken(url, token));
        // Method 0 is GET, with no body; the meeting id and token go in the URL.
        JsonObjectRequest request = new JsonObjectRequest(0,
                url, (JSONObject) null, ApiClient.jsonListener(apiCallback), ApiClient.errorListener(apiCallback)) {
            @Override
            public Map<String, String> getHeaders() {
                return  ApiClient.buildHeaders(token);
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        app.getRequestQueue().add(request).setTag(tag.replace(" url ", ""));
    }
}
