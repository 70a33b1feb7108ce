/*
 * Adapter that always reports exactly one row, inflated from item_empty_data, so a list using it
 * shows a single placeholder row whatever the data.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hospital.webrtcclient.R;

/**
 * The single row a list shows while it has no data.
 */
public class EmptyDataAdapter extends BaseAdapter {

    public interface EmptyDataListener {
    }

    private Context context;
    private EmptyDataListener listener;

    public EmptyDataAdapter(Context context, EmptyDataListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // No data backs the row, so getItem is null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // There is nothing to bind, so a recycled view is returned unchanged.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_empty_data, parent, false);
        }
        return convertView;
    }
}
