/*
 * Shows one conference's details and lets the user act on it: join, end, cancel, edit or
 * reschedule, share, set a calendar reminder, and send an attendance reply. onCreate reads the
 * Conference from the launching intent, binds the views, registers for local login broadcasts and
 * calls refreshUi. refreshUi decides which sections are visible from the meeting's status, its
 * isAutoJoin flag and canManageMeeting. Clicks go through onClick, which either starts another
 * activity or sends a request. That request's callback redraws part of the screen, or finishes
 * with result code 66 and the meeting id. The Conference object, the shared popupWindow field,
 * feedbackNote and the countdown Timer are the state these methods share.
 */
package com.hospital.webrtcclient.conference;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient.ApiCallback;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.MyListView;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.conference.adapter.AttendOfflineAdapter;
import com.hospital.webrtcclient.conference.adapter.AttendeeAdapter;
import com.hospital.webrtcclient.conference.adapter.ConferenceRoomAdapter;
import com.hospital.webrtcclient.conference.checkin.FeedbackApi;
import com.hospital.webrtcclient.conference.checkin.FeedbackApiClient;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.hospital.webrtcclient.conference.view.MeetingCheckInActivity;
import com.hospital.webrtcclient.conference.view.MeetingFileListActivity;
import com.hospital.webrtcclient.conference.view.MeetingRecordListActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingLoginActivity;
import com.hospital.webrtcclient.conference.view.NoticeFeedbackDetailActivity;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.conference.view.MyMeetingFragment;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议详情
 */

