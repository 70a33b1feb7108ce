/*
 * Runs the screen for a point-to-point call. It binds the shared WebRTC SDK's video surface and
 * presentation view, reads the launch mode from the intent, and switches between an outgoing-call
 * screen, a video layout and an audio-only layout. Participant data decides whether the call is
 * audio-only and when the outgoing screen slides away; it is polled from the SDK or pushed through
 * local broadcasts that handleIntent dispatches. State kept in fields such as micMuted,
 * speakerMuted, audioOnly, sharingPresentation and orientation is applied to the SDK and
 * AudioManager and mirrored on the portrait toolbar, landscape toolbar and outgoing-call buttons.
 * onCreate binds views before reading extras and registers receivers before broadcasting that the
 * call screen is up. onDestroy undoes those registrations and then either disconnects the session
 * or leaves it running for the float window.
 */
package com.hospital.webrtcclient.p2pcall;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.cci.webrtcsdk.Participant;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.ui.ZoomLayout;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.Constants;
import com.hospital.webrtcclient.common.util.FileOpenUtils;
import com.hospital.webrtcclient.common.util.FloatWindowPermission;
import com.hospital.webrtcclient.common.util.HeadsetPlugReceiver;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.ScreenStatusReceiver;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.MyMeetingFragment;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity showing P2P call, either audio or video.
 */
