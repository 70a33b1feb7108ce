/*
 * Shows an ongoing call or conference as a small draggable overlay with a running clock once its
 * full-screen view is closed, and brings that view back when tapped. show reads the call state
 * from the launching intent's extras, adds the overlay, registers a headset receiver and starts a
 * one-second timer that updates the clock and sends conference heartbeats. returnToCall packs the
 * state into an intent for CallActivity or VideoNewActivity and removes the overlay. endCall
 * removes the overlay and disconnects the SDK. One shared instance holds all this state between
 * calls.
 */
package com.hospital.webrtcclient.conference;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static android.view.WindowManager.LayoutParams.TYPE_PHONE;
import static android.view.WindowManager.LayoutParams.TYPE_TOAST;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.HeadsetPlugReceiver;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.CallActivity;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click and touch listener for the overlay's inner layout, so onTouch and onClick
 * share the drag fields below.
 */
public class FloatVideoWindow implements OnClickListener, OnTouchListener {

    private String tag = "FloatVideoWindowHelper";
    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private WindowManager windowManager = null;

    /**
     * 用于更新通话中Activity小悬浮窗的位置
     */
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(TYPE_TOAST);

    /**
     * 单例
     */
    private static FloatVideoWindow instance;

    /**
     * 标志悬浮窗当前是否正在显示
     */
    private boolean showing = false;

    /**
     * 视频通话小浮窗界面
     */
    private View floatView;
    /**
     * Fetched in show. returnToCall uses it to drop media on the conference path, and endCall uses
     * it to drop media and disconnect.
     */
    private CCIWebRTCSdk sdk = null;

    // 视频会议相关参数
    private boolean muteVideo = true;
    /**
     * These flags come from the launching intent in show and can be changed by the headset
     * receiver. returnToCall writes them back into the intent it builds.
     */
    private boolean muteMic = false;
    private boolean muteSpeaker = false;
    private boolean muteSelfView = false;
    private boolean headsetOn = false;
    private boolean outgoing = false;
    private boolean audioOnly = false;
    private boolean sharePic = false;
    /**
     * Seconds shown on the clock. It starts from the ConferenceDuration extra, rises by one each
     * tick, and is handed back so the full-screen view carries on the count.
     */
    private int durationSeconds = 0;
    private Timer timer = null;
    private Handler timerHandler = new TimerHandler();
    private BroadcastReceiver headsetReceiver = null;
    private Conference conferenceInfo = new Conference();
    /**
     * Holds the FROM extra. Only FROMP2P sends the return to CallActivity; any other value goes to
     * VideoNewActivity.
     */
    private String fromSource = "";  //判断是p2p还是会议
    private TextView timeText;
    private CallLogEntry callLog = new CallLogEntry();
    private Context appContext;
    /**
     * Last raw pointer position in a drag; each move shifts the window by the distance from this
     * point.
     */
    private int lastTouchX, lastTouchY;
	private int rawX, rawY;
	/**
	 * Pointer positions at press and at release, which onTouch compares to tell a tap from a drag.
	 */
	private int downX, downY;
	private int upX, upY;
	private boolean touchMoved = false;


    private FloatVideoWindow() {

    }

