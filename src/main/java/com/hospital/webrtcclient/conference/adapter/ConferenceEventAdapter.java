/*
 * Binds a list of scheduled conferences to rows that show the start date, clock time and weekday,
 * a status line, a meeting number line and the creator. Rows are grouped by day: bindItem asks
 * findPositionByDate for the first index that shares the row's day and shows the date header only
 * on that row, which gives one header per day when the list is ordered by start. The status line
 * comes from the conference status and access state and is drawn by one of four show methods. Rows
 * are recycled through EventViewHolder, so each bind must reset every view it touches.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.model.Conference;

import java.util.ArrayList;
import java.util.Date;

/**
 * 会议列表适配器
 */
public class ConferenceEventAdapter extends BaseAdapter {
    private ArrayList<Conference> conferences = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public ConferenceEventAdapter(Context context, ArrayList<Conference> eventList) {
        this.conferences = eventList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the topic when isNotifyJoin is set and the password otherwise; the result is shown
     * after the pin label.
     */
    private String getMeetingName(Conference conference) {
        if (conference.isNotifyJoin()) {
            return conference.getTopic();
        } else {
            return conference.getPassword();
        }
    }

    private void bindItem(int position, EventViewHolder holder) {
        Conference myEventInfo = getConference(position);
        holder.centerText.setText(DateTimeUtils.formatMonthDotDay(myEventInfo.getScheduledStart()));
        holder.timeText.setText(DateTimeUtils.formatClockTime(myEventInfo.getScheduledStart()));
        holder.weekdayText.setText(DateTimeUtils.formatWeekday(myEventInfo.getScheduledStart()));
        // The row's own date always matches its own index, so the result lies between 0 and
        // position. Example: rows 0 and 1 fall on one day and row 2 on the next; row 1 gets 0 and
        // hides its header, while row 2 gets 2 and shows it.
        int dateLocation = findPositionByDate(new Date(myEventInfo.getScheduledStart()));
        if (position == dateLocation) {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.topDivider.setVisibility(View.GONE);
            // Later day headers get a 30dp top margin to set them apart from the previous day's
            // rows; the first row keeps the margins it already has.
            if (position != 0) {
                ((LinearLayout.LayoutParams) holder.dateLayout.getLayoutParams()).setMargins(CommonUtils.dpToPx(context, 25.0F), CommonUtils.dpToPx(context, 30.0F), 0, CommonUtils.dpToPx(context, 20.0F));
            }
        } else {
            // The header margins are reset to a zero top margin even while hidden, so the 30dp
            // value set above does not stay on a recycled row.
            holder.dateLayout.setVisibility(View.GONE);
            holder.topDivider.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) holder.dateLayout.getLayoutParams()).setMargins(CommonUtils.dpToPx(context, 25.0F), 0, 0, CommonUtils.dpToPx(context, 20.0F));
        }

        // A going conference shows the waiting state only when the user can speak, is not yet
        // published and isAutoJoin is set; otherwise it shows as going.
        if (Conference.ConferenceStatus.going.equals(myEventInfo.getStatus())) {//会议进行中
            if (myEventInfo.isCanSpeak() && !myEventInfo.isPublished() && myEventInfo.isAutoJoin()) {
                showWaiting(holder);
            } else {
                showGoing(holder);
            }
        } else if (Conference.ConferenceStatus.prepare.equals(myEventInfo.getStatus())) {//会议准备中
            // During preparation the access state decides. Any state other than Waiting,
            // Accessible or Going, including null, falls through to the estimated duration.
            if (Conference.AccessState.Waiting.equals(myEventInfo.getAccessState())) {//等待
                showWaiting(holder);
            } else if (Conference.AccessState.Accessible.equals(myEventInfo.getAccessState())) {//可进入
                showAccessible(holder);
            } else if (Conference.AccessState.Going.equals(myEventInfo.getAccessState())) {//进行中
                showGoing(holder);
            } else {//预计
                showEstimated(holder, myEventInfo);
            }
        } else {//预计
            showEstimated(holder, myEventInfo);
        }
        //是否需要签到
        boolean isNeedMarking = false;
        if (myEventInfo.isNeedCheckIn() && !myEventInfo.getLiveStatus().equals(Conference.LiveStatus.Live_Deleted)) {
            isNeedMarking = true;
        }
        //是否是可签到会议
        boolean isMarkingConf = false;
        // A conference counts as check-in capable only when check-in is needed and isNotifyJoin is
        // set; the live image also requires isAutoJoin.
        if (isNeedMarking && myEventInfo.isNotifyJoin() && myEventInfo.getLiveStatus() != Conference.LiveStatus.Live_Deleted) {
            isMarkingConf = true;
        }
        //isMarkingConf && isAutoJoin 时显示直播图标
        holder.liveImage.setVisibility((isMarkingConf && myEventInfo.isAutoJoin()) ? View.VISIBLE : View.GONE);
        holder.titleText.setText(myEventInfo.getHostName());

