/*
 * Builds one equal-width label per reminder choice in a row; a tap highlights it and reports its
 * minute count. The highlight is driven only by setTimeSelected, which the tap path and outside
 * code share, and setTimeVisb hides choices without changing which one is highlighted.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

/**
 * The reminder chooser of a meeting form: how long before the start to remind. Only the choices
 * that still lie ahead of the start are offered; the chosen one is highlighted.
 */
public class NotifyView extends LinearLayout {
    /** The choices in minutes before the start, with their labels. */
    private static final int[] MINUTES = {15, 30, 60, 1440, 2880};
    /**
     * Kept in the same order as MINUTES; index i labels MINUTES[i].
     */
    private static final int[] LABELS = {R.string.str_remind_15_minutes, R.string.str_remind_30_minutes,
            R.string.str_remind_1_hour, R.string.str_remind_1_day, R.string.str_remind_2_days};
    /**
     * Filled in the constructor in the same order, so every method can index by the same i.
     */
    private final TextView[] options = new TextView[MINUTES.length];
    private NotifyViewListener listener;

    public interface NotifyViewListener {
        void onRemindSelected(int minutes);
    }

    public NotifyView(Context context) {
        this(context, null);
    }

    public NotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Converts 8 dp to pixels; density 2 gives 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < MINUTES.length; i++) {
            final int minutes = MINUTES[i];
            TextView option = new TextView(context);
            option.setText(LABELS[i]);
            option.setGravity(Gravity.CENTER);
            option.setPadding(padding, padding, padding, padding);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the minutes as text so the tap and outside callers use the same
                    // highlight code.
                    setTimeSelected(String.valueOf(minutes));
                    if (listener != null) {
                        listener.onRemindSelected(minutes);
                    }
                }
            });
            options[i] = option;
            // Zero width with weight 1 gives every visible choice an equal share of the row.
            addView(option, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // An empty string matches no choice, so all start unhighlighted.
        setTimeSelected("");
    }

    public void setTimeListener(NotifyViewListener listener) {
        this.listener = listener;
    }

    /** Shows the choices that fit in the time left before the start. */
    public void setTimeVisb(long millisToStart) {
        for (int i = 0; i < MINUTES.length; i++) {
            // With two hours left (7,200,000 ms) only 15, 30 and 60 stay visible; one day needs
            // 86,400,000 ms.
            options[i].setVisibility(MINUTES[i] * 60000L <= millisToStart ? VISIBLE : GONE);
        }
    }

    /** Highlights the choice of that many minutes, given as text. */
    public void setTimeSelected(String minutes) {
        for (int i = 0; i < MINUTES.length; i++) {
            // Matches exact text only: "60" selects one hour, while "060" or null selects nothing
            // and clears every highlight.
            boolean selected = String.valueOf(MINUTES[i]).equals(minutes);
            options[i].setSelected(selected);
            options[i].setTextColor(getResources().getColor(selected ? R.color.white : R.color.ccidarkgray));
            options[i].setBackgroundResource(selected ? R.color.cciblue : android.R.color.transparent);
        }
    }
}
