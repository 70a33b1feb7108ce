/*
 * Shows the user's meeting list with pull-to-refresh, and lets the user answer invitations, run
 * live streams and share them. A presenter does the polling and calls back into this fragment to
 * fill the list, open and close the loading dialog, and show the share popup. Row callbacks from
 * the adapter open bottom popups. Every popup is kept in the single popupWindow field, and their
 * buttons all go through one onClick switch. Feedback choices become a JSON body that is sent
 * through FeedbackApi, and the user's status is reloaded after a successful reply. Polling starts
 * and stops with the visibility hint, resume and pause, EventBus timer events and popup show/hide.
 * Most actions read selectedMeeting, so it must be set before they run.
 */
package com.hospital.webrtcclient.conference.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.baozi.Zxing.encoding.QrCodeEncoder;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceJsonParser;
import com.hospital.webrtcclient.conference.ConferenceParser;
import com.hospital.webrtcclient.conference.MeetingControlActivity;
import com.hospital.webrtcclient.conference.RemindActivity;
import com.hospital.webrtcclient.conference.ShareHelper;
import com.hospital.webrtcclient.conference.adapter.AttendOfflineAdapter;
import com.hospital.webrtcclient.conference.adapter.EmptyDataAdapter;
import com.hospital.webrtcclient.conference.adapter.NoticeFeedbackAdapter2;
import com.hospital.webrtcclient.conference.checkin.FeedbackApi;
import com.hospital.webrtcclient.conference.checkin.FeedbackApiClient;
import com.hospital.webrtcclient.conference.checkin.LiveApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.hospital.webrtcclient.conference.presenter.MeetingListContract;
import com.hospital.webrtcclient.conference.presenter.MeetingListPresenter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for list rows, popup buttons, the adapter's row callbacks, both
 * popup helpers and the presenter's view interface. Callbacks from all of these land in this one
 * object and share its fields.
 */
public class MyMeetingFragment extends CurrentFragment implements View.OnClickListener, AdapterView.OnItemClickListener, NoticeFeedbackAdapter2.AttendListener, NoticeFeedbackAdapter2.FeedbackModifyListener, NoticeFeedbackAdapter2.FeedbackReplyListener, NoticeFeedbackAdapter2.MeetingPlaybackListener, FeedbackReplyPopup.ReplyCallback, FeedbackReplyPopup.DismissCallback, LiveOperatePopup.LiveOperateListener, LiveOperatePopup.PopupStateListener, ConferenceListView {


    /**
     * Wraps the meetings list instance itself, so filling that list and calling
     * notifyDataSetChanged is how rows get updated.
     */
    private NoticeFeedbackAdapter2<Conference> meetingAdapter;

    /**
     * The same instance is handed to the adapter. It is only cleared and refilled, never
     * reassigned, so the adapter keeps seeing the current data.
     */
    private ArrayList<Conference> meetings = new ArrayList<>();

    private ListView meetingListView;

    private RefreshLayout refreshLayout;

    private ListView noDataListView;

    /**
     * Created in onCreateView. setUserVisibleHint checks it for null because that hint can arrive
     * before the view exists.
     */
    private MeetingListContract presenter;

    private FeedbackReplyPopup feedbackPopup;

    /**
     * The meeting that the open popup or the pending feedback request applies to. onReplyClick,
     * onPlaybackClick and onModifyClick set it. onAttend and onRefuse rely on the value that is
     * already there.
     */
    private Conference selectedMeeting;

    private MyApplication app;

    /**
     * Mirrors the last setUserVisibleHint value. Together with conferenceTimerActive it decides
     * whether resume and timer events may start polling.
     */
    private boolean userVisible;
    /**
     * Created by hideNoData and dismissed by showProgress.
     */
    private Dialog loadingDialog;
    private View noMeetingView;
    /**
     * Starts true, so polling can begin before any timer event arrives. The START and STOP timer
     * events flip it.
     */
    private boolean conferenceTimerActive = true;

    private LiveOperatePopup liveActionPopup;
    /**
     * Intent key under which removeConference passes the conference's schedule description.
     */
    public static String EXTRA_EXTRACTED_CODE = "EXTRACTEDCODE";
    /**
     * Row view saved by onModifyClick, so the edit option can later open feedbackPopup at that
     * row. It stays null until the first modify click.
     */
    private View anchorView;

