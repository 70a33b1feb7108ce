/*
 * Binds a list of ContactDetail entries to rows of the item_meeting_attender layout, showing each
 * entry's avatar colour, name, initials and a role label. getView reuses rows through a ViewHolder
 * stored as the row's tag. It then reads the entry's flags to pick the label: isDeleted gives the
 * default host text, isChecked the recorder text, isVisible an empty label, and anything else the
 * meeting-control host text. The list is kept by reference, so changes made by the owner show
 * after it calls notifyDataSetChanged.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public class AttendeeAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ContactDetail> attendees;

    public AttendeeAdapter(Context context, ArrayList<ContactDetail> attendees) {
        this.context = context;
        this.attendees = attendees;
    }

    @Override
    public int getCount() {
        return attendees.size();
    }

    @Override
    public Object getItem(int position) {
        return attendees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A row is inflated only when no recycled one is offered; with a null parent the
            // root's layout_* attributes from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_attender, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactDetail attendee = attendees.get(position);
        // The phone value is what this row shows as the name, and the initials below are taken
        // from it too.
        String name = attendee.getPhone();
        // AvatarColors chooses the background colour from the location value, so entries with the
        // same location share a colour.
        holder.photoImage.setBackgroundResource(AvatarColors.getBackgroundRes(attendee.getLocation()));

        // The recorder badge shows only when the first row's entry is checked; every other case
        // sets GONE, which also clears the badge on a recycled row.
        holder.recorderText.setVisibility(position == 0 && attendee.isChecked() ? View.VISIBLE : View.GONE);

        // isDeleted is tested first, so an entry that is both deleted-flagged and checked still
        // shows the default host label, not the recorder label.
        if (attendee.isDeleted()) {//默认主持人
            holder.typeText.setText(context.getResources().getString(R.string.str_default_host));
        } else {
            if (attendee.isChecked()) {
                holder.typeText.setText(context.getResources().getString(R.string.str_meeting_recoder));
            } else if (attendee.isVisible())
                holder.typeText.setText("");
            else {
                holder.typeText.setText(context.getResources().getString(R.string.role_meeting_control_host));
            }
        }
        holder.nameText.setText(name);

        String text = name;
        // Initials are the last two characters, e.g. "abcd" gives "cd"; a name of 0 or 1
        // characters is shown whole.
        if (text.length() >= 2) {
            text = text.substring(text.length() - 2);
        }
        holder.initialsText.setText(text);
        return convertView;
    }

    /**
     * Caches the five child views looked up once per inflated row, so later binds of a recycled
     * row skip findViewById.
     */
    class ViewHolder {
        private final CircleImageView photoImage;
        private final TextView initialsText;
        private final TextView nameText;
        private final TextView typeText;
        private final TextView recorderText;

        public ViewHolder(View view) {
            photoImage = (CircleImageView) view.findViewById(R.id.photo_image);
            initialsText = (TextView) view.findViewById(R.id.name_photo_text);
            nameText = (TextView) view.findViewById(R.id.name_text);
            typeText = (TextView) view.findViewById(R.id.type_text);
            recorderText = (TextView) view.findViewById(R.id.recorder_text);
        }
    }
}
