/*
 * Runs the in-call conference screen: it turns view clicks into media changes on the shared WebRTC
 * SDK and into REST calls for the meeting session, recording, speaking requests, check-in, invites
 * and whiteboard sharing, then pushes results back to the VideoView. requestMeetingSession gets
 * the token and conference id, loads the conference details, opens a STOMP socket whose topic
 * messages go to the view's updateFromJson, and loads the applicant list. startTimer drives a
 * one-second tick through TickHandler that updates the clock and resyncs over REST when the socket
 * is down or no terminals are known. A separate five-second refresh loop polls whiteboard status
 * and sends heartbeats between startRefresh and stopRefresh. Receivers are paired through
 * registerReceivers and unregisterReceivers, and destroy closes the socket, the media and the
 * timer.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;
import com.hospital.webrtcclient.common.util.ActivityUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DebugFlag;
import com.hospital.webrtcclient.common.util.HeadsetPlugReceiver;
import com.hospital.webrtcclient.common.util.HeadsetPlugReceiver.HeadsetStateListener;
import com.hospital.webrtcclient.conference.ConferenceApi;
import com.hospital.webrtcclient.conference.ConferenceApi3;
import com.hospital.webrtcclient.conference.ConferenceApplicant;
import com.hospital.webrtcclient.conference.ConferenceMember;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.ShareHelper;
import com.hospital.webrtcclient.conference.checkin.CheckInApi;
import com.hospital.webrtcclient.conference.model.CallAccount;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ParticipantInfo;
import com.hospital.webrtcclient.conference.view.MyMeetingFragment;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.conference.view.VideoView;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.whiteboard.api.WhiteboardApi;
import com.hospital.whiteboard.model.BoardInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import websocket.stomp.client.StompClientFactory;
import websocket.stomp.client.connection.StompConnection;

/**
 * Keeps the whole call state in plain mutable fields that the view reads through the getters near
 * the end. No field is synchronized; they are written from network callbacks, the tick handler,
 * broadcasts and view clicks.
 */
public class VideoPresenter implements ConferenceView {
    private static String TAG = "VideoActivity";
    /**
     * Static reference that this class only ever clears, in destroy.
     */
    private static VideoNewActivity currentActivity;
    /**
     * Null until the first successful session request; connectStomp replaces it, and the tick and
     * requestMeetingSession check its connection to decide whether to resync or reconnect.
     */
    private StompConnection stompClient;
    private LocalBroadcastManager broadcastManager = null;
    private BroadcastReceiver intentReceiver = null;
    /**
     * Scheduled once by startTimer and cancelled in destroy; a cancelled java.util.Timer rejects
     * new tasks with IllegalStateException, so startTimer must not run after destroy.
     */
    private final Timer timer = new Timer();
    /**
     * Created at field initialisation with the no-argument Handler constructor, so it is bound to
     * the looper of the thread that builds the presenter and onTimerTick runs there.
     */
    private Handler handler = new TickHandler();
    /**
     * Every applicant from the last parse. parseApplicants only appends, so callers clear this
     * list and pendingApplicants before each parse.
     */
    private ArrayList<ConferenceApplicant> applicants = new ArrayList<>();
    /**
     * Subset of applicants whose status is "undo" (case-insensitive); the view uses it for the
     * pending count.
     */
    private ArrayList<ConferenceApplicant> pendingApplicants = new ArrayList<>();
    private boolean videoMuted = false;
    private boolean selfViewHidden = false;
    private boolean inMeeting = false;
    private boolean micMuted = false;
    private boolean sharingPicture = false;
    private boolean audioMode = false;
    private boolean headsetPlugged = false;
    private boolean speakerOn = true;
    private boolean recording = false;
    /**
     * Replaced by the object from the intent bundle in getIntentData, then filled in by
     * requestMeetingSession and parseConference.
     */
    private Conference conference = new Conference();
    private boolean floatWindow = false;
    private String displayName = "";
    /**
     * Seeded from the "ConferenceDuration" extra, so a resumed call keeps counting; onTimerTick
     * adds one per tick.
     */
    private int durationSeconds = 0;
    /**
     * Server's online terminal amount; with connectedCount it picks the dialog in leaveMeeting.
     */
    private int onlineTerminalCount = 0;
    /**
     * Counts terminals whose status is "connected" and that are not guests, recomputed on every
     * parseTerminals.
     */
    private int connectedCount = 0;
    private CCIWebRTCSdk sdk = null;
    /**
     * Filled by parseTerminals from the terminal whose participantId matches the SDK UUID; used
     * for speaking requests, invite addresses and leaveMeeting.
     */
    private CallAccount selfTerminal = new CallAccount();
    /**
     * Consecutive STOMP error reconnects since the last OPENED event.
     */
    private int retryCount = 0;
    private boolean sessionReady = false;
    private ArrayList<CallAccount> terminals = new ArrayList<>();
    private ConferenceApplicant currentApplicant = new ConferenceApplicant();
    private VideoView callView;
    private Context appContext;
    /**
     * Set only after the storage permission is granted in the shot_text branch; the share buttons
     * read it and get null before that.
     */
    private File shotFile = null;
    private String picturePath;
    private String pendingText = "";
    /**
     * Null until requestMeetingSession succeeds; every ConferenceApi call after that sends it, and
     * loadApplicantList asks for a session when it is empty.
     */
    private String token;
    private boolean checkedIn = false;
    /**
     * Bound to the constructing thread's looper; carries the self-reposting refresh loop.
     */
    private Handler mainHandler = new Handler();
    private HeadsetPlugReceiver headsetReceiver = null;
    private MyApplication app;
    private Runnable refreshRunnable;

