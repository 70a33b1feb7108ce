/*
 * Shows the names of a list of ContactGroup items, one TextView per row, and reuses rows through a
 * holder kept in each row's tag. A null list counts as zero rows. The no-argument constructor
 * leaves the context null, so rows can only be built after the two-argument form has been used.
 */
package com.hospital.webrtcclient.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.contact.model.ContactGroup;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

	private Context context;
	private List<ContactGroup> groups;

	/**
	 * Both fields stay null; getCount returns 0, so a ListView asks for no rows.
	 */
	public GroupListAdapter() {

	}

	public GroupListAdapter(Context context, List<ContactGroup> groups) {
		this.context = context;
		this.groups = groups;
	}

	public class GroupViewHolder {
		TextView nameText;
	}

	@Override
	public int getCount() {
		if (groups == null) {
			return 0;
		} else {
			return groups.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {

			// Inflates against the parent without attaching, so the row keeps its layout params
			// and the ListView adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
			holder = new GroupViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.groups_name_text);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		ContactGroup group = (ContactGroup) getItem(position);
		holder.nameText.setText(group.getName());

		return convertView;
	}

}
