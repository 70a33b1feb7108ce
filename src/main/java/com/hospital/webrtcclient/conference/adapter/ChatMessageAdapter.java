/*
 * Shows a list of ConferenceMember entries as chat lines: each row puts getAddress with a trailing
 * colon in the name field and getDisplayName in the message field. The caller owns the list, and
 * the adapter only reads it by index.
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

public class ChatMessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ConferenceMember> messages;

    public ChatMessageAdapter(Context context, ArrayList<ConferenceMember> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call and replaces the passed-in view, so no state from a
        // recycled row carries over to another position.
        view = LayoutInflater.from(context).inflate(R.layout.chatroom_msg_toast, null);
        ConferenceMember msgInfo = messages.get(i);
        ((TextView) view.findViewById(R.id.toastname_text)).setText(msgInfo.getAddress() + ":");
        ((TextView) view.findViewById(R.id.toast_text)).setText(msgInfo.getDisplayName());
        return view;
    }

}