    /**
     * Only wires fields and builds the refresh loop; nothing runs until startTimer, startRefresh
     * or registerReceivers is called.
     */
    public VideoPresenter(VideoView callView, Context appContext) {
        this.callView = callView;
        this.appContext = appContext;
        app = MyApplication.getInstance();
        sdk = MyApplication.getInstance().getWebRtcSdk();
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses whatever subject the conference holds now, which can be empty before the
                // session request has returned.
                queryWhiteboardStatus(conference.getSubject());
                // Heartbeats go out only while media or whiteboard sharing is active; the
                // whiteboard query runs on every pass.
                if (app.isMediaActive() || app.isSharingActive()) {
                    app.sendHeartbeat(appContext, conference);
                }
                // Reposts itself every 5000 ms until stopRefresh removes it. Each startRefresh
                // call starts another chain, and removeCallbacks clears every pending post of this
                // runnable at once.
                mainHandler.postDelayed(refreshRunnable, 5000);
            }
        };
    }

    /**
     * Parses the record API reply from its string form. On success it toasts the server message;
     * otherwise code 509 goes to showRecordMemoryError, 510 to the permission error string, and
     * any other code toasts the server message. A missing key only prints the JSONException.
     */
    private void onRecordResult(Object o) {
        try {
            JSONObject respObj = new JSONObject(o.toString());
            if (respObj.getBoolean("success")) {
                callView.showToast(respObj.getString("msg"));
            } else {
                switch (respObj.getInt("code")) {
                    case 509:
                        callView.showRecordMemoryError();
                        break;
                    case 510:
                        callView.showToastResource(R.string.str_record_permission_error);
                        break;
                    default:
                        callView.showToast(respObj.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers every applicant still in "undo" status and answers them all in one request with the
     * given status; with none pending an empty array is sent.
     */
    private void handleUndoApplicants(String status) {
        ArrayList<ConferenceApplicant> approveList = new ArrayList<>();
        for (ConferenceApplicant applicant : applicants) {
            if ("undo".equalsIgnoreCase(applicant.getStatus())) {
                approveList.add(applicant);
            }
        }
        handleApplicants(buildApplicantJson(approveList), status);
    }

    /**
     * Cancels outstanding ConferenceApi requests before sending, then reloads the applicant list
     * on success so the view shows the new statuses. Failure is only logged.
     */
    private void handleApplicants(JSONArray applicantArray, final String applicantStatus) {
        ConferenceApi.cancelAllRequests();
        ConferenceApi.handleApply(conference.getSubject(), applicantArray, applicantStatus, token, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t("noAccountCallApiHandleApply").i(data.toString());
                loadApplicantList();
            }

            @Override
            public void onFailure(String error) {
                Logger.t("noAccountCallApiHandleApply").i(error.toString());
            }
        });
    }

    private void toggleMicrophone() {
        // The flag flips only when the SDK reports success, while the icons refresh either way, so
        // they always reflect the SDK's actual state.
        if (sdk.muteSelfMicPhone(!micMuted)) {
            micMuted = !micMuted;
        }
        callView.updateMicImages();
    }

    private void toggleVideo() {
        if (sdk.muteSelfVideo(!videoMuted)) {
            videoMuted = !videoMuted;
        }
        // Uses the flag after the attempt, so the local preview closes exactly when video ends up
        // muted.
        sdk.closeSelfView(videoMuted);
        callView.updateVideoImages();
    }

    private void switchCamera() {
        // Camera switching is ignored while video is muted; the self-view click broadcast reaches
        // this check too.
        if (!videoMuted) {
            sdk.switchCamera();
        }
    }

    private void toggleRecord() {
        if (recording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    private void hangUp() {
        // Media is dropped first, then the render view is detached, then the SDK session is
        // closed.
        sdk.disconnectMedia();
        sdk.setVideoView(null);
        sdk.disconnect();
    }

    /**
     * Does not set the recording flag itself; that flag is refreshed the next time the conference
     * details are parsed.
     */
    private void startRecord() {
        ConferenceApi.startRecord(conference.getSubject(), token, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t("noAccountCallStartRecord").d(data.toString());
                onRecordResult(data);
            }

            @Override
            public void onFailure(String error) {
                callView.showToast(error);
                Logger.t("noAccountCallStartRecord").d(error.toString());
            }
        });
    }

    private void stopRecord() {
        ConferenceApi.cancelAllRequests();
        ConferenceApi.endRecord(conference.getSubject(), token, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t("noAccountCallEndRecord").d(data.toString());
                // Reloading the conference after the stop refreshes the recording flag and the
                // record UI through parseConference.
                loadConferenceByIdAndToken(conference.getSubject());
                try {
                    new JSONObject(data.toString()).getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t("noAccountCallEndRecord").d(error.toString());
            }
        });
    }

    /**
     * Releases any previous client before creating a new JWS client on the built URL, then
     * connects with a 10000 ms heartbeat. Lifecycle events are observed on the Android main
     * thread.
     */
    private void connectStomp() {
        MyApplication tempApp = MyApplication.getInstance();
        if (stompClient != null) {
            stompClient.disconnect();
            stompClient.release();
        }
        stompClient = StompClientFactory.createClient(StompClientFactory.ConnectionType.JWS, tempApp.buildWsUrl(R.string.api_websocket));
        Logger.t("stompurl").d(tempApp.buildWsUrl(R.string.api_websocket));
        stompClient.connect();
        stompClient.setHeartbeat(10000);
        stompClient.lifecycle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((lifecycleEvent) -> {
            switch (lifecycleEvent.getType()) {
                case OPENED:
                    // Resetting here makes the three-attempt reconnect budget apply per outage:
                    // after three errors with no OPENED in between, further errors are only
                    // logged.
                    retryCount = 0;
                    Logger.t("stomp").i("Connect: stomp connection opened!");
                    break;
                case CLOSED:
                    Logger.t("stomp").i("Connect: stomp connection closed!");
                    break;
                case ERROR:
                    // reconnect at most three times in a row
                    if (retryCount < 3) {
                        ++retryCount;
                        stompClient.reconnect();
                    }
                    Logger.t("stomp").e("Connect: Error occured!", lifecycleEvent.getException());
                    break;
            }
        });
    }

    /**
     * Must run after connectStomp because it subscribes on stompClient. The topic path is the
     * websocket message resource formatted with the conference id, and each payload goes to the
     * view as a JSONObject.
     */
    private void subscribeStompMessages() {
        stompClient.topic(String.format(appContext.getResources().getString(R.string.api_websocket_message), conference.getSubject()))
                .subscribe(topicMessage -> {
                    JSONObject jsonObj = new JSONObject(topicMessage.getPayload());
                    Logger.t("stompMessage").i("Receive: " + jsonObj.toString());
                    callView.updateFromJson(jsonObj);
                });
    }

    private void applyToSpeak() {
        // The view enters the applying state before the request, and onFailure resets the buttons
        // if the call fails.
        callView.setSpeakApplicantState();

        ConferenceApi.applySpeaking(conference.getSubject(), selfTerminal, token, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t("noAccountCallApiSpeakingApply ").d(data.toString());
                try {
                    JSONObject respJson = (JSONObject) data;

                    if (respJson.getBoolean("success")) {
                        JSONObject applicantJson = respJson.getJSONObject("data");
                        // This local shadows the field of the same name; the field is written only
                        // through VideoPresenter.this below.
                        ConferenceApplicant currentApplicant = new ConferenceApplicant();
                        currentApplicant.setId(applicantJson.getString("id"));
                        currentApplicant.setStatus(applicantJson.getString("status"));

                        // Each final status ("expried", "refused", "accepted") resets the speak
                        // buttons, shows its toast and returns without touching the stored
                        // applicant.
                        if ("expried".equalsIgnoreCase(currentApplicant.getStatus())) {
                            callView.resetSpeakButtons();
                            callView.showToastResource(R.string.str_apply_expired);
                            return;
                        }

                        if ("refused".equalsIgnoreCase(currentApplicant.getStatus())) {
                            callView.resetSpeakButtons();
                            callView.showToastResource(R.string.str_apply_deny);
                            return;
                        }

                        if ("accepted".equalsIgnoreCase(currentApplicant.getStatus())) {
                            callView.stopSpeakRequest();
                            callView.resetSpeakButtons();
                            callView.showToastResource(R.string.str_apply_accept);
                            return;
                        }

                        // A still-pending reply is kept as the current applicant and then checked
                        // against the applicants cached from the last list load, which may already
                        // hold a final status for the same id.
                        if ("undo".equalsIgnoreCase(currentApplicant.getStatus())) {
                            VideoPresenter.this.currentApplicant = currentApplicant;
                            for (ConferenceApplicant applicant : applicants) {
                                if (applicant.getId().equalsIgnoreCase(currentApplicant.getId())) {
                                    if ("accepted".equalsIgnoreCase(applicant.getStatus())) {
                                        Logger.t("noAccountCallApiSpeakingApply").d("accepted");
                                        // Clearing to a fresh applicant drops the pending request
                                        // once the cached list shows it was answered.
                                        VideoPresenter.this.currentApplicant = new ConferenceApplicant();
                                        callView.resetSpeakButtons();
                                        callView.showToastResource(R.string.str_apply_accept);
                                    } else if ("refused".equalsIgnoreCase(applicant.getStatus())) {
                                        Logger.t("noAccountCallApiSpeakingApply").d("refused");
                                        VideoPresenter.this.currentApplicant = new ConferenceApplicant();
                                        callView.resetSpeakButtons();
                                        callView.showToastResource(R.string.str_apply_deny);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t("noAccountCallApiSpeakingApply ").d(error.toString());
                callView.resetSpeakButtons();
            }
        });
    }

    /**
     * On success, parses the details and refreshes the recording UI; failure is silent, and the
     * tick retries every five seconds while the socket is down.
     */
    private void loadConferenceByIdAndToken(final String id) {
        ConferenceApi.queryMeetingById(id, token, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.t(TAG).d("apiQueryMeetByIdAndToken request:" + o.toString());
                JSONObject resp = (JSONObject) o;
                try {
                    if (resp.getBoolean("success")) {
                        JSONObject data = resp.getJSONObject("data");
                        parseConference(data);
                        callView.updateRecordingAndUi();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Missing birthday or office phone are sent as empty strings; the email is sent as stored. The
     * server's message is toasted on both outcomes, and only success marks the user as checked in.
     */
    private void checkIn() {
        ContactEditForm userInfo = MyApplication.getInstance().getUserInfo();
        String birth = CommonUtils.isEmpty(userInfo.getBirthday()) ? "" : userInfo.getBirthday();
        String office = CommonUtils.isEmpty(userInfo.getOfficePhone()) ? "" : userInfo.getOfficePhone();
        CheckInApi.checkIn(conference.getSubject(), userInfo.getEmail(), office, birth, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t(TAG).d("apiCheckIn" + data);
                JSONObject resultObj = (JSONObject) data;
                try {
                    if (resultObj.getBoolean("success")) {
                        CommonUtils.showToast(appContext, resultObj.getString("msg"));
                        checkedIn = true;
                        callView.updateCheckInState(true);
                    } else {
                        CommonUtils.showToast(appContext, resultObj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(TAG).d("apiCheckIn" + error);
            }
        });
    }

    private void parseApplicants(JSONArray speakerArray) {
        // Returns before notifying the view. loadApplicantList still pushes the cleared lists
        // afterwards; updateConference does not.
        if (speakerArray == null || speakerArray.length() == 0) {
            return;
        }
        for (int i = 0; i < speakerArray.length(); ++i) {
            try {
                ConferenceApplicant applicant = new ConferenceApplicant();
                JSONObject arrayItem = (JSONObject) speakerArray.get(i);
                applicant.setId(arrayItem.getString("id"));
                applicant.setCreateDatetime(arrayItem.getString("createDatetime"));
                applicant.setModifyDatetime(arrayItem.getString("modifyDatetime"));
                applicant.setConferenceId(arrayItem.getString("conferenceId"));
                applicant.setParticipantAddress(arrayItem.getString("participantAddress"));
                applicant.setParticipantName(arrayItem.getString("participantName"));
                applicant.setStatus(arrayItem.getString("status"));
                // For example statuses undo, accepted and UNDO give three applicants and two
                // pending, because the match ignores case.
                if (!"undo".equalsIgnoreCase(applicant.getStatus())) {
                    applicant.setSelected(false);
                } else {
                    pendingApplicants.add(applicant);
                }
                applicants.add(applicant);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        callView.updateSpeakCount(pendingApplicants);
        callView.updateApplicants(applicants, pendingApplicants);
    }

    /**
     * Reads record, onlineTerminalAmount, guestPin into the topic, pin into the password, the
     * optional checkIn into paused, and then rebuilds the terminals. A missing required key throws
     * to the caller, and the fields set before it keep their new values.
     */
    private void parseConference(JSONObject meetByIdData) throws JSONException {
        onlineTerminalCount = 0;
        recording = meetByIdData.getBoolean("record");
        callView.updateRecordingState(meetByIdData);
        onlineTerminalCount = meetByIdData.getInt("onlineTerminalAmount");
        conference.setTopic(meetByIdData.getString("guestPin"));
        conference.setPassword(meetByIdData.getString("pin"));
        if (CommonUtils.hasKey(meetByIdData, "checkIn")) {
            conference.setPaused(meetByIdData.getBoolean("checkIn"));
        }
        JSONArray terminalArray = meetByIdData.getJSONArray("terminals");
        Logger.t("terminals").d(terminalArray);
        parseTerminals(terminalArray);
    }

    /**
     * A successful reply whose data is true disables the share controls, and false enables them; a
     * failed call enables them.
     */
    private void queryWhiteboardStatus(String subject) {
        WhiteboardApi.getWhiteBoardResources(R.string.api_query_status, subject, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t(TAG).d("getWhiteBoardResources " + data.toString());
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    if (jsonObject.getBoolean("success")) {
                        callView.updateShareControls(!jsonObject.getBoolean("data"));
                    } else {
                        CommonUtils.showToast(appContext, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                callView.updateShareControls(true);
                Logger.t(TAG).e("getWhiteBoardResources", "  " + error);
            }
        });
    }

    /**
     * With data true, the shared whiteboard state is reset and the drawing screen opens; with
     * false, it is reset and a resource hint is shown. Share controls are then set to the inverse
     * of data.
     */
    private void checkWhiteboardResource() {
        WhiteboardApi.getWhiteBoardResources(R.string.api_get_resource, conference.getSubject(), new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.d("getResource", "  " + data.toString());
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    if (jsonObject.getBoolean("success")) {
                        boolean isEmpty = jsonObject.getBoolean("data");
                        if (isEmpty) {
                            resetWhiteboardState();
                            callView.openDrawActivity();
                        } else {
                            resetWhiteboardState();
                            callView.showToast(appContext.getString(R.string.str_resource_hint));
                        }
                        boolean canShare = !jsonObject.getBoolean("data");
                        callView.updateShareControls(canShare);
                    } else {
                        CommonUtils.showToast(appContext, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Rebuilds terminals from scratch and maps each JSON field into a CallAccount slot: address
     * into domain, status into proxy, audioRxMuted into enabled, videoRxMuted into tlsEnabled,
     * mainFlag into autoRegister, participantId into displayName, participantType into
     * outboundProxy, qualityEvaluating into port, guest into keepAlive.
     */
    private void parseTerminals(JSONArray terminalArray) {
        terminals.clear();
        connectedCount = 0;
        for (int i = 0; i < terminalArray.length(); i++) {
            CallAccount terminal = new CallAccount();
            try {
                JSONObject jostemp = (JSONObject) terminalArray.get(i);
                terminal.setUserName(jostemp.getString("name"));
                terminal.setDomain(jostemp.getString("address"));
                terminal.setProxy(jostemp.getString("status"));
                terminal.setEnabled(jostemp.getBoolean("audioRxMuted"));
                terminal.setTlsEnabled(jostemp.getBoolean("videoRxMuted"));
                terminal.setAutoRegister(jostemp.getBoolean("mainFlag"));
                terminal.setDisplayName(jostemp.getString("participantId"));
                terminal.setOutboundProxy(jostemp.getString("participantType"));
                terminal.setPort(jostemp.getInt("qualityEvaluating"));
                terminal.setKeepAlive(jostemp.getBoolean("guest"));
                terminal.setProxy(jostemp.getString("status"));
                // For example connected non-guest, connected guest and disconnected terminals give
                // connectedCount 1.
                if ("connected".equalsIgnoreCase(terminal.getProxy()) && !terminal.isKeepAlive()) {
                    ++connectedCount;
                }

                if ("WebRTC".equalsIgnoreCase(jostemp.getString("terminalType"))) {
                    terminal.setAllowIncoming(true);
                } else {
                    terminal.setAllowIncoming(false);
                }
                // The self match compares participantId with the SDK UUID ignoring case; when
                // nothing matches, selfTerminal keeps its previous values.
                if (sdk.getUUID() != null && terminal.getDisplayName().equalsIgnoreCase(sdk.getUUID().toString())) {
                    selfTerminal.setDisplayName(terminal.getDisplayName());
                    selfTerminal.setDomain(terminal.getDomain());
                    selfTerminal.setUserName(terminal.getUserName());
                    selfTerminal.setEnabled(terminal.isEnabled());
                    selfTerminal.setPort(terminal.getPort());
                    selfTerminal.setKeepAlive(terminal.isKeepAlive());
                }
                terminals.add(terminal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Strips a leading lowercase "sip:", so "sip:1001@host" becomes "1001@host"; other strings are
     * returned unchanged.
     */
    private String getTerminalAddress(CallAccount selfTerminal) {
        String address = selfTerminal.getUserName();
        if (address.startsWith("sip:")) {
            return address.substring(4);
        }
        return address;
    }

    @Override
    public void openSharePicture() {
        // While sharing is already active, this only brings the controls back instead of opening
        // the selection again.
        if (app.isSharingActive()) {
            callView.showControlsAfterSwitch();
        } else {
            callView.openPresentationSelect();
        }
    }

    @Override
    public void pause() {

    }

    /**
     * Runs once per timer tick on the TickHandler thread. It updates the clock, resyncs over REST
     * when needed, and asks the view to poll stats.
     */
    public void onTimerTick() {
        long duration = durationSeconds * 1000L;
        SimpleDateFormat formatter =
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Formatting the seconds as epoch milliseconds in GMT gives the elapsed time. For example
        // 3725 s becomes 3,725,000 ms and shows 01:02:05; HH wraps back to 00 after 24 hours.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String time = formatter.format(duration);
        callView.setTimerText(time);

        // every 5 seconds, resync when the socket is down or no terminals are known
        if (durationSeconds % 5 == 0 && !CommonUtils.isEmpty(conference.getSubject())) {
            // Tick 0 also passes the modulo test, so a resync can run on the first tick once a
            // subject is known.
            if (stompClient == null || !stompClient.isConnected()) {
                loadConferenceByIdAndToken(conference.getSubject());
                loadApplicantList();
            }
        }

        // The session request is asynchronous, so the two loads after it run with the current
        // subject and token, not the ones that request will return.
        if (durationSeconds % 5 == 0 && terminals.size() == 0) {
            requestMeetingSession();
            loadConferenceByIdAndToken(conference.getSubject());
            loadApplicantList();
        }
        callView.startStatsPolling();

        // Incremented after the checks, so each tick tests the value it started with, beginning
        // with the seeded duration.
        durationSeconds++;
    }

    /**
     * Flips the flag before asking the SDK; an ACTION_AUDIOONLY_CHANGED_FAILURE broadcast flips it
     * back in onBroadcastReceived.
     */
    private void toggleAudioMode(View view) {
        audioMode = !audioMode;
        if (audioMode) {
            callView.showAudioOnlyLayout();
        } else {
            callView.showVideoSwitchProgress();
        }
        sdk.switchMediaMode(audioMode);
        callView.updateAudioSwitchText();
    }

    /**
     * Each account becomes {address: domain, guest: keepAlive}, in list order; an empty list
     * yields an empty array.
     */
    @Override
    public JSONArray buildTerminalJson(ArrayList<CallAccount> callList) {
        JSONArray terminalArray = new JSONArray();
        for (CallAccount callAccount : callList) {
            JSONObject object = new JSONObject();
            try {
                object.put("address", callAccount.getDomain());
                object.put("guest", callAccount.isKeepAlive());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            terminalArray.put(object);
        }
        return terminalArray;
    }

    @Override
    public void startTimer() {
        // First run at delay 0, then every 1000 ms on the Timer's own thread. The task only posts
        // message 1, so onTimerTick runs on the handler's looper, and a second startTimer call
        // would tick twice per second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * Action broadcasts go through LocalBroadcastManager, while the headset receiver is registered
     * on the given context itself, so unregisterReceivers must receive the same context.
     */
    @Override
    public void registerReceivers(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        intentReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    onBroadcastReceived(context, intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_CONTACT_TITLE_LAYOUT);
        filter.addAction(BroadcastConstants.ACTION_VIDEO_DISCONNECT);
        filter.addAction(BroadcastConstants.ACTION_MSG_RECEIVED);
        filter.addAction(BroadcastConstants.ACTION_DATAVIDEO_BEGIN);
        filter.addAction(BroadcastConstants.ACTION_DATAVIDEO_END);
        filter.addAction(BroadcastConstants.ACTION_POSTDATAVIDEO_SUCCESS);
        filter.addAction(BroadcastConstants.ACTION_POSTDATAVIDEO_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_PARTICIPANTS_CHANGE);
        filter.addAction(BroadcastConstants.ACTION_PARTICIPANT_CHANGE);
        filter.addAction(BroadcastConstants.ACTION_PARTICIPANTS_SYNC);
        filter.addAction(BroadcastConstants.ACTION_AUDIOONLY_CHANGED_SUCCESS);
        filter.addAction(BroadcastConstants.ACTION_AUDIOONLY_CHANGED_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_CONFERENCE_UPDATE);
        filter.addAction(BroadcastConstants.ACTION_NETWORK_DISCONNECT);
        filter.addAction(BroadcastConstants.ACTION_SELFVIEW_CLICKED);
        broadcastManager.registerReceiver(intentReceiver, filter);
        registerHeadsetReceiver(context);
    }

    protected void onBroadcastReceived(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Actions are matched ignoring case; the three disconnect or login failure actions close
        // the screen.
        if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_VIDEO_DISCONNECT)
                || intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_LOGIN_FAILURE)
                || intent.getAction()
                .equalsIgnoreCase(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT)) {
            callView.finishActivity();
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_MSG_RECEIVED)) {
            Bundle bun = intent.getExtras();
            // The message arrives as a ConferenceMember under the "MSG" extra; it is added and the
            // unread dot shown.
            ConferenceMember msg = (ConferenceMember) bun.get("MSG");
            callView.addMessage(msg);
            callView.showChatDot();
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_DATAVIDEO_BEGIN)) {
            // Waits 2000 ms before updating the sidebar and setting the application's refresh
            // result, which onClick checks for invites, calling, check-in and sharing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    callView.updateSidebarLayout();
                    MyApplication.getInstance().setRefreshResult(true);
                }
            }, 2000); // 2s
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_DATAVIDEO_END)) {
            callView.hideShareLayoutIfIdle();
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_POSTDATAVIDEO_SUCCESS)) {
            callView.onSharePicStarted();
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_POSTDATAVIDEO_FAILURE)) {

        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_PARTICIPANTS_SYNC)) {

        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_PARTICIPANTS_CHANGE)) {

        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_PARTICIPANT_CHANGE)) {

        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_CONTACT_TITLE_LAYOUT)) {

        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_AUDIOONLY_CHANGED_SUCCESS)) {
            callView.onPauseUi();
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_AUDIOONLY_CHANGED_FAILURE)) {
            // Undoes the flip made by toggleAudioMode before the SDK reported the failure.
            audioMode = !audioMode;
            callView.onResumeUi();
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_CONFERENCE_UPDATE)) {

        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_NETWORK_DISCONNECT)) {
            callView.finishActivity();
        } else if (intent.getAction().equalsIgnoreCase(
                BroadcastConstants.ACTION_SELFVIEW_CLICKED)) {
            switchCamera();
        }
    }

    /**
     * A connected headset sets headsetPlugged and forces the speaker off; a disconnect clears the
     * flag and restores the speaker choice.
     */
    private void registerHeadsetReceiver(Context context) {
        headsetReceiver = new HeadsetPlugReceiver(new HeadsetStateListener() {
            @Override
            public void onHeadsetStateChanged(boolean isConnected) {
                // Uses the context passed to registerReceivers, held by this listener.
                AudioManager audioManager = (AudioManager) context.
                        getSystemService(Context.AUDIO_SERVICE);
                if (!isConnected) {
                    headsetPlugged = false;
                    // Unplugging restores speakerOn, which plugging forced to false, so the
                    // speaker stays off unless the user toggled it meanwhile.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(speakerOn);
                } else {
                    headsetPlugged = true;
                    speakerOn = false;
                    setSpeakerphoneOn(appContext, false);
                }
                callView.refreshSpeakerState();
            }
        });
        IntentFilter filter = new IntentFilter();
        // Listens to both wired headset plugs and Bluetooth headset connection changes.
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(headsetReceiver, filter);
    }

    @Override
    public void setSpeakerphoneOn(Context context, boolean on) {
        AudioManager audioManager = (AudioManager) context.
                getSystemService(Context.AUDIO_SERVICE);
        // Skips the AudioManager call when the speakerphone is already in the requested state.
        if (audioManager.isSpeakerphoneOn() == on) {
            return;
        }

        audioManager.setSpeakerphoneOn(on);
    }

    @Override
    public void getIntentData(Intent intent) {
        // Without extras every field keeps its default; the speaker extra falls back to the
        // current speakerOn rather than false.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Logger.t(TAG).d("getIntentData");
            videoMuted = bundle.getBoolean("MUTEVIDEO", false);
            micMuted = bundle.getBoolean("MUTEMIC", false);
            speakerOn = bundle.getBoolean("MUTESPEAKER", speakerOn);
            selfViewHidden = bundle.getBoolean("MUTESELFVIEW", false);
            audioMode = bundle.getBoolean("ISAUDIO", false);
            floatWindow = bundle.getBoolean("ISFLOATWINDOW", false);
            displayName = bundle.getString(MyMeetingFragment.EXTRA_EXTRACTED_CODE, "");
            // The bundle must carry the conference under conferenceBeanKey; the next check calls a
            // method on it.
            conference = (Conference) bundle.get(VideoNewActivity.conferenceBeanKey);
            sharingPicture = bundle.getBoolean("ISSHAREPIC", false);
            picturePath = bundle.getString("picturePath", "");
            // A non-empty schedule description overrides the display name read from the extracted
            // code extra.
            if (conference.getScheduleDesc() != null && !conference.getScheduleDesc().isEmpty()) {
                displayName = conference.getScheduleDesc();
            }
            durationSeconds = bundle.getInt("ConferenceDuration", 0);
            callView.initSelfView();
        }
    }

    private void toggleSelfView(View view) {
        // Unlike the mic and video toggles, the flag flips without checking the SDK result.
        sdk.closeSelfView(!selfViewHidden);
        selfViewHidden = !selfViewHidden;
        callView.checkLocalVideoViewState(view);
    }

    private void toggleSpeaker(View view) {
        // Applies the new speaker state first, then flips the field.
        setSpeakerphoneOn(appContext, !speakerOn);
        speakerOn = !speakerOn;
        callView.updateSpeakerImages();
    }

    @Override
    public void onClick(View self) {
        // The share URL is built from the display name on every click, even for buttons that never
        // use it.
        String noticeUrl = app.buildH5Url(R.string.api_share);
        noticeUrl = String.format(noticeUrl, displayName);
        // Most actions have a landscape and a portrait id sharing one branch.
        switch (self.getId()) {
            case R.id.invite_weichar_img:
            case R.id.invite_weichar_text:
                ActivityUtils.trackWeChatInvite();
                ShareHelper.shareMiniProgramToWeChat(appContext, true, noticeUrl,
                        conference.getScheduleDesc(), conference.getHostAvatar(),
                        conference.getTopic(), conference.getScheduledStart(),
                        conference.getMaxMembers());
                callView.hideAddAttendersPopup();
                break;
            case R.id.invite_ema_img:
            case R.id.invite_ema_text: {
                ActivityUtils.trackEmailInvite();
                // With the application's refresh result set, the user's office phone is sent;
                // otherwise the self terminal's address without its "sip:" prefix.
                String address = app.getRefreshResult() ?
                        app.getUserInfo().getOfficePhone() : getTerminalAddress(selfTerminal);
                ShareHelper.shareConferenceEmail(appContext, noticeUrl, address, conference);
                callView.hideAddAttendersPopup();
                break;
            }
            case R.id.invite_mes_img:
            case R.id.invite_mes_text: {
                ActivityUtils.trackSmsInvite();
                String address = app.getRefreshResult() ?
                        app.getUserInfo().getOfficePhone() : getTerminalAddress(selfTerminal);
                ShareHelper.shareDetailBySms(appContext, conference.getScheduledStart(), address, noticeUrl);
                callView.hideAddAttendersPopup();
                break;
            }
            case R.id.invite_link_img:
            case R.id.invite_link_text:
                ActivityUtils.trackLinkInvite();
                ShareHelper.copyToClipboard(appContext, noticeUrl);
                callView.hideAddAttendersPopup();
                break;
            case R.id.audio_image:
            case R.id.audio_port_image:
                toggleAudioMode(self);
                break;
            case R.id.meeting_data_relative:
            case R.id.meeting_data_relative_port:
                callView.resetControlsHidingCallBack(0);
                callView.showDataPopup();
                break;
            case R.id.speaker_image:
            case R.id.speaker_port_image:
                self.setClickable(true);
                toggleSpeaker(self);
                break;
            case R.id.selfview_image:
            case R.id.selfview_port_image:
                toggleSelfView(self);
                break;
            case R.id.more_image:
            case R.id.more_image_port:
                callView.showMorePopup();
                break;
            case R.id.return_image:
            case R.id.return_image_port:
                callView.resetControlsHidingCallBack(0);
                callView.handleFloatAction(0);
                break;
            case R.id.close_image:
            case R.id.close_image_port:
                callView.resetControlsHidingCallBack(0);
                leaveMeeting();
                break;
            case R.id.edit_relative:
                callView.openDrawActivity();
                break;
            case R.id.shot_text:
                // The snapshot file is captured only after the storage permission is granted; the
                // share buttons below read it.
                PermissionActivity.launchForPermission(appContext,
                        appContext.getResources().getString(R.string.str_permission_storage),
                        "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionActivity.PermissionCallbackAdapter() {
                            @Override
                            public void onGranted(String... permissions) {
                                callView.showSharePopup();
                                callView.hideDataPopup();
                                shotFile = callView.getSnapshotFile();
                            }
                        });
                break;
            case R.id.share_data_weixin_linear:
                ShareHelper.shareImageToWeChat(appContext, 0, callView.getSnapshotBitmap());
                break;
            case R.id.share_data_more_linear:
                ShareHelper.shareImageFile(appContext, shotFile);
                break;
            case R.id.share_data_email_linear:
                ShareHelper.shareFileEmail(appContext, shotFile);
                break;
            case R.id.share_data_qq_linear:
                ShareHelper.shareToQQ(appContext, shotFile);
                break;
            case R.id.call_button:
                // Entries are split on semicolons and blanks skipped, so "1001;;1002" yields two
                // guest accounts whose address is the typed text.
                String[] accounts = callView.getAccountInput().split(";");
                ArrayList<CallAccount> callList = new ArrayList<CallAccount>();
                for (String account : accounts) {
                    if (CommonUtils.isEmpty(account)) continue;
                    CallAccount callAccount = new CallAccount();
                    callAccount.setUserName(account);
                    callAccount.setDomain(account);
                    callAccount.setKeepAlive(true);
                    callList.add(callAccount);
                }
                callTerminals(buildTerminalJson(callList));
                callView.hideCallPopup();
                break;
            case R.id.close_text:
                callView.hideDataPopup();
                break;
            case R.id.mic_image:
            case R.id.mic_image_port:
                toggleMicrophone();
                break;
            case R.id.switchcamera_image:
            case R.id.switchcamera_port_image:
                switchCamera();
                break;
            case R.id.video_image:
            case R.id.video_image_port:
                toggleVideo();
                break;
            case R.id.fangda_pst_image:
                callView.setOrientationLock(false);
                break;
            case R.id.suoxiao_pst_image:
                callView.lockPortrait();
                break;
            case R.id.record_relative:
                toggleRecord();
                break;
            case R.id.left_image:
            case R.id.left_text:
                callView.showSharingLayout();
                break;
            case R.id.right_image:
            case R.id.right_text:
                callView.updateSidebarLayout();
                break;
            case R.id.fangda_video_image:
                // In portrait the orientation lock is set with true; in any other orientation the
                // screen locks to portrait.
                if (callView.isPortrait()) {
                    callView.setOrientationLock(true);
                } else {
                    callView.lockPortrait();
                }
                break;
            case R.id.meeting_call_relative:
            case R.id.meeting_call_relative_port:
                // With the application's refresh result set, the contact chooser opens; otherwise
                // the add-by-account popup appears.
                if (app.getRefreshResult()) {
                    callView.openContactChooser();
                } else {
                    callView.showAddByAccountPopup();
                }
                break;
            case R.id.meeting_check_in_relative:
            case R.id.meeting_check_in_relative_port:
                // Once checked in, the click returns from onClick without doing anything.
                if (checkedIn) {
                    return;
                }
                if (MyApplication.getInstance().getRefreshResult()) {
                    checkIn();
                } else {
                    callView.openCheckInPage();
                }
                break;
            case R.id.all_agree_text:
            case R.id.all_disagree_text:
                // Both buttons share one branch; only the disagree id switches the status to
                // "refused".
                String status = "accepted";
                if (self.getId() == R.id.all_disagree_text) {
                    status = "refused";
                }
                handleUndoApplicants(status);
                break;
            case R.id.chat_relative:
            case R.id.chat_port_relative:
            case R.id.msg_image:
                callView.openChatRoom();
                break;
            case R.id.pst_image:
            case R.id.videoSurfaceView:
            case R.id.video_zoomlayout:
                callView.toggleControls();
                break;
            case R.id.meeting_share_relative:
            case R.id.meeting_share_relative_port:
            case R.id.share_image_popup:
                callView.resetControlsHidingCallBack(0);
                callView.showAddAttendersPopup();
                break;
            case R.id.meeting_members_relative:
            case R.id.meeting_members_relative_port:
                callView.resetControlsHidingCallBack(0);
                // The member list opens only after terminals have been parsed; before that a toast
                // says the user is not in yet.
                if (terminals == null || terminals.size() == 0) {
                    callView.showToastResource(R.string.str_notin_yet);
                } else {
                    callView.handleFloatAction(1);
                }
                break;
            case R.id.speak_relative:
            case R.id.speak_port_relative:
                applyToSpeak();
                break;
            case R.id.speak_control_port_relative:
            case R.id.speak_control_relative:
                callView.resetControlsHidingCallBack(0);
                callView.showApplicantPopup();
                break;
            case R.id.dh_image:
            case R.id.dh_port_image:
                // The call dialog opens only when the host avatar field is non-empty.
                if (!CommonUtils.isEmpty(conference.getHostAvatar())) {
                    callView.showCallDialog();
                }
                break;
            case R.id.stop_land:
            case R.id.stop_port:
                callView.showPresentationDialog();
                break;
            case R.id.presentation_land:
            case R.id.presentation_port:
                callView.openPresentationSelect();
                break;
            case R.id.sharepic_image:
            case R.id.sharepic_port_image:
            case R.id.sharepic_relative:
                // With the refresh result set, an active media share shows the notice and
                // otherwise the picture share opens; without it, float action 2 runs.
                if (app.getRefreshResult()) {
                    if (MyApplication.getInstance().isMediaActive()) {
                        callView.showPresentationNotice(true);
                    } else {
                        openSharePicture();
                    }
                } else {
                    callView.handleFloatAction(2);
                }
                break;
            case R.id.whiteboard_image:
            case R.id.whiteboard_port_image:
                // Mirrors the picture-share branch: an active share shows the notice, otherwise
                // the whiteboard opens.
                if (app.getRefreshResult()) {
                    if (MyApplication.getInstance().isSharingActive()) {
                        callView.showPresentationNotice(false);
                    } else {
                        openWhiteboard();
                    }
                } else {
                    callView.handleFloatAction(2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Answers one applicant. Returns quietly when no applicants are loaded.
     */
    @Override
    public void handleApplicant(View view, String status) {
        if (applicants.size() == 0) {
            return;
        }
        // The clicked view's tag must hold an Integer index into applicants, in the same order the
        // list was last parsed.
        int position = (int) view.getTag();
        ConferenceApplicant applicant = applicants.get(position);
        ArrayList<ConferenceApplicant> applicantList = new ArrayList<>();
        applicantList.add(applicant);
        handleApplicants(buildApplicantJson(applicantList), status);
    }

    /**
     * Resets the application-wide whiteboard state: empty board info and history, page 1, and both
     * sharing and media flags off.
     */
    private void resetWhiteboardState() {
        app.setPresentationInfo(new BoardInfo());
        app.setDrawHistory(new JSONArray());
        app.setWhiteboardPage(1);
        app.setSharingActive(false);
        app.setMediaActive(false);
    }

    /**
     * Each applicant becomes {participantAddress}, in list order; only the address is sent to the
     * server.
     */
    public static JSONArray buildApplicantJson(ArrayList<ConferenceApplicant> applicants) {
        JSONArray applicantArray = new JSONArray();
        for (ConferenceApplicant applicant : applicants) {
            JSONObject appJson = new JSONObject();
            try {
                appJson.put("participantAddress", applicant.getParticipantAddress());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            applicantArray.put(appJson);
        }
        return applicantArray;
    }

    @Override
    public void callTerminals(JSONArray recordArray) {
        ConferenceApi.callTerminal(conference.getSubject(), recordArray, token, new ApiCallback() {

            @Override
            public void onSuccess(Object r) {
                Logger.t("noAccountCallTerminal").i(r.toString());
                JSONObject json = (JSONObject) r;
                try {
                    if (json.getBoolean("success")) {
                        callView.showToastResource(R.string.str_connecting);
                    } else {
                        // A failure whose message is blank after trimming is not shown.
                        if (!TextUtils.isEmpty(json.getString("msg").trim())) {
                            callView.showToast(json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t("noAccountCallTerminal").i(error.toString());
            }
        });

    }

    @Override
    public void updateConference(JSONObject conJson) throws JSONException {
        ParticipantInfo conference = new ParticipantInfo();
        conference.setName(conJson.getString("id"));
        conference.setAvatar(conJson.getString("screenMode"));
        conference.setHost(conJson.getBoolean("lock"));

        // Both lists are cleared before parsing because parseApplicants only appends; if
        // parseConference then throws, the lists stay empty.
        pendingApplicants.clear();
        applicants.clear();
        parseConference(conJson);
        callView.updateRecordingAndUi();
        // Applicants are updated only when the payload carries conferenceSpeakings.
        if (CommonUtils.hasKey(conJson, "conferenceSpeakings")) {
            JSONArray applicantsArray = conJson.getJSONArray("conferenceSpeakings");
            Logger.t("applicantsArray  speakerArray length").d(applicantsArray.length());
            parseApplicants(applicantsArray);
        }
    }

    @Override
    public void setSharingPicture(boolean sharingPicture) {
        this.sharingPicture = sharingPicture;
    }

    /**
     * Does not stop the refresh loop or unregister receivers; callers still need stopRefresh and
     * unregisterReceivers.
     */
    @Override
    public void destroy() {
        if (stompClient != null) {
            stompClient.disconnect();
            stompClient.release();
        }
        currentActivity = null;

        // Picture sharing stops only when the call is not continuing in the floating window.
        if (!FloatVideoWindow.getInstance().isShowing()) {
            if (sharingPicture) {
                Logger.t("onDestroyPic").d("doStopSharePic");
                callView.onSharePicStopped();
            }
        }

        // With the floating window showing, only the render view is detached so the call keeps
        // running; otherwise the call is hung up.
        if (FloatVideoWindow.getInstance().isShowing()) {
            sdk.setVideoView(null);
        } else {
            hangUp();
        }

        if (timer != null)
            timer.cancel();
    }

    /**
     * Must follow registerReceivers with the same context. Before registration broadcastManager is
     * null, and Context.unregisterReceiver throws IllegalArgumentException for a receiver it does
     * not hold.
     */
    @Override
    public void unregisterReceivers(Context context) {
        broadcastManager.unregisterReceiver(intentReceiver);
        context.unregisterReceiver(headsetReceiver);
    }

    /**
     * Each contact becomes {phone: department, email: nickname}, plus id from location when its
     * status is "0". The request is sent without the token, and its result is only logged.
     */
    @Override
    public void noticeTerminals(ArrayList<ContactDetail> participantNotices) {
        JSONArray noticeArray = new JSONArray();
        for (ContactDetail detail : participantNotices) {
            JSONObject noticeObj = new JSONObject();
            try {
                if ("0".equals(detail.getStatus())) {
                    noticeObj.put("id", detail.getLocation());
                }
                noticeObj.put("phone", detail.getDepartment());
                noticeObj.put("email", detail.getNickname());
                noticeArray.put(noticeObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ConferenceApi3.noticeTerminal(conference.getSubject(), noticeArray, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t(TAG).d("apiNoticeTerminal:" + data.toString());
            }

            @Override
            public void onFailure(String error) {
                Logger.t(TAG).e("apiNoticeTerminal:", error);
            }
        });
    }

    @Override
    public void setHeadsetPlugged(boolean plugged) {
        headsetPlugged = plugged;
    }

    /**
     * Written only here and read only through isSessionReady.
     */
    @Override
    public void setSessionReady(boolean ready) {
        sessionReady = ready;
    }

    @Override
    public boolean isVideoMuted() {
        return videoMuted;
    }

    @Override
    public void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    @Override
    public boolean isSelfViewHidden() {
        return selfViewHidden;
    }

    @Override
    public boolean isInMeeting() {
        return inMeeting;
    }

    @Override
    public boolean isMicMuted() {
        return micMuted;
    }

    @Override
    public boolean isSharingPicture() {
        return sharingPicture;
    }

    @Override
    public boolean isAudioMode() {
        return audioMode;
    }

    @Override
    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    @Override
    public boolean isSpeakerOn() {
        return speakerOn;
    }

    @Override
    public Conference getConference() {
        return conference;
    }

    @Override
    public boolean isFloatWindow() {
        return floatWindow;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public CallAccount getSelfTerminal() {
        return selfTerminal;
    }

    @Override
    public int getDurationSeconds() {
        return durationSeconds;
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public boolean isSessionReady() {
        return sessionReady;
    }

    /**
     * Derives the access code from the host avatar field, the pin from the password, and the SDK
     * UUID (or an empty string).
     */
    @Override
    public void requestMeetingSession() {
        String accessCode = conference.getHostAvatar();
        String pin = conference.getPassword();
        String uuid = "";

        // A missing UUID is sent as the empty string; debug builds also toast a warning.
        if (app.getWebRtcSdk().getUUID() != null) {
            uuid = app.getWebRtcSdk().getUUID().toString();
        } else if (DebugFlag.isDebuggable()) {
            callView.showToast("uuid为空！");
        }
        // Anything from the first "@" on is dropped, so "1234@host" is sent as "1234".
        if (accessCode != null && accessCode.contains("@")) {
            accessCode = accessCode.split("@")[0];
        }
        Logger.t("SessionInfo").d("vmr = " + accessCode + "  pin = " + pin + "  uuid = " + uuid);

        ConferenceApi.getMeetingSessionId(accessCode, pin, uuid, new ApiCallback() {

            @Override
            public void onSuccess(Object r) {
                Logger.t("apiGetMeetingSessionId").d(r);
                JSONObject resultObject = (JSONObject) r;
                try {
                    if (resultObject.getBoolean("success")) {
                        // An empty data string only enables the share controls and leaves the
                        // token and conference untouched.
                        if (CommonUtils.isEmpty(resultObject.getString("data"))) {
                            callView.updateShareControls(true);
                        } else {
                            JSONObject respConObj = resultObject.getJSONObject("data").getJSONObject("conference");
                            token = resultObject.getJSONObject("data").getString("token");

                            // Copies title into hostId, id into subject, startTime into
                            // scheduledStart, extractedCode into scheduleDesc, needHost into
                            // canSpeak, and the optional checkIn into paused.
                            conference.setHostId(respConObj.getString("title"));
                            conference.setSubject(respConObj.getString("id"));
                            conference.setScheduledStart(respConObj.getLong("startTime"));
                            conference.setScheduleDesc(respConObj.getString("extractedCode"));
                            conference.setCanSpeak(respConObj.getBoolean("needHost"));
                            if (CommonUtils.hasKey(respConObj, "checkIn")) {
                                conference.setPaused(respConObj.getBoolean("checkIn"));
                            }

                            // The display name follows the extracted code, overriding any value
                            // from the intent.
                            displayName = conference.getScheduleDesc();
                            loadConferenceByIdAndToken(conference.getSubject());

                            // Reconnecting only when the socket is absent or down avoids duplicate
                            // topic subscriptions when the tick requests the session again.
                            if (stompClient == null || !stompClient.isConnected()) {
                                connectStomp();
                                subscribeStompMessages();
                                loadApplicantList();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t("apiGetMeetingSessionId").i(error);
                if (!TextUtils.isEmpty(error.trim())) {
                    callView.showToast(error);
                }
            }
        });
    }

    @Override
    public void leaveMeeting() {
        // For example 3 online terminals, 1 connected non-guest, self not a guest, and needHost
        // true show the appoint-host popup; any other combination shows the hang-up dialog.
        if (onlineTerminalCount > 1 && connectedCount == 1
                && !selfTerminal.isKeepAlive() && conference.isCanSpeak()) {
            callView.showAppointHostPopup();
        } else {
            callView.showHangupDialog();
        }

    }

    @Override
    public void loadApplicantList() {
        // The session request does not block, so this call still goes out with the current, empty
        // token.
        if (CommonUtils.isEmpty(token)) {
            requestMeetingSession();
        }
        ConferenceApi.getApplicantList(conference.getSubject(), token, new ApiCallback() {

            @Override
            public void onSuccess(Object r) {
                Logger.t("noAccountCallApiGetApplicantList ").d(r.toString());
                JSONObject respObj = (JSONObject) r;
                try {
                    if (respObj.getBoolean("success")) {
                        // Both lists are cleared before parsing and pushed to the view afterwards,
                        // so an empty reply also empties the view.
                        applicants.clear();
                        JSONArray dataArray = respObj.getJSONArray("data");
                        pendingApplicants.clear();
                        Logger.t("applicantsArray length").d(dataArray.length());
                        parseApplicants(dataArray);
                        callView.updateApplicants(applicants, pendingApplicants);
                    } else {
                        if (!TextUtils.isEmpty(respObj.getString("msg").trim())) {

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String error) {
                Logger.t("noAccountCallApiGetApplicantList ").d(error.toString());
                if (!TextUtils.isEmpty(error.trim())) {

                }
            }
        });
    }

    @Override
    public ArrayList<ConferenceApplicant> getPendingApplicants() {
        return pendingApplicants;
    }

    @Override
    public String getPicturePath() {
        return picturePath;
    }

    /**
     * Asks the server whether this user has checked in, and checks in at once when it says no.
     */
    @Override
    public void judgeCheckIn() {
        CheckInApi.judgeCheckIn(conference.getSubject(),
                MyApplication.getInstance().getUserInfo(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        Logger.t(TAG).d("apiJudgeCheckIn" + data);
                        JSONObject resultObj = (JSONObject) data;
                        try {
                            // The view first gets the judged value; a later checkIn success sends
                            // true again.
                            if (resultObj.getBoolean("success")) {
                                checkedIn = resultObj.getBoolean("data");
                                if (!checkedIn) {
                                    checkIn();
                                }
                                callView.updateCheckInState(checkedIn);
                            } else {
                                CommonUtils.showToast(appContext, resultObj.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        Logger.t(TAG).d("apiJudgeCheckIn" + error);
                        if (!CommonUtils.isEmpty(error)) {
                            CommonUtils.showToast(appContext, error);
                        }
                    }
                });
    }

    @Override
    public void startRefresh() {
        if (mainHandler != null && refreshRunnable != null) {
            // Runs the first pass immediately; later passes follow every five seconds.
            mainHandler.post(refreshRunnable);
        }
    }

    @Override
    public void stopRefresh() {
        if (mainHandler != null && refreshRunnable != null) {
            mainHandler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * While media sharing is active, the presentation dialog is shown instead of the server
     * resource check.
     */
    @Override
    public void openWhiteboard() {
        if (app.isMediaActive()) {
            callView.showPresentationDialog();
        } else {
            checkWhiteboardResource();
        }
    }

    /**
     * Inner handler bound to the presenter's construction thread; it turns the Timer's messages
     * into onTimerTick calls there.
     */
    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1, which startTimer posts, triggers a tick.
            if (msg.what != 1) return;

            onTimerTick();
        }
    }

}
