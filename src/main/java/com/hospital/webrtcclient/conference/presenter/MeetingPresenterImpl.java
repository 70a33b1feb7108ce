/*
 * Presenter behind a meeting create and edit screen, working between MeetingCallView, MeetingApi2
 * and AttributeApi. Clicks are dispatched by view id to view methods; the OK button asks the view
 * to build and validate the meeting, then calls editConference or createConference depending on
 * getMeetingMode. Server replies are JSON objects with success, msg and data, which the callbacks
 * turn into toasts, view updates, a new-meeting broadcast or a calendar reminder.
 * registerReceivers listens for login broadcasts and onBack unregisters that receiver, so the two
 * calls belong in pairs. filterContacts annotates contacts with notice flags fetched from the
 * server.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.CalendarReminder;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.checkin.AttributeApi;
import com.hospital.webrtcclient.conference.checkin.AttributeApiClient;
import com.hospital.webrtcclient.conference.checkin.MeetingApi2;
import com.hospital.webrtcclient.conference.checkin.MeetingApiClient;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.MeetingCallView;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingPresenterImpl implements ConferencePresenter {

    private MeetingCallView view;

    private MeetingApi2 meetingApi;

    private AttributeApi attributeApi;

    private MyApplication app;

    /**
     * Set only in registerReceivers; onBack checks it for null, so unregistering before any
     * registration does nothing.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Created anew on each registerReceivers call; onBack unregisters only the one currently held.
     */
    private BroadcastReceiver receiver;
    private ArrayList<String> names;

    public MeetingPresenterImpl( MeetingCallView view,ArrayList<String> names){
        this.view = view;
        meetingApi = new MeetingApiClient();
        attributeApi = new AttributeApiClient();
        app = MyApplication.getInstance();
        this.names = names;
    }

    /**
     * Toast text is the login-failure prefix followed by errorCodeText, e.g. code 63002 gives the
     * prefix plus the err_PinInvalid string.
     */
    private void showLoginError(int errorCode) {
        view.showToast(app.getApplicationContext().getString(R.string.err_LoginFailure) + errorCodeText(errorCode));
    }

    /**
     * Maps 0 and 63001 through 63008 to string resources; any other code falls back to its decimal
     * text, e.g. 500 becomes "500".
     */
    private String errorCodeText(int errorCode) {
        String errorMessage = "";

        switch (errorCode) {
            case 0:
                errorMessage = app.getApplicationContext().getString(R.string.err_NoError);
                break;
            case 63001:
                errorMessage = app.getApplicationContext().getString(R.string.err_InvalidConference);
                break;
            case 63002:
                errorMessage = app.getApplicationContext().getString(R.string.err_PinInvalid);
                break;
            case 63003:
                errorMessage = app.getApplicationContext().getString(R.string.err_PinRequired);
                break;
            case 63004:
                errorMessage = app.getApplicationContext().getString(R.string.err_GuestOnly);
                break;
            case 63005:
                errorMessage = app.getApplicationContext().getString(R.string.err_ExtRequired);
                break;
            case 63006:
                errorMessage = app.getApplicationContext().getString(R.string.err_NotReady);
                break;
            case 63007:
                errorMessage = app.getApplicationContext().getString(R.string.err_Unknown);
                break;
            case 63008:
                errorMessage = app.getApplicationContext().getString(R.string.err_DNS);
                break;
            default:
                errorMessage = String.valueOf(errorCode);
                break;
        }
        return errorMessage;
    }

    /**
     * Keeps only contacts whose priority is "0", compared ignoring case, in their original order.
     * Null or empty input returns a new empty list, so callers always get a list.
     */
    private ArrayList<ContactDetail> filterByStatus(ArrayList<ContactDetail> contactList) {
        if (contactList == null || contactList.size() == 0)
            return new ArrayList<ContactDetail>();

        ArrayList<ContactDetail> filtered = new ArrayList<ContactDetail>();
        for (ContactDetail contact : contactList) {
            if ("0".equalsIgnoreCase(contact.getPriority())) {
                filtered.add(contact);
            }
        }
        return filtered;
    }

    /**
     * Returns the same list it was given straight away; the notice flags are filled in later by
     * the asynchronous callback, which then calls view.refreshViews. Only priority "0" contacts
     * are sent, as {"users":[{"id":location},...]}.
     */
    @Override
    public ArrayList<ContactDetail> filterContacts(final ArrayList<ContactDetail> contactList) {

        ArrayList<ContactDetail> filtered = filterByStatus(contactList);
        JSONArray tempJSONArray = new JSONArray();
        for (ContactDetail contact : filtered) {
            JSONObject meetingMember = new JSONObject();
            try {
                // The location serves as the member id, and the reply is matched back against the
                // same field.
                meetingMember.put("id", contact.getLocation());
                tempJSONArray.put(meetingMember);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject meetingMembers = new JSONObject();
        try {
            meetingMembers.put("users", tempJSONArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        meetingApi.getNoticeMethod(meetingMembers, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.t("apiGetMeetingMemberNoticeMethod").i(object.toString());
                // Casts directly, so the ApiCallback must deliver an already parsed JSONObject
                // here.
                JSONObject obj = (JSONObject) object;
                try {
                    if (obj.getBoolean("success")) {
                        JSONArray noticeMethodList = new JSONArray();
                        noticeMethodList = obj.getJSONArray("data");

                        for (ContactDetail contact : contactList) {
                            // Contacts whose priority is not "0" get flags from their own fields:
                            // muted when a phone exists, verified when an email exists, starred
                            // when a getWechat value exists.
                            if (!"0".equalsIgnoreCase(contact.getPriority())) {
                                if (!CommonUtils.isEmpty(contact.getPhone())) {
                                    contact.setMuted(true);
                                } else {
                                    contact.setMuted(false);
                                }

                                if (!CommonUtils.isEmpty(contact.getEmail())) {
                                    contact.setVerified(true);
                                } else {
                                    contact.setVerified(false);
                                }

                                if (!CommonUtils.isEmpty(contact.getWechat())) {
                                    contact.setStarred(true);
                                } else {
                                    contact.setStarred(false);
                                }

                            } else {
                                // Priority "0" contacts take email, wechat and sms notice flags
                                // from the first server entry whose id matches their location
                                // ignoring case; with no match their flags stay as they were.
                                for (int k = 0; k < noticeMethodList.length(); k++) {
                                    JSONObject person = noticeMethodList.getJSONObject(k);
                                    if (contact.getLocation().equalsIgnoreCase(person.getString("id"))) {
                                        contact.setVerified(person.getBoolean("emailNotice"));
                                        contact.setStarred(person.getBoolean("wechatNotice"));
                                        contact.setMuted(person.getBoolean("smsNotice"));
                                        break;
                                    }
                                }
                            }
                        }


                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop midway, so some contacts may be updated and
                    // others not; refreshViews still runs, as it also does when success is false.
                    e.printStackTrace();
                }

                view.refreshViews();
            }

            // On transport failure the view is not refreshed and contacts keep their earlier
            // flags.
            @Override
            public void onFailure(String data) {

            }
        });

        return contactList;
    }

    /**
     * Uses the app-wide LocalBroadcastManager, so only in-process broadcasts of the three login
     * actions reach handleBroadcast.
     */
    @Override
    public void registerReceivers() {
        this.broadcastManager = LocalBroadcastManager.getInstance(app.getApplicationContext());
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    handleBroadcast(intent);
                }
            }
        };

        IntentFilter intFilt = new IntentFilter();
        intFilt.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        intFilt.addAction(BroadcastConstants.ACTION_LOGIN_SUCCESS);
        intFilt.addAction(BroadcastConstants.ACTION_LOGIN_ADDNUMBER);
        broadcastManager.registerReceiver(receiver, intFilt);
    }

    /**
     * Hides loading for every intent, including actions that return early. Success opens the video
     * and detail screens; failure toasts the error unless the code is 63003 or 63004, which
     * errorCodeText maps to err_PinRequired and err_GuestOnly. Both paths then call showCallStart.
     */
    protected void handleBroadcast(Intent intent) {
        view.hideLoading();
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_SUCCESS)) {
                filterByStatus(view.getContacts());
                view.openVideoActivity();
                view.openMeetingDetail();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_FAILURE)) {
                Bundle bundle = intent.getExtras();
                // Bundle.getInt yields 0 when ERRORCODE is absent, which still toasts the prefix
                // plus the err_NoError string.
                int errorCode = bundle.getInt("ERRORCODE");
                if ((errorCode != 63004) && (errorCode != 63003))
                    showLoginError(errorCode);

            } else {
                // Unknown actions return before view.showCallStart(), so only success and failure close
                // the screen.
                return;
            }

            view.showCallStart();
        }

    }

    @Override
    public void onClick(View v) {
        // Each id maps to one view action; only new_meeting_ok_text does more than forward.
        switch (v.getId()) {
            case R.id.duration_relative:

                 this.view.showDurationPicker();
                break;
            case R.id.offline_room_button:

                 this.view.showCallEnd();
                break;
            case R.id.add_attenders_viewgroup:

                 this.view.openContactChooser();
                break;
            case R.id.check_in_btn:

                 this.view.toggleCheckIn();
                break;
            case R.id.agenda_button:

                 this.view.openFeedback();
                break;
            case R.id.more_viewgroup:

                 this.view.openMoreSettings();
                break;
            case R.id.personal_vmr_room_btn:

                 this.view.togglePersonalRoom();
                break;
            case R.id.recoder_viewgroup:

                 this.view.openRecorder();
                break;
            case R.id.automatic_recording_btn:

                 this.view.toggleRecording();
                break;
            case R.id.new_meeting_ok_text:
                // Builds the meeting before validation; createConference and editConference call
                // buildMeetingJson again to get the payload they send.
                this.view.buildMeetingJson();
                if (this.view.validateMeeting()) {
                    this.view.showLoading();
                    // The button stays unclickable until a create or edit callback calls
                    // view.setOkClickable(true), which blocks double submits; when validation
                    // fails nothing is disabled.
                    v.setClickable(false);
                    // mode 0 edits an existing meeting, anything else creates a new one
                    if (this.view.getMeetingMode() == 0) {
                        editConference();
                    } else {
                        createConference();
                    }
                }
                break;
            case R.id.back_button:
                 this.view.showCallStart();
                break;
            case R.id.starttime_relative:
                this.view.showStartTimePicker();
            default:
                break;
        }
    }

    /**
     * Saves the video and audio choices on the server; the reply is only logged and failures are
     * ignored.
     */
    @Override
    public void setVideoAudio(final boolean video, final boolean audio) {

        attributeApi.saveAttribute(video, audio, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.d("NewMeetingMoreActivity", " apiSaveAttribute    " + data.toString());

            }

            @Override
            public void onFailure(String data) {

            }
        });

    }

    /**
     * Accepts a blank address or one of exactly four characters after trimming, e.g. " 1234 "
     * passes and "123" fails; a null address throws on trim.
     */
    @Override
    public boolean isValidAddress(String address) {
        return (address.trim().length() == 4 || address.trim().length() == 0);
    }

    /**
     * True only when the trimmed invite code is non-empty and equals the trimmed confirmation
     * ignoring case, e.g. "ab12" and " AB12 " match.
     */
    @Override
    public boolean isPinMatching(String inviteCode, String confirmCode) {
        return (inviteCode.trim().length() != 0 && inviteCode.trim().equalsIgnoreCase(confirmCode.trim()));
    }

    /**
     * Does nothing if registerReceivers never ran, since broadcastManager is then null.
     */
    @Override
    public void onBack() {

        if (broadcastManager != null) {
            this.broadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Stores the session id on the MyApplication singleton rather than in this presenter.
     */
    public void cacheSessionId(String sessionId) {
        app.setCachedSessionId(sessionId);
    }

    @Override
    public void onCancel() {
        // The pin is reset to "0000" on the local profile before the call, so the local value
        // changes even if the server call fails; the reply is ignored.
        app.getUserInfo().getUserProfile().setPin("0000");
        meetingApi.changeVmrInfo(app.getUserInfo().getUserProfile(), false, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(String data) {

            }
        });
    }

    /**
     * Asks the server for record permission. Success turns the recording state on; otherwise code
     * 510 shows the permission error string, 509 calls showRecordMemoryError, and any other code
     * toasts the reply's msg.
     */
    @Override
    public void refresh() {

        meetingApi.recordPermission(new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                Log.d("apiRecordPermission  success", "payload   " + data.toString());

                JSONObject obj = (JSONObject) data;
                try {

                    if (obj.getBoolean("success")) {
                        view.setRecordingState(true);
                    } else {

                        // A failed reply without an int code throws into the catch, so no message
                        // is shown.
                        switch (obj.getInt("code")) {
                            case 510:
                                view.showToast(app.getApplicationContext().getResources()
                                        .getString(R.string.str_record_permission_error));
                                break;
                            case 509:

                                view.showRecordMemoryError();
                                break;
                            default:

                                view.showToast(obj.getString("msg"));
                                break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Transport failures leave the recording state unchanged.
            @Override
            public void onFailure(String data) {

            }
        });

    }

    /**
     * 新建会议
     */


    public void sendNewMeetingBroadcast() {
        // Sent through the global Context.sendBroadcast with the constant as the action, not
        // through the LocalBroadcastManager used for login events.
        Intent intent = new Intent(BroadcastConstants.EXTRA_NEW_MEETING_ADD);
        app.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Rebuilds the calendar event for the view's meeting, keyed by its subject: any event stored
     * earlier under that subject is removed, a new one is added, and the id is saved back with the
     * remind time.
     */
    public void saveCalendarReminder() {

        Conference conferenceBean = view.getMeetingModel();
        String conferenceAttender = "";

        // Attendee text joins participant names with ";" and no trailing separator, e.g. names A
        // and B give "A;B"; with no participants it is the str_noaddress_add string.
        if (conferenceBean.getParticipants().size() == 0) {
            conferenceAttender = app.getApplicationContext().getResources().getString(R.string.str_noaddress_add);
        } else {
            StringBuffer add = new StringBuffer();
            for (int i = 0; i < conferenceBean.getParticipants().size(); i++) {
                add.append(i == conferenceBean.getParticipants().size() - 1 ? conferenceBean
                        .getParticipants().get(i).getName() : conferenceBean
                        .getParticipants().get(i).getName() + ";");
            }
            conferenceAttender = add.toString();
        }

        CalendarReminder reminder = new CalendarReminder(app.getApplicationContext());
        reminder.loadReminder(conferenceBean.getSubject());
        long mEvenId = reminder.getEventId();
        int remindTime = reminder.getRemindTime();
        long startTime = conferenceBean.getScheduledStart();
        // End time is start plus getMaxMembers minutes in milliseconds, e.g. 30 gives start +
        // 1,800,000 ms.
        long endTime = startTime + conferenceBean.getMaxMembers() * 60 * 1000;
        // 日历提醒功能不为关闭状态
        if (remindTime != -1) {
            // 如果mEvenId不为空，表示之前添加过
            if (mEvenId != 0) {
                reminder.removeCalendarEvent(mEvenId);
            }
            reminder.addCalendarEvent(conferenceBean.getHostId(), remindTime,
                    startTime, endTime, conferenceAttender);
            // Reads getEventId again after adding, rather than reusing mEvenId from before the
            // removal.
            reminder.updateReminder(reminder.getEventId(), remindTime, conferenceBean.getSubject());
        }
    }



    /**
     * Posts the view's meeting JSON. On any reply that arrives, the callback sends the new-meeting
     * broadcast, hides loading and re-enables OK before parsing, so these run even when success is
     * false.
     */
    public void createConference() {

        meetingApi.createMeeting(view.buildMeetingJson(), new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object data) {

                sendNewMeetingBroadcast();
                view.hideLoading();
                view.setOkClickable(true);
                Log.d("createConference", data.toString());

                JSONObject obj = (JSONObject) data;
                try {
                    String msg = obj.getString("msg").trim();

                    if (obj.getBoolean("success")) {
                        // On success the parsed meeting goes to the view, the server msg is
                        // toasted, any open ConferenceDetailActivity is finished, and then the
                        // detail and call-start screens are opened.
                        Conference conferenceBean = ConferenceParser2.parseConference(obj.getJSONObject("data"));
                        view.setMeeting(conferenceBean);
                        conferenceBean.getJoinCode();

                        CommonUtils.showToast(MyApplication.getInstance()
                                        .getApplicationContext(), msg);

                        ConferenceDetailActivity confActivity = ConferenceDetailActivity.getInstance();
                        if (confActivity != null) {
                            confActivity.finish();
                        }

                        view.openMeetingDetail();
                        view.showCallStart();
                    } else {
                        // Both branches of the context choice give the application context; the
                        // text is msg, or str_newmeeting_error when msg is empty.
                        CommonUtils
                                .showToast(
                                        ((!msg
                                                .isEmpty() && !msg
                                                .equals(null)) ? MyApplication
                                                .getInstance()
                                                .getApplicationContext()
                                                : MyApplication
                                                .getInstance()
                                                .getApplicationContext()),
                                        ((!msg
                                                .isEmpty() && !msg
                                                .equals(null)) ? msg
                                                : MyApplication
                                                .getInstance()
                                                .getApplicationContext()
                                                .getResources()
                                                .getString(
                                                        R.string.str_newmeeting_error)));
                    }

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onFailure(String data) {
                // Restores the loading and OK state, then toasts the failure text, or
                // str_newmeeting_error when it is empty.
                view.hideLoading();
                view.setOkClickable(true);
                Log.d("createConference error", data);
                CommonUtils
                        .showToast(
                                ((!data.isEmpty() && !data
                                        .equals(null)) ? MyApplication
                                        .getInstance()
                                        .getApplicationContext()
                                        : MyApplication
                                        .getInstance()
                                        .getApplicationContext()),
                                ((!data.isEmpty() && !data
                                        .equals(null)) ? data
                                        : MyApplication
                                        .getInstance()
                                        .getApplicationContext()
                                        .getResources()
                                        .getString(
                                                R.string.str_newmeeting_error)));
            }
        });
    }

    /**
     * Same flow as createConference but through editMeeting; on success it also rewrites the
     * calendar reminder and calls returnResult before showCallStart, and it sends no new-meeting
     * broadcast.
     */
    public void editConference() {
        meetingApi.editMeeting(view.buildMeetingJson(), new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object data) {
                view.setOkClickable(true);
                view.hideLoading();
                Log.d("apiEditMeeting response", data.toString());
                JSONObject obj = (JSONObject) data;
                try {
                    if (obj.getBoolean("success")) {

                        CommonUtils.showToast(
                                MyApplication.getInstance()
                                        .getApplicationContext(), "修改会议成功");
                        Conference conferenceBean = ConferenceParser2
                                .parseConference(obj.getJSONObject("data"));
                        view.setMeeting(conferenceBean);
                        // Runs after view.setMeeting has been given the parsed server copy; the
                        // reminder reads the meeting back through view.getMeetingModel.
                        saveCalendarReminder();
                        view.returnResult();
                        view.showCallStart();

                    } else {
                        String err = obj.getString("msg").trim();
                        // An empty trimmed msg gets a fixed failure text; otherwise the server's
                        // msg is shown.
                        if (err.equals(null) || err.equals("")) {
                            CommonUtils.showToast(
                                    MyApplication.getInstance()
                                            .getApplicationContext(), "修改会议失败");
                        } else {
                            CommonUtils.showToast(MyApplication.getInstance()
                                    .getApplicationContext(), err);
                        }


                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(String data) {
                // Every transport failure shows the same fixed failure text and ignores data.
                view.setOkClickable(true);
                view.hideLoading();
                CommonUtils.showToast(MyApplication.getInstance()
                        .getApplicationContext(), "修改会议失败");
            }
        });
    }
}
