/*
 * Drives a home screen that lists meetings, opens other screens and creates and joins an instant
 * meeting. The portable-meeting click calls createInstantMeeting, which posts a request built by
 * buildMeetingJson. On success it parses the reply into currentMeeting and passes it to
 * enterMeeting, then requestJoin, then connectMeeting, which asks the WebRTC SDK to connect. The
 * login result comes back as a local broadcast, caught by the receiver that initViews registers
 * and that initData unregisters. Separately, scheduleRefresh calls onResumeState to refetch the
 * meeting list and reposts itself every ten seconds on the handler.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.update.AppUpdater;
import com.hospital.webrtcclient.common.util.ActivityUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.checkin.MeetingApi;
import com.hospital.webrtcclient.conference.checkin.MeetingApiClient;
import com.hospital.webrtcclient.conference.checkin.MeetingApiImpl;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.loginhomepage.view.HomeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewIndexPresenter implements LoginViewListener {
    private MeetingApi meetingService;
    /**
     * Replaced as a whole on each successful fetch, in reversed row order; onItemClick indexes
     * into it by list position and getLayoutId counts it.
     */
    private ArrayList<Conference> meetings = new ArrayList<>();
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter has
     * to be built on a thread that has one, such as the main thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask = null;
    private HomeView view;
    /**
     * Written only by getLayoutId, which recounts it from zero on every call.
     */
    private int meetingCount = 0;
    private static String logTag = "NewIndexActivity";
    private Context context;
    private MyApplication app;
    /**
     * Starts as an empty Conference so the receiver's isFinished check always has an object; its
     * finished flag decides whether login broadcasts are acted on.
     */
    private Conference currentMeeting;

    public NewIndexPresenter(HomeView homeView, Context ctx) {
        this.view = homeView;
        this.meetingService = new MeetingApiImpl();
        this.context = ctx;
        app = MyApplication.getInstance();
        currentMeeting = new Conference();
        // Each run calls scheduleRefresh, which fetches and then posts this same task again,
        // forming a repeating chain.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                scheduleRefresh();
            }
        };
    }

    /**
     * The stored id is what enterMeeting later compares against to tell whether the floating call
     * belongs to the tapped meeting.
     */
    private void saveMeetingId(String id) {
        MyApplication.getInstance().setCachedSessionId(id);
    }

    /**
     * Has three outcomes: a warning if a call is active, a return to or a replacement of the
     * floating call, or a normal join through requestJoin.
     */
    private void enterMeeting(Conference meeting) {
        if (app.callActive) {
            view.showToast(context.getResources().getString(R.string.str_call_warning));
            return;
        }

        if (FloatVideoWindow.getInstance().isShowing()) {
            // The host avatar value serves as the meeting number here, in connectMeeting and in
            // handleBroadcast, so all three must agree.
            String number = meeting.getHostAvatar();
            String lastSessionId = app.getCachedSessionId();
            // 点击与当前悬浮框相同，直接返回会议，否则弹出窗口提示
            if (lastSessionId.equals(number)) {
                FloatVideoWindow.getInstance().returnToCall();
                return;
            } else {
                showContinueDialog(meeting);
                return;
            }
        }
        requestJoin(meeting);
    }

    /**
     * The positive button ends the floating call before joining, so only one call runs at a time;
     * the negative button only dismisses.
     */
    private void showContinueDialog(final Conference meeting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        // This "continue" text labels the positive button, while the dialog body uses the
        // already-in-meeting string.
        String message = context.getString(R.string.str_continue);
        builder.setMessage(context.getString(R.string.str_meeting_already));
        builder.setPositiveButton(message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FloatVideoWindow.getInstance().endCall();
                requestJoin(meeting);
            }
        });

        builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Validates the number, appends the default domain when needed and starts the SDK connection;
     * the login outcome arrives later as a broadcast for handleBroadcast.
     */
    private void connectMeeting(Conference meeting) {
        String number = meeting.getHostAvatar();
        // While a video activity instance still exists, it is finished and the user is asked to
        // wait; no connection is attempted on this call, so the user must tap again.
        if (VideoNewActivity.getInstance() != null) {
            view.showToast(context.getResources().getString(R.string.str_wait));
            VideoNewActivity.instance.finish();
            view.hideLoading();
            return;
        }

        // A short number only has to be non-empty, while a full address containing "@" must pass
        // isValidAddress.
        if (!number.contains("@")) {
            // 只有短号
            if (CommonUtils.isEmpty(number)) {
                view.showToast(context.getString(R.string.err_emptyvmr));
                return;
            }
        } else {
            // 带有@
            if (!CommonUtils.isValidAddress(number)) {
                view.showToast(context.getString(R.string.err_badvmrformat));
                return;
            }
        }

        if (!number.contains("@")) {
            // Short numbers get the default domain appended, so "1234" becomes "1234" followed by
            // whatever buildDefaultDomain returns.
            number = number.concat(app.buildDefaultDomain());
        }

        // Passes the meeting password and the user info's getGender value as the third argument.
        MyApplication.getInstance().getWebRtcSdk().connect(number, meeting.getPassword(), app.getUserInfo().getGender());
        MobclickAgent.onEvent(app.getApplicationContext(), "join_meet");
    }

    /**
     * Sent through the application context as a global broadcast, not through the local manager
     * that the receiver listens on.
     */
    private void sendStartBroadcast() {
        Intent intent = new Intent(BroadcastConstants.ACTION_WIDGET_TEST);
        app.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Loading is shown before the request, and only the callbacks below or the later login steps
     * hide it.
     */
    private void createInstantMeeting() {
        view.showLoading();
        new MeetingApiClient().createMeeting(buildMeetingJson(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                // Sent before the response is inspected, so a refused creation also triggers this
                // broadcast.
                sendCreatedBroadcast();
                Log.d("createConference", object.toString());
                JSONObject resp = (JSONObject) object;
                try {
                    // The message is read before the success flag. If "msg" is absent, the
                    // JSONException jumps to the catch, neither branch runs and loading stays
                    // visible.
                    String msg = resp.getString("msg").trim();
                    if (resp.getBoolean("success")) {
                        JSONObject data = resp.getJSONObject("data");
                        currentMeeting = ConferenceParser2.parseConference(data);
                        // Marking the meeting finished arms the receiver, so the next login
                        // broadcast is handled for this meeting.
                        currentMeeting.setFinished(true);
                        enterMeeting(currentMeeting);
                    } else {
                        view.hideLoading();
                        // An empty server message is replaced by the generic creation-error
                        // string.
                        if (msg.isEmpty() || msg.equals(null)) {
                            msg = context.getResources().getString(R.string.str_newmeeting_error);
                        }
                        CommonUtils.showToast(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Loading is hidden on failure and on a refused creation; a created meeting keeps it
            // until login succeeds or permissions are refused.
            @Override
            public void onFailure(String errorMessage) {
                view.hideLoading();
                Log.d("createConference error", errorMessage);
                // An empty error text is replaced by the same generic creation-error string as a
                // refused creation.
                if (errorMessage.isEmpty() || errorMessage.equals(null)) {
                    errorMessage = context.getResources().getString(R.string.str_newmeeting_error);
                }
                CommonUtils.showToast(context, errorMessage);
            }
        });
    }

    private void sendCreatedBroadcast() {
        Intent intent = new Intent(BroadcastConstants.EXTRA_NEW_MEETING_ADD);
        app.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Builds the request body for an immediate meeting whose only participant is the current user,
     * using the fields that buildCurrentUser stored.
     */
    private JSONObject buildMeetingJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray notifyMode = new JSONArray();
            notifyMode.put("email");
            notifyMode.put("message");
            notifyMode.put("IM");
            notifyMode.put("wechat");
            JSONArray participants = new JSONArray();
            JSONObject currentUser = new JSONObject();
            ContactDetail user = buildCurrentUser();
            currentUser.put("name", user.getPhone());
            // The id field is sent only when the contact's status is "0", compared without regard
            // to case.
            if ("0".equalsIgnoreCase(user.getStatus())) {
                currentUser.put("id", user.getLocation());
            }

            // Spaces are stripped from this value before it is sent as the phone number.
            currentUser.put("phone", user.getDepartment().replace(" ", ""));
            // A checked contact is sent as the recorder and never as a guest. Otherwise the guest
            // flag is false when the contact's location equals the user's email, and otherwise
            // follows isVisible.
            if (user.isChecked()) {
                currentUser.put("type", "recorder");
                currentUser.put("guest", false);
            } else {
                if (!user.getLocation().equals(app.getUserInfo().getEmail())) {
                    currentUser.put("guest", user.isVisible());
                } else {
                    currentUser.put("guest", false);
                }
            }

            currentUser.put("email", user.getNickname());
            currentUser.put("address", user.getHospital());
            participants.put(currentUser);
            // The meeting name is the user's display name followed by the localized meeting suffix.
            json.put("name", String.format(user.getPhone() + app.getString(R.string.str_someone_meeting)));
            json.put("duration", 60);
            json.put("guestEnabled", true);
            json.put("notifiedMode", notifyMode);
            json.put("type", "immediate");
            // Paired with the "immediate" type, the start time is sent as an empty string instead
            // of a scheduled time.
            json.put("startTime", "");
            json.put("participants", participants);
            json.put("record", false);
            json.put("needHost", false);
            json.put("autoCall", true);
            json.put("beforeNotice", false);
            json.put("ownVmrPriority", true);
            json.put("video", true);
            json.put("checkIn", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("meetingJson", json.toString());
        return json;
    }

    /**
     * Copies user info into ContactDetail fields under other names: the email into location, the
     * address into nickname and the birthday into department. buildMeetingJson reads them back
     * under those same names.
     */
    private ContactDetail buildCurrentUser() {
        ContactDetail user = new ContactDetail();
        user.setVisible(false);
        user.setLocation(app.getUserInfo().getEmail());
        user.setPhone2(app.getUserInfo().getGender());
        user.setNickname(app.getUserInfo().getAddress());
        user.setDepartment(app.getUserInfo().getBirthday());
        // The nickname always takes the address, but the email field is set only when the address
        // is non-empty.
        if (!CommonUtils.isEmpty(app.getUserInfo().getAddress())) {
            user.setEmail(app.getUserInfo().getAddress());
        }
        user.setHospital(app.getUserInfo().getNote());
        user.setType(ContactDetail.ContactType.ptCompany);
        user.setPinyin(app.getUserInfo().getPinyinKey());
        user.setHeadImage(app.getUserInfo().getPhotoUrl());
        // A company contact (source "0").
        user.setPhone("0");
        user.setAvatarUrl(String.format(app.buildH5Url(R.string.head_url), app.getUserInfo().getRemark()));
        user.setDeleted(true);
        return user;
    }

    @Override
    public void initViews() {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // In this class the flag is set only in createInstantMeeting's success path
                    // and cleared on login success, so only logins for an instantly created
                    // meeting are handled.
                    if (currentMeeting.isFinished()) {
                        handleBroadcast(intent);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_SUCCESS);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_ADDNUMBER);
        // Registered with the local manager, so only broadcasts sent through LocalBroadcastManager
        // reach this receiver.
        broadcastManager.registerReceiver(receiver, filter);
        Logger.t(logTag).d("regBroadcastReceiver");
    }

    protected void handleBroadcast(Intent intent) {
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_SUCCESS)) {
                // The saved id lets a later enterMeeting recognise this call when it is shown in
                // the floating window.
                saveMeetingId(currentMeeting.getHostAvatar());
                // Clearing the flag makes the receiver ignore further login broadcasts until
                // another meeting is created.
                currentMeeting.setFinished(false);
                sendStartBroadcast();
                view.hideLoading();
                // 登陆成功后进入会议
                view.openVideo(currentMeeting);
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_FAILURE)) {
                Bundle bundle = intent.getExtras();
                int erroCode = bundle.getInt("ERRORCODE");
                // Two error codes return silently without showing an error or hiding loading;
                // every other code goes to showLoginError.
                if (erroCode == 63004) {
                    return;
                }
                if (erroCode == 63003) {
                    return;
                }

                view.showLoginError(erroCode);
            }
        }
    }

    @Override
    public void onClick2(View view) {
        switch (view.getId()) {
            case R.id.all_text:
            case R.id.arrow_image:
            case R.id.v_meeting_list:
                this.view.openMeetingActivity();
                break;
            case R.id.join_meeting_btn:
                this.view.openMeetingLogin();
                ActivityUtils.recordJoinMeetingClick();
                break;
            case R.id.date_meeting_btn:
                this.view.openMeeting(3);
                ActivityUtils.recordScheduleMeetingClick();
                break;
            case R.id.portable_meeting_btn:
                createInstantMeeting();
                ActivityUtils.recordPortableMeetingClick();
                break;
            case R.id.immediately_meeting_btn:
                this.view.openMeeting(2);
                ActivityUtils.recordImmediateMeetingClick();
                break;
            case R.id.scan_viewgroup:
            case R.id.v_scan:
                // The scanner opens only after both camera and storage permissions are granted.
                PermissionActivity.launchForPermissions(context,
                        context.getResources().getString(R.string.str_permission_camera_storage),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionActivity.PermissionCallbackAdapter() {
                            @Override
                            public void onGranted(String... permissions) {
                                // The qualified NewIndexPresenter.this.view is needed because the
                                // enclosing method's parameter hides the field.
                                NewIndexPresenter.this.view.openScanner();
                            }
                        });
                break;
            case R.id.head_image:
            case R.id.head_text:
                this.view.openHomePage();
                break;
            case R.id.float_btn:
                this.view.onPlaceholder();
                break;
            case R.id.phone_book_btn:
                this.view.openContacts();
                ActivityUtils.recordPhoneBookClick();
                break;
            case R.id.doc_btn:
                this.view.openDocuments();
                ActivityUtils.recordDocumentsClick();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position must index the same reversed list that was last handed to
        // updateConferenceList, or the wrong meeting's details open.
        this.view.showConferenceDetail(meetings.get(position));
    }

    /**
     * Checks the network before asking for camera and audio permissions. Offline, it shows a toast
     * and leaves loading as it is; a denial or never-ask hides loading.
     */
    public void requestJoin(final Conference meeting) {
        if (CommonUtils.isNetworkAvailable(this.context)) {
            String msg = this.context.getResources().getString(R.string.str_permission_camera_audio);
            PermissionActivity.launchForPermissions(context,
                    msg,
                    PermissionConstants.CAMERA_AUDIO,
                    new PermissionActivity.PermissionCallbackAdapter() {
                        @Override
                        public void onGranted(String... permissions) {
                            connectMeeting(meeting);
                        }

                        @Override
                        public void onDenied(String... permissions) {
                            view.hideLoading();
                        }

                        @Override
                        public void onNeverAsk(String... permissions) {
                            view.hideLoading();
                        }
                    });
        } else {
            this.view.showToast(this.context.getResources().getString(R.string.str_network_error));
        }
    }

    @Override
    public void initData() {
        // The null check lets this run safely even if initViews never registered the receiver.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        Logger.t(logTag).d("unRegBroadcastReceiver");
    }

    @Override
    public void onResumeState() {
        // Pending requests are cancelled first, so overlapping refreshes from the repeating timer
        // do not stack up.
        meetingService.cancelRequests();
        meetingService.getMyMeetings(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The refresh ends as successful even if the payload lacks data or rows; in that
                // case the list stays unchanged.
                view.finishRefresh(true);
                Logger.t(logTag).d(result);
                JSONObject resp = null;
                try {
                    resp = new JSONObject(result.toString());
                    if (resp.getBoolean("success") && CommonUtils.hasKey(resp, "data")
                            && CommonUtils.hasKey(resp.getJSONObject("data"), "rows")) {
                        meetings = ConferenceParser2.parseConferences(resp.getJSONObject("data").getJSONArray("rows"));
                        // Rows A, B, C from the server are kept as C, B, A.
                        Collections.reverse(meetings);
                        view.updateConferenceList(meetings);
                        view.updateConfCount();
                        // Called only to update meetingCount; its return value is not used here.
                        getLayoutId();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t(logTag).d(error);
                view.finishRefresh(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        meetingCount = 0;
        for (Conference conference : meetings) {
            Date current = new Date(System.currentTimeMillis());
            Date meetingDate = new Date(conference.getScheduledStart());
            if (DateTimeUtils.isSameDay(current, meetingDate)){
                meetingCount++;
            }
        }
        return meetingCount;
    }

    @Override
    public void onPauseState() {
        // TextUtils.isEmpty treats null and "" alike, so either sends the user to login and closes
        // this page.
        if (TextUtils.isEmpty(app.getUserInfo().getMobile())) {
            view.openUserLogin();
            view.closePage();
        }
    }

    @Override
    public void onDestroyState() {
        // Each call builds a fresh AppUpdater and starts an update check with the flag set to
        // true.
        new AppUpdater(context, true).checkUpdate();
    }

    /**
     * Fetches at once, then removes any pending refreshTask before posting it again 10000 ms
     * later. Calling this again therefore restarts the single chain instead of adding a second
     * one.
     */
    public void scheduleRefresh() {
        onResumeState();
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, 10000L);
        }
    }
}
