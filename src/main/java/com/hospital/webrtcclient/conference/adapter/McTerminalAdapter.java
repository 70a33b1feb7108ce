/*
 * Lists call accounts as terminal rows with a two-character avatar label, the user name and an
 * optional selection mark whose meaning depends on the mode given at construction. In mode 1 the
 * mark reflects each account's isSrtp flag. In mode 2 it appears only on the row matching
 * MeetingControlActivity.pendingSpeakerIndex, which is static state shared with that activity, so
 * the list must be refreshed when that index changes.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.conference.MeetingControlActivity;
import com.hospital.webrtcclient.conference.model.CallAccount;

import java.util.ArrayList;

/**
 * 终端adapter
 */
public class McTerminalAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CallAccount> terminals = new ArrayList<>();
    /**
     * Fixed for the adapter's lifetime; any value other than 1 or 2 leaves the selection area as
     * the layout inflates it.
     */
    private int mode = 0;// 模式

    public McTerminalAdapter(Context context, ArrayList<CallAccount> meetingInfo, int iMode) {
        this.context = context;
        this.terminals = meetingInfo;
        this.mode = iMode;
    }

    @Override
    public int getCount() {
        return terminals.size();
    }

    @Override
    public Object getItem(int position) {
        return terminals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallAccount terminal = terminals.get(position);
        McTerminalViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mc_pop_terminal, null);
            viewHolder = new McTerminalViewHolder();
            viewHolder.headText = (TextView) convertView.findViewById(R.id.head_text);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.head_image);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            viewHolder.chooseLayout = (RelativeLayout) convertView.findViewById(R.id.choose_relative);
            viewHolder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_image);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_relative);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (McTerminalViewHolder) convertView.getTag();
        }

        if (1 == mode) {
            viewHolder.chooseLayout.setVisibility(View.VISIBLE);
            // The pressed icon marks accounts with isSrtp set, and the normal icon marks the rest.
            if (!terminal.isSrtp()) {
                viewHolder.chooseImage.setImageResource(R.drawable.icon_butto_nor);
            } else {
                viewHolder.chooseImage.setImageResource(R.drawable.icon_butto_pre);
            }
        } else if (2 == mode) {
            // The mark is hidden first so that a recycled row which was the pending speaker does
            // not keep it.
            viewHolder.chooseLayout.setVisibility(View.GONE);
            if (MeetingControlActivity.pendingSpeakerIndex == position) {
                viewHolder.chooseLayout.setVisibility(View.VISIBLE);
                viewHolder.chooseImage.setImageResource(R.drawable.icon_butto_pre);
            }
        }

        // The background comes from a constant empty key, so every row gets the same avatar
        // colour.
        viewHolder.headImage.setBackgroundResource(AvatarColors.getBackgroundRes(""));
        String headStr = terminal.getUserName();
        // Keeps the last two characters, so a name like abcd shows cd; names of zero or one
        // character are shown whole.
        if (headStr.length() >= 2) {
            headStr = headStr.substring(headStr.length() - 2);
        }
        viewHolder.headText.setText(headStr);
        viewHolder.nameText.setText(terminal.getUserName());

        return convertView;
    }

    private static class McTerminalViewHolder {
        RelativeLayout itemLayout;
        ImageView headImage;
        TextView headText;
        TextView nameText;
        RelativeLayout chooseLayout;
        ImageView chooseImage;
    }
}
