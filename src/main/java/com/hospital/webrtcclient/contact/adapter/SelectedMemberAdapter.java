package com.hospital.webrtcclient.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

/**
 * Adapter over the list it was constructed with; it keeps that list reference, so changes made to
 * it elsewhere appear only after the adapter is notified.
 */
public class SelectedMemberAdapter extends RecyclerView.Adapter {
    private ArrayList<ContactDetail> members = null;
    private OnItemClickListener listener = null;

    // for handling onclick event, implement this method to active onclick
    public interface OnItemClickListener {
        void onItemClick2(View v, int pos);
    }

    public SelectedMemberAdapter(ArrayList<ContactDetail> armembers) {
        this.members = armembers;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches item views itself.
     */
    public MemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View memberView = inflater.inflate(R.layout.layout_selected_member_item, parent, false);
        MemberViewHolder viewHolder = new MemberViewHolder(memberView);

        return viewHolder;
    }


    // implement to the specific listener to active onclick
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only the badge gets the click listener, so taps on the name text do not reach
     * OnItemClickListener.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // to show name by character of ContactDetail
        public TextView nameBadge;
        // to show name of ContactDetail
        public TextView nameText;
        // to fetch position of the ContactDetail
        public int position;

        public MemberViewHolder(View itemView) {
            super(itemView);

            // find the ContactDetail name character
            nameBadge = (TextView) itemView.findViewById(R.id.item_name_text);
            nameBadge.setOnClickListener(this);

            // find ContactDetail name
            nameText = (TextView) itemView.findViewById(R.id.name_text);
        }

        // active onclick
        @Override
        public void onClick(View v) {

            if(listener != null)
            {
                // Does nothing while no listener is set, so clicks before setOnItemClickListener
                // are dropped.
                listener.onItemClick2(v, this.position);
            }
        }
    }

    // bind specific data to the item views (nameText and nameBadge)
    public void bindMember(MemberViewHolder viewHolder, int pos) {
        // Get the data model based on position
        ContactDetail member = members.get(pos);

        // Overwritten below by the two-character form; the badge ends up with the shortened text.
        viewHolder.nameBadge.setText(member.getPhone());
        viewHolder.position = pos;
        viewHolder.nameText.setText(member.getPhone());

        viewHolder.nameBadge.setBackgroundResource(
                AvatarColors.getBackgroundRes(members.get(pos).getLocation())
        );

        // Badge text is taken from the phone while its colour comes from getLocation, so two rows
        // with the same phone can still differ in colour.
        String name = members.get(pos).getPhone();
        //only show the last 2 characters
        if (name.length() >= 2) {
            name = name.substring(name.length() - 2);
        }
        viewHolder.nameBadge.setText(name);
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMember((MemberViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent,viewType);
    }


}
