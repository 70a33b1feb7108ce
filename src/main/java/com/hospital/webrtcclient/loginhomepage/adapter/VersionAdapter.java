/*
 * Shows a list of version entries, each row giving a VersionInfo's title and content in two text
 * views. Rows are inflated once against the list and then recycled. Each row's tag keeps a
 * VersionViewHolder, so repeated binds only set text.
 */
package com.hospital.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.model.VersionInfo;

import java.util.ArrayList;

public class VersionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<VersionInfo> versions;

    public VersionAdapter(Context context, ArrayList<VersionInfo> versions) {
        this.context = context;
        this.versions = versions;
    }

    /**
     * 返回个数
     */
    @Override
    public int getCount() {
        int count = versions.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return versions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, so ids are distinct but shift when entries are
        // inserted or removed.
        return position;
    }
    /**
     * 绘制列表View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VersionViewHolder holder = null;
        if (null == convertView) {
            // Inflated against the parent without attaching, so the row keeps its layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_version, parent, false);
            holder = new VersionViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder attached when it was first inflated.
            holder = (VersionViewHolder)convertView.getTag();
        }
        VersionInfo version = versions.get(position);
        holder.title.setText(version.getTitle());
        holder.content.setText(version.getContent());
        return convertView;
    }
    /**
     * 列表项内容
     */
    class VersionViewHolder {
        private TextView title;
        private TextView content;
        public VersionViewHolder(View view) {
            this.title = (TextView)view.findViewById(R.id.title_text);
            this.content = (TextView)view.findViewById(R.id.content_text);
        }
    }
}
