/*
 * Runs one side of a one-to-one audio or video call on the Juphoon cloud SDK. It reads from the
 * intent how it was opened: as an incoming ring, as an outgoing dial, or as a return from the
 * floating window. From then on it redraws itself from the active JCCallItem whenever a CALL_UI
 * event arrives on EventBus. updateUI is the hub: it picks which button panels show from the
 * call's direction, state and video flag, starts the once-a-second status refresh, and hands video
 * work to updateVideo. Mic and speaker choices live in micMuted and speakerOn and reach the SDK
 * through muteMicrophone and applySpeakerState. Leaving through the small image or Back hands the
 * call's settings to FloatVideoWindow and finishes, and onDestroy then leaves the video streams
 * running for that window.
 */
package com.hospital.webrtcclient.conference.view;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.FloatWindowPermission;
import com.hospital.webrtcclient.common.util.HeadsetPlugReceiver;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.hospital.webrtcclient.p2pcall.CallLogManager;
import com.hospital.webrtcclient.p2pcall.CallStatus;
import com.hospital.webrtcclient.p2pcall.P2pCallRecord;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneCallHelper;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneManager;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCMediaDeviceVideoCanvas;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as click listener for every call button, and as touch listener for the small video pane,
 * which the user can drag around the screen.
 */
public class CallActivity extends CCIBaseActivity implements View.OnClickListener, View.OnTouchListener {

    private TextView userIdText;
    private TextView callInfoText;
    private TextView netStatusText;
    private JCMediaDeviceVideoCanvas localVideoCanvas;
    private JCMediaDeviceVideoCanvas remoteVideoCanvas;

    /**
     * The large pane holds the remote video and the small pane the local camera, the other way
     * round when videosSwapped is true; both start hidden and appear at state 3 of a video call.
     */
    private RelativeLayout largeLayout;
    private RelativeLayout smallLayout;

    // 来电
    private View audioInLayout;
    private View videoInLayout;
    private View inviteText;
    private ViewGroup audioAnswerButton;
    private View videoInCallLayout;

    private ViewGroup muteButton;
    private ImageView muteImage;
    private TextView muteText;

    private View terminateOutCallButton;
    private ViewGroup speakerButton;
    private ImageView speakerImage;
    private TextView speakerText;

    private TextView outcomingText;
    private TextView callRemindText;
    private ImageView photoImage;
    private ViewGroup switchCameraButton;
    private TextView photoText;
    private ViewGroup nameGroup;
    private ImageView switchCameraImage;
    private ImageView smallImage;
    private View cancelLoginButton;

    private MyApplication app;

    /**
     * Flipped by onFullScreen; when true, a video call in state 3 hides the status bar, call info,
     * in-call buttons and small image.
     */
    private boolean fullScreen = false;

    /**
     * True when a wired or Bluetooth headset is connected; set at creation, kept current by the
     * headset receiver, and handed on to the floating window.
     */
    private boolean headsetOn = false;

    private BroadcastReceiver headsetReceiver = null;

    /** 触屏控制的事件变量-用于在触屏位移计算时暂存xy */
    private int touchDownRawX;
    private int touchDownRawY;
    /** 触屏控制的事件变量-用于在触屏位移计算时暂存XY */
    private int touchStartRawX;
    private int touchStartRawY;
    private int touchEndRawX; //up抬起时的X
    private int touchEndRawY;
    /**
     * Set from the intent on return from the floating window, or by startOutgoingCall; it drives
     * the 20 second reminder, the calling text and which source updateCallerName reads the name
     * from.
     */
    private boolean isOutcoming = false;
    /** 触屏控制-是否发生距离移动 */
    private boolean touchMoved = false;
    /** 触屏控制的事件变量-刷新小屏位置的使用值：left,top,right,bottom */
    private int smallLeft = 0;
    private int smallTop = 0;
    private int smallRight = 0;
    private int smallBottom = 0;
    /**
     * Read from the intent's calltype extra; only the values video and audio make
     * startOutgoingCall place a call.
     */
    private String callTypeExtra = "";
    /**
     * False means the local video sits in the small pane and the remote in the large one;
     * removeLocalVideo and removeRemoteVideo read it to find which parent to remove from.
     */
    private boolean videosSwapped = false;
    // Last call parameters
    private CallLogEntry callLogEntry = new CallLogEntry();

    /**
     * The wanted mic state, which may differ from the SDK's mute flag until the call reaches state
     * 3, when updateUI reconciles the two.
     */
    private boolean micMuted = false;
    /**
     * Wanted speaker state, pushed to the media device by applySpeakerState; updateControls reads
     * the device itself, not this field.
     */
    private boolean speakerOn = true;
    private boolean isAudioCall = false;

    /**
     * Shared by the incoming ring and the outgoing ringback; stopRingtone releases whichever one
     * is playing.
     */
    private MediaPlayer ringtonePlayer = null;

    /**
     * Runs the once-a-second status refresh while a call is shown; null when stopped.
     */
    private Timer refreshTimer;

    private ContactDetail contactInfo;

    private SharedPreferences preferences;

    /**
     * Saved through ConferenceParser2 when an incoming call is answered or declined; its type,
     * time, name and phone are filled in by handleIntent.
     */
    private P2pCallRecord callRecord = null;

    private String fromSource;
    private String logTag = "CallActivity";

    private String callType;

