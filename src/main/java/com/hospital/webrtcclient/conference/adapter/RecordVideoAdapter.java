/*
 * Shows recorded transfer tasks as rows with a name, a duration, a thumbnail background and a
 * check icon that opens the recording in MeetingVideoFileActivity. The title and duration colours
 * come from the caller and are applied on every bind. getView reuses rows through
 * RecordVideoViewHolder and rebuilds every per-row value, including the click listener, so a
 * recycled row never shows another task's state.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.MeetingVideoFileActivity;
import com.hospital.webrtcclient.conference.model.TransferTask;

import java.util.ArrayList;

public class RecordVideoAdapter extends BaseAdapter {
    private ArrayList<TransferTask> items;
    private Context context;
    private ListView listView;
    private int titleColor;
    private int durationColor;

    private class RecordVideoViewHolder {
        private ImageView thumbnail;
        private ImageView checkIcon;
        private TextView nameText;
        private TextView durationText;

        public RecordVideoViewHolder(View convertView) {
            this.thumbnail = (ImageView) convertView.findViewById(R.id.recrd_video_img);
            this.checkIcon = (ImageView) convertView.findViewById(R.id.record_text_img);
            this.nameText = (TextView) convertView.findViewById(R.id.videoname_text);
            this.durationText = (TextView) convertView.findViewById(R.id.video_duration_text);
        }
    }

    public RecordVideoAdapter(Context context, ArrayList<TransferTask> items, ListView listView, int titleColor, int durationColor) {
        this.context = context;
        this.items = items;
        this.listView = listView;
        this.titleColor = titleColor;
        this.durationColor = durationColor;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        RecordVideoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_record_video_item, viewGroup, false);
            holder = new RecordVideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordVideoViewHolder) convertView.getTag();
        }

        TransferTask item = items.get(i);
        // The play URL joins the server string resource, /play and the task path, and is stored as
        // the thumbnail's tag.
        String path = context.getString(R.string.newportalserver_tmp_test) + "/play" + item.getPath();
        Log.d("videopath",path);
        holder.thumbnail.setTag(path);
        // Cancelled tasks get the rounded background; the else branch clears it so a recycled row
        // does not keep it.
        if (item.isCancelled()) {
            holder.thumbnail.setBackground(context.getResources().getDrawable(R.drawable.circle_10rad_50e3c2));
        } else {
            holder.thumbnail.setBackground(null);
        }

        if (item.getState() == TransferTask.TransferState.transfered) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {

            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // between states.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(item.getTitle());
        holder.nameText.setTextColor(titleColor);
        // The duration text formats getProgress as hours, minutes and seconds through the duration
        // format string.
        String str = String.format(context.getString(R.string.str_meetintlist_duration_end), DateTimeUtils.formatDurationHms(item.getProgress()));
        holder.durationText.setText(str);
        holder.durationText.setTextColor(durationColor);

        // A new listener is set on each bind and captures this row's task, so a recycled row opens
        // the right recording. The task is passed as an intent extra, which requires TransferTask
        // to be Parcelable or Serializable.
        holder.checkIcon.setOnClickListener((View v) ->
        {
            Intent intent = new Intent(context, MeetingVideoFileActivity.class);
            intent.putExtra(MeetingVideoFileActivity.recordVideoKey, item);
            intent.putExtra(MeetingVideoFileActivity.queryTypeKey, "single");
            context.startActivity(intent);
        });

        return convertView;
    }

    /**
     * A bitmap cache keyed by string and sized to a quarter of the maximum heap in bytes; with a
     * 256 MB heap it holds up to 64 MB.
     */
    private LruCache<String, Bitmap> cache;
    {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        cache = new LruCache<String, Bitmap>(maxMemory / 4) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return byteCountOf(key, value);
            }

            protected int byteCountOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }
}
