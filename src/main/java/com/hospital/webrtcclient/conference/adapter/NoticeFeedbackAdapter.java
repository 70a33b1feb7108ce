/*
 * Lists conference participants for one feedback status. For the unfeedback status it lets the
 * user remind a participant again, and after a reminder it shows a 60-second countdown in place of
 * the reminder link. Each profile's level field holds the seconds left. A click calls sendNotice,
 * sets the level to 60 and redraws, and getView then starts a CountDownTimer for every profile
 * whose level is above zero. Timers are kept in a SparseArray keyed by the row's countdown view,
 * so a rebind cancels that view's previous timer before starting another, and cancelAllTimers
 * stops every stored timer.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.ConferenceApi3;
import com.hospital.webrtcclient.conference.ConferenceJsonParser;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.MeetingProfile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFeedbackAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MeetingProfile> participants;
    private Conference conferenceDetail;
    /**
     * Chosen per adapter, not per row. getView switches on it, and a switch on a null String
     * throws, so it must be non-null.
     */
    private String status;
    /**
     * Holds one timer per row view, keyed by the hashCode of its count_down_text. Entries are
     * replaced, not removed, by this adapter.
     */
    private SparseArray<CountDownTimer> countDownTimers;

    public NoticeFeedbackAdapter(Context context, ArrayList<MeetingProfile> participants, Conference conferenceDetail, String status) {
        this.context = context;
        this.participants = participants;
        this.conferenceDetail = conferenceDetail;
        this.status = status;
        countDownTimers = new SparseArray<>();
    }

    /**
     * Leaves conferenceDetail null, so reminder visibility comes only from the status and the
     * countdown in getView.
     */
    public NoticeFeedbackAdapter(Context context, ArrayList<MeetingProfile> participants, String status) {
        this.context = context;
        this.participants = participants;
        this.status = status;
        countDownTimers = new SparseArray<>();
    }

    /**再次提醒*/
    private void sendNotice(final MeetingProfile profile){
        // The request carries one participant object in a JSON array. If a put throws, the error
        // is only printed and the array is sent without the object.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            // id => name 姓名
            object.put("id", profile.getName());
            // phone => idNumber 证件号
            object.put("phone", profile.getIdNumber());
            // email => Nationality 国籍
            object.put("email", profile.getNationality());
            // wxOpenId => Address 地址
            object.put("wxOpenId", profile.getAddress());
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The profile's job title is passed as the first argument as it stands. On success a toast
        // appears, or the reply's msg is shown when success is false. A failure is only logged,
        // and the countdown set by the click handler runs either way.
        ConferenceApi3.noticeTerminal(profile.getJobTitle(), array, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.d("apiNoticeTerminal", result.toString());
                // Assumes the result is a JSONObject with a boolean success field. A missing field
                // throws JSONException, which is only printed, so no toast appears.
                JSONObject jsonObject = (JSONObject) result;
                try {
                    if (jsonObject.getBoolean("success")) {
                        CommonUtils.showToast(context, context.getString(R.string.str_notice_success));
                    }
                    else {
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.d("apiNoticeTerminal", error);
            }
        });
    }

    public void cancelAllTimers() {
        if (countDownTimers == null) {
            return;
        }
        Log.e("NoticeFeedbackAdapter", "size :  " + countDownTimers.size());
        // Cancels every stored timer but leaves the entries in the array.
        for (int i = 0, len = countDownTimers.size(); i < len; i++) {
            CountDownTimer cdt = countDownTimers.get(countDownTimers.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public Object getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_feedback_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MeetingProfile profile = participants.get(position);
        final ViewHolder countDownHolder = holder;

        // Hidden by default so a recycled row does not keep the countdown of its last profile; it
        // is shown again below only when this profile's level is positive.
        holder.count_down_text.setVisibility(View.GONE);

        // Calling equals on the literal tolerates a null status here; the switch below does not.
        if ("unfeedback".equals(status)) {
            holder.notice_again_text.setVisibility(View.VISIBLE);
            holder.address_text.setVisibility(View.GONE);
            holder.time_text.setVisibility(View.GONE);
        }
        else {
            holder.notice_again_text.setVisibility(View.GONE);
            holder.address_text.setVisibility(View.VISIBLE);
            holder.time_text.setVisibility(View.VISIBLE);
        }

        holder.user_type.setVisibility(View.GONE);

        // attending and unattending show text derived from the profile, and tentative shows a
        // fixed label. Other statuses leave address_text as it was.
        switch (status) {
            // 参会者反馈
            case "attending":
            case "unattending":
                holder.address_text.setText(ConferenceJsonParser.getStatusText(context, profile));
                break;
            case "tentative":
                holder.address_text.setText(context.getString(R.string.str_provisional));
                break;
            default:
                break;
        }
        // The avatar text comes from getGender, shortened to its last two characters, so "abcd"
        // becomes "cd". A null value throws.
        String username = profile.getGender();
        holder.tv_user_photo.setBackgroundResource(AvatarColors.getBackgroundRes(profile.getCode()));
        if (username.length() >= 2) {
            username = username.substring(username.length() - 2);
        }
        holder.tv_user_photo.setText(username);
        String head_url_birthday = profile.getBirthday();
        // The birthday value is used as the head image address. When nothing is left after
        // removing the base URL built from head_url, no image is loaded and the text avatar stays.
        if (!CommonUtils.isEmpty(head_url_birthday.replace(MyApplication.getInstance().buildH5Url(R.string.head_url), ""))) {
            CommonUtils.loadHeadImage(head_url_birthday, BroadcastConstants.EXTRA_TAG_HEAD, holder.contact_head_img, holder.tv_user_photo);
        }
        // Shows the first non-empty value of gender, id number and nationality. When all three are
        // empty, the name text is not set in this call.
        if (!CommonUtils.isEmpty(profile.getGender())) {
            holder.name_text.setText(profile.getGender());
        } else if (!CommonUtils.isEmpty(profile.getIdNumber())) {
            holder.name_text.setText(profile.getIdNumber());
        } else if (!CommonUtils.isEmpty(profile.getNationality())) {
            holder.name_text.setText(profile.getNationality());
        }

        if (!CommonUtils.isEmpty(profile.getDepartment()))
            holder.time_text.setText(profile.getDepartment());
        else
            holder.time_text.setText(profile.getHospital());

        // When the conference is known, this replaces the status-based visibility: the reminder
        // link shows only while the conference status is ready. The countdown below can still hide
        // it.
        if (conferenceDetail != null)
            holder.notice_again_text.setVisibility(Conference.ConferenceStatus.ready.equals(conferenceDetail.getStatus()) ? View.VISIBLE : View.GONE);
        // Cancels the timer still bound to this view, which may belong to the profile previously
        // shown in a recycled row. This keeps a single timer writing to this countdown text.
        final CountDownTimer lastTimer = countDownTimers.get(holder.count_down_text.hashCode());
        if (lastTimer != null) {
            lastTimer.cancel();
        }
        /*再次提醒*/
        holder.notice_again_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendNotice(profile);
                // Level 60 makes the redraw start a 60-second countdown for this profile. It is
                // set right after the request is sent, without waiting for the reply.
                profile.setLevel(60);
                notifyDataSetChanged();
            }
        });
        // Level holds remaining seconds and is updated on each tick, so a rebind resumes the
        // countdown from what is left.
        if (profile.getLevel() > 0) {
            holder.count_down_text.setVisibility(View.VISIBLE);
            holder.notice_again_text.setVisibility(View.GONE);
            // The duration is level * 1000 ms with one tick per second, so level 60 gives 60000
            // ms. Each tick stores and shows the whole seconds left, so a rebind after 25 s
            // restarts from about 35.
            CountDownTimer timer = new CountDownTimer(profile.getLevel() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    profile.setLevel((int) (millisUntilFinished / 1000));
                    countDownHolder.count_down_text.setText(String.format(context.getString(R.string.str_countdown_time), millisUntilFinished / 1000 + ""));
                }

                @Override
                public void onFinish() {
                    profile.setLevel(0);
                    countDownHolder.count_down_text.setVisibility(View.GONE);
                    countDownHolder.notice_again_text.setVisibility(View.VISIBLE);
                }
            }.start();
            // Stored under the same key as the timer cancelled above, replacing it.
            countDownTimers.put(holder.count_down_text.hashCode(), timer);
        }
        return convertView;
    }

    /**
     * Its fields are filled by ButterKnife.bind through
     * NoticeFeedbackAdapter$ViewHolder_ViewBinding, so they must stay non-private for that class
     * to assign them.
     */
    class ViewHolder {
        @BindView(R.id.tv_user_photo)
        public TextView tv_user_photo;
        @BindView(R.id.name_text)
        public TextView name_text;
        @BindView(R.id.contact_head_img)
        public CircleImageView contact_head_img;
        @BindView(R.id.user_type)
        public TextView user_type;
        @BindView(R.id.address_text)
        public TextView address_text;
        @BindView(R.id.time_text)
        public TextView time_text;
        @BindView(R.id.notice_again_text)
        public TextView notice_again_text;
        @BindView(R.id.count_down_text)
        public TextView count_down_text;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