    /**
     * Strips the head URL base from the avatar URL and loads the image only when something
     * remains, so an avatar URL that is just the base loads nothing.
     */
    private void loadHeadImage() {
        String sHeadUrl = contactInfo.getAvatarUrl();
        Log.d("sHeadUrl", "sHeadUrl      " + sHeadUrl);
        String sHeadDetail = sHeadUrl.replace(MyApplication.getInstance().buildH5Url(R.string.head_url),"");

        if (!CommonUtils.isEmpty(sHeadDetail)) {
            CommonUtils.loadHeadImage(sHeadUrl, BroadcastConstants.EXTRA_TAG_HEAD, photoImage, photoText);
        }
    }

    /**
     * 20 second countdown with 1 second ticks, started only for outgoing calls; if the call has
     * not reached state 3 by the end, onFinish reveals the reminder text, and updateUI cancels it
     * at state 3.
     */
    private CountDownTimer callingCountDown = new CountDownTimer(20*1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String dd = String.valueOf((int) (millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            callRemindText.setVisibility(View.VISIBLE);
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        // Lay the window out over the whole screen
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_call);
        app = MyApplication.getInstance();
        callRecord = new P2pCallRecord();
        preferences = getSharedPreferences(
                getString(R.string.PREF_OUTCOMING), Context.MODE_PRIVATE);
        // Views must be bound before handleIntent, which writes to outcomingText and may start a
        // call.
        initViews();
        handleIntent();
        // Global flag, cleared in onDestroy only when no floating window is showing.
        MyApplication.getInstance().callActive = true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean isBluetoothHeadsetConnected = bluetoothAdapter != null && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
        // This live check overwrites any ISHEADSETON value that handleIntent just read from the
        // intent.
        headsetOn = audioManager.isWiredHeadsetOn() || isBluetoothHeadsetConnected;
        // Guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        registerHeadsetReceiver();
        // When logged in with zero call items, updateUI finishes the activity, so by now
        // handleIntent must have dialed or the call must already exist.
        updateUI();
        if (isOutcoming) {
            callingCountDown.start();
        }
    }

    /**
     * Fetches the contact by id asynchronously and, on success, copies the JSON fields into a
     * fresh contactInfo before loading the avatar. A missing key makes getString throw, which
     * skips everything after it, the avatar included; a failed request is only logged.
     */
    private void loadContactInfo(String jcId) {
        ContactApi.getContactInfoById(jcId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.i("apiGetContactInfoById", "apiGetContactInfoById Success");
                Log.i("apiGetContactInfoById", result.toString());

                contactInfo = new ContactDetail();
                JSONObject obj = null;
                try {
                    obj = (JSONObject) result;
                    contactInfo.setAvatarUrl(obj.getString("headImageUrl"));
                    contactInfo.setLocation(obj.getString("id"));
                    contactInfo.setPhone2(obj.getString("name"));
                    contactInfo.setDepartment(obj.getString("phone"));
                    contactInfo.setNickname(obj.getString("email"));
                    contactInfo.setHeadImage(obj.getString("deptName"));
                    contactInfo.setPinyin(obj.getString("positionName"));
                    contactInfo.setEmail(obj.getString("number"));
                    String sHeadImage = obj.getString("headImageUrl");
                    // The avatar URL is rebuilt by formatting the head URL template with the raw
                    // headImageUrl value, replacing the value set a few lines above.
                    String sHeadImageUrl = String.format(MyApplication.getInstance().buildH5Url(R.string.head_url), sHeadImage);
                    contactInfo.setAvatarUrl(sHeadImageUrl);
                    if (obj.has("collected")) {
                        contactInfo.setOnline(obj.getBoolean("collected"));
                    }
                    if (obj.has("accounts")) {
                        JSONArray jsonArray = obj.getJSONArray("accounts");
                        if (jsonArray.length() > 0) {
                            // Only the first account is read, for the hospital and the optional
                            // status.
                            JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                            contactInfo.setHospital(jsonObject.getString("address"));
                            if (jsonObject.has("status")) {
                                contactInfo.setTitle(jsonObject.getString("status"));
                            }
                        }
                        // If the first account gave no hospital and the array text is not the
                        // literal [], the whole accounts JSON text is stored as the hospital
                        // instead.
                        if (contactInfo.getHospital().isEmpty() && CommonUtils.isEmpty(contactInfo.getHospital()) && !"[]".equals(obj.getString("accounts").trim())) {
                            contactInfo.setHospital(obj.getString("accounts"));
                        }
                    }
                    // Called last so that the avatar URL it reads is the formatted one.
                    loadHeadImage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorInfo) {
                Log.i("callApiContactInfoById", "callApiContactInfoById Fail" + errorInfo);
            }
        });

    }

    /**
     * Paired with registerHeadsetReceiver in onCreate; unregisterReceiver throws if the receiver
     * is not registered.
     */
    private void unregisterHeadsetReceiver() { unregisterReceiver(headsetReceiver); }

    private void finishCall() {
        finish();
    }

    /**
     * Arguments are the small view, then the large one; swapVideoViews passes each view's current
     * pane when removing and its new pane when adding.
     */
    private void removeVideoViews(View small, View large) {
        smallLayout.removeView(small);
        largeLayout.removeView(large);
    }

