/*
 * Shows chat messages, held as ConferenceMember objects, as list rows in which getStatus picks the
 * bubble side. Status 0 inflates the left layout with the sender name taken from getAddress, and
 * status 1 inflates the right layout labelled with str_me. Both layouts then show the message text
 * from getDisplayName. getItemViewType returns the same status, so the list keeps the two layouts
 * in separate recycling pools.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.ConferenceMember;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ConferenceMember> messages;

    public ChatAdapter(Context context, ArrayList<ConferenceMember> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Status values have to stay within 0 and 1, because a list adapter's view types must each
        // be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getStatus();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceMember message = messages.get(position);
        // Every call inflates a new row and ignores convertView, so no ViewHolder is used.
        switch (message.getStatus()) {
            case 0:
                convertView = LayoutInflater.from(context).inflate(R.layout.chatroom_item_left, null);
                TextView receiverName = (TextView) convertView.findViewById(R.id.chat_name_text);
                receiverName.setText(message.getAddress());
                break;
            case 1:
                convertView = LayoutInflater.from(context).inflate(R.layout.chatroom_item_right, null);
                TextView senderName = (TextView) convertView.findViewById(R.id.chat_name_text);
                senderName.setText(context.getString(R.string.str_me));
                break;
        }

        // Both layouts use the chat_content_text id, so this one lookup works for either branch.
        TextView concentText = (TextView) convertView.findViewById(R.id.chat_content_text);
        concentText.setText(message.getDisplayName());
        return convertView;
    }


}
