/*
 * Binds a list of conference applicants to rows that show an avatar with a short name, the full
 * name, the time part of the apply time, and either a selection marker for pending requests or a
 * status label for decided ones. getView inflates a row once, caches its child views in an
 * ApplicantControlHolder stored as the view's tag, and calls bindView on every bind. Because rows
 * are recycled, bindView must reset every view property it changes. The adapter reads the caller's
 * list directly, so the caller owns the list and the selected flags of its items.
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
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.conference.ConferenceApplicant;

import java.util.ArrayList;

public class ApplicantControlAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so count and items follow changes the caller makes to the
     * same list; a changed list needs notifyDataSetChanged before it is redrawn.
     */
    private ArrayList<ConferenceApplicant> applicants;
    private LayoutInflater inflater;

    public ApplicantControlAdapter(Context context, ArrayList<ConferenceApplicant> applicants) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.applicants = applicants;
    }

    @Override
    public int getCount() {
        return applicants.size();
    }

    @Override
    public Object getItem(int position) {
        return applicants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceApplicant applicant = (ConferenceApplicant) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_applicant_meetingcontrol, null);
            // The holder is created only for a freshly inflated row; a recycled row reuses the one
            // already in its tag.
            convertView.setTag(new ApplicantControlHolder(convertView));
        }
        bindView(applicant, (ApplicantControlHolder) convertView.getTag());
        return convertView;
    }

    private void bindView (ConferenceApplicant applicant, ApplicantControlHolder holder) {
        // Made visible first so that a recycled row which last showed a decided applicant gets its
        // selection area back when the status is undo; the non-undo branch hides it again.
        holder.chooseLayout.setVisibility(View.VISIBLE);

        // Any status other than undo, compared case-insensitively, counts as decided. Only
        // expried, refused and accepted set a label, so any other value leaves the label text as
        // it was.
        if (!"undo".equalsIgnoreCase(applicant.getStatus())) {
            holder.chooseLayout.setVisibility(View.INVISIBLE);
            holder.chooseImage.setVisibility(View.INVISIBLE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.ccitextgray9));
            if ("expried".equalsIgnoreCase(applicant.getStatus())) {
                holder.statusText.setText(context.getResources().getString(R.string.str_invalid));
            } else if ("refused".equalsIgnoreCase(applicant.getStatus())) {
                holder.statusText.setText(context.getResources().getString(R.string.str_disagree));
            } else if ("accepted".equalsIgnoreCase(applicant.getStatus())) {
                holder.statusText.setText(context.getResources().getString(R.string.str_agree));
            }
        } else {
            holder.chooseImage.setVisibility(View.VISIBLE);
            holder.statusText.setVisibility(View.GONE);
            // Selection state lives on the applicant, so flipping isSelected and redrawing the
            // list swaps the icon.
            holder.chooseImage.setImageResource(applicant.isSelected() ? R.drawable.icon_butto_pre : R.drawable.icon_butto_nor);
            holder.timeText.setTextColor(context.getResources().getColor(R.color.cci_ff4824));
        }
        // Keeps the second whitespace-separated token of the apply time, so "A 09:30" gives
        // "09:30". A value with no whitespace has no index 1 and throws
        // ArrayIndexOutOfBoundsException.
        String time = applicant.getApplyTime().split("\\s+")[1];
        holder.timeText.setText(time);
        holder.headImage.setBackgroundResource(AvatarColors.getBackgroundRes(""));
        String name = applicant.getName();
        // The avatar text is the last two characters, so "abcd" shows "cd". A one-character name
        // is shown whole, and a null name throws.
        if (name.length() >= 2) {
            name = name.substring(name.length() - 2);
        }
        holder.headText.setText(name);
        holder.nameText.setText(applicant.getName());
    }

    /**
     * Caches the row's child views so that bindView does not call findViewById on every bind.
     */
    protected class ApplicantControlHolder {
        private RelativeLayout itemLayout;
        private CircleImageView headImage;
        private TextView headText;
        private TextView nameText;
        private TextView timeText;
        private RelativeLayout chooseLayout;
        private ImageView chooseImage;
        private TextView statusText;

        public ApplicantControlHolder(View view) {
            this.itemLayout = view.findViewById(R.id.item_relative);
            this.headImage = view.findViewById(R.id.head_image);
            this.headText = view.findViewById(R.id.head_text);
            this.nameText = view.findViewById(R.id.name_text);
            this.timeText = view.findViewById(R.id.time_text);
            this.chooseLayout = view.findViewById(R.id.choose_relative);
            this.chooseImage = view.findViewById(R.id.choose_image);
            this.statusText = view.findViewById(R.id.status_text);
        }
    }
}
