package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.ConferenceApi3;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceParser;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.checkin.LiveApi;
import com.hospital.webrtcclient.conference.checkin.MeetingApi;
import com.hospital.webrtcclient.conference.checkin.MeetingApiImpl;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.hospital.webrtcclient.conference.view.ConferenceListView;
import com.hospital.webrtcclient.conference.view.HistoryMeetingFragment;
import com.hospital.webrtcclient.conference.view.LiveActivity;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the merged list of going and ready meetings and the count of unread ones, broadcast as a
 * badge number.
 */
public class MeetingListPresenter implements MeetingListContract {

    private ConferenceListView view;
    private MeetingApi meetingService;
    private MyApplication app;
    private Handler handler;
    private Runnable pollRunnable;
    private TimerTask pollTask;
    private Timer timer = new Timer();
    private boolean polling;
    private int unreadCount = 0;
    private Conference currentMeeting;
    private ArrayList<Conference> meetings;

    public MeetingListPresenter(ConferenceListView view) {
        polling = false;
        this.view = view;
        // Runs on the thread that creates the presenter; what 1 comes from pollTask and shows the
        // no-data view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    MeetingListPresenter.this.view.showNoData();
                }
            }
        };
        meetingService = new MeetingApiImpl();
        app = MyApplication.getInstance();
        meetings = new ArrayList<>();

        // Reposts itself every 5000 ms, so polling continues until stopPolling removes it.
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                loadGoingMeetings();
                handler.postDelayed(pollRunnable, 5000);
            }
        };

        pollTask = new TimerTask() {
            public void run() {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * The polling flag keeps a second call from posting another copy of the runnable, which would
     * double the request rate.
     */
    @Override
    public void startPolling() {
        if (handler != null && pollRunnable != null) {
            if (!polling) {
                handler.post(pollRunnable);
                polling = !polling;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // 历史会议详情页 - 销毁会议
            if (requestCode == HistoryMeetingFragment.REQUEST_CODE
                    && resultCode == ConferenceDetailActivity.finishResultCode) {
                Bundle bundle = data.getExtras();
                String meetingId = bundle.getString("meetingId", "");
                dismissMeeting(meetingId);
            }
        }
    }

    @Override
    public void fetchLiveAttribute(final Conference meeting) {
        view.hideNoData();
        LiveApi.queryLiveAttribute(meeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object responseData) {
                Log.d(LiveActivity.logTag, "queryLiveAttribute   " + responseData.toString());
                view.showProgress();
                try {
                    JSONObject jsonObject = new JSONObject(responseData.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        ConferenceSummary conferenceSummary = ConferenceParser.parseConference(data);
                        view.showConferenceDetail(conferenceSummary);
                        view.hideProgress();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                view.showProgress();
            }
        });

    }

    @Override
    public void readMeeting(String meetingId) {
        ConferenceApi2.readMeeting(meetingId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object responseData) {
                Log.d("apiReadMeeting response", responseData.toString());
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Stops the next poll and cancels requests already in flight.
     */
    @Override
    public void stopPolling() {
        if (handler != null && pollRunnable != null) {
            if (polling) {
                handler.removeCallbacks(pollRunnable);
                cancelRequests();
                polling = !polling;
            }
        }
    }

    @Override
    public void enterMeeting(Conference meeting) {
        if (CommonUtils.isNetworkAvailable(app.getApplicationContext())) {
            currentMeeting = meeting;

            if (meeting.getStatus() == Conference.ConferenceStatus.going
                    || meeting.getStatus() == Conference.ConferenceStatus.prepare) {
                // Falls back to the office phone when the gender field is blank.
                String name = CommonUtils.isEmpty(app.getUserInfo().getGender()) ? app.getUserInfo().getOfficePhone() : app.getUserInfo().getGender();
                Log.d("name", "   name    " + name);
                // 当前无正在进行的音视频通话
                if (!app.callActive) {
                    // 若floatVideoWindow显示，
                    if (FloatVideoWindow.getInstance().isShowing()) {
                        // 判断会议信息:悬浮框会议是否与当前选择会议是同一场
                        // 若为同一场会议，则恢复会议视图
                        if (MyApplication.getInstance().getCachedSessionId().equals(meeting.getHostAvatar())) {
                            FloatVideoWindow.getInstance().returnToCall();
                        } else {
                            this.view.removeConference(meeting);
                        }
                    } else {
                        // 如果设置支持直接呼叫，则呼叫邀请终端
                        if (app.getUserInfo().isSubmitted()) {
                            inviteTerminals(meeting);
                        } else {
                            this.view.removeConference(meeting);
                        }
                    }
                } else {
                    view.showError(app.getApplicationContext().getResources()
                            .getString(R.string.str_call_warning));
                }
            } else if (meeting.getStatus() == Conference.ConferenceStatus.ready) {
                this.view.addConference(meeting);
            }

        } else {
            this.view.showError(app.getApplicationContext().getResources()
                    .getString(R.string.str_network_error));
        }
    }

    /**
     * Marks the matching meeting as read through its password flag and lowers the unread badge by
     * one; already marked meetings leave the count unchanged.
     */
    @Override
    public void dismissMeeting(String meetingId) {
        for (Conference meeting : meetings) {
            if (meeting.getSubject().equals(meetingId)) {
                if (!meeting.isPasswordProtected()) {
                    meeting.setPasswordProtected(true);
                    view.showConferences(meetings);
                    unreadCount--;
                    broadcastUnreadCount();
                }
            }
        }
    }

    /**
     * Fires every second after a 1 second delay. A Timer cannot be scheduled again after stopTimer
     * cancels it, and the same TimerTask cannot be scheduled twice.
     */
    @Override
    public void startTimer() {
        timer.schedule(pollTask, 1000, 1000);
    }

    @Override
    public void startMeeting(final Conference meeting) {
        meetingService.startOrEndMeeting(R.string.api_start_meeting,
                meeting.getSubject(),
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(Object responseData) {
                        view.showProgress();
                        JSONObject jsonObject = (JSONObject) responseData;
                        try {
                            String msg = jsonObject.getString("msg").trim();
                            if (jsonObject.getBoolean("success")) {
                                view.showError(msg);
                                // Removes the pending poll and polls at once, so the started
                                // meeting shows up without waiting up to 5 seconds.
                                handler.removeCallbacks(pollRunnable);
                                handler.post(pollRunnable);
                            } else {
                                if (msg.isEmpty() || msg.equals(null)) {
                                    view.showError("\u63d0\u524d\u5f00\u59cb\u4f1a\u8bae\u5931\u8d25");
                                }
                                view.showError(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {

                    }
                });
    }

    @Override
    public void stopTimer() {
        timer.cancel();
    }

    /**
     * Sends the current user as the one endpoint to invite into the meeting.
     */
    public void inviteTerminals(final Conference meeting) {
        view.showError(app.getApplicationContext()
                .getString(R.string.str_call_msg));
        JSONArray inviteesEndpoints = new JSONArray();
        JSONObject object = new JSONObject();
        ContactEditForm contactEditForm = app.getUserInfo();
        String name = "";
        // Name falls back through note, birthday and address; a non-blank office phone overrides
        // it.
        if (!CommonUtils.isEmpty(contactEditForm.getNote().trim())) {
            name = contactEditForm.getNote();
        } else if (!CommonUtils.isEmpty(contactEditForm.getBirthday())) {
            name = contactEditForm.getBirthday();
        } else if (!CommonUtils.isEmpty(contactEditForm.getAddress())) {
            name = contactEditForm.getAddress();
        }
        try {
            if (CommonUtils.isEmpty(contactEditForm.getOfficePhone().trim())) {
                object.put("name", name);
            } else {
                object.put("name", contactEditForm.getOfficePhone());
            }

            object.put("address", contactEditForm.getNote());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        inviteesEndpoints.put(object);

        ConferenceApi3.inviteTerminal(
                meeting.getSubject(),
                inviteesEndpoints, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(Object responseData) {
                        Log.i("inviteTerminal",
                                responseData.toString());
                        if (!meeting.isNotifyJoin()) {
                            view.updateConference(meeting);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Log.i("inviteTerminal", errorMessage);
                    }
                });
    }

    @Override
    public void cancelRequests() {
        meetingService.cancelRequests();
    }

    /**
     * Broadcasts the unread count so other screens can update their badge for "myMeeting".
     */
    public void broadcastUnreadCount() {
        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION_CONFERENCE_ANGLENUMBER);
        intent.putExtra("type", "myMeeting");
        intent.putExtra("angleNum", unreadCount);
        app.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * First of two chained requests: the list and count are reset here, then loadReadyMeetings
     * appends and counts. Running them in another order would lose the going meetings.
     */
    public void loadGoingMeetings() {
        meetingService.getGoingMeetings(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object responseData) {
                try {
                    Logger.t("getGoingMeetingData").d(responseData.toString());
                    unreadCount = 0;
                    meetings.clear();

                    JSONObject jsonObject = new JSONObject(
                            responseData.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            meetings.addAll(ConferenceParser2
                                    .parseConferences(jsonArray));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even when parsing failed, so ready meetings still load.
                loadReadyMeetings();
            }

            @Override
            public void onFailure(String errorMessage) {
                view.setRefreshing(false);
            }
        });
    }

    public void loadReadyMeetings() {
        meetingService.getReadyMeetings(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object responseData) {
                try {
                    Logger.t("getReadyMeetingData").d(
                            "getReadyMeetingData" + responseData.toString());
                    JSONObject jsonObject = new JSONObject(
                            responseData.toString());
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        ArrayList<Conference> conferenceList;

                        if (jsonArray.length() > 0) {
                            conferenceList = ConferenceParser2
                                    .parseConferences(jsonArray);
                            meetings.addAll(conferenceList);
                        }

                        // Counts over the whole merged list, going meetings included; e.g. 2 going
                        // and 3 ready with 1 marked read gives 4.
                        for (Conference meeting : meetings) {
                            if (!meeting.isPasswordProtected()) {
                                unreadCount += 1;
                            }
                        }
                        broadcastUnreadCount();
                        Log.d("qwer", "size   " + meetings.size());
                        view.showConferences(meetings);
                    }
                    view.setRefreshing(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                view.setRefreshing(false);
            }
        });
    }

}