public class P2pVideoActivity extends CCIBaseActivity implements
        View.OnClickListener,
        ZoomLayout.ZoomListener {

    /**
     * Static reference to the live activity, set in onCreate and cleared in onDestroy, so it is
     * null whenever no call screen exists.
     */
    @SuppressLint("StaticFieldLeak") private static P2pVideoActivity instance;
    /**
     * The single pending auto-hide runnable. hideToolbarAfter removes it before posting a new one,
     * so at most one hide is queued on handler at any time.
     */
    private Runnable hideToolbarTask;
    private ViewGroup p2pVideoLayout;
    private ViewGroup outcomingCallLayout;
    private ViewGroup portraitToolbar;
    private ViewGroup landscapeToolbar;
    private ViewGroup portraitSwitchCameraLayout;
    private ViewGroup landscapeSwitchCameraLayout;
    private ImageView portraitMicImage;
    private ImageView portraitSpeakerImage;
    private ImageView portraitSwitchCameraImage;
    private ImageView portraitSharePicImage;
    private ImageView portraitHangupImage;
    private ImageView landscapeMicImage;
    private ImageView landscapeSpeakerImage;
    private ImageView landscapeSwitchCameraImage;
    private ImageView landscapeSharePicImage;
    private ImageView landscapeHangupImage;
    private ImageView muteImage;
    private ImageView handsFreeImage;
    private ImageView returnImage;
    private ImageView fullScreenImage;
    private TextView userPhotoText;
    private TextView participantText;
    private TextView timerText;
    private TextView portraitMicText;
    private TextView portraitSpeakerText;
    private TextView portraitSharePicText;
    private TextView landscapeMicText;
    private TextView landscapeSpeakerText;
    private TextView landscapeSharePicText;
    private TextView muteText;
    private TextView handsFreeText;
    private ImageView rightImage;
    private ImageView leftImage;
    private ViewGroup indicatorLayout;
    private RelativeLayout backgroundLayout;
    private RelativeLayout videoContentLayout;
    private ZoomLayout zoomLayout;
    private CircleImageView outcomingAvatar;
    private TextView outcomingNameText;
    private TextView outcomingAddressText;

    /**
     * Each animation is loaded once and reused for every show and hide. Every use installs a fresh
     * listener, and each listener removes itself in onAnimationEnd so a later run of the same
     * Animation does not fire stale callbacks.
     */
    private Animation slideInBottomAnim;
    private Animation slideInTopAnim;
    private Animation slideOutTopAnim;
    private Animation slideOutBottomAnim;
    private Animation enterLeftAnim;
    private Animation exitLeftAnim;
    private Animation enterRightAnim;
    @SuppressWarnings("FieldCanBeLocal")
    private Animation exitRightAnim;

    /**
     * Either "P2PVIDEOMODE" for a call that is already connected or "OUTCOMING" for an outgoing
     * call. It is set by readIntentExtras and checked again when participants change.
     */
    private String activityMode = "";
    /**
     * Display name of the participant whose UUID differs from the local SDK UUID. It is filled by
     * the participant poller and shown in the audio layout.
     */
    private String remoteName = "";
    private String logTag = P2pVideoActivity.class.getSimpleName();
    /**
     * True while the microphone is muted; toggleMicrophone only flips it after the SDK accepts the
     * change.
     */
    private boolean micMuted;
    /**
     * Passed to AudioManager as the speakerphone flag by refreshSpeaker and the headset listener;
     * the speaker labels and icons follow it too.
     */
    private boolean speakerMuted;
    /**
     * Set to true only by showSharingStarted, after the SDK reports a successful post, and set
     * back to false by stopSharing.
     */
    private boolean sharingPresentation;
    /**
     * Read from the ISAUDIO extra. pollParticipants can later force it to true when any
     * participant reports an audio-only call, but the poller never sets it back to false.
     */
    private boolean audioOnly = false;
    private boolean headsetOn = false;
    private boolean floatWindow = false;

    private MyApplication app;
    private GLSurfaceView videoSurface;
    private CCIWebRTCSdk sdk;
    private HeadsetPlugReceiver headsetReceiver = null;
    private CallLogEntry callLogEntry = new CallLogEntry();
    private CallHistoryDbHelper callHelper;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver callReceiver;
    private ImageView presentationImage;
    /**
     * Last array returned by sdk.getParticipants. It is refreshed by the poller, by the hangup and
     * disconnect branch, and by the participant-change branch of handleIntent.
     */
    private Participant[] participants;
    private String displayName = "";
    private Conference conferenceBean = new Conference();

    /**
     * Extra key under which readIntentExtras reads a Conference back.
     */
    public static String conferenceBeanKey = "CONFERENCEBEAN";

    /**
     * Elapsed call time in whole seconds. It is incremented once per timer tick, restored from the
     * ConferenceDuration extra, and handed to the float window so the count continues there.
     */
    private int conferenceDuration = 0;

    // 0 portrait, 1 landscape
    private int orientation = 0;

    /**
     * Portrait pixel height of the video area, measured after a layout pass. It is used to restore
     * the height when rotating back from landscape, where the height is MATCH_PARENT.
     */
    private int videoContentHeight;
    private ScreenStatusReceiver screenReceiver;

    /**
     * Guards the outgoing-call transition so the slide runs only for the first remote gateway
     * participant that is seen.
     */
    private boolean awaitingGateway = true;

    /**
     * File name, inside the app cache directory, of the image that showSharingStarted displays as
     * the local share.
     */
    private String sharedImageFileName = "ccipic.jpg";

    /**
     * One background Timer for the whole activity. It drives the clock and is cancelled in
     * onDestroy, after which it can no longer be scheduled.
     */
    final Timer timer  = new Timer();

    /**
     * handler runs only the toolbar auto-hide task, while participantHandler runs the participant
     * poller, so each can be cancelled on its own.
     */
    private Handler handler = new Handler();

    private Handler participantHandler = new Handler();
    private Runnable participantPoller;
    /**
     * Created on the UI thread along with the activity, so messages sent from the Timer thread are
     * handled on the UI thread, where views may be touched.
     */
    private Handler clockHandler = new TimerHandler();

    /**
     * Handler to update the UI elements that show how long the conference has
     * been running for.
     */
    private class TimerHandler extends Handler {
        /**
         * Only messages with what == 1 (sent by startTimer) are handled. The duration is formatted
         * as a time of day in GMT, so the offset from the epoch reads as elapsed time. For
         * example, 3725 seconds becomes 3,725,000 ms and shows as 01:02:05.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what != 1){
                return;
            }
            long durationInMilliSeconds = conferenceDuration * 1000L;

            if(timerText != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                String showTimer = sdf.format(durationInMilliSeconds);
                timerText.setText(showTimer);
            }
            // The count advances after it is displayed, so the first tick shows 00:00:00.
            conferenceDuration++;
        }
    }

    /**
     * Broadcasts that this activity is going away.
     */
    private void broadcastActivityStopped() {
        // Pairs with the ACTION_INCALLING broadcast from broadcastActivityStarted, so listeners
        // can track whether a call screen is up.
        Intent intent = new Intent(BroadcastConstants.ACTION_UNCALLING);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Disconnect the current video session.
     */
    private void disconnectSession(){
        // Media is torn down first, then the surface is detached, and only then is the session
        // itself disconnected.
        sdk.disconnectMedia();
        sdk.setVideoView(null);
        sdk.disconnect();
    }

    /**
     * Closes the activity.
     */
    private void closeActivity(){
        // Finishing leads to onDestroy, which stops sharing, removes the receivers and decides
        // whether to disconnect.
        finish();
    }

    /**
     * Loads the toolbar and layout transition animations.
     */
    private void loadAnimations() {

        slideInBottomAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.slide_in_bottom_to_top);

        slideInTopAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.slide_in_top_to_bottom);
        slideOutTopAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.slide_out_top_to_bottom);
        slideOutBottomAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.slide_out_bottom_to_top);

        enterLeftAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.enter_left_to_right);
        exitLeftAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.exit_left_to_right);
        enterRightAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.enter_right_to_left);
        exitRightAnim = AnimationUtils
                .loadAnimation(this,
                        R.anim.exit_right_to_left);

    }

    /**
     * Hides all toolbars
     */
    private void hideToolbars() {
        // Called before re-laying out on rotation, so neither toolbar nor the return and
        // full-screen buttons stay visible from the old orientation.
        portraitToolbar.setVisibility(View.GONE);
        landscapeToolbar.setVisibility(View.GONE);
        returnImage.setVisibility(View.GONE);
        fullScreenImage.setVisibility(View.GONE);
    }

    /**
     * Removes broadcast receivers.
     */
    private void unregisterReceivers() {
        // Both receivers are registered in registerCallReceiver, which therefore has to have run.
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered.
        localBroadcastManager.unregisterReceiver(callReceiver);
        unregisterReceiver(headsetReceiver);
    }

    /**
     * Removes the screen receiver.
     */
    private void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    /**
     * Checks for float window permission.
     */
    private void checkFloatWindowPermission() {
        // Without overlay permission the user gets a toast and is sent to grant it, and the call
        // screen stays up. The float window opens only on a later tap, once permission exists.
        if(!FloatWindowPermission.hasPermission(P2pVideoActivity.this)){
            CommonUtils.showToast(P2pVideoActivity.this,"未开启悬浮窗权限！请手动开启!");
            FloatWindowPermission.requestPermission(P2pVideoActivity.this);
        }else{
            returnToFloatWindow();
        }
    }

    /**
     * Makes the float video window appear.
     */
    private void returnToFloatWindow(){
        // The extras carry the current duration, mute, speaker, headset and audio-only states so
        // the float window can continue with the same settings; "FROM" marks this P2P screen as
        // the source.
        Intent intent = new Intent();
        intent.putExtra("ConferenceDuration", conferenceDuration);
        intent.putExtra("MUTEMIC", micMuted);
        intent.putExtra("MUTESPEAKER", speakerMuted);
        intent.putExtra("ISHEADSETON", headsetOn);
        intent.putExtra("ISAUDIO", audioOnly);
        intent.putExtra("FROM", "FROMP2P");
        intent.putExtra(VideoNewActivity.conferenceBeanKey, conferenceBean);

        // show is called before closeActivity because onDestroy asks FloatVideoWindow whether it
        // is showing when it chooses between detaching the video view and disconnecting the
        // session.
        FloatVideoWindow.getInstance().show(this, intent);
        closeActivity();
    }

    /**
     * Displays a dialog asking whether to really hangup the call.
     */
    private void showHangupDialog() {
        // Confirming only finishes the activity; the disconnect itself happens in onDestroy
        // through disconnectSession when no float window is showing. Cancel dismisses the dialog,
        // and the call continues.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        String positive = getString(R.string.str_OK);
        builder.setMessage(getString(R.string.str_confirm_hangupmeeting));
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                closeActivity();
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Stops the in-meeting sharing of an image.
     */
    private void stopSharing(){
        // Both the portrait and the landscape share buttons are reset, since either one can be
        // visible after a rotation.
        sdk.stopSharePresentation();
        landscapeSharePicImage.setImageResource(R.drawable.share_img); // 分享图片
        portraitSharePicImage.setImageResource(R.drawable.share_img); // 分享图片
        landscapeSharePicText.setText(getResources().getString(R.string.str_share_pic));
        portraitSharePicText.setText(getResources().getString(R.string.str_share_pic));

        // Clearing the drawable and then setting a transparent colour leaves the presentation view
        // showing nothing.
        presentationImage.setImageDrawable(null);
        presentationImage.setImageResource(R.color.common_color_transparent);
        // hideShareView switches back to the audio or video layout; sharingPresentation is cleared
        // last.
        hideShareView();

        sharingPresentation = false;
    }

    /**
     * Allows the user to select an image for in meeting sharing.
     */
    private void pickShareImage(){
        // The chosen image comes back in onActivityResult under Constants.REQUEST_CODE_SHARE_PIC.
        // Sharing counts as started only once the SDK broadcasts ACTION_POSTDATAVIDEO_SUCCESS.
        Intent getImage = new Intent();
        getImage.setType("image/*");
        getImage.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(getImage, "请选择共享图片"), Constants.REQUEST_CODE_SHARE_PIC);
    }

    /**
     * Switces between cameras on the device.
     */
    private void switchCamera(){
        sdk.switchCamera();
    }

    /**
     * Switches between speaker and handsfree modes.
     */
    private void refreshSpeaker(){
        // speakerMuted is passed straight through as the speakerphone flag, so a true value turns
        // the speakerphone on. The labels and icons are then set from the same flag.
        setSpeakerphone(speakerMuted);
        updateSpeakerUi();
    }

    /**
     * Makes sure the UI reflects the speaker mode.
     */
    private void updateSpeakerUi() {
        // control  portrait speaker mode
        if (speakerMuted) {
            // Labels are set on all three button sets: the portrait toolbar, the landscape toolbar
            // and the outgoing-call hands-free button. The second block sets the matching icons.
            portraitSpeakerText.setText(getResources().getString(R.string.str_speakeroff));
            landscapeSpeakerText.setText(getResources().getString(R.string.str_speakeroff));
            handsFreeText.setText(getResources().getString(R.string.str_speakeroff));
            portraitSpeakerImage.setImageResource(R.drawable.voice_down);
        } else {
            portraitSpeakerText.setText(getResources().getString(R.string.str_speakeron));
            landscapeSpeakerText.setText(getResources().getString(R.string.str_speakeron));
            handsFreeText.setText(getResources().getString(R.string.str_speakeron));
            portraitSpeakerImage.setImageResource(R.drawable.voice);
        }
        // control  landscape speaker mode
        if (speakerMuted) {
            landscapeSpeakerImage.setImageResource(R.drawable.voice_down);
            handsFreeImage.setImageDrawable(getResources().getDrawable(R.drawable.voice_down));
        } else {
            landscapeSpeakerImage.setImageResource(R.drawable.voice);
            handsFreeImage.setImageDrawable(getResources().getDrawable(R.drawable.voice));
        }
    }

    /**
     * Switch the microphone mute setting.
     */
    private void toggleMicrophone(){
        // The local flag flips only when the SDK call returns true, so a rejected request leaves
        // micMuted unchanged, and the UI is redrawn from that unchanged value.
        if(sdk.muteSelfMicPhone(!micMuted)) {
            micMuted = !micMuted;
        }

        updateMicUi();
    }

     /**
     * Ensures video is shown.
     */
    private void showVideoMode(){
        // Re-applies the stored mute state to the SDK before refreshing the labels, so the visible
        // state and the media state agree after returning to video.
        sdk.muteSelfMicPhone(micMuted);
        updateMicUi();
        updateSpeakerUi();
        videoSurface.setVisibility(View.VISIBLE);
        backgroundLayout.setVisibility(View.GONE);
        // The z-order is reapplied after each visibility change, keeping the GL surface in the
        // media-overlay layer rather than on top of the whole window, so the views around it stay
        // visible.
        setSurfaceOverlay();

    }

    /**
     * Hides video and only shows UI for audio only calls.
     */
    private void showAudioOnlyMode(){
        backgroundLayout.setVisibility(View.VISIBLE);
        videoSurface.setVisibility(View.GONE);
        setSurfaceOverlay();
    }

    /**
     * Updates the microphone mute UI state.
     */
    private void updateMicUi(){
        // Mirrors updateSpeakerUi: the labels and icons on the portrait toolbar, landscape toolbar
        // and outgoing-call mute button all follow micMuted.
        if (!micMuted) {
            portraitMicText.setText(getResources().getString(R.string.str_mute));
            landscapeMicText.setText(getResources().getString(R.string.str_mute));
            muteText.setText(getResources().getString(R.string.str_mute));
            portraitMicImage.setImageResource(R.drawable.mute);
        } else {
            portraitMicText.setText(getResources().getString(R.string.str_unmute));
            landscapeMicText.setText(getResources().getString(R.string.str_unmute));
            muteText.setText(getResources().getString(R.string.str_unmute));
            portraitMicImage.setImageResource(R.drawable.mute_down);
        }
        if (micMuted) {
            landscapeMicImage.setImageResource(R.drawable.mute_down);
            muteImage.setImageDrawable(getResources().getDrawable(R.drawable.mute_down));
        } else {
            landscapeMicImage.setImageResource(R.drawable.mute);
            muteImage.setImageDrawable(getResources().getDrawable(R.drawable.mute));
        }
    }

    private void toggleShare(View view){
        // Chooses by sharingPresentation: when nothing is being shared it opens the picker,
        // otherwise it stops the current share.
        if (!sharingPresentation) {
            pickShareImage();
        } else {
            stopSharing();
        }
    }

    /**
     * Reads the activity's intent extras.
     */
    private void readIntentExtras(){
        // Called from onCreate once the views exist, and again from onNewIntent. An intent without
        // extras, or with any other mode, changes nothing.
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            activityMode = extrasBundle.getString("ACTIVITYMODE", "");
            if ("P2PVIDEOMODE".equals(activityMode)) {
                outcomingCallLayout.setVisibility(View.GONE);
                p2pVideoLayout.setVisibility(View.VISIBLE);
                // ISFIRST defaults to true, so only an intent that sets it to false restores the
                // earlier mic, speaker, name, conference and duration state. The keys MUTEMIC,
                // MUTESPEAKER and ConferenceDuration match those written by returnToFloatWindow.
                boolean isFirstLoad = extrasBundle.getBoolean("ISFIRST", true);
                audioOnly = extrasBundle.getBoolean("ISAUDIO", false);
                if (!isFirstLoad) {
                    micMuted = extrasBundle.getBoolean("MUTEMIC", false);
                    speakerMuted = extrasBundle.getBoolean("MUTESPEAKER", false);
                    floatWindow = extrasBundle.getBoolean("ISFLOATWINDOW", false);
                    displayName = extrasBundle.getString(MyMeetingFragment.EXTRA_EXTRACTED_CODE,"");
                    conferenceBean = (Conference) extrasBundle.get(conferenceBeanKey);
                    // A non-empty schedule description replaces the extracted-code name; a null or
                    // empty one keeps that name.
                    if(conferenceBean.getScheduleDesc() != null
                            && !conferenceBean.getScheduleDesc().isEmpty()){
                        displayName = conferenceBean.getScheduleDesc();
                    }
                    conferenceDuration = extrasBundle.getInt("ConferenceDuration", 0);
                }
                // A call already known to be audio-only switches layout at once. Otherwise the
                // poller waits for the gateway participant to decide between video and audio.
                if(audioOnly){
                    showAudioLayout();
                }else{
                    pollParticipants();
                }
            } else if ("OUTCOMING".equals(activityMode)) {
                outcomingCallLayout.setVisibility(View.VISIBLE);
                p2pVideoLayout.setVisibility(View.GONE);
                audioOnly = extrasBundle.getBoolean("ISAUDIO", false);
                // The call log entry is replaced by the one carried in the intent.
                callLogEntry = (CallLogEntry) extrasBundle.get(BroadcastConstants.EXTRA_CALL_LOG);
                initOutcomingCall();
            }
        }
    }

    /**
     * Sets speakerphone on or off. Also logs the change in state.
     * @param on represents if the speakerphone should be turned on or off.
     */
    private void setSpeakerphone(boolean on){
        Log.i("isSpeaker", String.valueOf(speakerMuted));
        AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        // AudioManager is only called when the current speakerphone state differs from the
        // requested one.
        if (audioManager.isSpeakerphoneOn() == on) {
            return;
        }else{
            audioManager.setSpeakerphoneOn(on);
        }
    }

    /**
     * Applies the mic state and places the self view.
     */
    private void applySelfViewLayout(){
        // Applies the stored mute state, then positions and closes the self view through the SDK.
        // setupMedia calls this after attaching the video view.
        sdk.muteSelfMicPhone(micMuted);
        sdk.moveSelfView(72, 72, 25, 25);
        sdk.closeSelfView(true);
    }

    /**
     * Initializes UI elements.
     */
    private void initViews() {

        // The view lookups run first because setupMedia uses videoSurface and presentationImage,
        // and the show and hide helpers it reaches use the toolbar fields.
        initOutcomingViews();
        initVideoViews();

        initPortraitToolbar();
        initLandscapeToolbar();
        loadAnimations();
        setupMedia();
    }

    private void initOutcomingViews() {
        // Binds the outgoing-call screen; its mute, exit and hands-free controls are all routed
        // through onClick.
        outcomingCallLayout = (ViewGroup) findViewById(R.id.outcoming_call_relative);
        outcomingAvatar = (CircleImageView) findViewById(R.id.outcoming_img);
        outcomingNameText = (TextView) findViewById(R.id.outcoming_name_text);
        outcomingAddressText = (TextView) findViewById(R.id.outcoming_address_text);

        ((ViewGroup) findViewById(R.id.mute_linear)).setOnClickListener(this);
        muteImage = (ImageView) findViewById(R.id.mute_img);// 静音
        muteText = (TextView) findViewById(R.id.mute_text);
        ((ImageView)findViewById(R.id.exit_img)).setOnClickListener(this);//挂断
        ((ViewGroup) findViewById(R.id.speakeron_linear)).setOnClickListener(this);
        handsFreeImage = (ImageView) findViewById(R.id.handsfree_img);
        handsFreeText = (TextView) findViewById(R.id.handsfree_text);
    }

    private void initVideoViews() {
        p2pVideoLayout = (ViewGroup) findViewById(R.id.p2pvideo_relative);
        userPhotoText = (TextView) findViewById(R.id.tv_user_photo);
        participantText = (TextView) findViewById(R.id.participant_text);
        timerText = (TextView) findViewById(R.id.video_timer_text);
        returnImage = (ImageView) findViewById(R.id.return_image);
        returnImage.setOnClickListener(this);
        indicatorLayout = (ViewGroup) findViewById(R.id.indictor_layout);
        zoomLayout = (ZoomLayout) findViewById(R.id.video_zoomlayout);
        // The zoom layout reports pinch zooms and edge swipes back to this activity through onZoom
        // and onEdgeReached, and its taps go to onClick to toggle the toolbar.
        zoomLayout.setControlRemoteRender(this);
        zoomLayout.setOnClickListener(this);
        leftImage = (ImageView) findViewById(R.id.left_image);
        rightImage = (ImageView) findViewById(R.id.right_image);

        videoSurface = (GLSurfaceView) findViewById(R.id.videoSurfaceView);

        backgroundLayout = (RelativeLayout) findViewById(R.id.bg_relative);
        presentationImage = (ImageView) findViewById(R.id.pst_image);
        videoContentLayout = (RelativeLayout) findViewById(R.id.vod_content);
        recordContentHeight();
    }

    private void recordContentHeight() {
        // Measures the video area once. The listener removes itself on the first layout pass, so
        // later passes, such as the full-screen layout after rotating, do not overwrite the
        // portrait height.
        videoContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        videoContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // remember the portrait height to restore it after landscape
                        videoContentHeight = videoContentLayout.getHeight();
                    }
                });
    }

    private void initPortraitToolbar() {
        // Every portrait button routes to onClick, where each portrait id shares a case with its
        // landscape twin.
        fullScreenImage = (ImageView) findViewById(R.id.full_screen_img);
        fullScreenImage.setOnClickListener(this);

        portraitToolbar = (ViewGroup) findViewById(R.id.toolbar_layout_portrait);
        portraitMicImage = (ImageView)findViewById(R.id.mic_image_portrait);
        portraitMicImage.setOnClickListener(this);
        portraitMicText = (TextView)findViewById(R.id.mic_text_portrait);
        portraitSpeakerImage = (ImageView)findViewById(R.id.speaker_image_portrait);
        portraitSpeakerImage.setOnClickListener(this);
        portraitSpeakerText = (TextView)findViewById(R.id.speaker_text_portrait);
        portraitSwitchCameraImage = (ImageView)findViewById(R.id.switchcamera_image_portrait);
        portraitSwitchCameraImage.setOnClickListener(this);
        portraitSwitchCameraLayout = (ViewGroup)findViewById(R.id.switchcamera_relative_portrait);
        portraitSharePicImage = (ImageView)findViewById(R.id.sharepic_image_portrait);
        portraitSharePicImage.setOnClickListener(this);
        portraitSharePicText = (TextView)findViewById(R.id.sharepic_text_portrait);
        portraitHangupImage =(ImageView) findViewById(R.id.hangup_image_portrait);
        portraitHangupImage.setOnClickListener(this);
    }

    private void initLandscapeToolbar() {
        // The shrink button switches back to portrait; it is the counterpart of the full-screen
        // button.
        ImageView shrinkImage = (ImageView) findViewById(R.id.shrink_img);
        shrinkImage.setOnClickListener(this);

        landscapeToolbar = (ViewGroup) findViewById(R.id.toolbar_layout_landscape);
        landscapeMicImage = (ImageView) findViewById(R.id.mic_image_landscape);
        landscapeMicImage.setOnClickListener(this);
        landscapeMicText = (TextView) findViewById(R.id.mic_text_landscape);
        landscapeSpeakerImage = (ImageView) findViewById(R.id.speaker_image_landscape);
        landscapeSpeakerImage.setOnClickListener(this);
        landscapeSpeakerText = (TextView) findViewById(R.id.speaker_text_landscape);
        landscapeSwitchCameraImage = (ImageView) findViewById(R.id.switchcamera_image_landscape);
        landscapeSwitchCameraImage.setOnClickListener(this);
        landscapeSwitchCameraLayout = (ViewGroup) findViewById(R.id.switchcamera_relative_landscape);
        landscapeSharePicImage = (ImageView) findViewById(R.id.sharepic_image_landscape);
        landscapeSharePicImage.setOnClickListener(this);
        landscapeSharePicText = (TextView) findViewById(R.id.sharepic_text_landscape);
        landscapeHangupImage = (ImageView) findViewById(R.id.hangup_image_landscape);
        landscapeHangupImage.setOnClickListener(this);
    }

    /**
     * Broadcasts that this activity has started.
     */
    private void broadcastActivityStarted() {
        // localBroadcastManager is created in registerCallReceiver, so this must run after that
        // method.
        Intent startedIntent = new Intent(BroadcastConstants.ACTION_INCALLING);
        localBroadcastManager.sendBroadcast(startedIntent);
    }

    private void initOutcomingCall() {
    }
    /**
     * Start animation from the outcoming call layout to the call layout
     */
    private void startOutcomingAnim() {
        // Runs both slides together: the outgoing screen exits while the call layout enters, and
        // the call layout becomes visible when its animation starts.
        startOutcomingCallAnim();
        startP2PVideoAnim();
    }
    /**
     * Slide the outcoming call layout out
     */
    private void startOutcomingCallAnim() {
        exitLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout is hidden only at the end, so it stays drawn during its exit slide.
                outcomingCallLayout.setVisibility(View.GONE);
                animation.setAnimationListener(null);
            }
        });
        outcomingCallLayout.startAnimation(exitLeftAnim);

    }
    private void startP2PVideoAnim() {
        enterLeftAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start, so the entering layout is drawn throughout its slide.
                p2pVideoLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setAnimationListener(null);
            }
        });
        p2pVideoLayout.startAnimation(enterLeftAnim);
    }

    /**
     * Polls the participants until the gateway leg is there, then shows the
     * audio or video layout.
     */
    private void pollParticipants() {
        // The runnable reschedules itself every 500 ms until the SDK reports exactly two
        // participants, the first of them a gateway; then it stops and picks the layout. The first
        // check runs 3000 ms after this call. For example, a one-entry array, or a first entry
        // that is not a gateway, just waits another 500 ms.
        participantPoller = new Runnable() {
            @Override
            public void run() {
                participants = sdk.getParticipants();
                //we should retrieve gateway participant info
                if (participants.length == 2) {
                    if ("gateway".equals(participants[0].serviceType)) {
                        // Any audio-only participant makes the whole call audio-only. remoteName
                        // is taken from the participant whose trimmed UUID differs from the local
                        // one.
                        for (Participant participant: participants){

                            if (participant.isAudioOnlyCall) {
                                audioOnly = true;
                            }
                            if (!participant.uuid.toString().trim().equals(sdk.getUUID().toString().trim())) {
                                remoteName = participant.displayName;
                            }
                        }

                        if (!audioOnly) {
                            showVideoLayout();
                        }else{
                            showAudioLayout();
                        }
                        // Removing the callbacks and returning without reposting ends the loop;
                        // onDestroy also removes it if the activity ends first.
                        participantHandler.removeCallbacks(participantPoller);
                        return;
                    }
                }
                participantHandler.postDelayed(participantPoller, 500);
            }
        };
        participantHandler.postDelayed(participantPoller, 3000);
    }

    private void showVideoLayout(){
        // The video layout shows the GL surface and both switch-camera buttons; showAudioLayout
        // reverses both and shows the remote name.
        videoSurface.setVisibility(View.VISIBLE);
        backgroundLayout.setVisibility(View.GONE);
        portraitSwitchCameraLayout.setVisibility(View.VISIBLE);
        landscapeSwitchCameraLayout.setVisibility(View.VISIBLE);
    }

    private void showAudioLayout(){
        videoSurface.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.VISIBLE);
        userPhotoText.setText(remoteName);
        participantText.setText(remoteName);
        portraitSwitchCameraLayout.setVisibility(View.GONE);
        landscapeSwitchCameraLayout.setVisibility(View.GONE);
    }

    private void setupMedia() {

        // Only a logged-in SDK gets the surface, media escalation and data render view. The
        // presentation check below runs either way.
        if(sdk.isLoggedIn()) {
            sdk.setVideoView(videoSurface);
            sdk.escalateMedia();
            if (floatWindow) {
                // The media-mode switch runs 2000 ms later on a new main-thread Handler, after
                // escalateMedia has already been called.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sdk.switchMediaMode(audioOnly);
                    }
                }, 2000);
            }
            sdk.setDataRenderView(presentationImage);
            applySelfViewLayout();
        }

        // A presentation already active in the app is shown at once, using the SDK's current
        // bitmap when there is one. Otherwise the normal call view is set up through
        // hideShareView.
        if (MyApplication.getInstance().isPresentationActive()) {
            if(sdk.getPresentation() != null) {
                presentationImage.setImageBitmap(sdk.getPresentation());
            }
            showPresentationView();
        } else {
            hideShareView();
        }

    }

    /**
     * Utility method for showing that sharing has started.
     */
    private void showSharingStarted(){
        // Reached from the ACTION_POSTDATAVIDEO_SUCCESS broadcast; this is the only place
        // sharingPresentation becomes true.
        portraitSharePicImage.setImageResource(R.drawable.share_img_down); // 分享图片
        landscapeSharePicImage.setImageResource(R.drawable.share_img_down); // 分享图片
        portraitSharePicText.setText(getResources().getString(R.string.str_share_stop));
        landscapeSharePicText.setText(getResources().getString(R.string.str_share_stop));
        sharingPresentation = true;

        // The local image is read from this path in the cache directory, not from the URI the user
        // picked.
        String targetSharePath = getCacheDir().getAbsolutePath() +"/"+
                sharedImageFileName;
        presentationImage.setImageURI(Uri.parse(targetSharePath));
        showPresentationView();
    }

    /**
     * Shows the call view instead of the shared content.
     */
    private void showCallView(){
        // Both swipe pages occupy the same area. The call page hides the presentation image, and
        // the indicator dots mark which page is shown: the right dot is blue here, and the left
        // dot is blue in showPresentationView.
        if(audioOnly){
            presentationImage.setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.VISIBLE);
            videoSurface.setVisibility(View.GONE);
            showAudioOnlyMode();
        }else{
            backgroundLayout.setVisibility(View.GONE);
            presentationImage.setVisibility(View.GONE);
            videoSurface.setVisibility(View.VISIBLE);
        }
        setSurfaceOverlay();
        indicatorLayout.setVisibility(View.VISIBLE);
        leftImage.setImageResource(R.drawable.dot_white);// 白色dot
        rightImage.setImageResource(R.drawable.dot_blue);// 蓝色dot
    }

    /**
     * Shows sharing content.
     */
    private void showPresentationView(){
        // Hides both the video surface and the audio background so only the shared content is
        // visible. It is reached from setupMedia, a remote presentation start, a successful own
        // share, and swipes.
        presentationImage.setVisibility(View.VISIBLE);
        backgroundLayout.setVisibility(View.GONE);
        videoSurface.setVisibility(View.GONE);
        setSurfaceOverlay();
        indicatorLayout.setVisibility(View.VISIBLE);
        leftImage.setImageResource(R.drawable.dot_blue);// 蓝色dot
        rightImage.setImageResource(R.drawable.dot_white);// 白色dot
    }

    /**
     * Sets the video overlay.
     */
    private void setSurfaceOverlay(){
        // Exceptions from changing the surface z-order are printed and ignored, so a layout switch
        // is never aborted by them.
        try{
            videoSurface.setZOrderOnTop(false);
            videoSurface.setZOrderMediaOverlay(true);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes the sharing view.
     */
    private void hideShareView(){
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        indicatorLayout.setVisibility(View.INVISIBLE);
        presentationImage.setVisibility(View.GONE);
        if(audioOnly){
            showAudioOnlyMode();
        }else {
            showVideoMode();
        }
    }

    /**
     * Shows or hides the toolbar depending on screen orientation.
     */
    private void toggleToolbar() {
        // Chooses the toolbar from the orientation field, which onConfigurationChanged sets before
        // calling this.
        if (orientation == 1) {
            showToolbar(landscapeToolbar);
        } else{
            showToolbar(portraitToolbar);
        }
    }

    /**
     * Picks an image for sharing during a meeting.
     * @param requestCode Identifies the activity that was started for result.
     * @param resultCode Identifies the state of the returned data.
     * @param data Contains the image result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK answers to the share-picker request are handled. A cancelled pick or a
        // missing URI returns without sharing.
        if (requestCode == Constants.REQUEST_CODE_SHARE_PIC) {
            if (resultCode == RESULT_OK) {
                if (data == null || data.getData() == null) {
                    return;
                }

                Uri shotPath = data.getData();
                // getData was checked above, so shotPath is not null here.
                String path = shotPath.getPath();
                // From KitKat on, picked URIs are resolved through FileOpenUtils; earlier releases
                // query the MediaStore DATA column directly.
                boolean bigger_than_4_4 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                if (bigger_than_4_4) {
                    path = FileOpenUtils.getPath(this, shotPath);
                } else {
                    // pictures from the auto backup gallery are skipped
                    if (shotPath != null) {
                        String fileUrl = shotPath.toString();
                        if (fileUrl.substring(10, fileUrl.length()).startsWith("com.sec.android.gallery3d")) {
                            Log.e("VideoActivity", "It's auto backup pic shotPath:" + shotPath.toString());
                            return;
                        }
                    }

                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = this.getContentResolver()
                            .query(shotPath, proj, null, null, null);

                    // When the query returns no cursor, path keeps the raw URI path taken above.
                    if (actualimagecursor != null) {
                        int actual_image_column_index = actualimagecursor
                                .getColumnIndex(proj[0]);
                        actualimagecursor.moveToFirst();
                        path = actualimagecursor
                                .getString(actual_image_column_index);
                        actualimagecursor.close();
                    }
                }

                try {
                    // Failures to post the image are printed and swallowed; the share UI changes
                    // only when the SDK broadcasts success.
                    sdk.postPresentation(path);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Handle back press.
     */
    @Override
    public void onBackPressed() {
        // Back never leaves silently; it always goes through the hangup confirmation.
        showHangupDialog();
    }

    /**
     * Record time.
     */
    public void startTimer(){
        // Ticks start at once and repeat every 1000 ms on the Timer thread. Each one sends what ==
        // 1 to clockHandler, which updates the text on the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message=new Message();
                message.what=1;
                clockHandler.sendMessage(message);
            }
        }, 0, 1000);
    }
    @Override
    public void onClick(View v) {
        // Portrait and landscape ids for the same action share one case, so both toolbars behave
        // alike.
        switch (v.getId()) {
            case R.id.exit_img:
                // Unlike the toolbar hangup, the outgoing-call exit button skips the confirmation
                // dialog and only asks the SDK to disconnect, without finishing the activity here.
                sdk.disconnect();
                break;
            case R.id.hangup_image_portrait: // 竖视频挂断
            case R.id.hangup_image_landscape: // 横视频挂断
                showHangupDialog();
                break;
            case R.id.mic_image_portrait: // 竖视频静音
            case R.id.mic_image_landscape: // 横视频静音
            case R.id.mute_linear://语音界面静音
                toggleMicrophone();
                break;
            case R.id.speaker_image_portrait: // 竖视频扬声器模式
            case R.id.speaker_image_landscape: // 横视频扬声器模式
                // Flipping speakerMuted before refreshSpeaker applies the new value to
                // AudioManager and to the labels in one step.
                speakerMuted = !speakerMuted;
                refreshSpeaker();
                break;
            // Like the video toolbar buttons, this button switches the speakerphone and the
            // labels.
            case R.id.speakeron_linear:
                speakerMuted = !speakerMuted;
                refreshSpeaker();
                break;
            case R.id.sharepic_image_portrait: // 竖视频分享照片
            case R.id.sharepic_image_landscape: // 横视频分享照片
                toggleShare(v);
                break;
            case R.id.switchcamera_image_portrait:  ///竖视频切换摄像头
            case R.id.switchcamera_image_landscape:  ///横视频切换摄像头
                switchCamera();
                break;
            case R.id.shrink_img:  // 竖视频
                // Requests portrait and calls closeSelfView with true; the full-screen case below
                // requests landscape and passes false. The layout resizing is done in
                // onConfigurationChanged.
                fullScreenImage.setVisibility(View.VISIBLE);
                setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                sdk.closeSelfView(true);
                break;
            case R.id.return_image:
                // The float window opens only once overlay permission has been granted.
                checkFloatWindowPermission();
                break;
            case R.id.full_screen_img:
                fullScreenImage.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                sdk.closeSelfView(false);
                break;
            case R.id.videoSurfaceView:
            case R.id.pst_image:
            case R.id.video_zoomlayout:
                // Taps on the video, the presentation or the zoom area show the toolbar, or hide
                // it at once if it is already visible (see showToolbar).
                toggleToolbar();
                break;
        }
    }

    /**
     * Handles orientation changes.
     * @param newConfig Represents the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both toolbars are hidden first, so toggleToolbar at the end slides in the one for the
        // new orientation.
        hideToolbars();
        Logger.t("Configuration").d(newConfig.orientation);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        ViewGroup.LayoutParams layoutParams = videoContentLayout.getLayoutParams();
        if (newConfig.orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape makes the video area fill the screen and sets full-screen without layout
            // limits; portrait restores the measured height and clears both flags.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            videoContentLayout.setLayoutParams(layoutParams);

            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            videoContentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            videoContentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
            // orientation is updated before toggleToolbar so the matching toolbar is chosen.
            orientation = 1;

        } else if (newConfig.orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = videoContentHeight;
            videoContentLayout.setLayoutParams(layoutParams);

            attrs.flags &= (~ WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            orientation = 0;
        } else {
            // Undefined orientations return early and leave both toolbars hidden.
            return;
        }
        toggleToolbar();
    }

    /**
     * Called when the activity is initially created.
     * @param savedInstanceState Represents any state retained.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonUtils.setupActivity runs before super.onCreate.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        Log.i("VideoActivity", "Created");

        instance = this;

        // The call screen can show over the lock screen and keeps the display on for the whole
        // call.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_p2p_video);
        app = MyApplication.getInstance();
        sdk = app.getWebRtcSdk();
        callHelper = new CallHistoryDbHelper(this);
        // initViews must come before readIntentExtras, which sets the visibility of views bound
        // there.
        initViews();
        readIntentExtras();
        // Registers the call and headset receivers and creates localBroadcastManager, which the
        // next step needs.
        registerCallReceiver();
        //tell listeners the call screen is up
        broadcastActivityStarted();
        AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        // getDefaultAdapter returns null on devices without Bluetooth, which counts as no
        // Bluetooth headset connected.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean bluetoothConnected = bluetoothAdapter != null
                && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                == BluetoothHeadset.STATE_CONNECTED;
        // A wired headset or a connected Bluetooth headset both count as headset on.
        // refreshSpeaker then applies speakerMuted to the speakerphone and labels.
        boolean headsetOn = audioManager.isWiredHeadsetOn() || bluetoothConnected;
        this.headsetOn = headsetOn;
        refreshSpeaker();
        registerScreenReceiver();
        startTimer();
        // The portrait toolbar hides 5 seconds after creation unless a tap reschedules the hide.
        hideToolbarAfter(portraitToolbar, 5);
    }

    /**
     * Called when the activity is destroyed. Destroys the activity instance to
     * free up resources.
     */
    @Override
    protected void onDestroy() {
        // Stops the participant poller first so it cannot touch views after the activity is gone.
        participantHandler.removeCallbacks(participantPoller);
        Log.i(logTag, "onDestroy begin");
        instance = null;

        // A share of our own is stopped before leaving, so the SDK stops presenting it.
        if(sharingPresentation){
            stopSharing();
        }
        broadcastActivityStopped();
        unregisterReceivers();
        unregisterScreenReceiver();

        // While the float window is showing, the session is kept and only the video view is
        // detached; otherwise the whole session is disconnected.
        if(FloatVideoWindow.getInstance().isShowing()){
            sdk.setVideoView(null);
        }else{
            disconnectSession();
        }
        if(timer != null) {
            timer.cancel();
        }
        Log.i(logTag, "onDestroy end");
        super.onDestroy();
    }

    /**
     * Obtain the intent passed to this activity and reinitialize it.
     * @param intent The parameters passed to this activity.
     */
    @Override
    protected void onNewIntent(Intent intent){
        Log.i("VideoActivity", "onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, which is what readIntentExtras reads.
        setIntent(intent);
        readIntentExtras();

        ImageView selfView = (ImageView) findViewById(R.id.selfview_image);
        updateMicUi();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (videoSurface != null) {
                // GLSurfaceView needs its host to forward onPause and onResume so its render
                // thread pauses and resumes with the activity.
                videoSurface.onPause();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // The analytics timing for the join_meet_duration page starts in onResume and ends here.
        MobclickAgent.onPageEnd("join_meet_duration");
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (videoSurface != null) {
                videoSurface.onResume();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        MobclickAgent.onPageStart("join_meet_duration");
    }

    /**
     * Show toolbar and hide after default time.
     * @param toolbar Toolbar to show.
     */
    public void showToolbar(ViewGroup toolbar) {
        // toolbarstate is the hide delay in seconds: 5 when the toolbar is being shown, 0 when it
        // is already visible. For example, a first tap slides the toolbar in and hides it 5 s
        // later; a second tap within that time cancels that hide and hides the toolbar
        // immediately.
        int toolbarstate = 0;
        if (toolbar.getVisibility() != View.VISIBLE) {
            toolbarstate = 5;
            slideInBottomAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // The toolbar becomes visible as its slide starts; the full-screen button
                    // appears only in portrait (orientation 0).
                    toolbar.setVisibility(View.VISIBLE);
                    returnImage.setVisibility(View.VISIBLE);
                    if (orientation == 0) {
                        fullScreenImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }
            });
            toolbar.startAnimation(slideInBottomAnim);
            slideInTopAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    timerText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animation.setAnimationListener(null);
                }
            });
            // The timer text slides in together with the toolbar and is hidden again with it.
            timerText.startAnimation(slideInTopAnim);
        }
        hideToolbarAfter(toolbar, toolbarstate);
    }

    /**
     * Hides toolbar after a delay.
     * @param toolbar Toolbar to be hidden.
     * @param toolbarstate Delay in seconds before hiding.
     */
    public void hideToolbarAfter(final ViewGroup toolbar, int toolbarstate) {

        // Any earlier hide task is removed first, so only the most recently requested delay takes
        // effect.
        if (handler != null && hideToolbarTask != null) {
            handler.removeCallbacks(hideToolbarTask);
        }
        hideToolbarTask = null;
        if (handler != null) {
            hideToolbarTask = new Runnable() {
                @Override
                public void run() {
                    // The slide-out listeners hide the views only when the animation ends, so they
                    // stay drawn while sliding away.
                    slideOutTopAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            returnImage.setVisibility(View.GONE);
                            if (orientation == 0) {
                                fullScreenImage.setVisibility(View.GONE);
                            }
                            toolbar.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }
                    });
                    toolbar.startAnimation(slideOutTopAnim);

                    slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            timerText.setVisibility(View.GONE);
                            animation.setAnimationListener(null);
                        }
                    });

                    timerText.startAnimation(slideOutBottomAnim);

                }
            };

            // toolbarstate is in seconds while postDelayed takes milliseconds, so 5 becomes 5000
            // and 0 runs on the next loop pass.
            handler.postDelayed(hideToolbarTask, toolbarstate * 1000);
        }
    }

    /**
     * Zoom the video layout around the given focus.
     * @param scaleFactor Zoom scale factor.
     * @param xFocus xlocation of zoom focus.
     * @param yFocus ylocation of zoom focus.
     */
    @Override
    public void onZoom(float scaleFactor, float xFocus, float yFocus) {
        // Setting the pivot to the gesture focus and scaling both axes equally zooms the layout
        // around the fingers without stretching it.
        zoomLayout.setPivotX(xFocus);
        zoomLayout.setPivotY(yFocus);
        zoomLayout.setScaleX(scaleFactor);
        zoomLayout.setScaleY(scaleFactor);
    }

    /**
     * Moves between call and shared content screen.
     * @param edgeReached true shows the call view, false the shared content.
     */
    @Override
    public void onEdgeReached(boolean edgeReached) {

        // Unless a presentation is active, whether remote or our own, swipes do nothing.
        if(!MyApplication.getInstance().isPresentationActive() && !sharingPresentation){
            return;
        }

        if(edgeReached){
            showCallView();
        }else{
            showPresentationView();
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        String closiongActivity = "";
        if (intent != null) {
            Logger.t(logTag).d("intent.getAction()" + "    " + intent.getAction());
            // Hangup and disconnect share one path: one message is shown when more than one
            // participant is still listed, another otherwise, and then the screen closes.
            if (intent.getAction().equalsIgnoreCase(Constants.BROADCAST_CALL_HANGUP) || intent.getAction()
                    .equalsIgnoreCase(BroadcastConstants.ACTION_VIDEO_DISCONNECT)) {
                participants = sdk.getParticipants();
                if (participants.length > 1) {
                    closiongActivity = "对方挂断了通话";
                } else {
                    closiongActivity = "超时";
                }
                CommonUtils.showToast(this, closiongActivity);
                closeActivity();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT)) {
                closeActivity();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_DATAVIDEO_BEGIN)) {
                // A remote presentation first ends our own share. stopSharing falls back to the
                // call view, and showPresentationView then replaces it.
                stopSharing();
                showPresentationView();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_DATAVIDEO_END)) {
                hideShareView();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_POSTDATAVIDEO_SUCCESS)) {
                // The SDK has confirmed the posted image, so the share buttons now switch to their
                // stop state.
                showSharingStarted();
            } else if (intent.getAction().equalsIgnoreCase(Constants.BROADCAST_PRESENTATION_UPDATED)) {

            } else if (intent.getAction().equalsIgnoreCase(Constants.BROADCAST_CALL_CLOSED)) {
                closeActivity();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_P2P_CONNECTED)) {
                // A connected P2P call starts the participant poller to decide the layout.
                pollParticipants();
            } else if (intent.getAction().equals(BroadcastConstants.ACTION_INCOMING_CANCELED)) {
                Logger.t(logTag).d("Constants.BROADCAST_INCOMING_CANCELED");
                closiongActivity =  getResources().getString(R.string.str_refuse_call);
                CommonUtils.showToast(this, closiongActivity);
                closeActivity();
            } else if (intent.getAction().equals(BroadcastConstants.ACTION_P2P_PARTICIPANTS)){
                Logger.t(logTag).d("Constants.BROADCAST_PARTICIPANT_CHANGE)");
                participants = sdk.getParticipants();
                // Only a remote gateway participant on an outgoing call triggers the transition,
                // and awaitingGateway makes it run once. showVideoLayout runs first; audio calls
                // then switch to showAudioLayout, while video calls measure the content height
                // again.
                for (Participant participant : participants) {
                    if (!participant.uuid.toString().trim().equals(sdk.getUUID().toString().trim())) {
                        if (("gateway").equals(participant.serviceType)) {
                            if (awaitingGateway && "OUTCOMING".equals(activityMode)) {
                                startOutcomingAnim();
                                awaitingGateway = false;
                                showVideoLayout();
                                if (!audioOnly) {
                                    recordContentHeight();
                                } else {
                                    showAudioLayout();
                                }
                            }
                        }
                    }
                }
            } else if (BroadcastConstants.ACTION_INCOMING_CALL.equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                CallLogEntry callInfo = (CallLogEntry) (bundle.get(BroadcastConstants.EXTRA_CALL_LOG));
            }
        }
    }

    /**
     * Register a local broadcast receiver for call change events.
     */
    private void registerCallReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Every filtered action is passed to handleIntent; a null intent is ignored.
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    handleIntent(intent);
                }
            }
        };
        // Each action listed here has a branch in handleIntent, and broadcasts with any other
        // action never reach it.
        IntentFilter p2pImsCallFilter = new IntentFilter();
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_VIDEO_DISCONNECT);
        p2pImsCallFilter.addAction(Constants.BROADCAST_CALL_HANGUP);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_DATAVIDEO_BEGIN);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_DATAVIDEO_END);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_POSTDATAVIDEO_SUCCESS);
        p2pImsCallFilter.addAction(Constants.BROADCAST_PRESENTATION_UPDATED);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_P2P_PARTICIPANTS);
        p2pImsCallFilter.addAction(Constants.BROADCAST_CALL_CLOSED);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_P2P_CONNECTED);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_INCOMING_CANCELED);
        p2pImsCallFilter.addAction(BroadcastConstants.ACTION_INCOMING_CALL);
        localBroadcastManager.registerReceiver(callReceiver, p2pImsCallFilter);

        // The headset receiver is registered here as well, which is why unregisterReceivers
        // removes both.
        registerHeadsetReceiver();

    }

    /**
     * Register a headset broadcast receiver.
     */
    private void registerHeadsetReceiver(){

        headsetReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetStateListener() {
            @Override
            public void onHeadsetStateChanged(boolean isHeadSetOn) {
                // The speakerphone follows speakerMuted when the headset is removed.
                AudioManager audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
                // Plugging in a headset turns the speakerphone off.
                if (isHeadSetOn) {
                    headsetOn = true;
                    setSpeakerphone(false);
                } else {
                    headsetOn = false;
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(speakerMuted);
                }
                // The labels are refreshed in both cases, although speakerMuted itself is not
                // changed here.
                updateSpeakerUi();
            }
        });

        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Wired plug events and Bluetooth headset connection changes both reach the same listener.
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        registerReceiver(headsetReceiver, headsetFilter);
    }

    /**
    * Registers the screen on/off receiver.
    * */
    private void registerScreenReceiver() {
        // Registered on the activity context and removed in onDestroy by unregisterScreenReceiver.
        screenReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenReceiver, filter);
    }

}
