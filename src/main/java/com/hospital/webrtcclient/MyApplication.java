package com.hospital.webrtcclient;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.briraren.apm.android.BrirarenAPM;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.ConferenceMember;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;
import com.hospital.whiteboard.api.WhiteboardApi;
import com.hospital.whiteboard.drawview.network.WhiteboardListener;
import com.hospital.whiteboard.drawview.network.WhiteboardManager;
import com.hospital.whiteboard.drawview.types.DrawOperationType;
import com.hospital.whiteboard.drawview.types.MessageType;
import com.hospital.whiteboard.model.BoardInfo;
import com.hospital.whiteboard.util.WhiteboardMessageBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The application: the environment the app talks to, the URL builders over it, the shared
 * request queue and the signed-in user.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    /** 0 production, 1 test, 2 development, 3 private deployment. */
    public int environmentModel;
    /** The environment the user chose; restored on back and on log-out. */
    public int defaultEnvironment;
    /** Meetings whose "remind again" was used, each until its 60 s cooldown ends. */
    public ArrayList<Conference> conferenceBeans = new ArrayList<>();

    private RequestQueue requestQueue;
    private ContactEditForm userInfo = new ContactEditForm();
    private boolean refreshResult;
    private boolean screenCaptureEnabled;
    private String cachedSessionId;
    /** The company contacts cached for the pickers. */
    private final ArrayList<ContactDetail> contactList = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPreferences setting = getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        environmentModel = setting.getInt("EnvironmentModel", 0);
        defaultEnvironment = environmentModel;
        // the language chosen on the language screen ("zh_CN" or "en")
        String[] language = setting.getString(getString(R.string.PREF_LANGUAGE), "").split("_");
        if (!language[0].isEmpty()) {
            Configuration configuration = getResources().getConfiguration();
            configuration.locale = new Locale(language[0], language.length > 1 ? language[1] : "");
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        BrirarenAPM.setContext(this);
        BrirarenAPM.withApplicationToken(this, getString(R.string.apm_application_token))
                .usingCollectorAddress(getString(R.string.apm_collector_address))
                .withNativeHook(false)
                .start();
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Volley on OkHttp's HttpURLConnection, as Android's is: the host JVM's one can't PATCH.
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack() {
                private final OkUrlFactory urlFactory = new OkUrlFactory(new OkHttpClient());

                @Override
                protected HttpURLConnection createConnection(URL url) {
                    return urlFactory.open(url);
                }
            });
        }
        return requestQueue;
    }

    private String server(int arrayId) {
        String[] servers = getResources().getStringArray(arrayId);
        return servers[environmentModel < servers.length ? environmentModel : 0];
    }

    /** The portal base of the current environment plus the path template of resId. */
    public String buildPortalUrl(int resId) {
        return server(R.array.portal_servers) + getString(resId);
    }

    /** The web-page base of the current environment plus the path template of resId. */
    public String buildH5Url(int resId) {
        return server(R.array.h5_servers) + getString(resId);
    }

    /** A quick-guide page (e.g. the paid-live help) under the web-page base. */
    public String buildQuickGuideUrl(int resId) {
        return buildH5Url(resId);
    }

    public String buildWsUrl(int resId) {
        return server(R.array.ws_servers) + getString(resId);
    }

    /** The "@domain" suffix that a bare meeting number is given. */
    public String buildDefaultDomain() {
        return "@" + server(R.array.meeting_domains);
    }

    /** The release-notes page of one version. */
    public String buildVersionUrl(String version) {
        return String.format(buildH5Url(R.string.h5_version), version);
    }

    public ContactEditForm getUserInfo() {
        return userInfo;
    }

    public boolean getRefreshResult() {
        return refreshResult;
    }

    public void setRefreshResult(boolean refreshResult) {
        this.refreshResult = refreshResult;
    }

    /** Despite the name: the user signed in with an SMS code or its salt (not a password). */
    public boolean isScreenCaptureEnabled() {
        return screenCaptureEnabled;
    }

    public void setScreenCaptureEnabled(boolean screenCaptureEnabled) {
        this.screenCaptureEnabled = screenCaptureEnabled;
    }

    public String getCachedSessionId() {
        return cachedSessionId;
    }

    public void setCachedSessionId(String cachedSessionId) {
        this.cachedSessionId = cachedSessionId;
    }

    public ArrayList<ContactDetail> getContactList() {
        return contactList;
    }

    private BoardInfo presentationInfo = new BoardInfo();
    private JSONArray drawHistory = new JSONArray();
    private int whiteboardPage = 1;
    private float penScale = 1f;
    private WhiteboardManager whiteboardManager;
    private Conference whiteboardConference = new Conference();

    /**
     * The meeting's whiteboard channel: its STOMP connection, and the portal's whiteboard command
     * while that is not open.
     */
    public WhiteboardManager getWhiteboardManager() {
        if (whiteboardManager == null) {
            whiteboardManager = new WhiteboardManager(new WhiteboardListener() {
                @Override
                public void onConnected() {
                }

                @Override
                public void onError(String error) {
                }

                @Override
                public void onDisconnected() {
                }

                @Override
                public void receiveEvent(JSONObject data) {
                }

                @Override
                public void emit(String eventName, JSONObject data) {
                    WhiteboardApi.commandWhiteboard(whiteboardConference.getSubject(), data, null);
                }

                @Override
                public void receiveResponse(JSONObject data) {
                }

                @Override
                public void emitWithArray(JSONObject event, JSONArray data) {
                }

                @Override
                public String getUrl() {
                    return buildWsUrl(R.string.api_websocket);
                }

                @Override
                public String getEventFormat() {
                    return String.format(getString(R.string.api_whiteboard_event), whiteboardConference.getSubject());
                }
            });
        }
        return whiteboardManager;
    }

    /** Opens the whiteboard channel and tells the meeting that this user shows a board or a page. */
    public void startWhiteboard(Context context, Conference conference, BoardInfo boardInfo, DrawOperationType operationType) {
        whiteboardConference = conference;
        presentationInfo = boardInfo;
        getWhiteboardManager().connect();
        getWhiteboardManager().send(MessageType.onStartWhiteboard.name(), WhiteboardMessageBuilder.buildJsonForPage(
                context, operationType, MessageType.onStartWhiteboard, boardInfo, whiteboardPage));
    }

    /** Tells the meeting that this user's board or presentation is no longer shown. */
    public void endWhiteboard(Context context, Conference conference, BoardInfo boardInfo, DrawOperationType operationType, int page) {
        whiteboardConference = conference;
        getWhiteboardManager().send(MessageType.onEndWhiteboard.name(), WhiteboardMessageBuilder.buildJsonForPage(
                context, operationType, MessageType.onEndWhiteboard, boardInfo, page));
    }

    /** Closes the whiteboard channel. */
    public void stopWhiteboard() {
        if (whiteboardManager != null) {
            whiteboardManager.disconnect();
        }
    }

    /** A new whiteboard screen gets a channel of its own. */
    public void resetWhiteboard() {
        stopWhiteboard();
        whiteboardManager = null;
    }

    public BoardInfo getPresentationInfo() {
        return presentationInfo;
    }

    public void setPresentationInfo(BoardInfo presentationInfo) {
        this.presentationInfo = presentationInfo;
    }

    /** What was drawn on the whiteboard, shape by shape, each with its page. */
    public JSONArray getDrawHistory() {
        return drawHistory;
    }

    public void setDrawHistory(JSONArray drawHistory) {
        this.drawHistory = drawHistory;
    }

    public int getWhiteboardPage() {
        return whiteboardPage;
    }

    public void setWhiteboardPage(int whiteboardPage) {
        this.whiteboardPage = whiteboardPage;
    }

    public void setPenScale(float penScale) {
        this.penScale = penScale;
    }

    /** A call (a meeting or a one-to-one call) is in progress; new joins wait. */
    public boolean callActive;
    private CCIWebRTCSdk webRtcSdk;
    private final ArrayList<ConferenceMember> chatMessages = new ArrayList<>();
    private boolean mediaActive;
    private boolean sharingActive;

    /** The media SDK; its results reach the screens as local broadcasts. */
    public CCIWebRTCSdk getWebRtcSdk() {
        if (webRtcSdk == null) {
            webRtcSdk = new CCIWebRTCSdk(new CCIWebRTCSdk.Listener() {
                @Override
                public void onLoginSuccess() {
                    chatMessages.clear();
                    broadcast(new Intent(BroadcastConstants.ACTION_LOGIN_SUCCESS));
                }

                @Override
                public void onLoginFailure(int errorCode) {
                    broadcast(new Intent(BroadcastConstants.ACTION_LOGIN_FAILURE).putExtra("ERRORCODE", errorCode));
                }

                @Override
                public void onConferenceNumber(String vmr, String displayName) {
                    broadcast(new Intent(BroadcastConstants.ACTION_LOGIN_ADDNUMBER)
                            .putExtra("VMR", vmr).putExtra("DISPLAYNAME", displayName));
                }

                @Override
                public void onDisconnected() {
                    broadcast(new Intent(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT));
                }

                @Override
                public void onMessage(String from, String text) {
                    ConferenceMember msg = new ConferenceMember();
                    msg.setStatus(0);
                    msg.setAddress(from);
                    msg.setDisplayName(text);
                    chatMessages.add(msg);
                    broadcast(new Intent(BroadcastConstants.ACTION_MSG_RECEIVED).putExtra("MSG", msg));
                }

                @Override
                public void onParticipantsChanged() {
                    broadcast(new Intent(BroadcastConstants.ACTION_PARTICIPANTS_CHANGE));
                }
            });
        }
        return webRtcSdk;
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** The chat of the meeting in progress. */
    public ArrayList<ConferenceMember> getChatMessages() {
        return chatMessages;
    }

    /** The user holds the chair role in the meeting in progress. */
    public boolean isChairman() {
        return webRtcSdk != null && "chair".equals(webRtcSdk.getRole());
    }

    /** A presentation from another participant is being received. */
    public boolean isPresentationActive() {
        return webRtcSdk != null && webRtcSdk.getPresentation() != null;
    }

    /** A whiteboard or a presentation of this user is shown in the meeting. */
    public boolean isMediaActive() {
        return mediaActive;
    }

    public void setMediaActive(boolean mediaActive) {
        this.mediaActive = mediaActive;
    }

    public boolean isSharingActive() {
        return sharingActive;
    }

    public void setSharingActive(boolean sharingActive) {
        this.sharingActive = sharingActive;
    }

    /** Tells the meeting that this user's whiteboard or presentation is still shown. */
    public void sendHeartbeat(Context context, Conference conference) {
        whiteboardConference = conference;
        getWhiteboardManager().send(DrawOperationType.hartBeat.name(),
                WhiteboardMessageBuilder.buildJson(context, DrawOperationType.hartBeat));
    }
}
