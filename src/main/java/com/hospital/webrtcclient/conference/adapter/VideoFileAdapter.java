/*
 * Lists participant records, each with a name and a time whose form depends on the type fixed at
 * construction. Type 1 shows a clock time built from the sum of the leave and join times, and type
 * 2 shows a duration built from the join time. Rows are reused through VideoFileViewHolder.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.model.ParticipantRecord;

import java.util.ArrayList;

public class VideoFileAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ParticipantRecord> items;
    /**
     * Only 1 and 2 set the time text; any other value leaves it as the layout inflates it.
     */
    private int type;



    public VideoFileAdapter(Context context, ArrayList<ParticipantRecord> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoFileViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_video_file_item, parent, false);
            holder = new VideoFileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoFileViewHolder) convertView.getTag();
        }

        ParticipantRecord item = items.get(position);

        holder.contentText.setText(item.getName());
        // Debug logging only; it does not affect the row.
        Log.d("time_text", "  item.getFileCreateTime()  "+item.getLeaveTime() + "  item.getBg()   "+item.getJoinTime());
        Log.d("time_text", "  item.getFileCreateTime()  "+DateTimeUtils.formatClockTime(item.getLeaveTime() + item.getJoinTime()));
        if (type == 1) {
            // The two times are added before formatting, so the value shown is their sum, not
            // either time alone.
            holder.timeText.setText(DateTimeUtils.formatTimeSeconds(item.getLeaveTime() + item.getJoinTime()));

        } else if (type == 2) {

            // The join time is divided by 1000 and truncated, so 125500 becomes 125 before
            // formatDurationHms.
            int bgTime = (int) (item.getJoinTime()/1000L);
            holder.timeText.setText(DateTimeUtils.formatDurationHms(bgTime));
        }


        return convertView;
    }

    class VideoFileViewHolder {
        private TextView timeText;
        private TextView contentText;

        public VideoFileViewHolder(View view) {
            this.timeText = (TextView) view.findViewById(R.id.time_text);
            this.contentText = (TextView) view.findViewById(R.id.content_text);

        }
    }
}