public class ConferenceDetailActivity extends CCIBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Application singleton, assigned in onCreate before any view setup. canManageMeeting,
     * buildFeedbackJson and inviteTerminal read the current user's profile from it, so none of
     * them may run before onCreate has set it.
     */
    private MyApplication app;

    /**
     * Extra key under which the Conference is handed to NewMeetingActivity, used for both the edit
     * flow and the reschedule flow.
     */
    public static String meetingManageKey = "MEETINGMANAGE";
    /**
     * Set to the newest created activity in onCreate and not cleared anywhere in this class, so it
     * keeps pointing at the last created activity after that one ends.
     */
    private static ConferenceDetailActivity instance = null;
    private static String logTag = ConferenceDetailActivity.class.getSimpleName();
    private Dialog loadingDialog;//loading

    /**
     * Created in onCreate. It sends the user's attendance replies and fetches the user's reply
     * status, both keyed by meeting.getSubject().
     */
    private FeedbackApi feedbackApi;

    /**
     * Read from the intent in readIntentExtras, falling back to the meetings menu label, and shown
     * beside the back button by initViews; initViews therefore has to run after readIntentExtras.
     */
    private String backTitle;//返回按钮文字

    /**
     * Text typed in the refuse-with-note popup. It outlives the popup, so reopening it restores
     * the draft, and it is reset to empty only after the reply button has sent it.
     */
    private String feedbackNote = "";//备注信息
    /**
     * Starts true. toggleReplySingleLine flips it and applies it to replyText, so the first tap on
     * the reply expands it to several lines.
     */
    private boolean replySingleLine = true;//回复单行显示

    /**
     * Extra key used to pass the Conference to RemindActivity.
     */
    public static String conferenceKey = "CONFERENCE";

    public static String reminderTimeKey = "REMINDTIME";

    /**
     * Request code for RemindActivity. onActivityResult refreshes the calendar buttons only when
     * this code arrives together with RemindActivity.requestCode as the result code.
     */
    public static int remindRequestCode = 501;//提醒

    /**
     * Request code for the edit flow. A matching result carrying NewMeetingActivity.RESULT_MEETING
     * replaces the shown meeting and redraws the screen.
     */
    public static int editRequestCode = 502;//编辑

    /**
     * Result code set by finishWithResult, sent together with the meeting id under the key
     * "meetingId".
     */
    public static int finishResultCode = 66;//finish结果

    /**
     * Copied from meeting.getScheduleDesc() in readIntentExtras and passed to VideoNewActivity as
     * the extracted code. It is not reassigned when an edited meeting replaces the current one.
     */
    private String meetingNumber;


    /**
     * These three groups are shown only for meetings whose isAutoJoin() is true; refreshMediaViews
     * sets them.
     */
    private View vmrGroup;//带VMR的区域
    private View pinGroup;//带PIN的区域
    private View guestPinGroup;//带视频会议密码的区域

    /**
     * Visible during a going or prepare meeting only when isAutoJoin() is false. Its click ends
     * the meeting through startOrEndMeeting.
     */
    private View endMeetingButton;//结束会议按钮

    /**
     * initViews shows it for users who pass canManageMeeting(). refreshUi then additionally
     * requires meeting.isPaused().
     */
    private RelativeLayout checkInLayout;//签到按钮

    private RelativeLayout accessoryLayout;//附件容器

    private TextView fileNumText;//附件个数

    private TextView meetingTitleText;//会议标题

    private TextView startTimeText;//会议起始时间

    private TextView durationText;//会议时长

    private TextView vmrNumberText;//VMR号码

    private TextView guestPinText;//视频会议密码

    private TextView pinText;//会议密码

    private ImageView photoImage;//会议发起人头像

    private TextView photoNameText;//会议发起人头像名字

    private TextView creatorNameText;//会议发起人名字

    private TextView agendaText;//主题

    /**
     * Holds the offlineRooms list itself, so refreshUi refills that list in place and then
     * notifies the adapter instead of building a new adapter.
     */
    private ConferenceRoomAdapter offlineRoomAdapter;//离线与会者adapter

    private AttendeeAdapter attendeeAdapter;//参会人员adapter

    private RelativeLayout goingMeetingLayout;//正在召开的布局

    /**
     * During a countdown it shows the remaining seconds and cannot be clicked. uiHandler restores
     * the label and clickability once the count drops below zero.
     */
    private TextView joinMeetingButton;//参加会议按钮

    private RelativeLayout recordLayout;//录制文件布局

    private RelativeLayout recordNumberLayout;//录制文件个数布局

    private TextView recordNumText;//录制文件个数

    private TextView noRecordText;//无录制文件提示

    private RelativeLayout confFileLayout;//共享文件布局

    private RelativeLayout confFileNumLayout;//共享文件个数布局

    private TextView confFileNumText;//共享文件个数

    private TextView noConfFileText;//无共享文件提示

    /**
     * Backing list of attendeeAdapter. refreshUi clears it and refills it from
     * meeting.getInvitees(), so the adapter keeps the same list reference.
     */
    private ArrayList<ContactDetail> attendees = new ArrayList<ContactDetail>();//参与者列表

    private TextView cancelMeetingButton;//取消会议按钮

    private TextView rescheduleButton;//重新安排按钮

    /**
     * The Conference being shown. It comes from the intent and is replaced by the edited one
     * returned from NewMeetingActivity. The countdown in uiHandler also writes to it by lowering
     * getCapacity() each second.
     */
    private Conference meeting;

    private LocalBroadcastManager broadcastManager;
    /**
     * Registered with broadcastManager for the three login actions in registerReceivers and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Holds whichever feedback popup was opened last. putFeedbackNotice and the popups' own
     * actions dismiss through this field, so opening a new feedback popup replaces the reference
     * to the earlier one.
     */
    private PopupWindow popupWindow;//弹窗

    private TextView editText;//编辑按钮

    private TextView shareText;//分享按钮

    private View calendarLayout;//添加到日历布局

    private ImageView calendarImage;//添加到日历图标

    private TextView calendarText;//添加到日历文字说明

    /**
     * Second add-to-calendar entry, shown only for a ready meeting whose isAutoJoin() is false.
     * refreshCalendarButtons keeps its icon and text in step with the first entry.
     */
    private View calendarLayout2;//添加到日历布局

    private ImageView calendarImage2;//添加到日历图标

    private TextView calendarText2;//添加到日历文字说明

    private TextView replyNumText;//参与信息

    private View feedbackTitleView;//参会反馈

    private View feedbackView1;//显示参会按钮布局

    private View feedbackView2;//显示反馈详情布局

    private TextView feedbackNumText;//显示反馈个数文字

    private Button attendButton;//参会

    private Button refuseButton;//拒绝

    private Button provisionalButton;//待定

    private TextView replyText;//回复

    private TextView feedbackEditText;//编辑

    /**
     * Edit entry shown while the reply text is expanded and the meeting is ready. The other edit
     * button, feedbackEditText, is shown while the reply is collapsed.
     */
    private View feedbackEditText2;//编辑

    private TextView recorderText;//录制人

    private TextView autoRecordingText;//自动录制会议

    private TextView noAddressText;//暂无与会者

    private ViewGroup autoRecordingGroup;//自动录制会议布局

    /**
     * TimerTask that posts message 1 to uiHandler once a second. refreshUi builds a fresh Timer
     * and task each time it starts a countdown, because a cancelled Timer accepts no new tasks.
     */
    private TimerTask refreshTask; //刷新函数
    /**
     * Cancelled by uiHandler when the countdown ends, and again in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Created on the main thread together with the activity, so handleMessage runs on the UI
     * thread even though the Timer fires on its own thread. Only what == 1 is handled.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // One countdown step, with getCapacity() holding the remaining seconds.
                    // Starting at 3, refreshUi shows "3s". The next ticks show "3s", "2s", "1s"
                    // and "0s" while the value falls to -1. The fifth tick cancels the timer and
                    // restores the join label.
                    if (meeting.getCapacity() > -1) {
                        joinMeetingButton.setText(meeting.getCapacity() + "s");
                        meeting.setCapacity(meeting.getCapacity() - 1);
                        joinMeetingButton.setClickable(false);
                    } else {
                        // Ending the countdown cancels this Timer, so any later countdown relies
                        // on the new Timer that refreshUi creates.
                        timer.cancel();
                        joinMeetingButton.setText(R.string.str_attend_meeting);
                        joinMeetingButton.setClickable(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Raw agenda from the meeting. refreshAgenda shows it trimmed and hides the view when only
     * whitespace remains. The agenda detail screen receives it untrimmed.
     */
    private String agendaContent = "";//主题内容
    /**
     * Backing list of offlineRoomAdapter, refilled from meeting.getParticipants(). When it is
     * empty, refreshUi shows noAddressText instead.
     */
    private ArrayList<ConferenceRoom> offlineRooms = new ArrayList<ConferenceRoom>();//离线与会者
    /**
     * Kept apart from popupWindow so the share actions in onClick can close it without touching an
     * open feedback popup.
     */
    private PopupWindow sharePopup;//分享弹窗
    /**
     * The current user's reply. refreshFeedbackSection takes it from meeting.getProfile(), and
     * loadFeedbackDetail replaces it with the parsed server answer. A getPhone() value of
     * "unfeedback" means no reply has been sent yet.
     */
    private MeetingProfile feedbackDetail = new MeetingProfile();//当前用户的参会反馈

    /**
     * Returns the activity stored in onCreate, or null before any instance has been created.
     */
    public static ConferenceDetailActivity getInstance() {
        return instance;
    }

    /**
     * 查找录制人
     */
    private String findHostName(ArrayList<ContactDetail> attendees) {
        // Returns the phone of the first invitee whose isChecked() is true. With no checked
        // invitee, or an empty list, the result is an empty string and the recorder field stays
        // blank.
        for (ContactDetail contactDetail : attendees) {
            if (contactDetail.isChecked()) {
                return contactDetail.getPhone();
            }
        }
        return "";
    }

    /**
     * 参会反馈
     */
    private JSONObject buildFeedbackJson(String label, String subLabel, String note) {
        // Builds the reply body sent by putFeedbackNotice. The user fields are mapped exactly as
        // written: email from getAddress(), phone from getBirthday(), wechatId from getFullName(),
        // and the meeting's getDisplayName() as conferenceUserId. The callers pass attending,
        // unattending or tentative as label, a variant as subLabel, and a room name or free text
        // as note.
        JSONObject feedback = new JSONObject();
        ContactEditForm form = app.getUserInfo();
        try {
            feedback.put("conferenceUserId", meeting.getDisplayName());
            feedback.put("email", form.getAddress());
            feedback.put("phone", form.getBirthday());
            feedback.put("wechatId", form.getFullName());
            feedback.put("status", label);
            feedback.put("detail", subLabel);
            feedback.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return feedback;
    }

    /**
     * Each call returns a new task, because a single TimerTask can be scheduled only once.
     */
    private TimerTask getTimerTask(){
        return new TimerTask() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                uiHandler.sendMessage(message);
            }
        };
    }

    /**
     * 开始或结束会议
     */
    private void startOrEndMeeting(final int type) {
        // type is a string resource id that ConferenceApi2 receives; only R.string.api_end_meeting
        // is passed in this class. The result is parsed from its string form, so the callback may
        // deliver a JSONObject or a JSON string.
        ConferenceApi2.startOrEndMeeting(type, meeting.getSubject(), new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.d("startOrEndMeeting response", result.toString());
                // The loading dialog is dismissed before parsing, so it closes even when the
                // response cannot be parsed.
                DialogUtils.dismissDialog(loadingDialog);
                try {
                    JSONObject response = new JSONObject(result.toString());
                    if (response.getBoolean("success")) {
                        // If the floating video window is running this same meeting, the call is
                        // ended before the screen closes. The match compares the cached session
                        // id, which saveMeetingId stored from getHostAvatar().
                        if (type == R.string.api_end_meeting && FloatVideoWindow.getInstance().isShowing()
                                && MyApplication.getInstance().getCachedSessionId().equals(meeting.getHostAvatar())) {
                            FloatVideoWindow.getInstance().endCall();
                        }
                        finishWithResult();
                    }
                    // The server's msg is shown after a success as well as after a refusal. An
                    // empty msg or the text "null" falls back to the generic request error.
                    String msg = response.getString("msg");
                    if (msg.isEmpty() || msg.equalsIgnoreCase(null) || msg.equalsIgnoreCase("null")) {
                        showToast(getResources().getString(R.string.str_error_request));
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // A transport failure also dismisses the loading dialog, then shows the generic
                // request error.
                DialogUtils.dismissDialog(loadingDialog);
                showToast(getResources().getString(R.string.str_error_request));
            }
        });
    }


    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The online option and its divider appear only for isAutoJoin() meetings. The list holds one
     * name per participant room. Picking a room sends an attending reply of kind offline with that
     * room's name as the note; picking the second row, for example, sends items.get(1).
     */
    private void setupAttendPopup(View contentView, final PopupWindow popupWindow) {
        TextView onlineText = (TextView) contentView.findViewById(R.id.attend_online_text);
        View lineView = contentView.findViewById(R.id.line_view);
        onlineText.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
        lineView.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
        onlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendOnline();
            }
        });
        ListView listView = (ListView) contentView.findViewById(R.id.attend_listview);
        final ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < meeting.getParticipants().size(); i++) {
            items.add(meeting.getParticipants().get(i).getName());
        }
        listView.setAdapter(new AttendOfflineAdapter(this, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                putFeedbackNotice(buildFeedbackJson("attending", "offline", items.get(position)));
            }
        });
        // Cancel dismisses the popup passed in, which is the same instance showAttendPopup stored
        // in popupWindow.
        View cancelTextView = contentView.findViewById(R.id.feedback_cancel_text);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(popupWindow);
            }
        });
    }

    /**
     * Enables the button and switches it to the second background only when CommonUtils.isEmpty
     * reports content as non-empty. The note popup calls this once on opening and again after each
     * edit.
     */
    private void updateButtonState(View button, String content) {
        int resId = R.drawable.circle_d8_5rad;
        if (CommonUtils.isEmpty(content)) {
            button.setEnabled(false);
            resId = R.drawable.circle_d8_5rad;
        } else {
            button.setEnabled(true);
            resId = R.drawable.circle_4a90e2_5rad;
        }
        button.setBackgroundResource(resId);
    }

    /**
     * Accepts null and already-closed popups, so callers can dismiss without checking which popup
     * is open.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Opens a full-screen, focusable popup anchored at the bottom. A touch that reaches the
     * content root itself, rather than a child that handles it, dismisses the popup. The listener
     * returns false, so the touch is not consumed.
     */
    private void showAttendPopup() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.popup_feedback_attend, null, false);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        setupAttendPopup(contentView, popupWindow);
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Same full-screen popup setup as the attend popup; bindRefusePopup attaches the refuse
     * reasons.
     */
    private void showRefusePopup() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.popup_feedback_refuse, null, false);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        bindRefusePopup(contentView, popupWindow);
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Offers to change an existing reply. Its edit action brings the reply buttons back through
     * showFeedbackCount.
     */
    private void showEditPopup() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.popup_feedback_edit, null, false);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        bindEditPopup(contentView, popupWindow);
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Unlike the other feedback popups, this one gets an explicit background drawable and focus.
     * The soft keyboard is toggled right after showing it so the note can be typed at once.
     */
    private void showRefuseNotePopup() {
        View contentView = getLayoutInflater().inflate(R.layout.popup_feedback_refuse_note,
                null, false);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        bindNoteView(contentView);
        popupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        showSoftKeyboard();
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Posting with zero delay runs the toggle after the current message finishes, after
     * showAtLocation has attached the popup. toggleSoftInput flips the keyboard's state, so it
     * opens the keyboard only if the keyboard was hidden.
     */
    private void showSoftKeyboard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    /**
     * 取消会议请求
     */
    private void cancelMeetingRequest() {
        // Unlike startOrEndMeeting, this callback casts the result straight to JSONObject, so this
        // path expects ConferenceApi2 to deliver a JSONObject.
        ConferenceApi2.cancelMeeting(meeting.getSubject(), new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Log.d("cancelMeeting response", result.toString());
                JSONObject response = (JSONObject) result;
                try {
                    // On success the local calendar reminder for the meeting is removed before the
                    // screen finishes, so a cancelled meeting leaves no reminder behind.
                    if (response.getBoolean("success")) {
                        removeCalendarEvent();
                        String msg = response.getString("msg");
                        if (msg.isEmpty() || msg.equalsIgnoreCase(null) || msg.equalsIgnoreCase("null")) {
                            CommonUtils.showToast(
                                    ConferenceDetailActivity.this,
                                    getResources().getString(
                                            R.string.str_cancel_meeting_success));
                        } else {
                            CommonUtils.showToast(ConferenceDetailActivity.this, msg);
                        }
                        finishWithResult();
                    } else {
                        CommonUtils.showToast(ConferenceDetailActivity.this, getResources().getString(
                                R.string.str_cancel_meeting_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                CommonUtils.showToast(ConferenceDetailActivity.this, getResources().getString(
                        R.string.str_error_request));

            }

        });
    }

    /**
     * Reached in several ways: directly for managers and for meetings without the password check,
     * after a correct password in showMcPinDialog, or after inviteTerminal succeeds when
     * isNotifyJoin() is false.
     */
    private void startMeetingControl(Conference meeting) {
        Intent intent = new Intent(this, MeetingControlActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, meeting);
        startActivity(intent);
    }

    /**
     * Fallback used by the join button when CommonUtils reports no network. It passes the meeting
     * and marks the flow as a conference.
     */
    private void startNewMeetingLogin(Conference meeting) {
        Intent intent = new Intent(this, com.hospital.webrtcclient.conference.view.NewMeetingLoginActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, meeting);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONFERENCE, true);
        startActivity(intent);
    }

    /**
     * On login success this stores the joined meeting's getHostAvatar() value. The join and end
     * paths compare the floating window's call against that value.
     */
    private void saveMeetingId(String meetingId) {
        MyApplication.getInstance().setCachedSessionId(meetingId);
    }

    /**
     * 显示回复信息
     */
    private void showFeedbackText(final String text, boolean displayButton) {
        // Switches from the reply buttons to the reply text. The edit button shows only when
        // displayButton is true, which callers pass for ready meetings.
        feedbackView1.setVisibility(View.GONE);
        feedbackView2.setVisibility(View.VISIBLE);
        feedbackEditText.setVisibility(displayButton ? View.VISIBLE : View.GONE);
        replyText.setText(text);
        // After layout, the text is measured with replyText's own paint and size. replyText is
        // enabled, and so tappable to expand, only when the text is wider than the view. For
        // example, text measuring 420 px in a 300 px view enables it, while 250 px disables it.
        replyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextPaint textPaint = replyText.getPaint();
                textPaint.setTextSize(replyText.getTextSize());
                int textWidth = (int) textPaint.measureText(text);
                replyText.setEnabled(textWidth > replyText.getWidth() ? true : false);
            }
        });
    }

    /**
     * 添加反馈
     */
    private void putFeedbackNotice(JSONObject data) {
        // Sends one reply for the current user. On success it reloads that reply through
        // loadFeedbackDetail, which redraws the section; on a refusal it shows the server's msg.
        // The open feedback popup closes after any parsed response. A transport failure leaves the
        // popup open and shows nothing.
        feedbackApi.putUserFeedback(meeting.getSubject(), data, new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Logger.t(logTag).d(" putFeedbackNotice   " + result.toString());

                JSONObject response = (JSONObject) result;
                try {
                    if (response.getBoolean("success")) {
                        showToast(getString(R.string.str_feedback_response));
                        loadFeedbackDetail();
                    } else {
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissPopup(popupWindow);
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * Conflict and leave send an unattending reply right away with an empty note. The other-reason
     * option closes this popup through the field and opens the note popup, which then becomes
     * popupWindow.
     */
    private void bindRefusePopup(View contentView, final PopupWindow popupWindow) {
        View conflictText = contentView.findViewById(R.id.conflict_text);
        conflictText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putFeedbackNotice(buildFeedbackJson("unattending", "conflict", ""));
            }
        });
        View leaveText = contentView.findViewById(R.id.leave_text);
        leaveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putFeedbackNotice(buildFeedbackJson("unattending", "leave", ""));
            }
        });
        View noteText = contentView.findViewById(R.id.other_reason_text);
        noteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(ConferenceDetailActivity.this.popupWindow);
                showRefuseNotePopup();
            }
        });
        View cancelText = contentView.findViewById(R.id.feedback_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(popupWindow);
            }
        });
    }

    private void showToast(String text) {
        CommonUtils.showToast(this, text);
    }

    /**
     * Prefixes the login-failure text to the meaning that errorMessage gives for the code.
     */
    private void showErrorCode(int code) {
        CommonUtils.showToast(this, getString(R.string.err_LoginFailure) + errorMessage(code));
    }

    /**
     * Maps the known login codes to their text. Any other code comes back as digits; 63009, for
     * example, yields "63009", so the toast ends with that number.
     */
    private String errorMessage(int code) {
        switch (code) {
            case 0:
                return getString(R.string.err_NoError);
            case 63007:
                return getString(R.string.err_Unknown);
            case 63002:
                return getString(R.string.err_PinInvalid);
            case 63005:
                return getString(R.string.err_ExtRequired);
            case 63003:
                return getString(R.string.err_PinRequired);
            case 63004:
                return getString(R.string.err_GuestOnly);
            case 63001:
                return getString(R.string.err_InvalidConference);
            case 63006:
                return getString(R.string.err_NotReady);
            case 63008:
                return getString(R.string.err_DNS);
            default:
                break;
        }
        return String.valueOf(code);
    }

    /**
     * 读取传入的参数
     */
    private void readIntentExtras() {
        // The launching intent must carry extras holding a Conference under
        // ConferenceDetailFragment.CONFERENCE_DETAIL_TAG. Every later step reads meeting, so it
        // has to be present before initViews runs.
        Bundle extras = getIntent().getExtras();
        meeting = (Conference) extras
                .get(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG);
        meetingNumber = meeting.getScheduleDesc();
        // A missing back text falls back to the meetings menu label.
        backTitle = extras.getString(NewMeetingActivity.KEY_BACK_TEXT, getResources().getString(R.string.str_menu_meeting));
    }

    /**
     * Each share option has an image and a label, and both send their clicks to this activity's
     * onClick. There each image and label pair shares one case.
     */
    private void bindSharePopup(View contentView) {
        ImageView inviteMesImg = (ImageView) contentView.findViewById(R.id.invite_mes_img);
        inviteMesImg.setOnClickListener(this);
        TextView inviteMesText = (TextView) contentView.findViewById(R.id.invite_mes_text);
        inviteMesText.setOnClickListener(this);
        ImageView inviteWeicharImg = (ImageView) contentView.findViewById(R.id.invite_weichar_img);
        inviteWeicharImg.setOnClickListener(this);
        TextView inviteWeicharText = (TextView) contentView.findViewById(R.id.invite_weichar_text);
        inviteWeicharText.setOnClickListener(this);
        ImageView inviteEmaImg = (ImageView) contentView.findViewById(R.id.invite_ema_img);
        inviteEmaImg.setOnClickListener(this);
        TextView inviteEmaText = (TextView) contentView.findViewById(R.id.invite_ema_text);
        inviteEmaText.setOnClickListener(this);
        ImageView inviteLinkImg = (ImageView) contentView.findViewById(R.id.invite_link_img);
        inviteLinkImg.setOnClickListener(this);
        TextView inviteLinkText = (TextView) contentView.findViewById(R.id.invite_link_text);
        inviteLinkText.setOnClickListener(this);
    }

    /**
     * The edit option closes the current popup and shows the reply buttons again, so the user can
     * choose a reply anew.
     */
    private void bindEditPopup(View contentView, final PopupWindow popupWindow) {
        View conflictText = contentView.findViewById(R.id.feedback_edit_text);
        conflictText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(ConferenceDetailActivity.this.popupWindow);
                showFeedbackCount();
            }
        });
        View cancelText = contentView.findViewById(R.id.feedback_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup(popupWindow);
            }
        });
    }

    /**
     * 显示会议控制密码输入对话框
     */
    private void showMcPinDialog(final Conference meeting) {
        // The typed text is trimmed and compared with meeting.getPassword(). A match opens meeting
        // control; a mismatch clears the field and shows an error. Both buttons close the dialog,
        // as AlertDialog buttons dismiss by default.
        LayoutInflater lInflater = LayoutInflater.from(this);
        final View dialogView = lInflater.inflate(R.layout.dialog_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setMessage(getString(R.string.str_input_mcpin));
        builder.setPositiveButton(getResources().getString(R.string.str_OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClearEditText mcPinEditText = (ClearEditText) dialogView.findViewById(R.id.dialog_edit);
                        String mcPinString = mcPinEditText.getText().toString().trim();
                        if (meeting.getPassword().equals(mcPinString)) {
                            startMeetingControl(meeting);
                        } else {
                            mcPinEditText.setText("");
                            CommonUtils.showToast(getApplicationContext(), getResources().getString(
                                    R.string.str_input_mcpin_error));
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.str_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 初始化各个控件
     */
    private void initViews() {
        // Needs meeting, app and backTitle already set, because canManageMeeting and the back
        // label are used here. Every click and long-click listener points at this activity, which
        // dispatches on view id.
        calendarLayout = findViewById(R.id.calendar_linear);
        calendarLayout.setOnClickListener(this);
        calendarImage = (ImageView) findViewById(R.id.calendar_img);
        calendarText = (TextView) findViewById(R.id.calendar_text);
        calendarLayout2 = findViewById(R.id.calendar_linear2);
        calendarLayout2.setOnClickListener(this);
        calendarImage2 = (ImageView) findViewById(R.id.calendar_img2);
        calendarText2 = (TextView) findViewById(R.id.calendar_text2);
        endMeetingButton = findViewById(R.id.end_meeting_button);
        endMeetingButton.setOnClickListener(this);
        vmrGroup = findViewById(R.id.vmr_viewgroup);
        pinGroup = findViewById(R.id.pin_viewgroup);
        guestPinGroup = findViewById(R.id.guestpin_viewgroup);
        replyNumText = (TextView) findViewById(R.id.reply_num_text);
        replyNumText.setOnClickListener(this);
        feedbackTitleView = findViewById(R.id.feedback_title);
        feedbackView1 = findViewById(R.id.feedback_view1);
        feedbackView2 = findViewById(R.id.feedback_view2);
        feedbackEditText2 = findViewById(R.id.feedback_edit_text2);
        feedbackEditText2.setOnClickListener(this);
        feedbackNumText = (TextView) findViewById(R.id.feedback_num_text);
        attendButton = (Button) findViewById(R.id.attend_btn);
        attendButton.setOnClickListener(this);
        refuseButton = (Button) findViewById(R.id.refuse_btn);
        refuseButton.setOnClickListener(this);
        provisionalButton = (Button) findViewById(R.id.provisional_btn);
        provisionalButton.setOnClickListener(this);
        replyText = (TextView) findViewById(R.id.reply_text);
        replyText.setOnClickListener(this);
        feedbackEditText = (TextView) findViewById(R.id.feedback_edit_text);
        feedbackEditText.setOnClickListener(this);
        recorderText = (TextView) findViewById(R.id.recorder_text);
        autoRecordingGroup = (ViewGroup) findViewById(R.id.automatic_recording_viewgroup);
        autoRecordingText = (TextView) findViewById(R.id.automatic_recording);
        noAddressText = (TextView) findViewById(R.id.noaddress_text);
        recordLayout = (RelativeLayout) findViewById(R.id.record_relative);
        recordLayout.setOnClickListener(this);
        recordNumberLayout = (RelativeLayout) findViewById(R.id.record_number_relative);
        recordNumText = (TextView) findViewById(R.id.record_num_text);
        noRecordText = (TextView) findViewById(R.id.norecord_text);
        confFileLayout = (RelativeLayout) findViewById(R.id.conf_file_relative);
        confFileLayout.setOnClickListener(this);
        confFileNumLayout = (RelativeLayout) findViewById(R.id.conf_file_num_relative);
        confFileNumText = (TextView) findViewById(R.id.conf_file_num_text);
        noConfFileText = (TextView) findViewById(R.id.no_conf_file_text);
        MyListView offlineRoomListView = (MyListView) findViewById(R.id.offline_room_listview);
        offlineRoomAdapter = new ConferenceRoomAdapter(this, offlineRooms, true);
        offlineRoomListView.setAdapter(offlineRoomAdapter);
        ((ViewGroup) findViewById(R.id.agenda_group)).setOnClickListener(this);
        agendaText = (TextView) findViewById(R.id.agenda_text);
        // agendaContent is still empty at this point, so the agenda view starts hidden until
        // refreshUi fills it.
        refreshAgenda();
        ScrollView contentScrollView = (ScrollView) findViewById(R.id.meetdetail_scrollview);
        // Scrolls the detail back to the top after the views are bound.
        contentScrollView.smoothScrollTo(0, 0);
        editText = (TextView) findViewById(R.id.edit_text);
        editText.setOnClickListener(this);
        shareText = (TextView) findViewById(R.id.share_text);
        shareText.setOnClickListener(this);
        ((ViewGroup) findViewById(R.id.back_button)).setOnClickListener(this);
        meetingTitleText = (TextView) findViewById(R.id.meeting_title_text);
        meetingTitleText.setOnLongClickListener(this);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        startTimeText.setOnLongClickListener(this);
        durationText = (TextView) findViewById(R.id.duration_text);
        durationText.setOnLongClickListener(this);
        vmrNumberText = (TextView) findViewById(R.id.vmr_number_text);
        vmrNumberText.setOnLongClickListener(this);
        guestPinText = (TextView) findViewById(R.id.guestpin_text);
        guestPinText.setOnLongClickListener(this);
        pinText = (TextView) findViewById(R.id.pin_text);
        pinText.setOnLongClickListener(this);
        photoImage = (ImageView) findViewById(R.id.photo_image);
        photoNameText = (TextView) findViewById(R.id.name_photo_text);
        creatorNameText = (TextView) findViewById(R.id.name_creater_text);
        ListView attendeeListView = (ListView) findViewById(R.id.attender_list);
        attendeeAdapter = new AttendeeAdapter(this, attendees);
        attendeeListView.setAdapter(attendeeAdapter);
        cancelMeetingButton = (TextView) findViewById(R.id.cancel_meeting_button);
        cancelMeetingButton.setOnClickListener(this);
        rescheduleButton = (TextView) findViewById(R.id.reschedule_meeting_button);
        rescheduleButton.setOnClickListener(this);
        goingMeetingLayout = (RelativeLayout) findViewById(R.id.goingmeeting_relative);
        joinMeetingButton = (TextView) findViewById(R.id.join_meeting_button);
        joinMeetingButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.meeting_control_button)).setOnClickListener(this);
        accessoryLayout = (RelativeLayout) findViewById(R.id.accessory_relative);
        accessoryLayout.setOnClickListener(this);
        fileNumText = (TextView) findViewById(R.id.file_num_text);
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText(backTitle);
        checkInLayout = (RelativeLayout) findViewById(R.id.check_in_relative);
        checkInLayout.setOnClickListener(this);
        // Sets only the initial visibility; refreshUi later also requires meeting.isPaused().
        checkInLayout.setVisibility(canManageMeeting() ? View.VISIBLE : View.GONE);
    }

    /**
     * The draft in feedbackNote is put back into the field, and the button state is set, before
     * the watcher is added. A reopened popup that already holds text therefore starts with the
     * reply button enabled.
     */
    private void bindNoteView(View contentView) {
        final View replyButton = contentView.findViewById(R.id.reply_btn);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the note as an unattending reply of kind other, then hides the second edit
                // entry and clears the draft.
                putFeedbackNotice(buildFeedbackJson("unattending", "other", feedbackNote));
                feedbackEditText2.setVisibility(View.GONE);
                feedbackNote = "";
            }
        });
        final EditText feedbackNoteEdit = (EditText) contentView.findViewById(R.id.feedback_note_edit);
        feedbackNoteEdit.setText(feedbackNote);
        updateButtonState(replyButton, feedbackNote);
        feedbackNoteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The stored note is trimmed, so a note of only whitespace leaves the reply button
                // disabled.
                feedbackNote = editable.toString().trim();
                updateButtonState(replyButton, feedbackNote);
            }
        });
    }

    /**
     * Started only after the calendar permissions are granted. onActivityResult handles its result
     * under remindRequestCode.
     */
    private void startRemind(Conference meeting) {
        Intent intent = new Intent(this, RemindActivity.class);
        intent.putExtra(conferenceKey, meeting);
        startActivityForResult(intent, remindRequestCode);
    }

    private void refreshAgenda() {
        if (agendaContent.trim().length() > 0) {
            agendaText.setVisibility(View.VISIBLE);
            agendaText.setText(agendaContent.trim());
        } else {
            agendaText.setVisibility(View.GONE);
        }
    }

    /**
     * A stored remind time of -1 means the meeting has no reminder, so both entries offer to add
     * one. Any other value puts the modify icon and text on both entries.
     */
    private void refreshCalendarButtons(Conference conference) {
        CalendarReminder calendarReminder = new CalendarReminder(this);
        calendarReminder.loadReminder(conference.getSubject());
        int resId = R.drawable.add;
        int textResId = R.string.str_calendar_add;
        if (calendarReminder.getRemindTime() == -1) {
            calendarImage.setImageResource(R.drawable.add);
            calendarText.setText(getResources().getString(R.string.str_calendar_add));
        } else {
            calendarImage.setImageResource(R.drawable.cancle);
            calendarText.setText(getResources().getString(R.string.str_calendar_modify));
            resId = R.drawable.cancle;
            textResId = R.string.str_calendar_modify;
        }
        calendarImage2.setImageResource(resId);
        calendarText2.setText(getResources().getString(textResId));
    }

    /**
     * 更新UI
     */
    private void refreshUi() {
        // Redraws the whole screen from meeting; it runs at creation and after an edit. The status
        // branches set the action buttons. Going or prepare offers joining, ready offers cancel
        // and edit to managers, and end or cancel offers reschedule to managers. Any other status
        // leaves those views unchanged.
        refreshCalendarButtons(meeting);
        refreshFeedbackSection();
        refreshHostInfo();
        refreshMediaViews();
        calendarLayout.setVisibility(meeting.getStatus().equals(Conference.ConferenceStatus.ready) ? View.VISIBLE : View.GONE);
        calendarLayout2.setVisibility(meeting.getStatus().equals(Conference.ConferenceStatus.ready) && !meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
        // When getCapacity() is zero or more, joining is held back for that many seconds, and the
        // per-second countdown starts after one second. A negative value makes the join button
        // usable at once.
        if (meeting.getStatus().equals(Conference.ConferenceStatus.going)
                || meeting.getStatus().equals(Conference.ConferenceStatus.prepare)) {
            if (meeting.getCapacity() > -1) {
                timer = new Timer();
                refreshTask = getTimerTask();
                joinMeetingButton.setText(meeting.getCapacity() + "s");
                joinMeetingButton.setClickable(false);
                timer.schedule(refreshTask, 1000, 1000);
            } else {
                joinMeetingButton.setText(R.string.str_attend_meeting);
                joinMeetingButton.setClickable(true);
            }
            // For a going or prepare meeting, isAutoJoin() decides what is shown. It shows either
            // the join panel together with the record and file rows, or the end button, never
            // both.
            goingMeetingLayout.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
            endMeetingButton.setVisibility(meeting.isAutoJoin() ? View.GONE : View.VISIBLE);
            recordLayout.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
            confFileLayout.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
            hideView(cancelMeetingButton);
            hideView(rescheduleButton);
            hideView(editText);
            autoRecordingGroup.setVisibility(View.GONE);
        } else if (meeting.getStatus().equals(Conference.ConferenceStatus.ready)) {
            if (canManageMeeting()) {
                showView(cancelMeetingButton);
                showView(editText);
            } else {
                hideView(cancelMeetingButton);
                hideView(editText);
            }
            hideView(goingMeetingLayout);
            hideView(rescheduleButton);
            recordLayout.setVisibility(View.GONE);
            confFileLayout.setVisibility(View.GONE);
            autoRecordingGroup.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
        } else if (meeting.getStatus().equals(Conference.ConferenceStatus.end) || meeting.getStatus().equals(Conference.ConferenceStatus.cancel)) {
            if (canManageMeeting()) {
                showView(rescheduleButton);
            } else {
                hideView(rescheduleButton);
            }
            hideView(goingMeetingLayout);
            hideView(cancelMeetingButton);
            hideView(editText);
            hideView(shareText);
            recordLayout.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
            confFileLayout.setVisibility(meeting.isAutoJoin() ? View.VISIBLE : View.GONE);
            autoRecordingGroup.setVisibility(View.GONE);
        }
        // An empty value and the literal text "null" are treated alike here and in the similar
        // lines below, and are shown as an empty field.
        meetingTitleText.setText(!meeting.getHostId().equals(null) && !meeting.getHostId().equals("") && !meeting.getHostId().equals("null") ? meeting.getHostId() : "");
        startTimeText.setText(DateTimeUtils.formatDateTime(meeting.getScheduledStart()));
        durationText.setText(meeting.getMaxMembers() != 0 ? DateTimeUtils.formatHoursMinutesCn(meeting.getMaxMembers()) : "0分钟");
        vmrNumberText.setText(!meeting.getHostAvatar().equals(null) && !meeting.getHostAvatar().equals("") && !meeting.getHostAvatar().equals("null") ? meeting.getHostAvatar() : "");
        // The guest field falls back to the password when getTopic() is empty or "null".
        guestPinText.setText(!meeting.getTopic().equals(null) && !meeting.getTopic().equals("") && !meeting.getTopic().equals("null") ? meeting.getTopic() : meeting.getPassword());
        // The password is masked for users who cannot manage the meeting when isNotifyJoin() and
        // isNotifyLeave() are both set. The same condition makes meeting control ask for the
        // password.
        if (!canManageMeeting() && meeting.isNotifyJoin() && meeting.isNotifyLeave()) {
            pinText.setText("******");
        } else {
            pinText.setText(!meeting.getPassword().equals(null) && !meeting.getPassword().equals("") && !meeting.getPassword().equals("null") ? meeting.getPassword() : getResources().getString(R.string.str_null));
        }
        String ownerName = meeting.getServerAddress();
        photoImage.setBackgroundResource(AvatarColors.getBackgroundRes(String.valueOf(meeting.getAccessState())));
        creatorNameText.setText(ownerName);
        String text = "";
        // The avatar shows the last two characters of the owner's name. A three-character name
        // shows its last two, and a one-character name shows itself.
        if (ownerName.length() >= 2) {
            text = ownerName.substring(ownerName.length() - 2);
        } else {
            text = ownerName;
        }
        photoNameText.setText(text);
        agendaContent = meeting.getAgenda();
        refreshAgenda();
        // The lists are refilled in place because the adapters hold these same list objects.
        attendees.clear();
        attendees.addAll(meeting.getInvitees());
        offlineRooms.clear();
        offlineRooms.addAll(meeting.getParticipants());
        noAddressText.setVisibility(offlineRooms.size() > 0 ? View.GONE : View.VISIBLE);
        notifyAdapters();
        // The recordings count drives the attachment row, which is hidden when the list is empty.
        ArrayList list = meeting.getRecordingsList();
        if (list.size() > 0) {
            accessoryLayout.setVisibility(View.VISIBLE);
            fileNumText.setText(list.size() + "");
        } else {
            accessoryLayout.setVisibility(View.GONE);
        }
        ArrayList transferList = meeting.getTransferTasks();
        // Transfer tasks drive the record row. With none, the row is disabled and shows the empty
        // text instead of a count.
        if (transferList.size() > 0) {
            recordNumText.setText(transferList.size() + "");
            recordLayout.setEnabled(true);
            recordNumberLayout.setVisibility(View.VISIBLE);
            noRecordText.setVisibility(View.GONE);
        } else {
            recordLayout.setEnabled(false);
            recordNumberLayout.setVisibility(View.GONE);
            noRecordText.setVisibility(View.VISIBLE);
        }

        // isMuteAll() alone enables the shared file row, whatever the list sizes.
        if (meeting.isMuteAll()) {
            confFileLayout.setEnabled(true);
            confFileNumLayout.setVisibility(View.VISIBLE);
            noConfFileText.setVisibility(View.GONE);
        } else {
            confFileLayout.setEnabled(false);
            confFileNumLayout.setVisibility(View.GONE);
            noConfFileText.setVisibility(View.VISIBLE);
        }
        if (meeting.isTranscoding()) {
            autoRecordingText.setText(getString(R.string.str_yes));
        } else {
            autoRecordingText.setText(getString(R.string.str_no));
        }
        recorderText.setText(findHostName(meeting.getInvitees()));

        // Check-in additionally needs meeting.isPaused(), which overrides the visibility set in
        // initViews.
        checkInLayout.setVisibility(canManageMeeting() && meeting.isPaused() ? View.VISIBLE : View.GONE);
    }

    /**
     * 加入会议
     */
    private void inviteTerminal(final Conference meeting) {
        // Asks the server to call the current user into the meeting. The display name is a
        // non-blank note, else the birthday, else the address; a set office phone overrides all of
        // these. The address sent is the note. For example, a blank office phone, note "" and
        // birthday "A" give name "A" and an empty address.
        showToast(getString(R.string.str_call_msg));
        JSONArray addresses = new JSONArray();
        JSONObject terminal = new JSONObject();
        ContactEditForm info = app.getUserInfo();
        String name = "";
        if (!CommonUtils.isEmpty(info.getNote().trim())) {
            name = info.getNote();
        } else if (!CommonUtils.isEmpty(info.getBirthday())) {
            name = info.getBirthday();
        } else if (!CommonUtils.isEmpty(info.getAddress())) {
            name = info.getAddress();
        }
        try {
            if (CommonUtils.isEmpty(info.getOfficePhone().trim())) {
                terminal.put("name", name);
            } else {
                terminal.put("name", info.getOfficePhone());
            }
            terminal.put("address", info.getNote());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        addresses.put(terminal);
        ConferenceApi3.inviteTerminal(meeting.getSubject(), addresses, new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Log.i("inviteTerminal", result.toString());
                // After a successful invite, meeting control opens only when isNotifyJoin() is
                // false. Failures are only logged.
                if (!meeting.isNotifyJoin()) {
                    startMeetingControl(meeting);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.i("inviteTerminal", errorMsg);
            }
        });
    }

    /**
     * The number, password and recording groups appear only for isAutoJoin() meetings. refreshUi
     * runs this first and may then override autoRecordingGroup according to status.
     */
    private void refreshMediaViews() {
        final boolean autoJoin = meeting.isAutoJoin();
        vmrGroup.setVisibility(autoJoin ? View.VISIBLE : View.GONE);
        pinGroup.setVisibility(autoJoin ? View.VISIBLE : View.GONE);
        guestPinGroup.setVisibility(autoJoin ? View.VISIBLE : View.GONE);
        autoRecordingGroup.setVisibility(autoJoin ? View.VISIBLE : View.GONE);
    }

    /**
     * The reply section is shown only to non-owners of a meeting whose getJoinCode() is "common".
     * Ownership means getServerHost() equals the user's email. The reply count link shows for any
     * "common" meeting, owners included.
     */
    private void refreshFeedbackSection() {
        boolean isOwner = meeting.getServerHost().equals(app.getUserInfo().getEmail());
        if (!isOwner && "common".equals(meeting.getJoinCode())) {
            feedbackTitleView.setVisibility(View.VISIBLE);
            feedbackDetail = meeting.getProfile();
            refreshFeedbackStatus();
        } else {
            feedbackTitleView.setVisibility(View.GONE);
        }
        replyNumText.setVisibility("common".equals(meeting.getJoinCode()) ? View.VISIBLE : View.GONE);
    }

    /**
     * With no reply yet, a ready meeting shows the reply buttons, and any later status shows a
     * fixed no-reply text. An existing reply shows its status text, editable only while the
     * meeting is ready. The method ends by refreshing the reply count.
     */
    private void refreshFeedbackStatus() {
        boolean displayButton = meeting.getStatus().equals(Conference.ConferenceStatus.ready);
        if ("unfeedback".equals(feedbackDetail.getPhone())) {
            if (displayButton) {
                showFeedbackCount();
            } else {
                showFeedbackText(getResources().getString(R.string.str_unreply), false);
            }
        } else {
            showFeedbackText(String.format(
                    getResources().getString(R.string.str_feedback_text),
                    ConferenceJsonParser.getStatusText(
                            getApplicationContext(), feedbackDetail)),
                    displayButton);
        }

        refreshHostInfo();
    }

    /**
     * Fills the count text with getRetryCount() and getProgress(). When isNotifyJoin() is true the
     * link is greyed and disabled, so the feedback detail list cannot be opened from it.
     */
    private void refreshHostInfo() {
        replyNumText.setText(
                String.format(getString(R.string.str_noticefeedback_host),
                        meeting.getRetryCount() + "", meeting.getProgress() + ""));
        replyNumText.setTextColor(meeting.isNotifyJoin() ? getResources().getColor(R.color.ccitextgray9)
                : getResources().getColor(R.color.cci_4A90E2));
        replyNumText.setEnabled(!meeting.isNotifyJoin());
    }

    /**
     * 加载参会反馈详情
     */
    private void loadFeedbackDetail() {
        // Fetches the user's reply by meeting subject and display name, then redraws the reply
        // section. On failure the previous state stays.
        feedbackApi.getUserFeedbackStatus(meeting.getSubject(), meeting.getDisplayName(), new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Logger.t(logTag).d("getFeedbackDetailByUserId   " + result.toString());
                feedbackDetail = ConferenceJsonParser.parseUser((JSONObject) result);
                refreshFeedbackStatus();
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }

    /**
     * Shows the reply buttons with a count header. The spans assume the formatted text starts with
     * the count. For a count of 12, characters 0 to 2 get 32 dp black text and the rest gets 12 dp
     * text in the second color.
     */
    private void showFeedbackCount() {
        feedbackView1.setVisibility(View.VISIBLE);
        feedbackView2.setVisibility(View.GONE);
        String retryCount = meeting.getRetryCount() + "";
        String title = String.format(getString(R.string.str_feedback_text2), retryCount);
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        builder.setSpan(new AbsoluteSizeSpan(32, true), 0, retryCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(12, true), retryCount.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccitextblack)),
                0, retryCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cci_15)),
                retryCount.length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feedbackNumText.setText(builder);
    }

    /**
     * Used by the back button, back press and a successful end or cancel. Each of them sets result
     * code 66 with the meeting id before finishing, so the caller learns which meeting this screen
     * showed.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("meetingId", meeting.getSubject());
        setResult(finishResultCode, intent);
        finish();
    }

    private void startCheckIn() {
        Intent intent = new Intent(this, MeetingCheckInActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, meeting);
        startActivity(intent);
    }

    /**
     * Both calendar permissions are requested together. The reminder screen opens only when they
     * are granted; a denial does nothing here.
     */
    private void requestCalendarPermission() {
        PermissionActivity.launchForPermissions(this, getResources().getString(R.string.str_permission_calendar),
                new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"},
                new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permission) {
                        startRemind(meeting);
                    }
                });
    }

    private void startFeedbackDetail() {
        Intent intent = new Intent(this, NoticeFeedbackDetailActivity.class);
        intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, meeting);
        startActivity(intent);
    }

    /**
     * The two edit buttons swap only for ready meetings; the enum constant is compared by
     * identity.
     */
    private void toggleReplySingleLine() {
        replySingleLine = !replySingleLine;
        replyText.setSingleLine(replySingleLine);
        if (meeting.getStatus() == Conference.ConferenceStatus.ready) {
            feedbackEditText2.setVisibility(replySingleLine ? View.GONE : View.VISIBLE);
            feedbackEditText.setVisibility(replySingleLine ? View.VISIBLE : View.GONE);
        }
    }

    private void onAttendClicked() {
        // The choice works as follows. A meeting without isAutoJoin() and exactly one room replies
        // offline for that room without asking. Otherwise, with at least one room, the picker
        // opens. With no rooms, the reply is sent as online or non-video.
        if (!meeting.isAutoJoin() && meeting.getParticipants().size() == 1) {
            putFeedbackNotice(buildFeedbackJson("attending", "offline", meeting.getParticipants().get(0).getName()));
        } else {
            if (meeting.getParticipants().size() > 0) {
                showAttendPopup();
            } else {
                attendOnline();
            }
        }
    }

    /**
     * The kind is online for isAutoJoin() meetings and nonVideo otherwise, and the note is empty.
     */
    private void attendOnline() {
        putFeedbackNotice(buildFeedbackJson(
                "attending", meeting.isAutoJoin() ? "online" : "nonVideo", ""));
    }

    /**
     * The owner, matched by email, can always manage. Otherwise the first invitee whose
     * getLocation() equals the user's email decides: management is granted when that invitee's
     * isVisible() is false. Later matches are ignored, and no match means no management.
     */
    private boolean canManageMeeting() {
        if (meeting.getServerHost().equals(app.getUserInfo().getEmail())) {
            return true;
        } else {
            for (ContactDetail detail : meeting.getInvitees()) {
                if (app.getUserInfo().getEmail().equals(detail.getLocation())) {
                    return !detail.isVisible();
                }
            }
            return false;
        }
    }

    /**
     * The cancel request is sent only after the user confirms; the negative button just closes the
     * dialog.
     */
    private void confirmCancelMeeting() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.str_remind_cancel_meeting))
                .setMessage(getString(R.string.str_remind_sure_cancel_meeting))
                .setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelMeetingRequest();
                    }
                })
                .setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    private void notifyAdapters() {
        attendeeAdapter.notifyDataSetChanged();
        offlineRoomAdapter.notifyDataSetChanged();
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        // Only the three login actions are received, and each goes to handleIntent.
        // LocalBroadcastManager limits delivery to broadcasts sent inside the app process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    handleIntent(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_SUCCESS);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_ADDNUMBER);
        broadcastManager.registerReceiver(receiver, filter);
    }

    /**
     * 进入视频会议
     */
    private void startVideo() {
        // Passes meetingNumber as the extracted code together with the meeting. It is reached from
        // a login-success broadcast.
        Intent i1 = new Intent(this, VideoNewActivity.class);
        i1.putExtra(MyMeetingFragment.EXTRA_EXTRACTED_CODE, meetingNumber);
        i1.putExtra(VideoNewActivity.conferenceBeanKey, meeting);
        startActivity(i1);
    }

    /**
     * Stored in sharePopup so each share action can close it after running. A touch that lands on
     * the content root outside the options closes it too.
     */
    private void showSharePopup() {
        View contentView = getLayoutInflater()
                .inflate(R.layout.popup_share_vertical, null, false);
        sharePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        bindSharePopup(contentView);
        sharePopup.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(sharePopup);
                return false;
            }
        });

    }

    @Override
    protected void handleIntent(Intent intent) {
        // The loading dialog is dismissed for any received broadcast. Login success records the
        // meeting as the current session and opens the video screen. Failure codes 63004 and 63003
        // end silently, while other codes show a toast. The add-number action only dismisses the
        // dialog.
        DialogUtils.dismissDialog(loadingDialog);
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_SUCCESS)) {
                saveMeetingId(meeting.getHostAvatar());
                startVideo();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_FAILURE)) {
                int resultCode = intent.getExtras().getInt("ERRORCODE");
                if (resultCode == 63004) {
                    return;
                } else if (resultCode == 63003) {
                    return;
                } else {
                    showErrorCode(resultCode);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned data is not read; the calendar buttons are redrawn from the stored
        // reminders.
        if (requestCode == remindRequestCode && resultCode == RemindActivity.requestCode) {
            data.getExtras();
            refreshCalendarButtons(meeting);
        }
        // The edited meeting replaces the current one, then the whole screen is redrawn.
        if (requestCode == editRequestCode && resultCode == NewMeetingActivity.RESULT_MEETING) {
            meeting = (Conference) data.getExtras().get(NewMeetingActivity.KEY_EDIT_MEETING_DATA);
            refreshUi();
        }
    }


    /**
     * 返回上一页时结束该页面
     */
    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so a back press delivers the same
        // result as the back button.
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The share link is built on every click from the H5 share template and getScheduleDesc().
        // Cases that start an activity set intent and break, so the single startActivity at the
        // end launches it. Edit returns after startActivityForResult so that it does not start a
        // second time.
        String url = String.format(
                MyApplication.getInstance().buildH5Url(R.string.api_share), meeting.getScheduleDesc());
        Intent intent = null;
        switch (v.getId()) {
            case R.id.back_button:
                finishWithResult();
                break;
            case R.id.agenda_group:
                // The agenda detail opens only when the last visible line is ellipsized, that is
                // when the full agenda does not fit.
                if (agendaText != null && agendaText.getLineCount() > 0 &&
                        agendaText.getLayout().getEllipsisCount(agendaText.getLineCount() - 1) > 0) {
                    intent = new Intent(this, AgendaDetailActivity.class);
                    intent.putExtra(AgendaDetailActivity.CONTENT_EXTRA, agendaContent);
                } else {
                    return;
                }
                break;
            case R.id.calendar_linear:
            case R.id.calendar_linear2:
                requestCalendarPermission();
                break;
            case R.id.end_meeting_button:
                startOrEndMeeting(R.string.api_end_meeting);
                break;
            case R.id.reply_num_text:
                startFeedbackDetail();
                break;
            case R.id.reply_text:
                toggleReplySingleLine();
                break;
            case R.id.attend_btn:
                onAttendClicked();
                break;
            case R.id.refuse_btn:
                showRefusePopup();
                break;
            case R.id.provisional_btn:
                putFeedbackNotice(buildFeedbackJson("tentative", "tentative", ""));
                break;
            case R.id.feedback_edit_text:
            case R.id.feedback_edit_text2:
                showEditPopup();
                break;
            case R.id.edit_text:
                intent = new Intent(this, NewMeetingActivity.class);
                intent.putExtra(NewMeetingActivity.KEY_MEETING_MODEL, 0);
                intent.putExtra(meetingManageKey, meeting);
                intent.putExtra(NewMeetingActivity.KEY_BACK_TEXT,
                        getResources().getString(R.string.str_meetingdetail));
                startActivityForResult(intent, editRequestCode);
                return;
            case R.id.share_text:
                showSharePopup();
                return;
            case R.id.invite_mes_img:
            case R.id.invite_mes_text:
                ShareHelper.shareDetailBySms(this, meeting.getScheduledStart(),
                        app.getUserInfo().getOfficePhone(), url);
                dismissPopup(sharePopup);
                break;
            case R.id.invite_weichar_img:
            case R.id.invite_weichar_text:
                ShareHelper.shareMiniProgramToWeChat(this,
                        meeting.isAutoJoin(), url, meeting.getScheduleDesc(),
                        meeting.getHostAvatar(), meeting.getTopic(),
                        meeting.getScheduledStart(), meeting.getMaxMembers());
                dismissPopup(sharePopup);
                break;
            case R.id.invite_ema_img:
            case R.id.invite_ema_text:
                ShareHelper.shareConferenceEmail(this, url,
                        app.getUserInfo().getOfficePhone(), meeting);
                dismissPopup(sharePopup);
                break;
            case R.id.invite_link_img:
            case R.id.invite_link_text:
                ShareHelper.copyToClipboard(this, url);
                dismissPopup(sharePopup);
                break;
            case R.id.record_relative:
                intent = new Intent(this, MeetingRecordListActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_ID, meeting.getSubject());
                break;
            case R.id.conf_file_relative:
                intent = new Intent(this, MeetingVideoFileActivity.class);
                // Passes the first transfer task to the file screen with the query type "whole".
                intent.putExtra(MeetingVideoFileActivity.recordVideoKey, (Serializable) meeting.getTransferTasks().get(0));
                intent.putExtra(MeetingVideoFileActivity.queryTypeKey, "whole");
                break;
            case R.id.accessory_relative:
                intent = new Intent(this, MeetingFileListActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_ID, meeting.getSubject());
                break;
            case R.id.join_meeting_button:
                // The caller identity prefers getGender() unless it is empty or "null", else the
                // office phone. The null check runs before the isEmpty call.
                String from = MyApplication.getInstance().getUserInfo().getGender() != null &&
                        !MyApplication.getInstance().getUserInfo().getGender().isEmpty() &&
                        !MyApplication.getInstance().getUserInfo().getGender().equals("null") ?
                        MyApplication.getInstance().getUserInfo().getGender() : MyApplication.getInstance().getUserInfo().getOfficePhone();
                if (app.callActive) { //如果已在通话
                    CommonUtils.showToast(ConferenceDetailActivity.this, getResources().getString(R.string.str_call_warning));
                    return;
                }
                // If the floating video window already holds this meeting's call, the user returns
                // to it. Otherwise, with a network, the user is invited online; without one, the
                // login screen opens instead.
                if (FloatVideoWindow.getInstance().isShowing()) {
                    if (MyApplication.getInstance().getCachedSessionId()
                            .equals(meeting.getHostAvatar())) {
                        FloatVideoWindow.getInstance().returnToCall();
                        return;
                    } else if (CommonUtils.isNetworkAvailable(this)) {
                        inviteTerminal(meeting);
                        break;
                    } else {
                        startNewMeetingLogin(meeting);
                        break;
                    }
                } else if (CommonUtils.isNetworkAvailable(this)) {
                    inviteTerminal(meeting);
                    break;
                } else {
                    startNewMeetingLogin(meeting);
                    break;
                }

                // 控制台按钮
            case R.id.meeting_control_button:
                // 非管理者且会议设置了密码校验时，需先输入密码
                if (!canManageMeeting() && meeting.isNotifyJoin()
                        && meeting.isNotifyLeave()) {
                    showMcPinDialog(meeting);
                } else {
                    startMeetingControl(meeting);
                }
                break;
            case R.id.reschedule_meeting_button:
                // Marks the current user among the invitees, then hands the meeting to
                // NewMeetingActivity in reschedule mode (model 1). Unlike edit, this launch does
                // not wait for a result.
                ContactUtils.markCurrentUser(meeting.getInvitees());
                intent = new Intent(this, NewMeetingActivity.class);
                intent.putExtra(NewMeetingActivity.KEY_MEETING_MODEL, 1);
                intent.putExtra(meetingManageKey, meeting);
                intent.putExtra(NewMeetingActivity.KEY_BACK_TEXT,
                        getResources().getString(R.string.str_meetingdetail));
                break;
            case R.id.cancel_meeting_button:
                confirmCancelMeeting();
                break;
            case R.id.check_in_relative:
                startCheckIn();
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonUtils.setupActivity runs before super.onCreate. The rest of the order matters: app
        // and meeting must be set before initViews and refreshUi use them, and the receiver is
        // registered before refreshUi. markMeetingRead then reports the opened meeting to the
        // server.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_detail);
        feedbackApi = new FeedbackApiClient();
        app = MyApplication.getInstance();
        instance = this;
        readIntentExtras();
        initViews();
        registerReceivers();
        refreshUi();
        markMeetingRead();
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        // Stops any countdown still running, which also ends the Timer's thread.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        // Copies the text of the six detail fields to the clipboard; it returns false in every
        // case.
        switch (view.getId()) {
            case R.id.meeting_title_text:
                copyToClipboard(meetingTitleText);
                break;
            case R.id.start_time_text:
                copyToClipboard(startTimeText);
                break;
            case R.id.duration_text:
                copyToClipboard(durationText);
                break;
            case R.id.guestpin_text:
                copyToClipboard(guestPinText);
                break;
            case R.id.vmr_number_text:
                copyToClipboard(vmrNumberText);
                break;
            case R.id.pin_text:
                copyToClipboard(pinText);
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Uses the android.content ClipboardManager's setText, then confirms with a toast.
     */
    private void copyToClipboard(TextView view){
        ClipboardManager manager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        manager.setText(view.getText());
        CommonUtils.showToast(getApplicationContext(), "已复制到剪切板！");
    }

    /**
     * 标记会议已读
     */
    private void markMeetingRead() {
        // The result is only logged and a failure is ignored, so the screen does not depend on
        // this request.
        ConferenceApi2.readMeeting(meeting.getSubject(), new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                Log.d("apiReadMeeting response", result.toString());
            }

            @Override
            public void onFailure(String errorMsg) {

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Cancels pending ConferenceApi2 requests when the screen stops, so their callbacks may
        // not run if the user leaves before a response arrives.
        ConferenceApi2.cancelAllRequests();
        super.onStop();
    }

    /**
     * 取消广播接收器
     */
    private void unregisterReceivers() {
        // Guarded so it does nothing if registerReceivers never ran.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Only a stored reminder, one whose remind time is not -1, is removed. The calendar event is
     * deleted when its id is non-zero, and the stored reminder record is deleted either way.
     */
    private void removeCalendarEvent() {
        CalendarReminder calendarReminder = new CalendarReminder(this);
        calendarReminder.loadReminder(meeting.getSubject());
        long eventID = calendarReminder.getEventId();
        if (calendarReminder.getRemindTime() != -1) {
            //删除calendar事件
            if (eventID != 0) {
                calendarReminder.removeCalendarEvent(eventID);
            }
            calendarReminder.deleteReminder(meeting.getSubject());
        }
    }

}
