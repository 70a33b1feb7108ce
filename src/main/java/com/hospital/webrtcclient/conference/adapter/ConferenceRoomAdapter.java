/*
 * Shows conference rooms as rows with a name and a delete icon. Detail mode chooses between two
 * row layouts, and the icon is hidden when the adapter is built with hideDelete. Clicking the icon
 * passes that row's room to the RoomDeleteListener. The adapter does not change the list itself,
 * so any removal and redraw are left to the listener.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.ConferenceRoom;

import java.util.List;

public class ConferenceRoomAdapter extends BaseAdapter {
    public interface RoomDeleteListener {
        void onDelete(ConferenceRoom room);
    }

    private Context context;
    /**
     * Held by reference and may be null; getCount treats null as empty.
     */
    private List<ConferenceRoom> rooms;
    private RoomDeleteListener deleteListener;

    /**
     * Read only when a row is inflated, so switching modes after rows exist affects only rows
     * inflated later. Set it before the list is first shown.
     */
    private boolean detailMode = false;

    public void setDeleteListener(RoomDeleteListener listener) {
        this.deleteListener = listener;
    }

    public void setDetailMode(boolean detailMode ) {
        this.detailMode = detailMode;
    }

    public boolean isDetailMode() {
        return detailMode;
    }

    /**
     * Fixed at construction and applied only at inflation. The two-argument constructor leaves it
     * false, so the icon shows.
     */
    private boolean hideDelete = false;

    public ConferenceRoomAdapter(Context context, List<ConferenceRoom> rooms, boolean hideDelete) {
        this.context = context;
        this.rooms = rooms;
        this.hideDelete = hideDelete;
    }

    public ConferenceRoomAdapter(Context context, List<ConferenceRoom> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are reached only when the list is
        // non-null.
        if (rooms == null)
            return 0;
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomViewHolder holder;
        final ConferenceRoom room = rooms.get(position);
        if (convertView == null) {
            if(!isDetailMode()){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choosed_conferenceroom, parent, false);
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choosed_detail_confroom, parent, false);
            }
            holder = new RoomViewHolder();
            holder.nameText = convertView.findViewById(R.id.conferenceroom_name_text);
            holder.deleteImage = convertView.findViewById(R.id.conferenceroom_delete_image);
            if (hideDelete) {
                holder.deleteImage.setVisibility(View.GONE);
            } else {
                holder.deleteImage.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }
        ConferenceRoom room2 = (ConferenceRoom) getItem(position);
        holder.nameText.setText(room2.getName());
        // A new listener is attached on every bind, so a recycled icon deletes the room now at
        // this position, not the one it was first bound to. deleteListener is read at click time,
        // so it must be set before the first click; otherwise the click throws
        // NullPointerException.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteListener.onDelete(room);
            }
        });
        return convertView;
    }

    private final class RoomViewHolder {
        TextView nameText;
        ImageView deleteImage;
    }
}