    private void addVideoViews(View small, View large) {
        smallLayout.addView(small);
        largeLayout.addView(large);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys adjust the voice-call stream, showing the system volume UI, and are consumed
        // so no other stream changes; other keys get default handling.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int adj = (keyCode == KeyEvent.KEYCODE_VOLUME_UP) ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER;
            audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, adj, AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses one of three paths from the extras. FROM equal to FROMP2P restores a call coming
     * back from the floating window. An INCOMECALL type rings. Anything else dials out, logging in
     * first if needed. Without extras nothing is set and no contact lookup runs.
     */
    private void handleIntent() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            // 标识从哪里过来的
            fromSource = data.getString("FROM", "");
            // These keys match those written by returnToConference; MUTESPEAKER carries the
            // device's speaker-on state, so it is read straight into speakerOn.
            if ("FROMP2P".equals(fromSource)) {
                isAudioCall = data.getBoolean("ISAUDIO", false);
                micMuted = data.getBoolean("MUTEMIC", false);
                speakerOn = data.getBoolean("MUTESPEAKER", false);
                headsetOn = data.getBoolean("ISHEADSETON", false);
                isOutcoming = data.getBoolean("ISOUTCOMING", false);
                callLogEntry = (CallLogEntry) data.get("CALLLOG");
                Log.d("IntentData", "   isSpeaker          " + speakerOn);
                Log.d("IntentData", "   isHeadsetOn          " + headsetOn);
                applySpeakerState();

                JCCallItem item = JuphoneCallHelper.getActiveCallItem();
                // muteMicrophone is sent only when the saved mic state and the item's mute flag
                // disagree.
                if (micMuted != item.getMute())
                    muteMicrophone();
            } else {
                callType = data.getString(BroadcastConstants.EXTRA_CALL_TYPE);
                // Incoming: the speaker is forced on and the ringtone starts; the ring stops on
                // answer, on decline, at state 3 or on destroy.
                if ("INCOMECALL".equals(callType)) {
                    callRecord.setCallType("income");
                    callLogEntry = (CallLogEntry) data.get(BroadcastConstants.EXTRA_CALL_LOG);
                    speakerOn = true;
                    applySpeakerState();
                    playRingtone();
                } else {
                    callLogEntry = (CallLogEntry) data.get(BroadcastConstants.EXTRA_CALL_LOG);
                    callTypeExtra = (String) data.get("calltype");

                    // When not logged in, a login starts instead; the LOGINSUCCESS event later
                    // calls startOutgoingCall, and LOGINFAIL finishes the screen.
                    if (app.loggedIn) {
                        outcomingText.setText(getString(R.string.str_outcoming));
                        startOutgoingCall();
                    } else {
                        outcomingText.setText(getString(R.string.str_logining));
                        JuphoneManager.getInstance().client.login(CommonUtils.formatUserId(MyApplication.getInstance().getUserInfo().getEmail()), "1234");
                    }
                }

                // Only the incoming and outgoing paths fill the record; the floating-window path
                // leaves callRecord empty.
                callRecord.setCallTime(System.currentTimeMillis());
                callRecord.setName(callLogEntry.getDisplayName());
                callRecord.setTelphone(callLogEntry.getRemark());

            }
            // callLogEntry must be non-null here, since getJcid is called on it for every path
            // that has extras.
            loadContactInfo(callLogEntry.getJcid());
        }
    }

    /**
     * Binds the views and wires every button's clicks to this activity; buttons that are never
     * touched again stay local variables.
     */
    private void initViews() {

        cancelLoginButton = findViewById(R.id.btnCancelLogin);
        cancelLoginButton.setOnClickListener(this);

        photoImage = (ImageView) findViewById(R.id.photo_img);
        outcomingText = (TextView) findViewById(R.id.outcoming_text);

        callRemindText = (TextView) findViewById(R.id.call_remind_text);

        videoInLayout = findViewById(R.id.layoutVideoIn);
        inviteText = findViewById(R.id.invite_text);

        ViewGroup videoAnswerButton;
        videoAnswerButton = (ViewGroup) findViewById(R.id.btnVideoAnswerVideoIn);
        videoAnswerButton.setOnClickListener(this);

        audioAnswerButton = (ViewGroup) findViewById(R.id.btnAudioAnswerVideoIn);
        audioAnswerButton.setOnClickListener(this);

        ViewGroup videoTermButton = (ViewGroup) findViewById(R.id.btnTermVideoIn);
        videoTermButton.setOnClickListener(this);

        audioInLayout = findViewById(R.id.layoutAudioIn);

        ViewGroup audioAnswerButton2 = (ViewGroup) findViewById(R.id.btnAnswerAudioIn);
        audioAnswerButton2.setOnClickListener(this);

        ViewGroup audioTermButton = (ViewGroup) findViewById(R.id.btnTermAudioIn);
        audioTermButton.setOnClickListener(this);

        videoInCallLayout = findViewById(R.id.layoutVideoInCall);

        muteButton = (ViewGroup) findViewById(R.id.btnMuteVideoInCall);
        muteButton.setOnClickListener(this);
        muteImage = (ImageView) findViewById(R.id.mute_image_videoInCall);
        muteText = (TextView) findViewById(R.id.mute_text_videoInCall);

        speakerButton = (ViewGroup) findViewById(R.id.btnSpeakerVideoInCall);
        speakerButton.setOnClickListener(this);
        speakerImage = (ImageView) findViewById(R.id.speaker_image_videoInCall);
        speakerText = (TextView) findViewById(R.id.speaker_text_videoInCall);

        switchCameraButton = (ViewGroup) findViewById(R.id.btnSwichtCameraVideoInCall);
        switchCameraButton.setOnClickListener(this);
        switchCameraImage = (ImageView) findViewById(R.id.switchcamera_image_videoInCall);

        ViewGroup videoInCallTermButton = (ViewGroup) findViewById(R.id.btnTermVideoInCall);
        videoInCallTermButton.setOnClickListener(this);

        photoText = (TextView) findViewById(R.id.photo_text);
        userIdText = (TextView) findViewById(R.id.txtUserId);
        nameGroup = (ViewGroup) findViewById(R.id.name_viewgroup);

        largeLayout = (RelativeLayout) findViewById(R.id.layoutCall_large);
        smallLayout = (RelativeLayout) findViewById(R.id.layoutCall_small);
        // The small pane gets both click and touch listeners; because onTouch returns touchMoved,
        // a drag consumes the release and the swap click does not fire.
        smallLayout.setOnClickListener(this);
        smallLayout.setOnTouchListener(this);
        largeLayout.setVisibility(View.GONE);
        smallLayout.setVisibility(View.GONE);

        callInfoText = (TextView) findViewById(R.id.txtCallInfo);
        netStatusText = (TextView) findViewById(R.id.txtNetStatus);

        terminateOutCallButton = findViewById(R.id.btnTermVideoOutCall);
        terminateOutCallButton.setOnClickListener(this);
        smallImage = (ImageView) findViewById(R.id.small_img);
        smallImage.setOnClickListener(this);

    }

    /**
     * Listens for wired plug and Bluetooth headset connection changes. Connecting forces the
     * speaker off. Disconnecting reapplies the current speakerOn, but only while a call item
     * exists. Both cases then refresh the buttons.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetStateListener() {
            @Override
            public void onHeadsetStateChanged(boolean connected) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (!connected) {
                    headsetOn = false;
                    if (JuphoneCallHelper.getActiveCallItem() != null)
                        applySpeakerState();
                } else {
                    headsetOn = true;
                    speakerOn = false;
                    applySpeakerState();
                }
                updateControls();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(headsetReceiver, filter);
    }

    /**
     * Plays the device's default ringtone in a loop on the voice-call stream; prepare is
     * synchronous, and any failure is printed and leaves the ring silent.
     */
    private void playRingtone() {
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.reset();
            ringtonePlayer.setDataSource(this, soundUri);
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            ringtonePlayer.prepare();
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player and clears the field, so a second call does nothing until a
     * new sound starts.
     */
    private void stopRingtone() {
        try {
            if (ringtonePlayer != null) {
                ringtonePlayer.stop();
                ringtonePlayer.release();
                ringtonePlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateUI() {
        Log.d("updateUI", "        updateUI        ");
        // Logged out: only the name and the cancel button are shown, because there is no SDK call
        // yet to read.
        if (!app.loggedIn) {
            updateCallerName();
            cancelLoginButton.setVisibility(View.VISIBLE);
            return;
        }
        cancelLoginButton.setVisibility(View.GONE);

        List<JCCallItem> items = JuphoneManager.getInstance().call.getCallItems();
        // No call items means the call has ended, so the refresh timer stops and the screen
        // closes.
        if (items.size() == 0) {
            stopCallTimer();
            finishCall();
            return;
        }
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();

        // Restarted on every redraw; startCallTimer cancels any earlier timer first.
        startCallTimer();

        boolean singleCall = (items.size() == 1);
        if (singleCall) {
            updateCallerName();
        }
        // Incoming call that is still ringing
        boolean incoming = (item.getDirection() == 0 && item.getState() == 1);
        boolean video = item.getVideo();

        // A ringing audio call shows audioInLayout. A ringing video call shows videoInLayout plus
        // the audio-answer button. Any ringing call shows the invite text. An outgoing video call
        // shows its hang-up button, and a non-ringing audio call shows videoInCallLayout. For
        // example, direction 0, state 1 and video false give audioInLayout visible and
        // videoInCallLayout gone.
        outcomingText.setVisibility(isOutcoming && item.getState() != 3 ? View.VISIBLE : View.GONE);
        audioInLayout.setVisibility((!video && incoming) ? View.VISIBLE : View.GONE);
        videoInLayout.setVisibility((video && incoming) ? View.VISIBLE : View.GONE);
        audioAnswerButton.setVisibility((video && incoming) ? View.VISIBLE : View.GONE);
        inviteText.setVisibility(incoming ? View.VISIBLE : View.GONE);
        terminateOutCallButton.setVisibility((isOutcoming && video) ? View.VISIBLE : View.GONE);
        videoInCallLayout.setVisibility((!video && !incoming) ? View.VISIBLE : View.GONE);

        // State 3 is where the countdown and ringtone stop and any mute choice made earlier
        // through toggleMute is pushed to the SDK.
        if (item.getState() == 3) {
            if (callingCountDown != null) {
                callingCountDown.cancel();
            }
            callRemindText.setVisibility(View.GONE);
            // Video calls hide the call info in full screen and always hide the user id; audio
            // calls show both.
            callInfoText.setVisibility(video ? (fullScreen ? View.GONE : View.VISIBLE) : View.VISIBLE);
            userIdText.setVisibility(video ? View.GONE : View.VISIBLE);
            smallImage.setVisibility(View.VISIBLE);
            stopRingtone();
            if (micMuted != item.getMute())
                muteMicrophone();
            updateControls();
        }

        // Video calls trade the speaker button for the camera switch and defer to updateVideo;
        // audio calls drop any video views.
        if (video) {
            switchCameraButton.setVisibility(View.VISIBLE);
            speakerButton.setVisibility(View.GONE);
            updateVideo();
        } else {
            switchCameraButton.setVisibility(View.GONE);
            speakerButton.setVisibility(View.VISIBLE);
            removeLocalVideo();
            removeRemoteVideo();
        }
    }

    /**
     * Outgoing or logged-out calls take the name from callLogEntry, and the rest from the SDK call
     * item. The avatar text is the last two characters: for Zhang San it is an, and a
     * one-character name leaves it empty.
     */
    private void updateCallerName() {
        String displayName;
        if (isOutcoming || !app.loggedIn ) {
            displayName = callLogEntry.getDisplayName();
        } else {
            JCCallItem item = JuphoneCallHelper.getActiveCallItem();
            displayName = item.getDisplayName();
        }
        String name = "";
        if (displayName.length() >= 2) {
            name = displayName.substring(displayName.length() - 2);
        }
        userIdText.setText(displayName);
        photoText.setText(name);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateVideo() {
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
        // The camera starts only when no local canvas exists and the item uploads its own video.
        // Its view is inserted at index 0 of the small pane and set as media overlay so it draws
        // over the remote surface.
        if (localVideoCanvas == null && item.getUploadVideoStreamSelf()) {
            localVideoCanvas = JuphoneManager.getInstance().mediaDevice.startCameraVideo(0);
            if (localVideoCanvas != null) {
                localVideoCanvas.getVideoView().setZOrderMediaOverlay(true);
                localVideoCanvas.getVideoView().setId(View.generateViewId());
                smallLayout.addView(localVideoCanvas.getVideoView(),0);
            }
        } else if (!item.getUploadVideoStreamSelf()) {
            removeLocalVideo();
        }

        // At state 3 the calling controls give way to the in-call controls and both panes, and the
        // speaker is forced on at every redraw.
        if (item.getState() == 3) {
            terminateOutCallButton.setVisibility(View.GONE);
            nameGroup.setVisibility(View.INVISIBLE);

            videoInCallLayout.setVisibility(View.VISIBLE);
            largeLayout.setVisibility(View.VISIBLE);
            smallLayout.setVisibility(View.VISIBLE);
            speakerOn = true;
            applySpeakerState();

            // The remote stream starts once, when the peer uploads video, using the item's render
            // id; when the peer stops, its view is removed.
            if (remoteVideoCanvas == null && item.getUploadVideoStreamOther()) {
                remoteVideoCanvas = JuphoneManager.getInstance().mediaDevice.startVideo(item.getRenderId(), 0);
                remoteVideoCanvas.getVideoView().setId(View.generateViewId());
                largeLayout.addView(remoteVideoCanvas.getVideoView(),0);
            } else if (remoteVideoCanvas != null && !item.getUploadVideoStreamOther()) {
                removeRemoteVideo();
            }
        }
    }

    private void removeLocalVideo() {
        // Detaches the view from whichever pane videosSwapped says holds it and clears the field;
        // it does not call stopVideo, which only onDestroy does.
        if (localVideoCanvas != null) {
            RelativeLayout layout = videosSwapped ? largeLayout : smallLayout;
            layout.removeView(localVideoCanvas.getVideoView());
            localVideoCanvas = null;
        }
    }

    private void removeRemoteVideo() {
        if (remoteVideoCanvas != null) {
            // Mirror of removeLocalVideo: the remote view lives in the large pane unless the
            // videos are swapped.
            RelativeLayout layout = !videosSwapped ? largeLayout : smallLayout;
            layout.removeView(remoteVideoCanvas.getVideoView());
            remoteVideoCanvas = null;
        }
    }

    /**
     * Every 1000 ms, starting now, a timer thread posts work to the UI thread through
     * callInfoText, since views may only change there. The state and network texts update only
     * while exactly one call item exists.
     */
    private void startCallTimer() {
        if (refreshTimer !=  null) {
            stopCallTimer();
        }
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callInfoText.post(new Runnable() {
                    @Override
                    public void run() {
                        List<JCCallItem> items = JuphoneManager.getInstance().call.getCallItems();
                        if (items.size() != 1)
                            return;
                        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
                        if(item != null) {
                            callInfoText.setText(JuphoneCallHelper.getCallStateText(item));
                            netStatusText.setText(JuphoneCallHelper.getNetStatusText(item));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Cancels the timer and clears the field so startCallTimer can start a fresh one.
     */
    private void stopCallTimer() {
        if (refreshTimer !=  null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Applies fullScreen to the status bar and window. Then, for a video call in state 3 that is
     * not ringing, it hides or shows the in-call buttons and the small image. Call info shows only
     * when not full screen and at state 3.
     */
    private void updateFullScreen() {
        CommonUtils.showStatusBar(this, !fullScreen);
        CommonUtils.setFullScreen(this, fullScreen);
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
        boolean incoming = (item != null && item.getDirection() == 0 && item.getState() == 1);
        if (item != null && item.getVideo()) {
            callInfoText.setVisibility(!fullScreen && (item.getState() == 3) ? View.VISIBLE : View.GONE );
            if (item.getState() == 3 && !incoming) {
                if (fullScreen) {
                    videoInCallLayout.setVisibility(View.GONE);
                    smallImage.setVisibility(View.GONE);
                } else {
                    smallImage.setVisibility(View.VISIBLE);
                    videoInCallLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopRingtone();
        // Keep-screen-on flag
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A showing floating window has taken over the call, so the call-active flags and video
        // streams are left alone; otherwise both flags clear and the streams stop.
        if (!FloatVideoWindow.getInstance().isShowing()) {
            MyApplication.getInstance().callActive = false;
            MyApplication.getInstance().backgroundFlag = false;
            if (localVideoCanvas != null) {
                JuphoneManager.getInstance().mediaDevice.stopVideo(localVideoCanvas);
            }
            if (remoteVideoCanvas != null) {
                JuphoneManager.getInstance().mediaDevice.stopVideo(remoteVideoCanvas);
            }
        }

        EventBus.getDefault().unregister(this);
        unregisterHeadsetReceiver();

        stopCallTimer();

        // Only detaches the views and clears the references; the streams were stopped above unless
        // the floating window kept them.
        removeLocalVideo();
        removeRemoteVideo();

        super.onDestroy();
    }

    @Override
    @Subscribe
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onEvent(Event event) {
        Log.d("onEvent", "   event.getEventType()    " + event.getType());
        super.onEvent(event);

        // Events are checked in order: LOGOUT toasts, CALL_UI redraws, LOGINSUCCESS dials and
        // LOGINFAIL closes the screen.
        if (event.getType() == Event.EventType.LOGOUT) {
            CommonUtils.showToast(this, getResources().getString(R.string.str_functional_error));
        }

        if (event.getType() == Event.EventType.CALL_UI) {
            updateUI();
        }

        // Second half of the logged-out outgoing path begun in handleIntent.
        if(event.getType() == Event.EventType.LOGINSUCCESS) { //登录成功
            outcomingText.setText(getString(R.string.str_outcoming));
            app.loggedIn = true;
            startOutgoingCall();
        } else if(event.getType() == Event.EventType.LOGINFAIL) { // 登录失败
            finishCall();
        }

        // Types outside the reason chain return at the final else, leaving the screen open; each
        // listed type shows its reason and closes the screen. For example, BUSY shows the busy
        // text and finishes, while CALL_UI only redraws.
        String sReason = "";
        if (event.getType() == Event.EventType.CALL_DECLINE) {
            sReason = getResources().getString(R.string.str_call_decline);
        } else if (event.getType() == Event.EventType.NOT_FUND) {
            sReason = getResources().getString(R.string.str_reason_not_found);
        } else if (event.getType() == Event.EventType.CALL_FUNCTION_ERROR) {
            sReason = getResources().getString(R.string.str_reason_call_function_error);
        } else if (event.getType() == Event.EventType.TIMEOUT) {
            sReason = getResources().getString(R.string.str_reason_timeout);
        } else if (event.getType() == Event.EventType.NETWORK) {
            sReason = getResources().getString(R.string.str_reason_network);
        } else if (event.getType() == Event.EventType.OVER_LIMIT) {
            sReason = getResources().getString(R.string.str_reason_over_limit);
        } else if (event.getType() == Event.EventType.ANSWER_FAIL) {
            sReason = getResources().getString(R.string.str_reason_abswer_fail);
        } else if (event.getType() == Event.EventType.BUSY) {
            sReason = getResources().getString(R.string.str_reason_busy);
        } else if (event.getType() == Event.EventType.USER_OFFLINE) {
            sReason = getResources().getString(R.string.str_reason_user_offline);
        } else if (event.getType() == Event.EventType.OTHER) {
            sReason = getResources().getString(R.string.str_reason_other);
        } else if (event.getType() == Event.EventType.NONE) {
            sReason = getResources().getString(R.string.str_call_none);
        } else {
            return;
        }
        CommonUtils.showToast(this,sReason);
        finishCall();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancelLogin:
                finishCall();
                break;

            // Mute changes micMuted at once but reaches the SDK only once the call is in state 3;
            // see toggleMute.
            case R.id.btnMuteVideoInCall:
                toggleMute();
                updateControls();
                break;

            case R.id.btnSpeakerVideoInCall:
                speakerOn = !speakerOn;
                applySpeakerState();
                updateControls();
                break;

            case R.id.btnSwichtCameraVideoInCall:
                switchCamera();
                updateControls();
                break;

            // Each hang-up button passes its own reason code to term: 4 in a call, 9 when
            // declining a ring, 5 when ending an outgoing video call.
            case R.id.btnTermVideoInCall:
                hangUp(4);
                break;

            // Declining also saves the call record with the result declined.
            case R.id.btnTermAudioIn:
            case R.id.btnTermVideoIn:
                stopRingtone();
                hangUp(9);
                callRecord.setCallResult("declined");
                ConferenceParser2.saveP2PCall(callRecord);
                break;

            case R.id.btnTermVideoOutCall:
                hangUp(5);
                break;

            // Audio answer turns the speaker off if the device has it on, and marks the log entry
            // successful before answering.
            case R.id.btnAnswerAudioIn:
            case R.id.btnAudioAnswerVideoIn:
                stopRingtone();
                reportAnswerStarted();
                if (JuphoneManager.getInstance().mediaDevice.isSpeakerOn()) {
                    speakerOn = false;
                    applySpeakerState();
                }
                answerAudioCall();
                break;

            // Video answer turns the speaker on if the device has it off.
            case R.id.btnVideoAnswerVideoIn:
                stopRingtone();
                reportAnswerStarted();
                if (!JuphoneManager.getInstance().mediaDevice.isSpeakerOn()) {
                    speakerOn = true;
                    applySpeakerState();
                }
                answerVideoCall();
                break;

            case R.id.layoutCall_small:
                // The flag flips before the swap, because swapVideoViews reads it to choose each
                // view's pane.
                videosSwapped = !videosSwapped;
                swapVideoViews();
                break;
            case R.id.small_img:
                checkFloatPermission();
                break;

            default:
                break;
        }
    }

    /**
     * Takes a View so it can serve as a click handler; each call flips fullScreen and reapplies
     * it.
     */
    public void onFullScreen(View v) {
        fullScreen = !fullScreen;
        updateFullScreen();
    }

    /**
     * Sends the mute to the SDK only in state 3 but always flips micMuted; before that state the
     * choice waits until updateUI sees state 3 and reconciles it with the item's mute flag.
     */
    private void toggleMute() {
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
        if (item.getState() == 3) {
            muteMicrophone();
        }
        micMuted = !micMuted;
    }

    /**
     * Needs both canvases, otherwise nothing moves. Both views leave their current panes, the one
     * going small becomes the media overlay so it draws on top, and then they are added back. With
     * videosSwapped true, remote goes small and local goes large.
     */
    private void swapVideoViews() {
        if (localVideoCanvas == null || remoteVideoCanvas == null) { return; }
        View small;
        View large;
        if (videosSwapped) {
            removeVideoViews(localVideoCanvas.getVideoView(), remoteVideoCanvas.getVideoView());
            localVideoCanvas.getVideoView().setZOrderMediaOverlay(false);
            remoteVideoCanvas.getVideoView().setZOrderMediaOverlay(true);
            small = remoteVideoCanvas.getVideoView();
            large = localVideoCanvas.getVideoView();
        } else {
            removeVideoViews(remoteVideoCanvas.getVideoView(), localVideoCanvas.getVideoView());
            remoteVideoCanvas.getVideoView().setZOrderMediaOverlay(false);
            localVideoCanvas.getVideoView().setZOrderMediaOverlay(true);
            small = localVideoCanvas.getVideoView();
            large = remoteVideoCanvas.getVideoView();
        }
        addVideoViews(small, large);
    }

    /**
     * Without overlay permission it toasts and opens the permission request, leaving the call
     * screen open; with permission it hands the call to the floating window.
     */
    private void checkFloatPermission() {
        Boolean isFLoatPermission = FloatWindowPermission.hasPermission(this);
        if (!isFLoatPermission) {
            CommonUtils.showToast(this, "未开启悬浮窗权限！请手动开启!");
            FloatWindowPermission.requestPermission(this);
        } else {
            returnToConference();
        }
    }

    // Back is ignored while an incoming call is still ringing
    @Override
    public void onBackPressed() {
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
        boolean incoming = (item != null && item.getDirection() == 0 && item.getState() == 1);
        if (!incoming) {
            // With a call present, the floating window may open and finish the activity before the
            // default Back handling runs.
            if (item != null)
                checkFloatPermission();
            super.onBackPressed();
        }
    }

    /**
     * Packs the call's state under the keys that handleIntent reads back on the FROMP2P path,
     * shows the floating window and finishes. Duration is the current time in seconds minus the
     * talking start: 1000 minus 940 gives 60. The active item must exist.
     */
    private void returnToConference() {
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
        int tempDuration = (int) (((System.currentTimeMillis()/1000)) - item.getTalkingBeginTime());
        Intent data = new Intent();
        data.putExtra("ConferenceDuration", tempDuration);
        data.putExtra("MUTEMIC", micMuted);
        data.putExtra("MUTESPEAKER", JuphoneManager.getInstance().mediaDevice.isSpeakerOn());
        data.putExtra("ISHEADSETON", headsetOn);
        data.putExtra("ISAUDIO", isAudioCall);
        data.putExtra("FROM", "FROMP2P");
        data.putExtra("ISOUTCOMING", isOutcoming);
        data.putExtra("CALLLOG", callLogEntry);
        Log.d("IntentData", "   isHeadsetOn          " + headsetOn);
        Log.d("IntentData", "   MUTESPEAKER          " + headsetOn);
        FloatVideoWindow.getInstance().show(this, data);
        finishCall();
    }

    /**
     * Loops a sound from the app's own package resources as ringback on the voice-call stream; any
     * failure is printed and leaves no sound.
     */
    private void playOutgoingRingtone() {
        try {
            ringtonePlayer = new MediaPlayer();
            ringtonePlayer.reset();
            ringtonePlayer.setDataSource(
                    this,
                    Uri.parse("android.resource://" + getPackageName() + "/2131623938"));
            ringtonePlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            ringtonePlayer.prepare();
            ringtonePlayer.setLooping(true);
            ringtonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the log entry successful, with the answer time, and saves it through CallLogManager.
     */
    private void reportAnswerStarted() {
        callLogEntry.setStatus(CallStatus.Success);
        callLogEntry.setTime(Long.valueOf(System.currentTimeMillis()));
        CallLogManager.update(this, callLogEntry);
    }

    /**
     * Does nothing without an active call. Mute labels follow micMuted, while speaker labels
     * follow the media device's actual state, so they stay right after the headset receiver or the
     * answer buttons change it.
     */
    private void updateControls() {
        if (JuphoneCallHelper.getActiveCallItem() == null)
            return;
        if (micMuted) {
            muteText.setText(getResources().getString(R.string.str_unmute));
            Drawable drawable = getResources().getDrawable(R.drawable.mute_down);
            muteImage.setImageDrawable(drawable);
        } else {
            muteText.setText(getResources().getString(R.string.str_mute));
            muteImage.setImageResource(R.drawable.mute);
        }

        speakerButton.setEnabled(true);
        if (JuphoneManager.getInstance().mediaDevice.isSpeakerOn()) {
            speakerText.setText(getResources().getString(R.string.str_speakeroff));
            speakerImage.setImageDrawable(getResources().getDrawable(R.drawable.voice_down));
        } else {
            speakerText.setText(getResources().getString(R.string.str_speakeron));
            speakerImage.setImageDrawable(getResources().getDrawable(R.drawable.voice));
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    }

    /**
     * Starts the outgoing call with the parameters from the intent
     */
    public void startOutgoingCall() {
        // Speaker off and ringback on before dialing; the call is placed with video when
        // callTypeExtra is video, without video when it is audio, and not at all otherwise.
        callRecord.setCallType("outcal");
        speakerOn = false;
        applySpeakerState();
        playOutgoingRingtone();
        if("video".equals(callTypeExtra)) {
            JuphoneManager.getInstance().call.call(CommonUtils.formatUserId(callLogEntry.getJcid()), true, "android");
        } else if("audio".equals(callTypeExtra)) {
            JuphoneManager.getInstance().call.call(CommonUtils.formatUserId(callLogEntry.getJcid()), false, "android");
        }

        // The callee name is saved synchronously with commit; isOutcoming and backgroundFlag are
        // set even when no call was placed.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getString(R.string.PREF_OUTCOMING_NAME), callLogEntry.getDisplayName());
        editor.commit();
        isOutcoming = true;
        MyApplication.getInstance().backgroundFlag = true;
    }

    /**
     * Terminates current call
     */
    public void hangUp(int reason) {
        // Terminates the active item with the given reason and checks no result; the screen closes
        // only when a later event or redraw finds the call gone.
        JCCallItem items = JuphoneCallHelper.getActiveCallItem();
        JuphoneManager.getInstance().call.term(items, reason, null);
    }

    /**
     * Starts audio-only in current call
     */

    public void answerAudioCall() {
        // Answers without video; the record's result is success or aborted, depending on what
        // answer returns, and is saved either way.
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
        boolean result = JuphoneManager.getInstance().call.answer(item, false);
        callRecord.setCallResult(result?"success":"aborted");
        ConferenceParser2.saveP2PCall(callRecord);
        Logger.t(logTag).d("onAudioAnswer   " + result);
    }

    /**
     * Starts video in current call
     */
    public void answerVideoCall() {
        // Same as answerAudioCall but answers with video, and the result is not logged.
        JCCallItem item = JuphoneCallHelper.getActiveCallItem();
        boolean result = JuphoneManager.getInstance().call.answer(item, true);
        callRecord.setCallResult(result?"success":"aborted");
        ConferenceParser2.saveP2PCall(callRecord);

    }

    /**
     * Mutes microphone in current call
     */
    public void muteMicrophone() {
        // Passes the active item to the SDK's mute call; handleIntent and updateUI call it only
        // when micMuted and the item's mute flag disagree.
        JuphoneManager.getInstance().call.mute(JuphoneCallHelper.getActiveCallItem());

    }

    public void switchCamera() {
        JuphoneManager.getInstance().mediaDevice.switchCamera();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void applySpeakerState() {
        // Pushes speakerOn to the media device; every speaker change made by this screen goes
        // through here.
        JuphoneManager.getInstance().mediaDevice.enableSpeaker(speakerOn);
        Log.d("IntentData", "   isHeadsetOn  after        " + JuphoneManager.getInstance().mediaDevice.isSpeakerOn());
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Applies the starting fullScreen value, false, once the activity's creation has finished.
        super.onPostCreate(savedInstanceState);
        updateFullScreen();
    }

    /**
     * Drags the small pane: each move shifts it by the finger's change since the last event,
     * clamps it to the screen and writes the result as layout margins. The return value suppresses
     * the click after a drag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        //用户按下屏幕第一动作
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //记录点击时的xy
                touchDownRawX = (int) event.getRawX();
                touchDownRawY = (int) event.getRawY();
                touchStartRawX = (int) event.getRawX();
                touchStartRawY = (int) event.getRawY();
                //屏幕绘制时的xy单位是px，非dp
                break;
            case MotionEvent.ACTION_UP: //用户放开屏幕的第一行为
                //记录点击时的XY
                touchEndRawX = (int) event.getRawX();
                touchEndRawY = (int) event.getRawY();
                // A release within one pixel of the press counts as a tap, so the click that swaps
                // the videos still fires.
                if (Math.abs(touchStartRawX - touchEndRawX) < 1 && Math.abs(touchStartRawY - touchEndRawY) < 1) {
                    //距离小于1个像素,现不采取任何操作
                    touchMoved = false;
                } else {
                    touchMoved = true;
                }
                break;
            case MotionEvent.ACTION_MOVE://用户从屏幕移动的第一行为
                int x2 = (int) event.getRawX();
                int y2 = (int) event.getRawY();
                int dx = x2 - touchDownRawX;
                int dy = y2 - touchDownRawY;
                smallLeft = v.getLeft() + dx;
                smallTop = v.getTop() + dy;
                smallRight = v.getRight() + dx;
                smallBottom = v.getBottom() + dy;
                //控制小屏口在屏幕内滑动，不要超过上下左右边护
                if (smallLeft < 0) {
                    smallLeft = 0;
                    smallRight = smallLeft + v.getWidth();
                }
                if (smallRight > screenWidth) {
                    smallRight = screenWidth;
                    smallLeft = smallRight - v.getWidth();
                }
                if (smallTop < 0) {
                    smallTop = 0;
                    smallBottom = smallTop + v.getHeight();
                }
                if (smallBottom > screenHeight) {
                    smallBottom = screenHeight;
                    smallTop = smallBottom - v.getHeight();
                }
                //减去通知栏的高度
                Rect rectangle = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallLayout.getLayoutParams();
                // Right and bottom margins are the gaps to the screen edges, and the fixed width
                // and height keep the margins from resizing the pane.
                params.setMargins(smallLeft, smallTop, screenWidth - smallRight, screenHeight - smallBottom - rectangle.top);
                params.width = smallLayout.getWidth();
                params.height = smallLayout.getHeight();
                v.setLayoutParams(params);
                // The press point resets after each move, so the next dx and dy are increments
                // rather than totals since the press.
                touchDownRawX = (int) event.getRawX();
                touchDownRawY = (int) event.getRawY(); //用户本次移动动作记录Y
            // ACTION_MOVE falls through to default, which only breaks.
            default:
                break;
        }
        return touchMoved;
    }

}