    /**
     * Trimmed text of the refuse-note field. It survives closing the popup, so reopening it shows
     * the last unsent text. It is reset only after a reply is submitted.
     */
    private String feedbackNote = "";

    /**
     * Overwritten with the parsed server response each time loadFeedbackDetail succeeds.
     */
    private MeetingProfile feedbackDetail = new MeetingProfile();

    /**
     * Filled by showConferenceDetail and read by the share card and the share buttons. Until then
     * it is an empty object.
     */
    private ConferenceSummary liveInfo = new ConferenceSummary();

    /**
     * Holds only the most recently shown bottom popup. Each show method replaces it, so
     * dismissPopup(popupWindow) closes the latest popup and no earlier one.
     */
    private PopupWindow popupWindow;

    /**
     * Cleared each time a share card is built, so the first save or share from a new card captures
     * it again.
     */
    private Bitmap shareBitmap;

    /**
     * The card view from the share popup that gets captured into shareBitmap.
     */
    private View liveLayout;

    /**
     * Builds the two helper popups and both lists. The refresh listener reads presenter only when
     * a refresh fires, which is why onCreateView creates the presenter first.
     */
    private void initViews(View view) {
        feedbackPopup = new FeedbackReplyPopup(getActivity());
        feedbackPopup.setReplyCallback(this);
        feedbackPopup.setDismissCallback(this);
        liveActionPopup = new LiveOperatePopup(getActivity());
        liveActionPopup.setOperateListener(this);
        liveActionPopup.setStateListener(this);

        noMeetingView = view.findViewById(R.id.no_meeting_view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.mysmartrefreshlayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Polling is stopped and pending requests cancelled before it starts again, so a
                // pull-to-refresh restarts the cycle.
                presenter.stopPolling();
                presenter.cancelRequests();
                presenter.startPolling();
            }
        });

        // The list is only ever replaced whole by showConferences, so there is no paging.
        refreshLayout.setEnableLoadMore(false);
        noDataListView = (ListView) view.findViewById(R.id.mymeeting_no_data_list);
        final EmptyDataAdapter emptyDataAdapter = new EmptyDataAdapter(getActivity(), new EmptyDataAdapter.EmptyDataListener() {

        });

        noDataListView.setAdapter(emptyDataAdapter);
        meetingListView = (ListView) view.findViewById(R.id.mymeeting_list);
        meetingListView.setOnItemClickListener(this);
        // Rows are wired to the four row listeners implemented below. Each listener opens a popup
        // or sends feedback.
        meetingAdapter = new NoticeFeedbackAdapter2<>(getActivity(), meetings);
        meetingAdapter.setAttendListener(this);
        meetingAdapter.setModifyListener(this);
        meetingAdapter.setReplyListener(this);
        meetingAdapter.setPlaybackListener(this);
        meetingListView.setAdapter(meetingAdapter);
    }

    /**
     * Shared dismiss-on-touch handler for the feedback popups. Only touches that reach the
     * full-screen root view, meaning none of its child controls took them, close the current
     * popup. Returning false leaves the event unconsumed.
     */
    private View.OnTouchListener popupTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            dismissPopup(popupWindow);
            return false;
        }
    };

    /**
     * The online entry and its divider appear only for auto-join meetings. Every participant name
     * is listed below them, and tapping a name sends offline attendance with that name as the
     * note.
     */
    private void setupAttendPopup(View popupView, final PopupWindow popupWindow) {
        final TextView attendTaxt = (TextView) popupView.findViewById(R.id.attend_online_text);
        final View lineView = popupView.findViewById(R.id.line_view);
        attendTaxt.setVisibility(selectedMeeting.isAutoJoin() ? View.VISIBLE : View.GONE);
        lineView.setVisibility(selectedMeeting.isAutoJoin() ? View.VISIBLE : View.GONE);
        attendTaxt.setOnClickListener(this);
        ListView attendListView = (ListView) popupView.findViewById(R.id.attend_listview);
        final ArrayList<String> names = new ArrayList<>();
        // Names are added in participant order, so list position i maps straight to names.get(i)
        // in the item click below.
        for (int i = 0; i < selectedMeeting.getParticipants().size(); i++) {
            names.add(selectedMeeting.getParticipants().get(i).getName());
        }
        AttendOfflineAdapter attendOfflineAdapter = new AttendOfflineAdapter(getActivity(), names);
        attendListView.setAdapter(attendOfflineAdapter);
        attendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                submitFeedback(buildAttendJson("attending", "offline", names.get(i)));
            }

        });
        popupView.findViewById(R.id.feedback_cancel_text).setOnClickListener(this);
    }

    /**
     * Offers two live options. The first opens LiveActivity with type 0, the second opens the
     * other-streaming screen. Each closes the chooser afterwards.
     */
    private void setupLiveTypePopup(View popupView, final PopupWindow popupWindow, final Conference conference) {
        ((TextView) popupView.findViewById(R.id.cancel_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        ((TextView) popupView.findViewById(R.id.cci_live_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startLive(conference, 0);
                popupWindow.dismiss();
            }
        });
        ((TextView) popupView.findViewById(R.id.other_live_text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherStreamingLive(conference);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * An empty note disables the reply button and grays it out. Because the caller trims the text
     * first, typing only spaces leaves the button disabled.
     */
    private void updateReplyButton(View replyButton, String text) {
        int resId;
        if (CommonUtils.isEmpty(text)) {
            replyButton.setEnabled(false);
            resId = R.drawable.circle_d8_5rad;
        } else {
            replyButton.setEnabled(true);
            resId = R.drawable.circle_4a90e2_5rad;
        }
        replyButton.setBackgroundResource(resId);
    }

    /**
     * Safe to call with a null or already hidden popup. It does nothing in those cases.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private FeedbackApi conferenceRepository;

    /**
     * Sends the body for the selected meeting's subject. When success is true it shows a
     * confirmation toast and reloads the user's status; otherwise it shows the server's msg.
     * onFailure is empty, so on a failed request the popup stays open and nothing is shown.
     */
    private void submitFeedback(JSONObject body) {
        conferenceRepository.putUserFeedback(selectedMeeting.getSubject(), body, new ApiClient.ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Logger.t("putFeedbackNotice").d("    " + data.toString());
                JSONObject jsonObject = (JSONObject) data;
                try {
                    // getBoolean throws JSONException if success is missing. The catch only logs
                    // it, and the popup is still dismissed below.
                    if (jsonObject.getBoolean("success")) {
                        showError(getString(R.string.str_feedback_response));
                        loadFeedbackDetail();
                    } else {
                        showError(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                dismissPopup(popupWindow);

            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * The status, detail and note keys come from the arguments. For example, refusing for a
     * conflict gives unattending, conflict and an empty note. The meeting's display name and three
     * fields of the current user's profile fill the remaining keys. If a put throws, the object is
     * returned with only the keys written so far.
     */
    private JSONObject buildAttendJson(String type, String where, String office) {
        JSONObject jsonObject = new JSONObject();
        ContactEditForm userInfo = app.getUserInfo();
        try {
            jsonObject.put("conferenceUserId", selectedMeeting.getDisplayName());
            jsonObject.put("email", userInfo.getAddress());
            jsonObject.put("phone", userInfo.getBirthday());
            jsonObject.put("wechatId", userInfo.getFullName());
            jsonObject.put("status", type);
            jsonObject.put("detail", where);
            jsonObject.put("note", office);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    /**
     * Pre-fills the field with the previous note and sets the button state to match before any
     * typing. The watcher then keeps feedbackNote and the button in step on every edit.
     */
    private void setupFeedbackNote(View popupView) {
        final View replyButton = popupView.findViewById(R.id.reply_btn);
        replyButton.setOnClickListener(this);
        final EditText noteEdit = (EditText) popupView.findViewById(R.id.feedback_note_edit);
        noteEdit.setText(feedbackNote);
        updateReplyButton(replyButton, feedbackNote);

        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                feedbackNote = editable.toString().trim();
                updateReplyButton(replyButton, feedbackNote);
            }
        });
    }

    /**
     * Conflict and leave submit a refusal straight from onClick. Other-reason swaps this popup for
     * the note popup, and cancel closes it.
     */
    private void setupRefusePopup(View popupView, final PopupWindow popupWindow) {
        popupView.findViewById(R.id.conflict_text).setOnClickListener(this);
        popupView.findViewById(R.id.leave_text).setOnClickListener(this);
        popupView.findViewById(R.id.other_reason_text).setOnClickListener(this);
        popupView.findViewById(R.id.feedback_cancel_text).setOnClickListener(this);
    }

    /**
     * Builds the share card from liveInfo: a QR code, a styled title, a cover image, a time line
     * and the share buttons.
     */
    private void setupLiveShareView(View popupView) {
        ImageView liveImg = (ImageView) popupView.findViewById(R.id.live_warm_img);
        ImageView qrCodeImag = (ImageView) popupView.findViewById(R.id.qr_code_img);
        // The QR code encodes the same notice string that the copy-link button puts on the
        // clipboard.
        qrCodeImag.setImageBitmap(QrCodeEncoder.createQrCode(liveInfo.getNotice()));
        TextView liveTitle = (TextView) popupView.findViewById(R.id.live_title_text);
        // The title is the replay URL text followed by the live type name in parentheses. For a
        // 5-character text and type Live, "Title(Live)" is 11 characters long. Characters 0 to 5
        // get 16dp black and 5 to 11 get 12dp gray.
        String shareTitle = liveInfo.getReplayUrl() + "(" + ConferenceParser.getLiveTypeName(getContext(), liveInfo.getCategory()) + ")";
        SpannableStringBuilder shareSpan = new SpannableStringBuilder(shareTitle);
        shareSpan.setSpan(new AbsoluteSizeSpan(16, true), 0, liveInfo.getReplayUrl().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        shareSpan.setSpan(new AbsoluteSizeSpan(12, true), liveInfo.getReplayUrl().length(), shareTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        shareSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccitextblack)), 0, liveInfo.getReplayUrl().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        shareSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccitextgray9)), liveInfo.getReplayUrl().length(), shareTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (!CommonUtils.isEmpty(liveInfo.getCoverUrl())) {
            Log.d("ssss", "getImgPid   " + liveInfo.getCoverUrl());
            // The download URL is the portal template filled with the cover id, an empty string
            // and the user's mobile number. Without a cover, a bundled warm-up image is shown
            // instead.
            String url = String.format(app.buildPortalUrl(R.string.api_download_file), liveInfo.getCoverUrl(), "", app.getUserInfo().getMobile());
            Picasso.get().load(url).into(liveImg);
        } else {
            liveImg.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.warm_up));
        }
        liveTitle.setText(shareSpan);
        TextView liveTime = (TextView) popupView.findViewById(R.id.live_time_text);
        // For an ended live, the start date is followed by the duration. The time difference is
        // divided by 1000 and then by 60, so 5,400,000 becomes 90 minutes. Any other status shows
        // only the start.
        String time = liveInfo.getLiveStatus().equals(Conference.LiveStatus.Live_End) ?
                DateTimeUtils.formatDateWeekTime(liveInfo.getStartTime()) + "   " + DateTimeUtils.formatHoursMinutesCn((int) (liveInfo.getEndTime() - liveInfo.getStartTime()) / 1000 / 60)
                : DateTimeUtils.formatDateWeekTime(liveInfo.getStartTime());
        liveTime.setText(time);
        liveLayout = popupView.findViewById(R.id.live_linear);
        shareBitmap = null;
        popupView.findViewById(R.id.save_img).setOnClickListener(this);
        popupView.findViewById(R.id.invite_link_img).setOnClickListener(this);
        popupView.findViewById(R.id.invite_weichar_img).setOnClickListener(this);
        popupView.findViewById(R.id.invite_ema_img).setOnClickListener(this);
        popupView.findViewById(R.id.invite_msg_img).setOnClickListener(this);
        popupView.findViewById(R.id.invite_more_img).setOnClickListener(this);
    }

    private void setupFeedbackEditPopup(View popupView, final PopupWindow popupWindow) {
        popupView.findViewById(R.id.feedback_edit_text).setOnClickListener(this);
        popupView.findViewById(R.id.feedback_cancel_text).setOnClickListener(this);
    }

    /**
     * Full-screen, focusable chooser anchored at the bottom. Touching its root view outside the
     * buttons closes it.
     */
    private void showLiveTypePopup(final Conference conference) {
        final View popupView = getLayoutInflater().inflate(R.layout.popup_live_type_choose, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setupLiveTypePopup(popupView, popupWindow, conference);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    private void openOtherStreamingLive(Conference conference) {
        Intent intent = new Intent(getActivity(), OtherStreamingLiveActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        getActivity().startActivity(intent);
    }

    /**
     * Picks how to reply "attending". A meeting that is not auto-join and has exactly one
     * participant is sent at once as offline with that name. Any other meeting with participants
     * opens the picker. With no participants it falls through to online attendance. For example,
     * an auto-join meeting with one participant still shows the popup.
     */
    private void attendMeeting() {
        if (!selectedMeeting.isAutoJoin() && selectedMeeting.getParticipants().size() == 1) {
            //submit directly
            String name = selectedMeeting.getParticipants().get(0).getName();
            submitFeedback(buildAttendJson("attending", "offline", name));
            return;
        }
        if (selectedMeeting.getParticipants().size() > 0) {
            showAttendPopup();
            return;
        }
        attendOnline();
    }

    /**
     * The detail is online for auto-join meetings and nonVideo otherwise, always with an empty
     * note.
     */
    private void attendOnline() {
        submitFeedback(buildAttendJson("attending", selectedMeeting.isAutoJoin() ? "online" : "nonVideo", ""));
    }

    private void showAttendPopup() {
        final View popupView = getLayoutInflater().inflate(
                R.layout.popup_feedback_attend, null, false);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setupAttendPopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(popupTouchListener);
    }

    private void showRefusePopup() {

        final View popupView = getLayoutInflater().inflate(
                R.layout.popup_feedback_refuse, null, false);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setupRefusePopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(popupTouchListener);
    }

    private void showFeedbackEditPopup() {
        final View popupView = getLayoutInflater().inflate(
                R.layout.popup_feedback_edit, null, false);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setupFeedbackEditPopup(popupView, popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(popupTouchListener);
    }

    /**
     * Unlike the other feedback popups, this one also sets a background drawable and asks for the
     * soft keyboard right after it is shown, so the note can be typed at once.
     */
    private void showRefuseNotePopup() {
        final View popupView = getLayoutInflater().inflate(
                R.layout.popup_feedback_refuse_note, null, false);


        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setupFeedbackNote(popupView);

        //设置显示软键盘
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        showSoftInput();
        popupView.setOnTouchListener(popupTouchListener);
    }

    private void showSoftInput() {
        // Posting with zero delay defers the toggle until after the current main-thread work,
        // which includes showing the popup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.RESULT_SHOWN);
            }
        }, 0);
    }

    @Override
    public void onClick(View v) {
        // One dispatcher serves the buttons of every popup built in this fragment, keyed by view
        // id. That is why ids must stay unique across those popup layouts.
        switch (v.getId()) {
            case R.id.feedback_cancel_text:

                dismissPopup(popupWindow);

                break;
            case R.id.attend_online_text:

                attendOnline();

                break;
            case R.id.feedback_edit_text:
                // Closes the small edit popup, then opens the reply popup at the row saved by
                // onModifyClick. If no row was saved, nothing opens.
                dismissPopup(popupWindow);
                if (anchorView != null) {
                    feedbackPopup.showAt(anchorView);
                }
                break;
            case R.id.conflict_text:
                submitFeedback(buildAttendJson("unattending", "conflict", ""));

                break;
            case R.id.leave_text:
                submitFeedback(buildAttendJson("unattending", "leave", ""));

                break;
            case R.id.other_reason_text:

                // After this swap, popupWindow refers to the note popup, so the cancel and touch
                // handlers now close that one.
                dismissPopup(popupWindow);

                showRefuseNotePopup();

                break;
            case R.id.reply_btn:
                // The note is cleared as soon as the request is sent, before any answer arrives,
                // so it is gone even if the request fails.
                submitFeedback(buildAttendJson("unattending", "other", feedbackNote));

                //empty
                feedbackNote = "";

                break;
            //share
            case R.id.save_img:
                // The bitmap is captured once per share popup and reused by later saves and shares
                // from it, so it reflects the card as it looked on first use.
                if (shareBitmap == null) {
                    shareBitmap = CommonUtils.captureView(liveLayout);
                }
                // The capture happens before the permission prompt, and the save runs only once
                // storage permission is granted.
                PermissionActivity.launchForPermission(getContext(), getString(R.string.str_permission_storage), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions) {
                        CommonUtils.saveImageToGallery(getContext(), shareBitmap, "");
                    }
                });
                break;
            case R.id.invite_link_img:
                ShareHelper.copyToClipboard(getContext(), liveInfo.getNotice());
                break;
            case R.id.invite_weichar_img:
                // Each invite button passes liveInfo plus fields of the selected meeting to
                // ShareHelper. This one and the email one also send the maximum member count.
                ShareHelper.shareLiveStartBySms(getContext(), liveInfo, selectedMeeting.getScheduledStart(), selectedMeeting.getMaxMembers());
                break;
            case R.id.invite_ema_img:
                ShareHelper.shareLiveEmail(getContext(), liveInfo, selectedMeeting.getScheduledStart(), selectedMeeting.getMaxMembers());
                break;
            case R.id.invite_msg_img:
                ShareHelper.shareLiveInviteBySms(getContext(), liveInfo, selectedMeeting.getScheduledStart());
                break;
            case R.id.invite_more_img:
                // Captures the card if needed, then writes it to a file and passes that file to
                // the generic share sheet.
                if (shareBitmap == null) {
                    shareBitmap = CommonUtils.captureView(liveLayout);
                }
                File image = CommonUtils.saveToFile(CommonUtils.bitmapToBytes(shareBitmap, false), "");
                ShareHelper.shareImageFile(getContext(), image);
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads the user's status for the selected meeting after a successful reply. A failure
     * leaves the previous feedbackDetail untouched.
     */
    private void loadFeedbackDetail() {
        conferenceRepository.getUserFeedbackStatus(selectedMeeting.getSubject(), selectedMeeting.getDisplayName(), new ApiClient.ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Logger.t("getFeedbackDetailByUserId").d("    " + data.toString());
                feedbackDetail = ConferenceJsonParser.parseUser((JSONObject) data);
            }

            @Override
            public void onFailure(String msg) {
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: app, presenter and repository must exist before initViews wires
        // listeners that use them. Registration is guarded because EventBus rejects registering
        // the same subscriber twice when the view is recreated.
        View view = inflater.inflate(R.layout.fragment_my_meeting, container, false);
        app = MyApplication.getInstance();
        presenter = new MeetingListPresenter(this);
        conferenceRepository = new FeedbackApiClient();
        initViews(view);
        presenter.startTimer();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancels the adapter's row timers and the presenter timer, and dismisses any loading
        // dialog through showProgress, before unregistering from EventBus.
        this.meetingAdapter.cancelAllTimers();
        this.presenter.stopTimer();
        showProgress();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    private void showEndLiveDialog() {
        // The positive button, labeled cancel, only closes the dialog. The negative button,
        // labeled end-live, calls the end endpoint.
        new android.support.v7.app.AlertDialog.Builder(getActivity()).setMessage(getActivity().getResources().getString(R.string.str_endlive_confirm3)).setTitle(getActivity().getResources().getString(R.string.str_endlive)).setPositiveButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.str_endlive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                changeLiveState(R.string.api_live_end);
            }
        }).show();
    }

    public void changeLiveState(int url) {
        // The argument is a string resource id naming the endpoint. On success the server's msg is
        // shown and polling restarts so the list picks up the new live status. Unparseable data is
        // only logged.
        LiveApi.changeLiveStatus(url, selectedMeeting.getSubject(), new ApiClient.ApiCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    CommonUtils.showToast(getActivity(), jsonObject.getString("msg"));
                    presenter.stopPolling();
                    presenter.startPolling();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    public void onShow() {
        // Polling pauses while a popup reports that it is shown. onHide restarts it without
        // checking userVisible or conferenceTimerActive.
        presenter.stopPolling();
    }

    @Override
    public void onHide() {
        presenter.startPolling();
    }

    @Override
    public void onPopupShow() {
        onShow();
    }

    @Override
    public void onPopupDismiss() {
        onHide();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes the meetings list directly, since the adapter shows that list one
        // row per item.
        openMeetingDetail(meetings.get(i));
    }

    public void openMeetingDetail(Conference conference) {
        Intent intent = new Intent(getActivity(), ConferenceDetailActivity.class);
        intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, conference);
        // Started from the fragment, so the result comes back to onActivityResult here and is
        // forwarded to the presenter.
        startActivityForResult(intent, HistoryMeetingFragment.REQUEST_CODE);
    }

    public void openRemindActivity(Conference conference) {
        Intent intent = new Intent(getActivity(), RemindActivity.class);
        intent.putExtra(ConferenceDetailActivity.conferenceKey, conference);
        // Started through the activity, so this result goes to the activity rather than to this
        // fragment's onActivityResult.
        getActivity().startActivityForResult(intent, ConferenceDetailActivity.remindRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onEvent(Event event) {
        // The calendar permission event opens reminders for selectedMeeting. The timer events set
        // conferenceTimerActive, and a start also resumes polling when the fragment is visible.
        if (event.getType() == Event.EventType.PERMISSION_CALENDER_NOTICE) {
            openRemindActivity(selectedMeeting);
        } else if (event.getType() == Event.EventType.START_CONFERENCE_TIMER) {
            conferenceTimerActive = true;
            if (userVisible && conferenceTimerActive) {
                presenter.startPolling();
            }

        } else if (event.getType() == Event.EventType.STOP_CONFERENCE_TIMER) {
            presenter.stopPolling();
            conferenceTimerActive = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops here only when this page is the visible one. A hidden page already stopped
        // when its hint turned false.
        if (userVisible) {
            presenter.stopPolling();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible && conferenceTimerActive) {
            presenter.startPolling();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Can run before onCreateView, hence the presenter null check. Inside the visible branch
        // userVisible is already true, so only conferenceTimerActive decides whether polling
        // starts.
        userVisible = isVisibleToUser;
        if (presenter != null) {
            if (isVisibleToUser) {
                if (userVisible && conferenceTimerActive) {
                    this.presenter.startPolling();
                }
            } else {
                this.presenter.stopPolling();
            }
        }
    }

    @Override
    public void onAttend() {
        // No meeting is passed in, so this answers for whichever meeting selectedMeeting already
        // holds.
        attendMeeting();
    }

    @Override
    public void onRefuse() {
        showRefusePopup();
    }

    @Override
    public void onReplyClick(Conference conference, View v) {
        selectedMeeting = conference;
        feedbackPopup.showAt(v);
    }

    public void startLive(Conference conference, int type) {
        // The type is 0 when coming from the live chooser and 1 when coming from onModify.
        Intent intent = new Intent(getActivity(), LiveActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        intent.putExtra("type", type);
        getActivity().startActivity(intent);
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        if (this.refreshLayout != null) {
            // The flag is passed through to finishRefresh unchanged. The null check covers calls
            // that arrive before the view exists.
            this.refreshLayout.finishRefresh(refreshing);
        }
    }

    @Override
    public void showError(String msg) {
        CommonUtils.showToast(getActivity(), msg);
    }

    @Override
    public void showConferences(ArrayList<Conference> list) {
        // Refills the shared list in place. With at least one meeting the list is shown and the
        // adapter notified. With none, only the no-meeting view is shown and the adapter is not
        // notified.
        meetings.clear();
        meetings.addAll(list);
        if (meetings.size() > 0) {
            noMeetingView.setVisibility(View.GONE);
            meetingListView.setVisibility(View.VISIBLE);
            Log.d("MyMeetingFragment", "meetingList.size    " + meetings.size());
            meetingAdapter.notifyDataSetChanged();
            return;
        }
        noMeetingView.setVisibility(View.VISIBLE);
        meetingListView.setVisibility(View.GONE);
    }

    @Override
    public void showConferenceDetail(ConferenceSummary info) {
        // Stored for later: the share card built in hideProgress reads it.
        this.liveInfo = info;
    }

    @Override
    public void onPlaybackClick(Conference conference, View v) {
        selectedMeeting = conference;
        // Without check-in, or when the live is deleted, the stream-type chooser opens. With
        // check-in the operate popup opens instead: Modify for not started or ended, Pause while
        // living, Recover while paused. Any other status with check-in opens nothing.
        if (!conference.isNeedCheckIn() || conference.getLiveStatus().equals(Conference.LiveStatus.Live_Deleted)) {
            this.showLiveTypePopup(conference);
        } else {
            if (conference.isNeedCheckIn() && (conference.getLiveStatus().equals(Conference.LiveStatus.Live_UnStart) || conference.getLiveStatus().equals(Conference.LiveStatus.Live_End))) {
                liveActionPopup.showAtAnchor(v, LiveOperatePopup.LiveOperateType.Modify);
            } else if (conference.isNeedCheckIn() && conference.getLiveStatus().equals(Conference.LiveStatus.Living)) {
                liveActionPopup.showAtAnchor(v, LiveOperatePopup.LiveOperateType.Pause);
            } else if (conference.isNeedCheckIn() && conference.getLiveStatus().equals(Conference.LiveStatus.Live_Pause)) {
                liveActionPopup.showAtAnchor(v, LiveOperatePopup.LiveOperateType.Recover);
            }
        }
    }

    @Override
    public void showProgress() {
        // Closes the dialog opened by hideNoData. onDestroyView also calls it so the dialog does
        // not outlive the view.
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void hideProgress() {
        //share
        final View popupView = getLayoutInflater().inflate(
                R.layout.popup_live_share, null, false);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        setupLiveShareView(popupView);
        //设置显示软键盘
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    @Override
    public void showNoData() {
        // users in any state other than "new" see every queue count lowered by one
        if (!app.getUserInfo().getState().equals("new")) {
            // The change is made in place on the shared list and repeats on every call, so a
            // capacity of 10 becomes 9 after one call and 8 after two.
            for (int i = 0; i < meetings.size(); i++) {
                meetings.get(i).setCapacity(meetings.get(i).getCapacity() - 1);
            }
            meetingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void hideNoData() {
        // Each call shows a new loading dialog and overwrites the reference, so showProgress can
        // close only the most recent one.
        loadingDialog = DialogUtils.showLoadingDialog(getContext());
    }

    @Override
    public void addConference(final Conference conference) {
        // Asks for confirmation before starting early. Only OK hands the meeting to the presenter.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));//设置对话框标题
        String ok = getString(R.string.str_OK);
        builder.setMessage(getString(R.string.str_start_meeting_in_advance)); //设置显示的内容
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.startMeeting(conference);
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {//响应事件
                dialog.dismiss();

            }
        });

        AlertDialog alertDialog = builder.create(); //创建对话框
        alertDialog.show(); //显示对话框
    }

    @Override
    public void removeConference(final Conference conference) {
        // Both presenter calls are made for the subject before NewMeetingLoginActivity opens with
        // the conference, its schedule description and the conference flag.
        presenter.dismissMeeting(conference.getSubject());
        presenter.readMeeting(conference.getSubject());
        Intent activityIntent = new Intent(getActivity(), NewMeetingLoginActivity.class);
        activityIntent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        activityIntent.putExtra(EXTRA_EXTRACTED_CODE, conference.getScheduleDesc());
        activityIntent.putExtra(BroadcastConstants.EXTRA_IS_CONFERENCE, true);
        startActivity(activityIntent);
    }

    @Override
    public void updateConference(Conference conference) {
        // Opens the meeting control screen for this conference.
        Intent updateIntent = new Intent(getActivity(), MeetingControlActivity.class);
        updateIntent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        startActivity(updateIntent);
    }

    @Override
    public void onModifyClick(Conference conference, View v) {
        // Saves the row and the meeting before the edit popup opens, because its edit option reads
        // both.
        anchorView = v;
        selectedMeeting = conference;
        showFeedbackEditPopup();
    }

    //meeting actions

    @Override
    public void onRecoverLive() {
        // The operate popup's recover and pause actions map to the start and suspend endpoints.
        // Finish asks for confirmation first.
        changeLiveState(R.string.api_live_start);
    }

    @Override
    public void onPauseLive() {
        changeLiveState(R.string.api_live_suspend);
    }

    @Override
    public void onFinishLive() {
        showEndLiveDialog();
    }

    @Override
    public void onModify() {
        // Opens LiveActivity with type 1 for the meeting chosen through onPlaybackClick.
        startLive(selectedMeeting, 1);
    }

    @Override
    public void onProvisional() {
        // Sends tentative as both status and detail, with an empty note.
        submitFeedback(buildAttendJson("tentative", "tentative", ""));
    }

    @Override
    public void onShare() {
        // Only asks the presenter for the live attribute. The share card itself is built in
        // hideProgress from liveInfo.
        presenter.fetchLiveAttribute(selectedMeeting);
    }

    @Override
    public void onAttendClick(Conference conference) {
        // Joining is left to the presenter for the conference passed by the row.
        presenter.enterMeeting(conference);
    }
}
