/*
 * Binds a list of Conference items into meeting_list_item rows, choosing for each row which live,
 * feedback, file, video, notify-again, start/attend and state views to show from the conference
 * status, its flags, and whether the signed-in user's email matches the conference's server host.
 * getView reuses rows through a MeetingViewHolder kept as the view tag. It then attaches click
 * handlers that start activities, call the API helpers, or hand off to the four listener
 * interfaces, which the owner must set before those buttons are clicked. A per-row CountDownTimer
 * in countDownTimers runs a 60-second cooldown on the notify-again button. The cooldown deadline
 * is also kept in the application-wide conferenceBeans list, so it survives rebinding and list
 * reloads, and cancelAllTimers stops every running timer.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.ui.AppTextView;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.ActivityUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceJsonParser;
import com.hospital.webrtcclient.conference.MeetingControlActivity;
import com.hospital.webrtcclient.conference.checkin.NotifyAgainApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.conference.view.MeetingFileListActivity;
import com.hospital.webrtcclient.conference.view.MeetingRecordListActivity;
import com.hospital.webrtcclient.conference.view.NoticeFeedbackDetailActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type parameter is not checked anywhere: getView casts every item to Conference, so a list
 * holding any other type throws ClassCastException when its row is bound.
 */
public class NoticeFeedbackAdapter2<T> extends BaseAdapter {
    private Context context;
    private ArrayList<T> items;
    /**
     * Keys are the hashCode of a row's notifyText view, so each inflated row has at most one
     * tracked timer, and a put under the same key replaces the earlier entry.
     */
    private SparseArray<CountDownTimer> countDownTimers;
    /**
     * Read once when the adapter is built; it supplies the current user's info (email, state) and
     * the shared conferenceBeans list used for the notify cooldown.
     */
    private MyApplication application = MyApplication.getInstance();
    /**
     * None of the four listeners is null-checked before use; a click on the matching button with
     * no listener set throws NullPointerException.
     */
    private NoticeFeedbackAdapter2.AttendListener attendListener;
    private FeedbackModifyListener modifyListener;
    private FeedbackReplyListener replyListener;
    private MeetingPlaybackListener playbackListener;

    /**
     * The list is kept by reference, so changes the caller makes to it appear after
     * notifyDataSetChanged.
     */
    public NoticeFeedbackAdapter2(Context context, ArrayList<T> items) {
        this.items = items;
        this.context = context;
        countDownTimers = new SparseArray<>();
    }

    /**
     * show the button enable
     *
     * @param notifyAgainBtn
     */
    private void showAgainButton(TextView notifyAgainBtn) {
        // Runs when a cooldown finishes or no cooldown is pending, restoring the enabled state,
        // dark text and the "notice again" label that onTick replaced.
        notifyAgainBtn.setEnabled(true);
        notifyAgainBtn.setTextColor(context.getResources().getColor(R.color.ccitextblack));
        notifyAgainBtn.setText(context.getResources().getText(R.string.str_notice_again));
    }

    /**
     * open the conference.
     *
     * @param conference
     */
    private void openMeeting(final Conference conference) {
        // The PIN dialog is shown only when the user is not the server host and both notifyJoin
        // and notifyLeave are set; a host, or a conference missing either flag, opens the control
        // screen directly.
        if (!conference.getServerHost().equals(application.getUserInfo().getEmail()) && conference.isNotifyJoin() && conference.isNotifyLeave()) {
            showPinDialog(conference);
        } else {
            openMeetingControl(conference);
        }
    }

    /**
     * hide the state views.
     *
     * @param viewHolder
     */
    private void hideStateViews(MeetingViewHolder viewHolder) {
        // Each status branch in getView calls this first and then shows only its own views, so a
        // recycled row never keeps the previous row's start, history or going views.
        viewHolder.startButton.setVisibility(View.GONE);
        viewHolder.historyLayout.setVisibility(View.GONE);
        viewHolder.goingLayout.setVisibility(View.GONE);
    }