    /**
     * A click on the inflated root also returns to the call, besides the inner layout's listener
     * set in show.
     */
    private View createFloatView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.float_window_video, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToCall();
            }
        });
        return view;
    }

    /**
     * The second check inside the class lock stops a thread that waited on the lock from creating
     * a second instance.
     */
    public static FloatVideoWindow getInstance() {
        if (instance == null) {
            synchronized (FloatVideoWindow.class) {
                if (instance == null) {
                    instance = new FloatVideoWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Set on register and cleared on unregister, so a repeated unregister returns early.
     */
    private Boolean receiverRegistered = false;

    /**
     * Calls AudioManager only when the requested speaker state differs from the current one.
     */
    private void setSpeakerphone(boolean on) {
        AudioManager audioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.isSpeakerphoneOn() == on) return;
        audioManager.setSpeakerphoneOn(on);
    }

    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.HeadsetStateListener() {
            @Override
            public void onHeadsetStateChanged(boolean isInsert) {
                AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                // On unplug, the mode returns to normal and the speaker follows muteSpeaker. On
                // plug-in, the speaker is forced off and muteSpeaker is cleared, so the return
                // intent reports it off.
                if (!isInsert) {//拔出耳机
                    headsetOn = false;
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(muteSpeaker);
                } else {
                    headsetOn = true;
                    muteSpeaker = false;
                    setSpeakerphone(false);
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Bluetooth headset connection changes reach the same listener as wired plug events.
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        appContext.registerReceiver(headsetReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterHeadsetReceiver() {
        Logger.t(tag).d(receiverRegistered);
        if (receiverRegistered == false) return;
        appContext.unregisterReceiver(headsetReceiver);
        receiverRegistered = false;
    }

    public void show(Context context, Intent intent) {
        // A second show while the overlay is up is ignored, so the receiver and timer are not set
        // up twice.
        if (showing)
            return;

        showing = true;
        // 切换窗口时，先关闭掉视频通话视图
        try {
            // The full-screen view is finished before the overlay appears. Any exception here,
            // such as when no instance exists, is printed and ignored.
            VideoNewActivity.getInstance().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the application context is kept; it serves the receiver, the window service and
        // toasts.
        appContext = context.getApplicationContext();

        registerHeadsetReceiver();
        windowManager = (WindowManager) appContext.getSystemService(appContext.WINDOW_SERVICE);
        floatView = createFloatView(context);
        // Overlay type by API level: below 19 uses TYPE_PHONE, 19 to 23 TYPE_TOAST, 24 and 25
        // TYPE_PHONE, and 26 and later TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < 19) {
            layoutParams.type = TYPE_PHONE;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0才有这个type
                layoutParams.type = TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT > 23) {
                layoutParams.type = TYPE_PHONE;
            } else {
                layoutParams.type = TYPE_TOAST;
            }

        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // The overlay never takes focus and passes touches outside its bounds to the windows
        // behind it.
        layoutParams.flags = FLAG_NOT_FOCUSABLE | FLAG_NOT_TOUCH_MODAL;
        // The overlay is 155 by 60 dp, anchored top-left and 50 dp from the top. Its x keeps
        // whatever an earlier drag left in the shared params.
        layoutParams.width = CommonUtils.dpToPx(appContext, 155);
        layoutParams.height = CommonUtils.dpToPx(appContext, 60);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.y = CommonUtils.dpToPx(appContext, 50);
        windowManager.addView(floatView, layoutParams);

        LinearLayout layoutSmallWindow = (LinearLayout) floatView.findViewById(R.id.small_window_layout);
        timeText = (TextView) floatView.findViewById(R.id.time_text);
        // onTouch's return value decides whether the click still fires after a release.
        layoutSmallWindow.setOnClickListener(this);
        layoutSmallWindow.setOnTouchListener(this);

        Bundle extras = intent.getExtras();

        sdk = MyApplication.getInstance().getWebRtcSdk();
        // Without extras, the fields keep the values from this shared instance's previous session.
        if (extras != null) {
            fromSource = extras.getString("FROM", "");
            audioOnly = extras.getBoolean("ISAUDIO", false);
            muteMic = extras.getBoolean("MUTEMIC", false);
            muteSpeaker = extras.getBoolean("MUTESPEAKER", false);
            durationSeconds = extras.getInt("ConferenceDuration", 0);
            headsetOn = extras.getBoolean("ISHEADSETON", false);
            outgoing = extras.getBoolean("ISOUTCOMING", false);

            // The P2P path needs only the call log, while the conference path also restores video,
            // self-view and picture-sharing state.
            if ("FROMP2P".equals(fromSource)) {
                callLog = (CallLogEntry) extras.get("CALLLOG");
            } else {
                muteVideo = extras.getBoolean("MUTEVIDEO", true);
                muteSelfView = extras.getBoolean("MUTESELFVIEW", false);
                sharePic = extras.getBoolean("ISSHAREPIC", false);
                conferenceInfo = (Conference) extras.get(VideoNewActivity.conferenceBeanKey);
                picturePath = extras.getString("picturePath", "");
            }
        }
        startTimer();

    }

    /**
     * The handler is built with the no-argument constructor, so each tick runs on the thread that
     * first created the shared instance.
     */
    private class TimerHandler extends Handler {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (timeText != null) {
                        // Formatting in GMT adds no zone offset, so 3725 seconds shows as
                        // 01:02:05. A day or more wraps back to 00:00:00.
                        long durationMillis = durationSeconds * 1000L;
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        String timeStr = formatter.format(durationMillis);
                        timeText.setText(timeStr);
                    }
                    // A heartbeat is sent on counts that are multiples of five, such as 0, 5 and
                    // 10, and only while sharing or media is active.
                    if (durationSeconds % 5 == 0) {
                        if (MyApplication.getInstance().isSharingActive() || MyApplication.getInstance().isMediaActive()) {
                            MyApplication.getInstance().sendHeartbeat(appContext, conferenceInfo);
                        }
                    }
                    // The count rises after display, so the first tick shows the starting value.
                    durationSeconds++;
                    break;
            }
        }
    }

    public void startTimer() {
        timer = new Timer();
        // Fires at once, then every 1000 ms on the Timer thread. It only posts a message, so the
        // view is updated by the handler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                timerHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }
    private String picturePath = "";

    /**
     * 从悬浮窗返回通话界面
     */
    public void returnToCall() {
        Logger.t("from").d(fromSource);
        // While the full-screen view still exists, only a wait toast is shown, and the method
        // returns before the receiver is unregistered.
        if (VideoNewActivity.getInstance() != null) {  //视频界面仍存在时只提示等待
            CommonUtils.showToast(appContext, appContext.getResources().getString(R.string.str_wait));
            return;
        }
        if (showing && floatView != null) {
            Intent intent;
            if ("FROMP2P".equals(fromSource)) {
                intent = new Intent(MyApplication.getInstance(), CallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("MUTEMIC", muteMic);
                intent.putExtra("MUTESPEAKER", muteSpeaker);
                intent.putExtra("ISAUDIO", audioOnly);
                intent.putExtra("FROM", fromSource);
                intent.putExtra("ConferenceDuration", durationSeconds);
                intent.putExtra("ISHEADSETON", headsetOn);
                intent.putExtra("ISOUTCOMING", outgoing);
                intent.putExtra("CALLLOG", callLog);
            } else {
                // Media is disconnected before VideoNewActivity starts with ISFIRST false and
                // ISFLOATWINDOW true.
                sdk.disconnectMedia();
                intent = new Intent(MyApplication.getInstance(), VideoNewActivity.class);
                intent.putExtra(VideoNewActivity.conferenceBeanKey, conferenceInfo);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ACTIVITYMODE", "P2PVIDEOMODE");
                intent.putExtra("ISFIRST", false);//当点击悬浮窗回到视频界面，不能走视频通讯状态监听的逻辑
                intent.putExtra("ConferenceDuration", durationSeconds);
                intent.putExtra("MUTEMIC", muteMic);
                intent.putExtra("MUTEVIDEO", muteVideo);
                intent.putExtra("MUTESPEAKER", muteSpeaker);
                intent.putExtra("MUTESELFVIEW", muteSelfView);
                intent.putExtra("ISHEADSETON", headsetOn);
                intent.putExtra("ISAUDIO", audioOnly);
                intent.putExtra("ISFLOATWINDOW", true);

                intent.putExtra("ISSHAREPIC", sharePic);
                intent.putExtra("picturePath", picturePath);
            }
            // Clearing floatView and showing lets a later show add a new overlay. Cancelling the
            // timer stops the count at the value just passed on.
            windowManager.removeView(floatView);
            floatView = null;
            showing = false;
            timer.cancel();
            MyApplication.getInstance().startActivity(intent);

        }
        // Runs even when no overlay is showing; the registered flag makes it do nothing in that
        // case.
        unregisterHeadsetReceiver();
    }

    public void endCall() {
        if (showing && floatView != null) {
            // Media is dropped first and the SDK connection is closed last; no call view is
            // relaunched.
            sdk.disconnectMedia();
            windowManager.removeView(floatView);
            floatView = null;
            showing = false;
            timer.cancel();
            sdk.disconnect();

        }
        unregisterHeadsetReceiver();
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.small_window_layout:
                returnToCall();
                break;
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
     	   case MotionEvent.ACTION_DOWN:
     		   touchMoved=false;
     		   lastTouchX = (int) event.getRawX();
     		   lastTouchY = (int) event.getRawY();
     		  downX = (int) event.getRawX();
  		   downY = (int) event.getRawY();
     		   break;
     	   case MotionEvent.ACTION_UP:
     		   upX = (int) event.getRawX();
      		   upY = (int) event.getRawY();
      		   // The limit is under one pixel on both axes, so only a release at exactly the press
      		   // position counts as a tap, even after moves.
      		   if (Math.abs(downX - upX) < 1 && Math.abs(downY - upY) < 1){//误差判断
      			   touchMoved = false;
      		   }else
      			   touchMoved=true;
     		   break;
     	   case MotionEvent.ACTION_MOVE:
     		   touchMoved=true;
             rawX = (int) event.getRawX();
             rawY = (int) event.getRawY();
             layoutParams.x += rawX - lastTouchX;
             layoutParams.y += rawY - lastTouchY;
             // Once the overlay is removed, moves only update the params, which carry over to the
             // next show.
             if (floatView != null)
            	 windowManager.updateViewLayout(floatView, layoutParams);
             lastTouchX = rawX;
             lastTouchY = rawY;
     		   break;
        }
        return touchMoved;
    }
}
