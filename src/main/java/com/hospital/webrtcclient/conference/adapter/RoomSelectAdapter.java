/*
 * Shows conference rooms as a pick list. Each room's own selected flag decides whether its check
 * image is visible and whether its name is drawn in the highlight color or the normal color. Rows
 * are inflated once, and their two views are cached in a RoomSelectHolder kept in the view's tag.
 * Changing a room's flag needs notifyDataSetChanged before the list shows it.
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

public class RoomSelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference and may be null; getCount treats null as empty.
     */
    private List<ConferenceRoom> rooms;

    public RoomSelectAdapter(Context context, List<ConferenceRoom> rooms) {
        this.context = context;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are called only for positions below
        // this count.
        if (rooms == null)
            return  0;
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
        RoomSelectHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_conference_room, parent, false);
            holder = new RoomSelectHolder();
            holder.nameText = convertView.findViewById(R.id.conferenceroom_name_text);
            holder.selectedImage = convertView.findViewById(R.id.conferenceroom_selected_image);
            convertView.setTag(holder);
        }
        else {
            holder = (RoomSelectHolder) convertView.getTag();
        }
        ConferenceRoom room = (ConferenceRoom) getItem(position);
        holder.nameText.setText(room.getName());
        // Both branches set the image and the color, so a recycled row that was selected is reset
        // when it shows an unselected room.
        if (room.getSelected()) {
            holder.selectedImage.setVisibility(View.VISIBLE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.cciblue));
        } else {
            holder.selectedImage.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.ccitextblack));
        }
        return convertView;
    }

    private final class RoomSelectHolder {
        TextView nameText;
        ImageView selectedImage;
    }
}
