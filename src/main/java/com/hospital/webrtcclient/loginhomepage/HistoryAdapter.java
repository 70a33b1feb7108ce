/*
 * Shows the saved login-history list, one row per LoginAccount, with the account in the name text
 * and the token in the time text. Each row's delete icon carries its list position as its tag.
 * Tapping it removes the row from the HISTORY table through HistoryDao, using the id held in the
 * account's status field, then removes it from the list and refreshes the view. The list passed in
 * is the adapter's own backing list, so the removal also shows in the caller's copy.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private ArrayList<LoginAccount> historyList;

    public HistoryAdapter(Context context, ArrayList<LoginAccount> list) {
        this.context = context;
        this.historyList = list;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so stable item ids cannot be used with this adapter.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginAccount loginAccount = (LoginAccount) getItem(position);
        // Recycled rows are reused as they are; every view below is reset on each call, so old
        // text does not leak into a new position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.historylog_item, null);
        }

        TextView nameView = convertView.findViewById(R.id.meeting_name_text);
        nameView.setText(loginAccount.getAccount());

        TextView timeText = convertView.findViewById(R.id.meeting_time_text);
        timeText.setText(loginAccount.getToken());

        ImageView del = convertView.findViewById(R.id.history_del_image);
        del.setOnClickListener(this);
        // The tag is refreshed on every bind, so a recycled icon always reports the position it
        // currently shows.
        del.setTag(position);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // status holds the HISTORY row ID, filled in by HistoryDao.loadHistory, so the database
        // row is deleted before the list entry is removed by index.
        int position = (int) v.getTag();
        LoginAccount curAccount = (LoginAccount) this.getItem(position);
        if (curAccount != null) {
            int id = curAccount.getStatus();
            HistoryDao dao = new HistoryDao(this.context);
            dao.deleteRecord(id);
            historyList.remove(position);
            notifyDataSetChanged();
        }
    }
}
