/*
 * Binds each BoardInfo of the list to a row. getView reuses a recycled row's binding through the
 * row view's tag, gives it the item as model, and reports taps on the row to the listener if one
 * is set. The static methods turn the item's ShareState into alpha, visibility, text colour and
 * text. Each treats a null item like a state it doesn't single out, so a row without a model ends
 * up dimmed, hidden, gray and unknown.
 */
package com.hospital.whiteboard.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.databinding.WhiteboardItemBinding;
import com.hospital.whiteboard.model.BoardInfo;
import com.hospital.whiteboard.state.ShareState;

import java.util.ArrayList;

/**
 * The presentation files of a meeting, one WhiteboardItemBinding row each: name, uploader and
 * state. The binding applies the state through the static methods below.
 */
public class PresentationAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(BoardInfo boardInfo);
    }

    private final Context context;
    /**
     * This is the caller's own list, not a copy, so the count and the rows follow whatever the
     * caller puts in it.
     */
    private final ArrayList<BoardInfo> items;
    /**
     * This may stay null. The row's click handler checks it at click time, so a listener set after
     * rows were bound is still used.
     */
    private OnItemClickListener listener;

    public PresentationAdapter(Context context, ArrayList<BoardInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a particular file.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its binding in its tag. A fresh binding is inflated unattached,
        // so that the list itself adds it to parent.
        WhiteboardItemBinding binding = convertView == null
                ? DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_presentation, parent, false)
                : (WhiteboardItemBinding) convertView.getTag();
        // Without this tag, a later reuse of the row would read null from getTag.
        binding.getRoot().setTag(binding);
        final BoardInfo item = items.get(position);
        binding.setModel(item);
        // A new listener on each bind captures this position's item, so a recycled row doesn't
        // report the file it showed before.
        binding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return binding.getRoot();
    }

    private static boolean isShowable(BoardInfo item) {
        // ENABLE and SHOWING count as showable; TRANSFERRING, UNABLE, any other state and null
        // don't.
        return item != null && (item.getState() == ShareState.ENABLE || item.getState() == ShareState.SHOWING);
    }

    /** A file that can't be shown (yet) is dimmed. */
    public static void applyEnabledAlpha(View view, BoardInfo item) {
        view.setAlpha(isShowable(item) ? 1f : 0.4f);
    }

    /** The "shown in the meeting" line belongs to the file on the board. */
    public static void setStateVisibility(TextView view, BoardInfo item) {
        view.setVisibility(item != null && item.getState() == ShareState.SHOWING ? View.VISIBLE : View.GONE);
    }

    public static void setStateTextColor(TextView view, BoardInfo item) {
        // UNABLE takes the red below and SHOWING takes blue. Every other state, or no item, keeps
        // this gray.
        int color = R.color.ccitextgray9;
        if (item != null && item.getState() == ShareState.SHOWING) {
            color = R.color.cciblue;
        } else if (item != null && item.getState() == ShareState.UNABLE) {
            color = R.color.cci_ff4824;
        }
        view.setTextColor(view.getResources().getColor(color));
    }

    public static void setStateText(TextView view, BoardInfo item) {
        // The unknown text stays for a null item and for any state other than the four checked
        // below.
        int text = R.string.str_presentation_unknown;
        if (item != null && item.getState() == ShareState.ENABLE) {
            text = R.string.str_presentation_able;
        } else if (item != null && item.getState() == ShareState.UNABLE) {
            text = R.string.str_presentation_unable;
        } else if (item != null && item.getState() == ShareState.TRANSFERRING) {
            text = R.string.str_presentation_converting;
        } else if (item != null && item.getState() == ShareState.SHOWING) {
            text = R.string.str_presentation_showing;
        }
        view.setText(text);
    }
}
