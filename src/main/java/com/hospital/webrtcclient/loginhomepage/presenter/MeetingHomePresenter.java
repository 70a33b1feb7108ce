/*
 * Drives the meeting home screen. It switches tabs, shows an unread-document badge, and runs a
 * one-tap record meeting. A record tap creates an immediate meeting. The presenter then tracks
 * that meeting in two ways: a STOMP topic whose messages go to the view, and an HTTP poll that
 * queries only while STOMP is down. handleMeetingJson reads the current user's terminal from
 * meeting data, stores its status in meetingStatus, and starts recording once the terminal is
 * connected. The next record tap reads meetingStatus to cancel or end the meeting. Ending clears
 * the status and tears down both the poll and the socket.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.update.AppUpdater;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.ConferenceApi;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.RecordApi;
import com.hospital.webrtcclient.conference.model.CallAccount;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ParticipantInfo;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.loginhomepage.view.MeetingHomeView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import websocket.stomp.client.StompClientFactory;
import websocket.stomp.client.connection.StompConnection;

public class MeetingHomePresenter implements MeetingHomeContract {
    private Context context;
    private MeetingHomeView view;
    /**
     * Logger tag for the unread-document query.
     */
    private String tag = "IndexActivity";
    private Handler handler = new Handler();
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            queryRecordState();
            // Reposts itself, so the query repeats every 30 seconds until stopRefresh removes it.
            handler.postDelayed(refreshRunnable, 30000);
        }
    };
    /**
     * Non-null only while a poll is scheduled; startPolling uses this to avoid starting a second
     * timer.
     */
    private Timer pollTimer;

    /**
     * Set by a successful createMeeting. Its subject identifies the meeting in every later API
     * call and in the topic name.
     */
    private Conference meeting;
    private StompConnection stompClient;
    /**
     * Count of reconnects after consecutive STOMP errors; reset to 0 when a connection opens.
     */
    private int retryCount = 0;

    /**
     * Raw status of the user's terminal from the last meeting data, such as "connecting" or
     * "connected". It is empty when no meeting is tracked.
     */
    private String meetingStatus = "";


    public MeetingHomePresenter(Context context, MeetingHomeView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void checkUserInfo() {
        // Without a mobile number the session counts as invalid, so the screen is closed and the
        // user is sent to login.
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserInfo().getMobile())) {
            view.closeActivity();
            view.goToUserLogin();
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.menu_call_relative:
                showCallMenu();
                // Only the meeting tab posts START_CONFERENCE_TIMER; every other tab posts STOP,
                // so the meeting timer runs only while that tab is shown.
                postMenuEvent(Event.EventType.STOP_CONFERENCE_TIMER);
                break;
            case R.id.menu_directories_relative:
                showDirectories();
                postMenuEvent(Event.EventType.STOP_CONFERENCE_TIMER);
                break;
            case R.id.menu_meeting_relative:
                showMeetingMenu();
                postMenuEvent(Event.EventType.START_CONFERENCE_TIMER);
                break;
            case R.id.menu_document_relative:
                showDocuments();
                postMenuEvent(Event.EventType.STOP_CONFERENCE_TIMER);
                break;
            case R.id.sip_call_relative:
                showSipCall();
                postMenuEvent(Event.EventType.STOP_CONFERENCE_TIMER);
                break;
            case R.id.menu_setup_relative:
                showSetupMenu();
                postMenuEvent(Event.EventType.STOP_CONFERENCE_TIMER);
                break;
            case R.id.record_relative:
                // While the terminal is still connecting, the tap cancels the meeting. Once it is
                // connected, the tap ends it. With no status, the tap creates a new meeting.
                if ("connecting".equalsIgnoreCase(meetingStatus)) {
                    view.showLoadingDialog();
                    endMeeting(R.string.api_end_meeting, "cancel");
                } else if ("connected".equalsIgnoreCase(meetingStatus)) {
                    view.showLoadingDialog();
                    endMeeting(R.string.api_end_meeting, "end");
                } else {
                    view.showLoadingDialog();
                    // Blocks repeat taps while the request is in flight; both createMeeting
                    // callbacks make the button clickable again.
                    v.setClickable(false);
                    //create an immediate meeting with local recording
                    createMeeting();
                }
                break;
            case R.id.background:
                CommonUtils.showToast(context, "呼叫中暂时不能进行其他操作！");
            default:
                break;
        }
    }

    public void postMenuEvent(Event.EventType type) {
        Event event = new Event();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    @Override
    public void handleMeetingJson(JSONObject jsonObject) throws JSONException {
        ParticipantInfo participantInfo = new ParticipantInfo();
        // participantInfo is used only as a holder here: name takes the meeting id, and micOn
        // takes the meeting's record flag.
        participantInfo.setName(jsonObject.getString("id"));
        if (CommonUtils.hasKey(jsonObject, "record")) {
            participantInfo.setMicOn(jsonObject.getBoolean("record"));
        }

        // A missing "terminals" or "id" key throws JSONException to the caller.
        JSONArray terminalJson = jsonObject.getJSONArray("terminals");

        for (int i = 0; i < terminalJson.length(); i++) {
            CallAccount callAccount = new CallAccount();

            JSONObject term = (JSONObject) terminalJson.get(i);
            if (CommonUtils.hasKey(term, "name")) {
                callAccount.setUserName(term.getString("name"));
            }

            if (CommonUtils.hasKey(term, "address")) {
                callAccount.setDomain(term.getString("address"));
            }

            if (CommonUtils.hasKey(term, "status")) {
                // The terminal's status is carried in the proxy field for the rest of this method.
                callAccount.setProxy(term.getString("status"));
            }

            // Only the terminal whose address matches the user's note value, compared
            // case-insensitively, is acted on, and the loop stops after the first match.
            if (MyApplication.getInstance().getUserInfo().getNote().equalsIgnoreCase(callAccount.getDomain())) {
                //show 'record' when the meeting's record flag is on and this terminal is connected
                if (participantInfo.isMicOn() && "connected".equalsIgnoreCase(callAccount.getProxy())) {
                    // Example: record on and status "connected" shows "record" and skips
                    // startRecord below. Record off and "connected" shows "connected" and starts
                    // recording.
                    callAccount.setProxy("record");
                } else if ("disconnected".equalsIgnoreCase(callAccount.getProxy())) {
                    cancelPolling();
                    disconnectStomp();
                } else if ("connecting".equalsIgnoreCase(callAccount.getProxy())) {
                }

                // Stores the unaltered status, so meetingStatus stays "connected" even when the
                // view was told "record", and the next tap still ends the meeting.
                meetingStatus = term.getString("status");

                view.onRecordStateChanged(callAccount.getProxy());

                if ("connected".equalsIgnoreCase(callAccount.getProxy())) {
                    startRecord();
                }
                break;
            }
        }
    }

    @Override
    public void showNetworkDialog() {
        new AppUpdater(context, true).checkUpdate();
    }

    @Override
    public void showMeetingMenu() {
        view.resetTabColors();
        view.selectMeetingTab();
        view.showMeetingFragment();
    }

    @Override
    public void showSetupMenu() {
        view.resetTabColors();
        view.selectSetupTab();
        view.showSettingFragment();
    }

    @Override
    public void startRefresh() {
        handler.postDelayed(refreshRunnable, 30000L);
    }

    @Override
    public void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void queryRecordState() {
        DocumentApi.getUnreadDocumentNum(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.t(tag).d(obj);
                try {
                    JSONObject obj1 = (JSONObject) obj;
                    // The badge changes only on a successful response with a data count; 0 or less
                    // hides it, and any positive count shows it.
                    if (obj1.getBoolean("success") && CommonUtils.hasKey(obj1, "data")) {
                        if (obj1.getInt("data") > 0) {
                            view.showDocUnreadBadge();
                        } else {
                            view.hideDocUnreadBadge();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                Logger.t(tag).d(err);
            }
        });
    }

    @Override
    public void cancelPolling() {
        if (pollTimer != null)
            pollTimer.cancel();
        // Cleared so that a later startPolling can create a new timer.
        pollTimer = null;
    }

    @Override
    public void disconnectStomp() {
        //disconnect stomp connection
        if (stompClient != null) {
            stompClient.disconnect();
            // The field still holds the released client afterwards; startPolling's task checks
            // isConnected, not only null.
            stompClient.release();
        }
    }

    public void showDirectories() {
        view.resetTabColors();
        view.selectDirectoriesTab();
        view.showContactFragment();
    }

    public void showCallMenu() {
        view.resetTabColors();
        view.selectCallTab();
        view.showP2pCallFragment();
    }

    public void showSipCall() {
        view.resetTabColors();
        view.selectSipCallTab();
        view.showSipCallFragment();
    }

    public void showDocuments() {
        view.resetTabColors();
        view.selectDocumentTab();
        view.showDocumentFragment();
    }

    private void endMeeting(final int urlId, final String action) {
        // Relies on meeting having been set by a successful createMeeting. Both cancel and end use
        // this call; action only decides whether the notice dialog appears.
        ConferenceApi2.startOrEndMeeting(urlId, meeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.t("EndMeeting response").d(obj.toString());
                view.hideLoadingDialog();
                JSONObject response = null;
                try {
                    response = new JSONObject(obj.toString());
                    if (response.getBoolean("success")) {
                        view.onRecordStateChanged("end");
                        // Clearing the status makes the next record tap create a new meeting.
                        meetingStatus = "";
                        cancelPolling();
                        disconnectStomp();
                        if ("end".equalsIgnoreCase(action)){
                            showRecordNoticeDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String s) {
                view.hideLoadingDialog();
                CommonUtils.showToast(context, context.getResources().getString(R.string.str_error_request));
            }
        });
    }

    private void createMeeting() {
        JSONObject data = buildMeetingJson();
        ConferenceApi2.createMeeting(data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object resultJson) {
                view.hideLoadingDialog();
                view.setRecordClickable(true);
                Logger.t("createLocalRecordMeeting").d(resultJson.toString());
                JSONObject json = (JSONObject) resultJson;
                try {
                    // "msg" is read before the success check, so a response without it throws and
                    // ends in the catch block, with no meeting started.
                    String msg = json.getString("msg").trim();
                    if (json.getBoolean("success")) {
                        JSONObject obj1 = json.getJSONObject("data");
                        // Order matters: polling and the socket both need meeting, and
                        // subscribeMessages needs the stompClient that connectStomp creates.
                        meeting = ConferenceParser2.parseConference(obj1);
                        startPolling();
                        connectStomp();
                        subscribeMessages();
                    } else if (!msg.isEmpty() && !msg.equals(null))
                        CommonUtils.showToast(context, msg);
                    else
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_newmeeting_error));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                view.hideLoadingDialog();
                view.setRecordClickable(true);
                Logger.t("createLocalRecordMeeting error").d(err);
                if (!err.isEmpty() && !err.equals(null))
                    CommonUtils.showToast(context, err);
                else
                    CommonUtils.showToast(context, context.getResources().getString(R.string.str_newmeeting_error));
            }
        });
    }

    private JSONObject buildMeetingJson() {
        JSONObject meetingJson = new JSONObject();
        try {
            JSONArray arr = new JSONArray();
            JSONObject obj = new JSONObject();
            // The single participant is the current user, filled from profile fields exactly as
            // mapped below.
            ContactEditForm userInfo = MyApplication.getInstance().getUserInfo();
            obj.put("name", userInfo.getOfficePhone());
            obj.put("id", userInfo.getEmail());
            obj.put("phone", userInfo.getBirthday());
            obj.put("guest", false);
            obj.put("email", userInfo.getAddress());
            obj.put("address", userInfo.getNote());
            arr.put(obj);

            // Name and title combine the office-phone field with the formatted current time, so
            // each tap produces a distinct title.
            String timeTitle = DateTimeUtils.formatDateTimeCn(System.currentTimeMillis());
            meetingJson.put("name", userInfo.getOfficePhone() + timeTitle);
            meetingJson.put("title", userInfo.getOfficePhone() + timeTitle);
            meetingJson.put("duration", 1);
            meetingJson.put("guestEnabled", true);
            meetingJson.put("type", "immediate");
            meetingJson.put("startTime", "");
            meetingJson.put("id", "");
            meetingJson.put("participants", arr);
            meetingJson.put("record", false);
            meetingJson.put("needHost", false);
            meetingJson.put("autoCall", true);
            meetingJson.put("video", true);

            // Server recording is off and local recording is on. The meeting is immediate, so
            // startTime and id are empty.
            meetingJson.put("localRecord", true);
        } catch (JSONException e) {
            // A failed put leaves a partly filled object, which is still returned and sent.
            e.printStackTrace();
        }
        Log.d("meetingJson", meetingJson.toString());
        return meetingJson;
    }

    private void queryMeetingState() {
        // Drops pending ConferenceApi requests before each status query.
        ConferenceApi.cancelAllRequests();
        ConferenceApi2.queryMeetStatusById(meeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object resultJson) {
                Logger.t("queryMeetStateById").d(resultJson.toString());
                handleMeetingState((JSONObject) resultJson);
            }

            @Override
            public void onFailure(String err) {
                Logger.t("queryMeetStateById error").d(err.toString());
            }
        });
    }

    private void handleMeetingState(JSONObject resultJson) {
        try {
            if (resultJson.getBoolean("success")) {
                JSONObject obj2 = resultJson.getJSONObject("data");
                handleMeetingJson(obj2);
            } else {
                // An unsuccessful status response stops both tracking paths.
                disconnectStomp();
                cancelPolling();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void connectStomp() {
        MyApplication app = MyApplication.getInstance();
        stompClient = StompClientFactory.createClient(StompClientFactory.ConnectionType.JWS, app.buildWsUrl(R.string.api_websocket));
        Logger.t("stompurl").d(app.buildWsUrl(R.string.api_websocket));
        stompClient.connect();
        // Heartbeat interval in milliseconds.
        stompClient.setHeartbeat(10000);
        // Lifecycle events are observed on AndroidSchedulers.mainThread(), with subscription on
        // Schedulers.io().
        stompClient.lifecycle().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lifecycleEvent -> {
                    switch (lifecycleEvent.getType()) {
                        case OPENED:
                            retryCount = 0;
                            Logger.t("stomp").i("Connect: stomp connection opened!");
                            break;
                        case ERROR:
                            // reconnect up to three times in a row
                            if (retryCount < 3) {
                                retryCount++;
                                stompClient.reconnect();
                            }
                            Logger.t("stomp").e("Connect: Error occured!", lifecycleEvent.getException());
                            break;
                        case CLOSED:
                            Logger.t("stomp").i("Connect: stomp connection closed!");
                            break;
                        default:
                            break;
                    }

                });

    }

    private void subscribeMessages() {
        // The topic path comes from a format string filled with the meeting subject. Each payload
        // is parsed and handed whole to the view, which decides what to do with it.
        stompClient.topic(String.format(context.getResources().getString(R.string.api_websocket_message),
                meeting.getSubject())).subscribe(message -> {
            JSONObject messageObj = new JSONObject(message.getPayload());
            Logger.t("stompMessage").i("Receive: " + messageObj.toString());
            view.onJsonMessage(messageObj);
        });
    }

    private void startPolling() {
        // Guards against a second timer for the same meeting.
        if (pollTimer != null)
            return;

        pollTimer = new Timer();
        // The task runs on the Timer's own thread, first after 3 seconds and then every 5 seconds:
        // at 3, 8, 13 seconds, and so on.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // poll over http only while the stomp connection is down
                if (stompClient == null || !stompClient.isConnected())
                    queryMeetingState();
            }
        }, 3 * 1000, 5 * 1000);
    }

    private void startRecord() {
        // Called from handleMeetingJson once the user's terminal reports "connected" and the
        // meeting's record flag is off.
        RecordApi.sendRecordStart(meeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object resultJson) {
                Log.d("apiStartRecord", resultJson.toString());
                handleRecordResult(resultJson);
            }

            @Override
            public void onFailure(String err) {
                CommonUtils.showToast(context, err);
                Log.d("apiStartRecordFail", err);
            }
        });
    }

    private void handleRecordResult(Object json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json.toString());

            if (jsonObject.getBoolean("success")) {
                view.onRecordStateChanged("record");
                // Queries the status again right away; when the record flag comes back on, the
                // view switches to "record".
                queryMeetingState();
            } else {
                // Error codes come from the response's "code" field; unknown codes show the
                // server's "msg" text.
                switch (jsonObject.getInt("code")) {
                    case 509: // not enough storage for recording
                        showMemoryErrorDialog();
                        break;
                    case 510: // no recording permission
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_record_permission_error));
                        break;
                    default:
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showMemoryErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.str_record_memory_error))
                .setPositiveButton(context.getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button dials the hotline number from resources; the positive one
                // only closes the dialog.
                CommonUtils.callPhone(context.getResources().getString(R.string.str_customer_hotline_number), context);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showRecordNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String confirm=context.getString(R.string.str_OK);
        builder.setMessage(context.getString(R.string.str_record_notice));
        // Both buttons only dismiss; the dialog just informs the user after an "end" action.
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
