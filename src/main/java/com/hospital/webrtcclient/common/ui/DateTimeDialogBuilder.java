/*
 * Builds an AlertDialog that wraps a DateTimePicker view and reports the picked moment in epoch
 * milliseconds. The picker's change callback rewrites a shared Calendar. The OK button reads that
 * Calendar and passes its value to the registered DateTimeSetListener. The title is formatted
 * once, from the starting value, in the device's 12- or 24-hour style.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.hospital.webrtcclient.R;

import java.util.Calendar;

public class DateTimeDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnClickListener {

	public interface DateTimeSetListener {
		void onDateTimeSet(DateTimeDialogBuilder dialog, long date);
	}

	private DateTimeSetListener listener;
	private Context context;
	/**
	 * Holds the value handed to the listener: the constructor's date with seconds zeroed, until
	 * the picker reports a change.
	 */
	private Calendar calendar = null;
	private DateTimePicker picker;
	private boolean is24Hour;

	public void set24HourFormat(boolean is24Hour) {
		this.is24Hour = is24Hour;
	}

	private void updateTitle(long date) {
		int flag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		flag |= is24Hour ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
		setTitle(DateUtils.formatDateTime(context, date, flag));
	}

	public DateTimeDialogBuilder(Context context, long date) {
		super(context);

		this.context = context;
		this.calendar = Calendar.getInstance();

		this.picker = new DateTimePicker(this.context, date);

		setView(picker);
		picker.setOnDateTimeChangedListener(new DateTimePicker.DateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay,
					int minute) {
				
				// clear() comes first so seconds and milliseconds left over from the initial date
				// become zero instead of carrying into the new value.
				calendar.clear();
				calendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
			}
		});

		calendar.setTimeInMillis(date);
		calendar.set(Calendar.SECOND, 0);
		Long d = calendar.getTimeInMillis();
		
		setPositiveButton(this.context.getString(R.string.str_OK), this);
		setNegativeButton(this.context.getString(R.string.str_cancel), this);
		
		
		// Must run before updateTitle, which reads is24Hour to choose the hour flag.
		set24HourFormat(DateFormat.is24HourFormat(this.context));
		updateTitle(d);
	}

	public void setOnDateTimeSetListener(DateTimeSetListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only OK with a registered listener delivers a value; Cancel reaches here but does
		// nothing.
		if (listener != null) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				listener.onDateTimeSet(DateTimeDialogBuilder.this, calendar.getTimeInMillis());
			}
		}
	}

	@Override
	public AlertDialog create() {
		AlertDialog dialog = super.create();
		return dialog;
	}

}
