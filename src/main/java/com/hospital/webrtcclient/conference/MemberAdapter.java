/*
 * Adapts a list of CallAccount members to rows of item_mc_member, reusing convertView and setting
 * every field on each bind so a recycled row shows no values of a previous member. The CallAccount
 * fields are read in their roles here: proxy holds the connection state, while keepAlive,
 * autoRegister and enabled choose the host, speaker and microphone marks.
 */
package com.hospital.webrtcclient.conference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.conference.model.CallAccount;

import java.util.ArrayList;

/**
 * The member rows of the meeting control drawer: name, state, host and speaker marks, and the
 * microphone icon. The list is held by reference; the screen changes it and notifies.
 */
public class MemberAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied; changes show only after notifyDataSetChanged.
     */
    private ArrayList<CallAccount> members;

    public MemberAdapter(Context context, ArrayList<CallAccount> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mc_member, parent, false);
        }
        CallAccount member = members.get(position);
        // getUserName must not be null, since its length is read. The avatar text is the name's
        // last two characters: "Zhang Wei" shows "ei", a one-character name shows itself.
        String name = member.getUserName();
        ((TextView) convertView.findViewById(R.id.head_text)).setText(name.length() >= 2 ? name.substring(name.length() - 2) : name);
        // The background is chosen from the whole name, so the same name always gets the same
        // resource.
        convertView.findViewById(R.id.head_text).setBackgroundResource(AvatarColors.getBackgroundRes(name));
        ((TextView) convertView.findViewById(R.id.name_text)).setText(name);
        TextView stateText = (TextView) convertView.findViewById(R.id.state_text);
        // connected reads host mode when isKeepAlive is false, otherwise online; any other proxy
        // reads call failed for "fail" and offline for everything else, null included.
        if ("connected".equals(member.getProxy())) {
            stateText.setText(!member.isKeepAlive() ? R.string.str_host_mode : R.string.str_online);
        } else {
            stateText.setText("fail".equals(member.getProxy()) ? R.string.str_call_failed : R.string.str_offline);
        }
        // The speaker mark shows only when isAutoRegister is true; the mute image is mute_down
        // when isEnabled is true and mute otherwise.
        convertView.findViewById(R.id.speaker_text).setVisibility(member.isAutoRegister() ? View.VISIBLE : View.GONE);
        ((ImageView) convertView.findViewById(R.id.mute_image)).setImageResource(
                member.isEnabled() ? R.drawable.mute_down : R.drawable.mute);
        return convertView;
    }
}
