/*
 * Feeds a list of company entries to an AdapterView, one row per CompanyInfo, showing only its
 * name. Rows are inflated once and then recycled. Each row's tag holds a CompanyViewHolder, so
 * later binds skip the view lookup.
 */
package com.hospital.webrtcclient.loginhomepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.model.CompanyInfo;

import java.util.ArrayList;

public class CompanyAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored by reference, so changes the caller makes to this list show after
     * notifyDataSetChanged.
     */
    private ArrayList<CompanyInfo> companies ;
    public CompanyAdapter(Context context, ArrayList<CompanyInfo> companies) {
        this.context = context;
        this.companies = companies;
    }

    /**
     * 返回个数
     */
    @Override
    public int getCount() {
        int count = companies.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
    /**
     * 绘制列表View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the row is prepared, so position must lie within the list size.
        CompanyInfo info = companies.get(position);
        CompanyViewHolder holder = null;
        if (null == convertView) {
            // Inflated with no parent root, so the item layout's own layout_ attributes are
            // dropped and the list gives the row default params.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_ppw_company_item,
                    null);
            holder = new CompanyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder that was attached when it was first
            // inflated.
            holder = (CompanyViewHolder)convertView.getTag();
        }
        holder.username.setText(info.getName());
        return convertView;
    }
    /**
     * 列表项内容
     */
    class CompanyViewHolder {
        private TextView username;


        public CompanyViewHolder(View view) {
            this.username = (TextView)view.findViewById(R.id.username_text);
        }
    }
}
