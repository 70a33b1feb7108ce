/*
 * Backs a popup list of LoginAccount rows, each with a delete icon. The adapter itself is the
 * click listener for every icon. Each icon's tag holds the position it was last bound to, and
 * onClick uses that position to find the entry. The store an entry is deleted from depends on the
 * constructor: a non-null CallHistoryDao from the three-argument form is used; otherwise a new
 * HistoryDao is created for each delete.
 */
package com.hospital.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.loginhomepage.HistoryDao;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;

import java.util.ArrayList;

/**
 * Lists saved login accounts, or the terminal addresses of a CallHistoryDao. Tapping a row's
 * delete icon removes that entry from its storage and from the list.
 */
public class PopupAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<LoginAccount> items;
    /**
     * Null when the two-argument constructor is used, in which case onClick falls back to
     * HistoryDao.
     */
    private CallHistoryDao terminalStore;

    public PopupAdapter(Context context, ArrayList<LoginAccount> items) {
        this.context = context;
        this.items = items;
    }

    public PopupAdapter(Context context, ArrayList<LoginAccount> items, CallHistoryDao terminalStore) {
        this(context, items);
        this.terminalStore = terminalStore;
    }

    /**
     * 返回个数
     */
    @Override
    public int getCount() {
        int count = items.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * 绘制列表View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginAccount info = items.get(position);
        PopupViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_popupwindow_item,
                    null);
            holder = new PopupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PopupViewHolder)convertView.getTag();
        }
        holder.title.setText(info.getAccount());
        // The tag is rewritten on every bind, so a recycled icon points at its current row rather
        // than the one it showed before.
        holder.deleteIcon.setOnClickListener(this);
        holder.deleteIcon.setTag(position);
        return convertView;
    }
    /**
     * 列表项内容
     */
    class PopupViewHolder {
        private TextView title;
        private ImageView deleteIcon;


        public PopupViewHolder(View view) {
            this.title = (TextView)view.findViewById(R.id.username_text);
            this.deleteIcon = (ImageView)view.findViewById(R.id.del_image);
        }
    }

    @Override
    public void onClick(View v) {
        // Reads back the position stored by getView.
        int position = (Integer)v.getTag();
        LoginAccount info = items.get(position);
        if (null != info) {
            // The status value is what both stores are given as the record id.
            int id = info.getStatus();
            if (terminalStore != null) {
                terminalStore.deleteById(id);
            } else {
                new HistoryDao(context).deleteRecord(id);
            }
            // The entry is removed from the list after the store delete; notifyDataSetChanged then
            // rebinds the rows, which refreshes every icon's position tag.
            items.remove(position);
            this.notifyDataSetChanged();
        }
    }
}