    /**
     * update the attend button and the countdown views
     *
     * @param viewHolder
     * @param conference
     * @param animationDrawable
     */
    private void updateAttendButton(MeetingViewHolder viewHolder, Conference conference, AnimationDrawable animationDrawable) {
        // Users whose state is "new" never see the countdown. For others, a capacity of 0 or more
        // is shown as seconds on a disabled attend button, for example 5 gives "5s", with the
        // preparing animation running. The early return keeps the label and disabled state from
        // being reset at the end of the method. A capacity of -1 or less falls through to the
        // normal enabled "attend" label.
        if (!MyApplication.getInstance().getUserInfo().getState().equals("new")) {
            if (conference.getCapacity() > -1) {
                // Checked so that rebinding the row every second or on each list refresh does not
                // restart the animation from its first frame.
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                viewHolder.prepareText.setVisibility(View.VISIBLE);
                viewHolder.prepareImg.setVisibility(View.VISIBLE);
                viewHolder.controlButton.setVisibility(View.GONE);
                viewHolder.attendButton.setText(conference.getCapacity() + "s");
                viewHolder.attendButton.setEnabled(false);
                return;
            } else {
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                viewHolder.prepareText.setVisibility(View.GONE);
                viewHolder.prepareImg.setVisibility(View.GONE);
                // Outside the countdown, the control button appears only for autoJoin conferences.
                // This is the same rule as in the "new" user branch below.
                if (!conference.isAutoJoin()) {
                    viewHolder.controlButton.setVisibility(View.GONE);
                } else {
                    viewHolder.controlButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewHolder.prepareImg.setVisibility(View.GONE);
            viewHolder.prepareText.setVisibility(View.GONE);
            if (!conference.isAutoJoin()) {
                viewHolder.controlButton.setVisibility(View.GONE);
            } else {
                viewHolder.controlButton.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.attendButton.setText(R.string.str_attend_meeting);
        viewHolder.attendButton.setEnabled(true);
    }

    /**
     * set live button image and text
     *
     * @param viewHolder
     * @param isRecorded
     */
    private void setLiveButton(MeetingViewHolder viewHolder, boolean isRecorded) {
        // true gives the "create" drawable with blue text and false gives the "setting" look in
        // grey. getView passes false for ended meetings and !isRecorded otherwise.
        if (isRecorded) {
            viewHolder.liveImg.setImageDrawable(context.getResources().getDrawable(R.drawable.live_create));
            viewHolder.liveText.setText(context.getResources().getString(R.string.str_live_create));
            viewHolder.liveText.setTextColor(context.getResources().getColor(R.color.cci_4A90E2));
        } else {
            viewHolder.liveImg.setImageDrawable(context.getResources().getDrawable(R.drawable.live_setting));
            viewHolder.liveText.setText(context.getResources().getString(R.string.str_live_setting));
            viewHolder.liveText.setTextColor(context.getResources().getColor(R.color.ccicolor_666));
        }
    }

    /**
     * set button disable
     *
     * @param view
     */
    private void disableAgainButton(TextView view) {
        // Only the enabled state and colour change here; the countdown text is written by the
        // caller in onTick just before this.
        view.setEnabled(false);
        view.setTextColor(context.getResources().getColor(R.color.ccichatnamecolor));
    }

    /**
     * show the pin dialog
     *
     * @param conference
     */
    private void showPinDialog(final Conference conference) {
        // Inflated without a parent because the dialog owns it. The same view is captured by the
        // OK handler to read the entered PIN.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setMessage(context.getString(R.string.str_input_mcpin));
        builder.setPositiveButton(context.getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClearEditText editText = (ClearEditText) view.findViewById(R.id.dialog_edit);
                // Compares the trimmed input with the conference password. On a match the control
                // screen opens. On a mismatch the field is cleared and a toast is shown, and
                // because AlertDialog buttons dismiss the dialog, the user must start again from
                // the control button.
                if (conference.getPassword().equals(editText.getText().toString().trim())) {
                    openMeetingControl(conference);
                } else {
                    editText.setText("");
                    CommonUtils.showToast(context, context.getResources().getString(R.string.str_input_mcpin_error));
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * open the meeting controller activity
     *
     * @param conference
     */
    private void openMeetingControl(Conference conference) {
        // The whole Conference goes into the intent as an extra, which requires it to be
        // Serializable or Parcelable for this putExtra overload to compile.
        Intent intent = new Intent(context, MeetingControlActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        context.startActivity(intent);
    }

    /**
     * click notice again button
     *
     * @param conference
     */
    private void notifyAgain(final Conference conference) {
        // The conference subject is the identifier sent to the server. On success the body is
        // parsed as JSON and its "msg" field is toasted; a body that is not JSON, or has no "msg",
        // only prints a stack trace. A failure is only logged, and the cooldown already started by
        // the click handler keeps running either way.
        NotifyAgainApi.notifyAgain(conference.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object rsp) {
                Log.d("apiNotifyAgain  ", rsp.toString());
                try {
                    JSONObject jsonObject = new JSONObject(rsp.toString());
                    String mosg = jsonObject.getString("msg");
                    CommonUtils.showToast(context, mosg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String reason) {
                Log.d("apiNotifyAgain Fail", reason);
            }
        });
    }


    /**
     * cancel timer
     */
    public void cancelAllTimers() {
        if (countDownTimers == null) {
            return;
        }
        Log.e("NoticeFeedbackAdapter", "size :  " + countDownTimers.size());
        // Timers are cancelled but their entries stay in the map; getView cancels any timer still
        // stored under a row's key before binding new data to that row.
        int size = countDownTimers.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer timer = countDownTimers.get(countDownTimers.keyAt(i));
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    /**
     * set listener
     *
     * @param listener
     */
    public void setAttendListener(NoticeFeedbackAdapter2.AttendListener listener) {
        // Used by both the attend button and the start button in getView.
        attendListener = listener;
    }

    public void setModifyListener(NoticeFeedbackAdapter2.FeedbackModifyListener listener) {
        modifyListener = listener;
    }

    public void setReplyListener(NoticeFeedbackAdapter2.FeedbackReplyListener listener) {
        replyListener = listener;
    }

    public void setPlaybackListener(NoticeFeedbackAdapter2.MeetingPlaybackListener listener) {
        playbackListener = listener;
    }

    /**
     * make the meeting readed.
     *
     * @param conferenceID
     */

    public void markAsRead(String conferenceID) {
        // Nothing waits on this call: the response is only logged and failures are ignored. The
        // click handlers that call it also set passwordProtected on the local object, and getView
        // uses that flag to hide circleImg on the next bind.
        ConferenceApi2.readMeeting(conferenceID, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object rsp) {
                Log.d("apiReadMeeting response", rsp.toString());
            }

            @Override
            public void onFailure(String reason) {

            }
        });
    }

    @Override
    public int getCount() {
        // items must be non-null; an empty list yields no rows.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MeetingViewHolder viewHolder;
        // A new row is inflated only when the ListView has no recycled view. Otherwise the holder
        // stored in the tag is reused, and every view state below must be set on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.meeting_list_item, parent, false);
            viewHolder = new MeetingViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MeetingViewHolder) convertView.getTag();
        }
        // Captured as final by all the click handlers below. A recycled row gets new handlers on
        // each bind, so the handlers always use the conference that is currently shown.
        final Conference conference = (Conference) items.get(position);
        // Same list object as the application's, so adding to or removing from it here changes it
        // for every screen that reads it.
        final ArrayList<Conference> conferenceBeans = application.conferenceBeans;
        boolean isRecorded = false;
        // A conference counts as recorded when it needs check-in and its live status is not
        // Live_Deleted. isLive also requires notifyJoin.
        if (conference.isNeedCheckIn() && !conference.getLiveStatus().equals(Conference.LiveStatus.Live_Deleted)) {
            isRecorded = true;
        }
        boolean isLive = false;
        if (isRecorded && conference.isNotifyJoin() && conference.getLiveStatus() != Conference.LiveStatus.Live_Deleted) {
            isLive = true;
        }

        // Cancelled meetings hide both live views. Ended meetings show liveLayout only when
        // autoJoin, recorded, not deleted and not notifyJoin. Every other status shows
        // liveTitleImg for live autoJoin meetings and liveLayout for autoJoin meetings without
        // notifyJoin.
        if (conference.getStatus() == Conference.ConferenceStatus.cancel) {
            viewHolder.liveTitleImg.setVisibility(View.GONE);
            viewHolder.liveLayout.setVisibility(View.GONE);
        } else if (conference.getStatus() == Conference.ConferenceStatus.end) {
            viewHolder.liveTitleImg.setVisibility(View.GONE);
            viewHolder.liveLayout.setVisibility(conference.isAutoJoin() && isRecorded && conference.getLiveStatus() != Conference.LiveStatus.Live_Deleted && !conference.isNotifyJoin() ? View.VISIBLE : View.GONE);
            setLiveButton(viewHolder, false);
        } else {
            viewHolder.liveTitleImg.setVisibility(isLive && conference.isAutoJoin() ? View.VISIBLE : View.GONE);
            viewHolder.liveLayout.setVisibility(conference.isAutoJoin() && !conference.isNotifyJoin() ? View.VISIBLE : View.GONE);
            setLiveButton(viewHolder, !isRecorded);
        }

        // The feedback area is shown only when the join code is exactly "common"; a null join code
        // hides it.
        viewHolder.feedbackView.setVisibility("common".equals(conference.getJoinCode()) ? View.VISIBLE : View.GONE);
        //是否显示反馈
        viewHolder.replyFeedbackText.setVisibility(View.GONE);
        viewHolder.modifyFeedbackText.setVisibility(View.GONE);
        // The reply and modify buttons and the detail text are reset before the conditional block
        // below, so a recycled row does not keep the previous row's feedback.
        MeetingProfile meetingProfile = null;
        viewHolder.feedbackDetailText.setText("");

        // Both branches show the same retry-count and progress text. A non-host with notifyJoin
        // and notifyLeave gets a grey, disabled link with the black icon, so its click handler
        // never fires; everyone else gets the blue, clickable version.
        if (conference.isNotifyJoin() && !conference.getServerHost().equals(application.getUserInfo().getEmail()) && conference.isNotifyLeave()) {
            // The format string's two placeholders receive retryCount and progress as strings, for
            // example 2 and 50.
            viewHolder.noticeFeedbackText.setText(String.format(context.getString(R.string.str_noticefeedback_host), "" + conference.getRetryCount(), "" + conference.getProgress()));
            viewHolder.noticeFeedbackText.setTextColor(context.getResources().getColor(R.color.ccichatnamecolor));
            viewHolder.noticeFeedbackText.setEnabled(false);
            viewHolder.feedbackImg.setImageDrawable(context.getResources().getDrawable(R.drawable.huifu_blak));
        } else {
            viewHolder.noticeFeedbackText.setText(String.format(context.getString(R.string.str_noticefeedback_host), "" + conference.getRetryCount(), "" + conference.getProgress()));
            viewHolder.noticeFeedbackText.setTextColor(context.getResources().getColor(R.color.cci_4A90E2));
            viewHolder.noticeFeedbackText.setEnabled(true);
            viewHolder.feedbackImg.setImageDrawable(context.getResources().getDrawable(R.drawable.huifu_blue));
        }
        // Feedback buttons apply only to non-host users on "common" conferences, and here
        // getProfile() must return non-null. A profile whose phone field is "unfeedback" counts as
        // not yet answered; any other value counts as answered.
        if (!conference.getServerHost().equals(application.getUserInfo().getEmail()) && "common".equals(conference.getJoinCode())) {
            meetingProfile = conference.getProfile();
            final boolean isReady = conference.getStatus().equals(Conference.ConferenceStatus.ready);
            if ("unfeedback".equals(meetingProfile.getPhone())) {
                //未反馈
                //ready 时才能changed
                if (isReady) {
                    // The reply button is shown only while the meeting is ready; for any other
                    // status it stays hidden from the reset above.
                    viewHolder.replyFeedbackText.setVisibility(isReady ? View.VISIBLE : View.GONE);
                }

            } else {
                //已反馈
                //ready 时才能changed
                viewHolder.replyFeedbackText.setVisibility(View.GONE);
                viewHolder.modifyFeedbackText.setVisibility(View.VISIBLE);

                // The final visibility of the modify button: it is shown only while the meeting is
                // ready.
                viewHolder.modifyFeedbackText.setVisibility(isReady ? View.VISIBLE : View.GONE);

                // Shows the existing answer using the status text that ConferenceJsonParser
                // derives from the profile.
                viewHolder.feedbackDetailText.setText(String.format(context.getResources().getString(R.string.str_reply_feedback_meetinglist), ConferenceJsonParser.getStatusText(context, meetingProfile)));

            }

        }

        viewHolder.noticeFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the feedback detail screen with the conference under the detail fragment's
                // tag key.
                Intent intent = new Intent(context, NoticeFeedbackDetailActivity.class);
                intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, conference);
                context.startActivity(intent);
            }
        });

        viewHolder.replyFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reached only when the reply button is visible, that is, for ready meetings with
                // no feedback yet.
                replyListener.onReplyClick(conference, v);
            }
        });
        viewHolder.modifyFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyListener.onModifyClick(conference, v);
            }
        });

        // The dot is shown only for going, prepare or ready meetings that are not
        // passwordProtected. The file, video, control, start and playback handlers set that flag,
        // so the dot disappears on the next bind after any of them is clicked.
        if (conference.isPasswordProtected() || !(Conference.ConferenceStatus.going.equals(conference.getStatus()) || Conference.ConferenceStatus.prepare.equals(conference.getStatus()) || Conference.ConferenceStatus.ready.equals(conference.getStatus()))) {
            viewHolder.circleImg.setVisibility(View.GONE);
        } else {
            viewHolder.circleImg.setVisibility(View.VISIBLE);
        }
        // The title view shows the value of getHostId().
        viewHolder.titleText.setText(conference.getHostId());
        //显示会议地址，为无时显示“无会议地址，立即添加”，多个则以；间隔
        if (conference.getParticipants().size() == 0) {
            // With no participants a placeholder string is shown. Otherwise the names are joined
            // with ";" and no trailing separator, for example A, B, C gives "A;B;C".
            viewHolder.addressText.setText(context.getResources().getString(R.string.str_noaddress_add));
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < conference.getParticipants().size(); i++) {
                String participant;
                if (i == conference.getParticipants().size() - 1) {
                    participant = conference.getParticipants().get(i).getName();
                } else {
                    participant = conference.getParticipants().get(i).getName() + ";";
                }
                stringBuffer.append(participant);
            }
            viewHolder.addressText.setText(stringBuffer.toString());
        }
        //设置会议时间（年月日时分）
        viewHolder.beginTimeText.setText(DateTimeUtils.formatDateTime(conference.getScheduledStart()));
        //设置创建者
        viewHolder.creatorText.setText(conference.getServerAddress());

        //获取会议附件信息
        if (conference.getRecordingsList().size() > 0) {
            viewHolder.fileText.setVisibility(View.VISIBLE);
            viewHolder.fileNumText.setVisibility(View.VISIBLE);
            // Counts are capped for display: 99 shows "99", and 100 or more shows "99+".
            viewHolder.fileNumText.setText(conference.getRecordingsList().size() < 100 ? "" + conference.getRecordingsList().size() : "99+");
        } else {
            viewHolder.fileText.setVisibility(View.GONE);
            viewHolder.fileNumText.setVisibility(View.GONE);
        }
        viewHolder.fileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject serves as the conference id both for the read call and for the file
                // list screen's extra.
                markAsRead(conference.getSubject());
                conference.setPasswordProtected(true);
                ActivityUtils.clearFileNotice();
                Intent intent = new Intent(context, MeetingFileListActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_ID, conference.getSubject());
                context.startActivity(intent);
            }
        });

        //获取会议回放信息
        if (conference.getTransferTasks().size() > 0) {
            viewHolder.videoText.setVisibility(View.VISIBLE);
            viewHolder.videoNumText.setVisibility(View.VISIBLE);
            // Uses the same 99+ cap as the file count, applied to the transfer task list.
            viewHolder.videoNumText.setText(conference.getTransferTasks().size() < 100 ? "" + conference.getTransferTasks().size() : "99+");
        } else {
            viewHolder.videoText.setVisibility(View.GONE);
            viewHolder.videoNumText.setVisibility(View.GONE);
        }
        viewHolder.videoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the file handler, but it clears the video notice and opens the
                // recording list.
                markAsRead(conference.getSubject());
                conference.setPasswordProtected(true);
                ActivityUtils.clearVideoNotice();
                Intent intent = new Intent(context, MeetingRecordListActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_ID, conference.getSubject());
                context.startActivity(intent);
            }
        });

        // prepareImg's drawable must be an AnimationDrawable or this cast throws. The object is
        // shared with updateAttendButton, which starts or stops it.
        final AnimationDrawable animationDrawable = (AnimationDrawable) viewHolder.prepareImg.getDrawable();
        viewHolder.notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores a cooldown deadline 60,000 ms from now in actualStart, sends the notify
                // request, records the conference in the shared list, and rebinds so that the
                // timer logic below starts the countdown.
                conference.setActualStart(System.currentTimeMillis() + 60 * 1000);
                notifyAgain(conference);
                conferenceBeans.add(conference);
                notifyDataSetChanged();
            }
        });
        // Hidden by default; only the ready branch below makes it visible again, and only when
        // notifyJoin is not set.
        viewHolder.notifyText.setVisibility(View.GONE);
        // The row may now show a different conference, so any timer from its earlier binding is
        // cancelled before its text can be overwritten.
        if (countDownTimers.get(viewHolder.notifyText.hashCode()) != null) {
            CountDownTimer timer = countDownTimers.get(viewHolder.notifyText.hashCode());
            if (timer != null) {
                timer.cancel();
            }
        }
        // Restores the cooldown from the shared list by matching the subject. A deadline still in
        // the future is copied onto this item, which may be a fresh object after a reload; an
        // expired entry is removed.
        for (int i = 0; i < conferenceBeans.size(); i++) {
            if (conferenceBeans.get(i).getSubject().equals(conference.getSubject())) {
                if (conferenceBeans.get(i).getActualStart() - System.currentTimeMillis() > 0) {
                    conference.setActualStart(conferenceBeans.get(i).getActualStart());
                } else {
                    conferenceBeans.remove(conferenceBeans.get(i));
                }
            }
        }
        // Example: a deadline 45,500 ms away starts a 45.5 s timer that ticks every second. Each
        // tick shows the remaining whole seconds computed from actualStart rather than
        // millisUntilFinished, for example 45500 / 1000 = 45. When the timer finishes,
        // showAgainButton restores the button.
        if (conference.getActualStart() - System.currentTimeMillis() > 0) {
            CountDownTimer countDownTimer = new CountDownTimer(conference.getActualStart() - System.currentTimeMillis(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    viewHolder.notifyText.setText(String.format(context.getString(R.string.str_try_again), "" + (conference.getActualStart() - System.currentTimeMillis()) / 1000));
                    disableAgainButton(viewHolder.notifyText);
                }

                @Override
                public void onFinish() {
                    showAgainButton(viewHolder.notifyText);
                }
            };
            countDownTimer.start();
            // Stored under this row's key so that the next bind of the row, or cancelAllTimers,
            // can stop it.
            countDownTimers.put(viewHolder.notifyText.hashCode(), countDownTimer);
        } else {
            showAgainButton(viewHolder.notifyText);
        }

        // Ready branch: the state layout is hidden, the status icon shows "not started", and the
        // duration text uses the created-at value.
        if (conference.getStatus() == Conference.ConferenceStatus.ready) {
            if (!conference.isNotifyJoin()) {
                viewHolder.notifyText.setVisibility(View.VISIBLE);
            }
            hideStateViews(viewHolder);
            if (conference.isAutoJoin()) {
                viewHolder.startButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.startButton.setVisibility(View.GONE);
            }
            viewHolder.meetingStateImg.setImageResource(R.drawable.state_no);
            // getCreatedAtTime() is treated as milliseconds and turned into minutes, for example
            // 5,400,000 / 1000 / 60 = 90, which formatHoursMinutesCn then formats.
            int time = (int) (conference.getCreatedAtTime() / 1000 / 60);
            viewHolder.durationText.setText(String.format(context.getResources().getString(R.string.str_meetintlist_duration_ready), DateTimeUtils.formatHoursMinutesCn(time)));
            viewHolder.durationText.setTextColor(context.getResources().getColor(R.color.cciblue));
            // This decision overrides the autoJoin check just above. && binds tighter than ||, so
            // the start button is hidden for a non-host with notifyJoin, or for capacity of 0 or
            // more with a "new" user, or when autoJoin is off.
            if ((conference.isNotifyJoin() && !conference.getServerHost().equals(application.getUserInfo().getEmail()))
                    || conference.getCapacity() > -1 && MyApplication.getInstance().getUserInfo().getState().equals("new") || !conference.isAutoJoin()) {
                viewHolder.startButton.setVisibility(View.GONE);
            } else {
                viewHolder.startButton.setVisibility(View.VISIBLE);
            }
            viewHolder.stateLayout.setVisibility(View.GONE);
        } else if (conference.getStatus() == Conference.ConferenceStatus.cancel || conference.getStatus() == Conference.ConferenceStatus.end) {
            hideStateViews(viewHolder);
            viewHolder.meetingStateImg.setImageResource(R.drawable.state_stop);
            if (conference.getStatus() == Conference.ConferenceStatus.cancel) {
                viewHolder.durationText.setText(context.getResources().getString(R.string.str_meeting_cancle));
            } else {
                // For ended meetings, the duration is updatedAtTime converted from ms to minutes
                // when it is positive (7,200,000 gives 120); otherwise getMaxMembers() is used as
                // a minute count.
                int duration = (conference.getUpdatedAtTime() > 0 ? (int) (conference.getUpdatedAtTime() / 1000 / 60) : conference.getMaxMembers());
                viewHolder.durationText.setText(String.format(this.context.getResources().getString(R.string.str_meetintlist_duration_end), DateTimeUtils.formatHoursMinutesCn(duration)));
            }
            viewHolder.stateLayout.setVisibility(View.GONE);
        } else if (conference.getStatus() == Conference.ConferenceStatus.going) {
            hideStateViews(viewHolder);
            // Going branch: the going layout and state layout are shown, and the attend button
            // appears only for autoJoin meetings before updateAttendButton sets its label.
            viewHolder.goingLayout.setVisibility(View.VISIBLE);
            viewHolder.attendButton.setTextColor(context.getResources().getColor(R.color.ccitextblack));
            if (conference.isAutoJoin()) {
                viewHolder.attendButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.attendButton.setVisibility(View.GONE);
            }
            viewHolder.meetingStateImg.setImageResource(R.drawable.state_ing);
            viewHolder.durationText.setText(String.format(context.getResources().getString(R.string.str_meeting_totaltime), DateTimeUtils.formatHoursMinutesCn(conference.getMaxMembers())));
            viewHolder.durationText.setTextColor(context.getResources().getColor(R.color.ccicolor_666));
            updateAttendButton(viewHolder, conference, animationDrawable);
            viewHolder.stateLayout.setVisibility(View.VISIBLE);
            // The error layout replaces the state row when canSpeak is set, the conference is not
            // published, and autoJoin is on. Otherwise the "going now" text is shown with a host
            // or participant icon based on my role.
            if (conference.isCanSpeak() && !conference.isPublished() && conference.isAutoJoin()) {
                viewHolder.errorLayout.setVisibility(View.VISIBLE);
                viewHolder.goingStateLayout.setVisibility(View.GONE);
            } else {
                viewHolder.errorLayout.setVisibility(View.GONE);
                viewHolder.goingStateLayout.setVisibility(View.VISIBLE);
                viewHolder.stateText.setText(context.getResources().getString(R.string.str_meeting_going_now));
                if (Conference.ParticipantRole.host.equals(conference.getMyRole())) {
                    viewHolder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.zhujian_item));
                } else {
                    viewHolder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.taolun_item));
                }
            }
        } else if (conference.getStatus() == Conference.ConferenceStatus.prepare) {
            // Prepare uses the same layout as going, but the error layout depends on access state
            // Waiting, and the state text is chosen from the Going or Accessible access states.
            hideStateViews(viewHolder);
            viewHolder.goingLayout.setVisibility(View.VISIBLE);
            viewHolder.durationText.setText(String.format(context.getResources().getString(R.string.str_meeting_totaltime), DateTimeUtils.formatHoursMinutesCn(conference.getMaxMembers())));
            viewHolder.durationText.setTextColor(context.getResources().getColor(R.color.ccicolor_666));
            if (conference.isAutoJoin()) {
                viewHolder.attendButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.attendButton.setVisibility(View.GONE);
            }
            viewHolder.meetingStateImg.setImageResource(R.drawable.state_ing);
            updateAttendButton(viewHolder, conference, animationDrawable);
            viewHolder.stateLayout.setVisibility(View.VISIBLE);
            if (Conference.AccessState.Waiting.equals(conference.getAccessState())) {
                viewHolder.errorLayout.setVisibility(View.VISIBLE);
                viewHolder.goingStateLayout.setVisibility(View.GONE);
            } else {
                viewHolder.errorLayout.setVisibility(View.GONE);
                viewHolder.goingStateLayout.setVisibility(View.VISIBLE);
                if (Conference.ParticipantRole.host.equals(conference.getMyRole())) {
                    viewHolder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.zhujian_item));
                } else {
                    viewHolder.stateImage.setImageDrawable(context.getResources().getDrawable(R.drawable.taolun_item));
                }
                if (Conference.AccessState.Going.equals(conference.getAccessState())) {
                    viewHolder.stateText.setText(context.getResources().getString(R.string.str_meeting_going_now));
                } else if (Conference.AccessState.Accessible.equals(conference.getAccessState())) {
                    viewHolder.stateText.setText(context.getResources().getString(R.string.str_meeting_accessible));
                }
            }
        }

        // Every row gets the attend handler, but the button is visible only in the going and
        // prepare branches.
        viewHolder.attendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendListener.onAttendClick(conference);
            }
        });

        // Marks the meeting read and hides its dot, clears the control notice, then openMeeting
        // decides whether a PIN is needed.
        viewHolder.controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAsRead(conference.getSubject());
                conference.setPasswordProtected(true);
                ActivityUtils.clearControlNotice();
                openMeeting(conference);
            }
        });

        // Same read marking as the other handlers, then the same attendListener callback as the
        // attend button.
        viewHolder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAsRead(conference.getSubject());
                conference.setPasswordProtected(true);
                attendListener.onAttendClick(conference);
            }
        });
        viewHolder.playbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAsRead(conference.getSubject());
                conference.setPasswordProtected(true);
                // Only marks the meeting read and shows a fixed short toast.
                Toast.makeText(context, "回放按钮", Toast.LENGTH_SHORT).show();
            }
        });
        viewHolder.liveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Live actions go to playbackListener through the live layout, not through
                // playbackButton.
                playbackListener.onPlaybackClick(conference, v);
            }
        });

        // hostText ends up GONE in every case. The else branch also sets its background grey for
        // cancelled or ended meetings and blue otherwise.
        viewHolder.marginTopView.setVisibility(View.GONE);
        if (conference.isNotifyJoin() && !conference.getServerHost().equals(application.getUserInfo().getEmail()) && conference.isNotifyLeave()) {
            viewHolder.hostText.setVisibility(View.GONE);
        } else {
            viewHolder.hostText.setVisibility(View.GONE);
            viewHolder.hostText.setBackgroundColor(conference.getStatus() == Conference.ConferenceStatus.cancel || conference.getStatus() == Conference.ConferenceStatus.end ? context.getResources().getColor(R.color.ccigray_a1) : context.getResources().getColor(R.color.cciblue));
        }

        return convertView;
    }

    /**
     * ViewHolder subclass
     */
    class MeetingViewHolder {

        TextView notifyText;
        ImageView liveTitleImg;
        ImageView meetingStateImg;
        ImageView feedbackImg;
        AppTextView beginTimeText;//会议时间
        AppTextView durationText;
        ImageView circleImg;
        AppTextView titleText;//会议标题
        AppTextView addressText;//会议地址
        AppTextView creatorText;//主持人
        ConstraintLayout goingLayout;
        AppTextView attendButton;
        AppTextView controlButton;
        AppTextView prepareText;
        ImageView prepareImg;
        ConstraintLayout historyLayout;
        AppTextView playbackButton;
        LinearLayout startButton;
        AppTextView fileText, videoText;
        TextView fileNumText, videoNumText;
        LinearLayout liveLayout;
        ImageView liveImg;
        AppTextView liveText;
        View marginTopView;
        AppTextView hostText;
        ImageView stateImage;
        RelativeLayout stateLayout;
        RelativeLayout errorLayout;
        RelativeLayout goingStateLayout;
        RelativeLayout bgLayout;
        TextView stateText;
        TextView noticeFeedbackText, modifyFeedbackText, replyFeedbackText, feedbackDetailText;
        View feedbackView;

        /**
         * Views are looked up once per inflated row. Each cast must match the view type declared
         * for that id in meeting_list_item, or it throws when the row is created.
         */
        public MeetingViewHolder(View convertView) {
            notifyText = (TextView) convertView.findViewById(R.id.notify_text);
            liveTitleImg = (ImageView) convertView.findViewById(R.id.live_title_img);
            meetingStateImg = (ImageView) convertView.findViewById(R.id.meeting_state_img);
            feedbackImg = (ImageView) convertView.findViewById(R.id.feedback_img);
            beginTimeText = (AppTextView) convertView.findViewById(R.id.meeting_begintime_text);
            durationText = (AppTextView) convertView.findViewById(R.id.duration_text);
            circleImg = (ImageView) convertView.findViewById(R.id.circle_img);
            titleText = (AppTextView) convertView.findViewById(R.id.condetail_title_text);
            addressText = (AppTextView) convertView.findViewById(R.id.underline_meetingaddress_text);
            creatorText = (AppTextView) convertView.findViewById(R.id.meeting_creater_nametext);
            goingLayout = (ConstraintLayout) convertView.findViewById(R.id.going_constraint);
            attendButton = (AppTextView) convertView.findViewById(R.id.attend_meeting_btn);
            controlButton = (AppTextView) convertView.findViewById(R.id.meeting_control_btn);
            prepareText = (AppTextView) convertView.findViewById(R.id.prepare_text);
            prepareImg = (ImageView) convertView.findViewById(R.id.prepare_img);
            historyLayout = (ConstraintLayout) convertView.findViewById(R.id.history_relative);
            playbackButton = (AppTextView) convertView.findViewById(R.id.playback_btn);
            startButton = (LinearLayout) convertView.findViewById(R.id.start_button);
            fileText = (AppTextView) convertView.findViewById(R.id.file_tv);
            videoText = (AppTextView) convertView.findViewById(R.id.video_tv);
            fileNumText = (TextView) convertView.findViewById(R.id.file_num_tv);
            videoNumText = (TextView) convertView.findViewById(R.id.video_num_tv);
            liveLayout = (LinearLayout) convertView.findViewById(R.id.live_linear);
            liveImg = (ImageView) convertView.findViewById(R.id.live_img);
            liveText = (AppTextView) convertView.findViewById(R.id.live_text);
            marginTopView = convertView.findViewById(R.id.view_margintop);
            hostText = (AppTextView) convertView.findViewById(R.id.host_text);
            stateImage = (ImageView) convertView.findViewById(R.id.meeting_state_image);
            stateLayout = (RelativeLayout) convertView.findViewById(R.id.state_relative);
            errorLayout = (RelativeLayout) convertView.findViewById(R.id.meeting_error_relative);
            goingStateLayout = (RelativeLayout) convertView.findViewById(R.id.state_going_relative);
            bgLayout = (RelativeLayout) convertView.findViewById(R.id.bg_relative);
            noticeFeedbackText = (TextView) convertView.findViewById(R.id.noticeFeedback_text);
            modifyFeedbackText = (TextView) convertView.findViewById(R.id.modify_feedback);
            replyFeedbackText = (TextView) convertView.findViewById(R.id.reply_feedback);
            feedbackDetailText = (TextView) convertView.findViewById(R.id.feedback_detail);
            feedbackView = convertView.findViewById(R.id.feedback_view);
            stateText = (TextView) convertView.findViewById(R.id.meeting_state_text);
        }
    }

    /**
     * meeting attend listener
     */
    public interface AttendListener {
        /**
         * Invoked by both the attend and start buttons; the start button marks the meeting read
         * first.
         */
        void onAttendClick(Conference conference);
    }

    /**
     * modify feedback listener
     */
    public interface FeedbackModifyListener {
        /**
         * Fired from the modify button, which is visible only for ready "common" meetings that
         * already have feedback.
         */
        void onModifyClick(Conference conference, View view);
    }

    /**
     * reply feedback listener
     */
    public interface FeedbackReplyListener {
        /**
         * Fired from the reply button, which is visible only for ready "common" meetings with no
         * feedback yet.
         */
        void onReplyClick(Conference conference, View view);
    }

    /**
     * to playback listener
     */
    public interface MeetingPlaybackListener {
        /**
         * Fired from the live layout click with the clicked view, for example to anchor a popup.
         */
        void onPlaybackClick(Conference conference, View view);
    }
}