        if (myEventInfo.isAutoJoin()) {
            // Builds the vmr label, the host avatar value, then the pin label with getMeetingName,
            // in parentheses. Conferences without isAutoJoin get a fixed label instead.
            holder.confNumText.setText(context.getResources().getString(R.string.str_conference_vmr) + myEventInfo.getHostAvatar() + "(" + context.getResources().getString(R.string.pin_number) + getMeetingName(myEventInfo) + ")");
        } else {
            holder.confNumText.setText(context.getResources().getString(R.string.str_is_not_video));
        }

        holder.creatorText.setText(String.format(context.getResources().getString(R.string.str_conf_creator), myEventInfo.getServerAddress()));
    }

    /**
     * 可进入
     */
    private void showAccessible(EventViewHolder holder) {
        // Each of the four show methods sets the time colour, the duration colour, the duration
        // text and the going icon's visibility, so a recycled row never keeps the look of a
        // previous status.
        holder.timeText.setTextColor(context.getResources().getColor(R.color.cci_38bc66));
        holder.durationText.setTextColor(context.getResources().getColor(R.color.cci_38bc66));
        holder.durationText.setText(context.getResources().getString(R.string.str_accessible));
        holder.goingIcon.setVisibility(View.GONE);
    }

    /**
     * 预计
     */
    private void showEstimated(EventViewHolder holder, Conference myEventInfo) {
        holder.goingIcon.setVisibility(View.GONE);
        holder.timeText.setTextColor(context.getResources().getColor(R.color.ccitextgray9));
        holder.durationText.setTextColor(context.getResources().getColor(R.color.ccitextgray9));
        // The second line is getMaxMembers formatted by formatHoursMinutesCn as hours and minutes.
        holder.durationText.setText(context.getResources().getText(R.string.str_estimated_time) + "\n" + DateTimeUtils.formatHoursMinutesCn(myEventInfo.getMaxMembers()));
    }

    /**
     * 进行中
     */
    private void showGoing(EventViewHolder holder) {
        holder.timeText.setTextColor(context.getResources().getColor(R.color.cci_38bc66));
        holder.durationText.setTextColor(context.getResources().getColor(R.color.cci_38bc66));
        holder.durationText.setText(context.getResources().getText(R.string.str_meeting_going));
        holder.goingIcon.setVisibility(View.VISIBLE);
    }

    /**
     * 等待
     */
    private void showWaiting(EventViewHolder holder) {
        holder.durationText.setText(context.getResources().getString(R.string.str_waiting));
        holder.goingIcon.setVisibility(View.GONE);
        holder.timeText.setTextColor(context.getResources().getColor(R.color.ccitextgray9));
        holder.durationText.setTextColor(context.getResources().getColor(R.color.ccitextgray9));
    }


    /**
     * Scans linearly from index 0 and returns the first conference whose start falls on the same
     * day as the given date, or -1 when none does; this runs on every bind.
     */
    public int findPositionByDate(Date dateText) {
        for (int i = 0; i < getCount(); i++) {
            if (DateTimeUtils.isSameDay(dateText, new Date(conferences.get(i).getScheduledStart()))) {
                return i;
            }
        }
        return -1;
    }

    public Conference getConference(int position) {
        return conferences.get(position);
    }

    @Override
    public int getCount() {
        return conferences.size();
    }

    @Override
    public Object getItem(int position) {
        return getConference(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated with the parent for its layout params but is not attached; its
        // holder is kept in the tag and read back when the view is recycled.
        EventViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_event, parent, false);
            holder = new EventViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EventViewHolder) convertView.getTag();
        }
        bindItem(position, holder);
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once per inflated row, so binding needs no
     * findViewById calls.
     */
    protected class EventViewHolder {
        private RelativeLayout dateLayout;
        private TextView centerText, weekdayText;
        private RelativeLayout contentLayout;
        private ImageView liveImage, goingIcon;
        private TextView durationText, timeText;
        private TextView titleText, confNumText;
        private TextView creatorText;
        private View topDivider, divider;

        public EventViewHolder(View convertView) {
            dateLayout = (RelativeLayout) convertView.findViewById(R.id.date_relative);
            centerText = (TextView) convertView.findViewById(R.id.date_text);
            weekdayText = (TextView) convertView.findViewById(R.id.weekday_text);
            contentLayout = (RelativeLayout) convertView.findViewById(R.id.content_relative);
            liveImage = (ImageView) convertView.findViewById(R.id.live_image);
            durationText = (TextView) convertView.findViewById(R.id.duration_text);
            timeText = (TextView) convertView.findViewById(R.id.time_text);
            titleText = (TextView) convertView.findViewById(R.id.title_text);
            confNumText = (TextView) convertView.findViewById(R.id.conf_num_text);
            creatorText = (TextView) convertView.findViewById(R.id.creator_text);
            topDivider = convertView.findViewById(R.id.divider_top);
            divider = convertView.findViewById(R.id.divider);
            goingIcon = (ImageView) convertView.findViewById(R.id.going_icon_image);
        }
    }
}
