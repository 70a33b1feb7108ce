/*
 * Combines a spinner-style date picker and a 24-hour time picker, both seeded from one millisecond
 * timestamp in the default time zone. Either picker's change listener calls notifyChanged, which
 * reads the current values of both pickers, so a date change also reports the current time and the
 * reverse.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * A date picker above a time picker, reporting every change as one date and time.
 */
public class DateTimePicker extends FrameLayout {
    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private DateTimeChangedListener listener;

    public interface DateTimeChangedListener {
        /**
         * monthOfYear is zero-based, as in Calendar and DatePicker, so March arrives as 2.
         */
        void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
    }

    public DateTimePicker(Context context, long date) {
        super(context);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // Hides the calendar grid so only the date spinners show.
        datePicker.setCalendarViewShown(false);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        // The time is set before its listener is attached, so seeding it reports nothing.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        notifyChanged();
                    }
                });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                notifyChanged();
            }
        });
        column.addView(datePicker);
        column.addView(timePicker);
        addView(column);
    }

    private void notifyChanged() {
        // No listener can be set during construction, so changes made then are never reported.
        if (listener != null) {
            listener.onDateTimeChanged(this, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
        }
    }

    public void setOnDateTimeChangedListener(DateTimeChangedListener listener) {
        this.listener = listener;
    }
}
