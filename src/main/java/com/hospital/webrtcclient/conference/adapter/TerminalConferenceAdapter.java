/*
 * Lists conferences for a terminal user: each row shows the start time with an estimate, the host
 * name, a meeting number line and a call icon. Tapping the call icon passes that row's conference
 * to the OnTerminalClickListener set through setListener. The listener must be set before any tap,
 * because onClick calls it directly. getView binds recycled rows through TerminalViewHolder.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.model.Conference;

import java.util.ArrayList;

/**
 * 终端用户 会议列表适配器
 */
public class TerminalConferenceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Conference> items = new ArrayList<>();
    private OnTerminalClickListener listener;
    private LayoutInflater inflater;

    public TerminalConferenceAdapter(Context context, ArrayList<Conference> items) {
        this.context = context;
        this.items = items;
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

    private void bindView(Conference conference, TerminalViewHolder holder) {
        // Joins the dotted start date and minute, the estimate label and getMaxMembers formatted
        // as hours and minutes.
        holder.timeText.setText(DateTimeUtils.formatDotDateMinute(conference.getScheduledStart())
                + " " + context.getResources().getString(R.string.str_estimate) + " " + DateTimeUtils.formatHoursMinutesCn(conference.getMaxMembers()));

        // Unlike the event list, the live image here depends only on isNeedCheckIn.
        holder.liveImage.setVisibility(conference.isNeedCheckIn() ? View.VISIBLE : View.GONE);
        holder.nameText.setText(conference.getHostName());
        if (conference.isAutoJoin()) {
            // Conferences with isAutoJoin set show the vmr label, the host avatar value and the
            // pin label with getMeetingName in parentheses; the others show a fixed label.
            holder.numText.setText(context.getResources().getString(R.string.str_conference_vmr) + conference.getHostAvatar() + "(" + context.getResources().getString(R.string.pin_number) + getMeetingName(conference) + ")");
        } else {
            holder.numText.setText(context.getResources().getString(R.string.str_is_not_video));
        }
        // The listener is replaced on each bind and captures this conference, so a recycled row
        // reports the item it now shows.
        holder.callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(conference);
            }
        });
    }


    public Conference getConference(int position) {
        return items.get(position);
    }

    public void setListener(OnTerminalClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getConference(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The holder is created only when a row is freshly inflated; in both cases it is read back
        // from the tag before binding.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_terminal_conf, null);
            TerminalViewHolder viewHolder = new TerminalViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        Conference item = getConference(i);
        TerminalViewHolder holder = (TerminalViewHolder) convertView.getTag();
        bindView(item, holder);
        return convertView;
    }

    protected class TerminalViewHolder {
        private TextView timeText;
        private ImageView liveImage;
        private TextView numText;
        private TextView nameText;
        private RelativeLayout nameLayout;
        private ImageView callIcon;

        public TerminalViewHolder(View convertView) {
            timeText = (TextView) convertView.findViewById(R.id.time_text);
            nameLayout = (RelativeLayout) convertView.findViewById(R.id.conf_name_relative);
            liveImage = (ImageView) convertView.findViewById(R.id.live_image);
            nameText = (TextView) convertView.findViewById(R.id.conf_name_text);
            callIcon = (ImageView) convertView.findViewById(R.id.call_image);
            numText = (TextView) convertView.findViewById(R.id.conf_num_text);
        }
    }

    /**
     * The callback for the call icon; it receives the conference of the tapped row.
     */
    public interface OnTerminalClickListener {
        void onItemClick(Conference conference);
    }
}
