/*
 * Lists ContactInfo check-in records in item_check_in rows. Each row has name, time and phone text
 * views plus two-character initials over an avatar colour. getView reuses inflated rows and passes
 * the record from getRecord to bindView. bindView fills every field on each call, so a recycled
 * row never keeps another record's text. The list passed to the constructor is kept by reference.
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
import com.hospital.webrtcclient.conference.model.ContactInfo;

import java.util.ArrayList;

public class CheckInAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The empty list this starts with is replaced by the constructor's argument.
     */
    private ArrayList<ContactInfo> items = new ArrayList<ContactInfo>();

    public CheckInAdapter(ArrayList<ContactInfo> items, Context context) {
        this.context = context;
        this.items = items;
        // The inflater is built once here and reused for every new row.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Typed form of getItem, so getView gets a ContactInfo without a cast.
     */
    public ContactInfo getRecord(int position) {
        return this.items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_check_in, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(new ViewHolder(convertView));//把ViewHolder存到view里
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //让其均等于从数组中读到的数据
        ContactInfo data = getRecord(position);

        bindView(data, holder);

        return convertView;
    }

    /**
     * Fields map as follows: department goes to the name text and the initials, getAvatar to the
     * time text, and title to the phone text.
     */
    private void bindView(ContactInfo contact, ViewHolder holder) {
        holder.nameText.setText(contact.getDepartment());
        holder.timeText.setText(contact.getAvatar());
        holder.phoneText.setText(contact.getTitle());
        // The colour key is a constant, so every row gets the same avatar background.
        holder.avatarImage.setBackgroundResource(AvatarColors.getBackgroundRes(""));
        String text = contact.getDepartment();
        // Initials are the last two characters of the department, e.g. "abcde" gives "de"; shorter
        // values are shown whole.
        if (text.length() >= 2) {
            text = text.substring(text.length() - 2);
        }
        holder.initialsText.setText(text);
    }

    /**
     * Caches the five child views looked up once per inflated row.
     */
    protected class ViewHolder {
        private TextView initialsText;
        private CircleImageView avatarImage;
        private TextView nameText;
        private TextView timeText;
        private TextView phoneText;

        public ViewHolder(View view) {
            initialsText = (TextView) view.findViewById(R.id.tv_user_photo);
            avatarImage = (CircleImageView) view.findViewById(R.id.contact_head_img);
            nameText = (TextView) view.findViewById(R.id.name_text);
            timeText = (TextView) view.findViewById(R.id.time_text);
            phoneText = (TextView) view.findViewById(R.id.phone_text);
        }
    }
}
