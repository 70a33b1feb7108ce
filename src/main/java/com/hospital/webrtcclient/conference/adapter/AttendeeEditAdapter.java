/*
 * Binds ContactDetail entries to editable attendee rows of item_meeting_attender_new, where each
 * row shows either a fixed role label or a button that toggles host status. getView recycles rows
 * through a ViewHolder tag. It then sets the role area, the toggle button and three notice icons
 * from the entry's flags. Tapping the toggle flips the entry's isVisible flag in place and calls
 * notifyDataSetChanged, so the list redraws and the button text switches between set-as-host and
 * cancel-host. The adapter edits the entries of the list it was given, so the caller sees those
 * changes.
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
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public class AttendeeEditAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ContactDetail> attendees;

    public AttendeeEditAdapter(Context context, ArrayList<ContactDetail> attendees) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_meeting_attender_new, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactDetail attendee = attendees.get(position);
        String name = attendee.getPhone();
        holder.photoImage.setBackgroundResource(AvatarColors.getBackgroundRes(attendee.getLocation()));

        // The recorder badge appears only when the entry in row 0 is checked; every other row sets
        // it GONE, which resets recycled rows.
        holder.recorderText.setVisibility(position == 0 && attendee.isChecked() ? View.VISIBLE : View.GONE);
        // Row 0 and any checked entry get the fixed label instead of the toggle; the toggle is set
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        if (position == 0 || attendee.isChecked()) {
            holder.defaultHostText.setVisibility(View.VISIBLE);
            holder.setHostText.setVisibility(View.INVISIBLE);
            holder.hostText.setVisibility(View.GONE);
            // Position 0 is tested first, so a checked entry in the first row shows the default
            // host text, not the recorder text.
            if (position == 0)
                holder.defaultHostText.setText(context.getString(R.string.str_default_host));
            else if (attendee.isChecked())
                holder.defaultHostText.setText(context.getString(R.string.str_meeting_recoder));
        } else {
            holder.defaultHostText.setVisibility(View.INVISIBLE);
            holder.setHostText.setVisibility(View.VISIBLE);
            // isVisible true shows set-as-host with blue text and border, and false shows
            // cancel-host with grey ones; each branch sets text, colour and background, so a
            // recycled row never keeps the other state's look.
            if (attendee.isVisible()) {
                holder.setHostText.setText(context.getString(R.string.str_set_as_host));
                holder.setHostText.setTextColor(context.getResources().getColor(R.color.cci_4A90E2));
                holder.setHostText.setBackground(context.getResources().getDrawable(R.drawable.rounded_blue_border_4r));
            } else {
                holder.setHostText.setText(context.getString(R.string.str_cancel_host));
                holder.setHostText.setTextColor(context.getResources().getColor(R.color.ccicolor_666));
                holder.setHostText.setBackground(context.getResources().getDrawable(R.drawable.rounded_999_border_4r));

            }
        }

        // A new listener is attached on every bind and replaces the one from the row's previous
        // entry, so a recycled row always toggles the entry it now shows. Example: tapping an
        // entry with isVisible true sets it to false, and after the redraw its button reads
        // cancel-host.
        holder.setHostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attendee.setVisible(!attendee.isVisible());
                // Without this call the flag would change but the row would keep its old text and
                // colours until the list redraws for some other reason.
                notifyDataSetChanged();
            }
        });

        holder.nameText.setText(name);
        // Initials are the last two characters of the shown name, e.g. "abcd" gives "cd"; shorter
        // names are shown whole.
        String text = name;
        if (text.length() >= 2) {
            text = text.substring(text.length() - 2);
        }
        holder.initialsText.setText(text);
        // Entries with isDeleted false show all three notice icons, each blue or grey by its own
        // flag: isMuted for the sms icon, isStarred for the wx icon, isVerified for the email
        // icon. Entries with isDeleted true hide all three.
        if (!attendee.isDeleted()) {
            holder.wxImage.setVisibility(View.VISIBLE);
            holder.smsImage.setVisibility(View.VISIBLE);
            holder.emailImage.setVisibility(View.VISIBLE);

            holder.smsImage.setImageResource(attendee.isMuted() ? R.drawable.notice_sms_blue : R.drawable.notice_sms_grey);
            holder.wxImage.setImageResource(attendee.isStarred() ? R.drawable.notice_wx_blue : R.drawable.notice_wx_grey);
            holder.emailImage.setImageResource(attendee.isVerified() ? R.drawable.notice_email_blue : R.drawable.notice_email_grey);
        } else {
            holder.wxImage.setVisibility(View.GONE);
            holder.smsImage.setVisibility(View.GONE);
            holder.emailImage.setVisibility(View.GONE);
        }

        return convertView;

    }

    /**
     * Holds the row's child views found once at inflation; hostText is only ever hidden by
     * getView.
     */
    class ViewHolder {
        private final CircleImageView photoImage;
        private final TextView initialsText;
        private final TextView nameText;
        private final TextView defaultHostText;
        private final TextView hostText;
        private final TextView recorderText;
        private final TextView setHostText;
        private final ImageView wxImage, smsImage, emailImage;//设置微信、短信、邮件提示

        public ViewHolder(View view) {
            photoImage = (CircleImageView) view.findViewById(R.id.photo_image);
            initialsText = (TextView) view.findViewById(R.id.name_photo_text);
            nameText = (TextView) view.findViewById(R.id.name_text);
            defaultHostText = (TextView) view.findViewById(R.id.default_host);
            setHostText = (TextView) view.findViewById(R.id.set_host_text);
            hostText = (TextView) view.findViewById(R.id.host_text);
            recorderText = (TextView) view.findViewById(R.id.recorder_text);
            wxImage = (ImageView) view.findViewById(R.id.notice_wx_image);
            smsImage = (ImageView) view.findViewById(R.id.notice_sms_image);
            emailImage = (ImageView) view.findViewById(R.id.notice_email_image);
        }
    }
}
