/*
 * Lists conference applicants with their apply time and name. While a request is pending (status
 * undo) the row shows agree and disagree buttons, and once it is decided it shows a status label
 * instead. The adapter itself is the click listener for both buttons: bindView stores the row
 * position in each button's tag, and onClick forwards the clicked view to the AgreeListener or
 * DisagreeListener given at construction. That listener can read the tag to find the applicant.
 * Rows are inflated once and recycled through an ApplicantVideoHolder kept in the view's tag.
 */
package com.hospital.webrtcclient.conference.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.ConferenceApplicant;

import java.util.ArrayList;

public class ApplicantVideoAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference, so positions stored in button tags index this same list; changes to it
     * need notifyDataSetChanged.
     */
    private ArrayList<ConferenceApplicant> applicants;
    private LayoutInflater inflater;
    private AgreeListener agreeListener;
    private DisagreeListener disagreeListener;

    public ApplicantVideoAdapter(Context context, ArrayList<ConferenceApplicant> applicants, AgreeListener agreeListener, DisagreeListener disagreeListener) {
        this.context = context;
        this.applicants = applicants;
        this.inflater = LayoutInflater.from(context);
        this.agreeListener = agreeListener;
        this.disagreeListener = disagreeListener;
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
        // Every row reports id 0, so listeners must rely on the position tag rather than on ids.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConferenceApplicant applicant = (ConferenceApplicant) getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_applicant_video, null);
            convertView.setTag(new ApplicantVideoHolder(convertView));
        }
        bindView(applicant, (ApplicantVideoHolder) convertView.getTag(), position);
        return convertView;
    }

    private void bindView (ConferenceApplicant applicant, ApplicantVideoHolder holder, int position) {
        // Keeps the second whitespace-separated token of the apply time, so "A 09:30" shows
        // "09:30". A value without whitespace throws ArrayIndexOutOfBoundsException.
        String time = applicant.getApplyTime().split("\\s+")[1];
        holder.timeText.setText(time);
        holder.nameText.setText(applicant.getName());
        // Both branches set the visibility of both views so a recycled row never shows buttons and
        // a label together. A decided status other than the three named ones leaves the label text
        // unchanged.
        if ("undo".equalsIgnoreCase(applicant.getStatus())) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            holder.stateText.setVisibility(View.GONE);
        }
        else {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.buttonLayout.setVisibility(View.GONE);
            if ("accepted".equalsIgnoreCase(applicant.getStatus())) {
                holder.stateText.setText(context.getResources().getString(R.string.str_agree));
            }
            else if ("refused".equalsIgnoreCase(applicant.getStatus())) {
                holder.stateText.setText(context.getResources().getString(R.string.str_disagree));
            }
            else if ("expried".equalsIgnoreCase(applicant.getStatus())) {
                holder.stateText.setText(context.getResources().getString(R.string.str_invalid));
            }
        }
        // The listener and position tag are set on every bind, not only at inflation, because a
        // recycled row moves to a new position and its tag must follow it.
        holder.disagreeText.setOnClickListener(this);
        holder.disagreeText.setTag(position);
        holder.agreeText.setOnClickListener(this);
        holder.agreeText.setTag(position);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so clicks from any other view do nothing. The
        // matching listener must be non-null when its button is clicked.
        switch (v.getId()) {
            case R.id.disagree_text:
                disagreeListener.disagreeClick(v);
                break;
            case R.id.agree_text:
                agreeListener.agreeClick(v);
                break;
        }
    }

    protected class ApplicantVideoHolder {
        private TextView timeText;
        private TextView nameText;
        private RelativeLayout buttonLayout;
        private TextView disagreeText;
        private TextView agreeText;
        private TextView stateText;

        public ApplicantVideoHolder(View view) {
            this.timeText = view.findViewById(R.id.time_text);
            this.nameText = view.findViewById(R.id.name_text);
            this.buttonLayout = view.findViewById(R.id.btn_relative);
            this.disagreeText = view.findViewById(R.id.disagree_text);
            this.agreeText = view.findViewById(R.id.agree_text);
            this.stateText = view.findViewById(R.id.state_text);
        }
    }

    /**
     * Receives the clicked agree button, whose tag holds the list position as an Integer set in
     * bindView.
     */
    public interface AgreeListener {
        void agreeClick(View view);
    }

    /**
     * Receives the clicked disagree button, tagged with the position in the same way.
     */
    public interface DisagreeListener {
        void disagreeClick(View view);
    }
}
