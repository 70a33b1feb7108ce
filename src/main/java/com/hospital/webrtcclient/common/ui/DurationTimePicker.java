/*
 * Lets the user pick a duration in minutes with an hour wheel and a minute wheel limited to 0, 15,
 * 30 and 45. Each wheel's change listener updates the hours or minutes field and then reports
 * hours*60+minutes to the registered listener. The mode string sets the hour range: 0–2 for the
 * extend key and 0–24 for the duration key. In duration mode, choosing 24 hours forces minutes to
 * 0 and locks the minute wheel.
 */
package com.hospital.webrtcclient.common.ui;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.hospital.webrtcclient.R;

public class DurationTimePicker extends FrameLayout {

	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;

	private OnDurationTimeChangedListener listener;

	private boolean enabled = true;
	private int hours = 0;
	private int minutes = 0;
	public static String extendTimeKey = "EXTENDTIME";
	public static String durationTimeKey = "DURATIONTIME";
	private NumberPicker.OnValueChangeListener hourChangeListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			hours = newVal;
			// Runs before notifyChanged so the reported value already has minutes zeroed, giving
			// 1440 at 24 hours.
			updateMinutePicker();
			notifyChanged();
		}
	};

	private String mode = "";

	/**
	 * Maps a minute-wheel index to its displayed value; any index outside 0–3 gives 0.
	 */
	private int indexToMinutes(int index) {
		switch (index) {
		case 0:
			return 0;
		case 1:
			return 15;
		case 2:
			return 30;
		case 3:
			return 45;
		}
		return 0;
	}

	private void updateMinutePicker() {
		// setValue does not fire the minute listener, so minutes is zeroed here directly.
		if (hours == 24 && durationTimeKey.equals(mode)) {
			minutes = 0;
			minutePicker.setEnabled(false);
			minutePicker.setValue(0);
		} else {
			minutePicker.setEnabled(true);
		}
	}

	/**
	 * Inverse of indexToMinutes; a value off the 15-minute grid maps to index 0.
	 */
	private int minuteIndex(int minutes) {
		switch (minutes) {
		case 0:
			return 0;
		case 15:
			return 1;
		case 30:
			return 2;
		case 45:
			return 3;
		}
		return 0;
	}

	private NumberPicker.OnValueChangeListener minuteChangeListener = new NumberPicker.OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			minutes = indexToMinutes(newVal);
			notifyChanged();
		}
	};

	public DurationTimePicker(Context context, int duration,String mode) {
		super(context);

		this.mode = mode;
		inflate(context, R.layout.durationtimepicker, this);

		hourPicker = (NumberPicker) findViewById(R.id.hour);
		hourPicker.setOnValueChangedListener(hourChangeListener);
		hourPicker.setMinValue(0);
		if(extendTimeKey.equalsIgnoreCase(mode))
		{
			hourPicker.setMaxValue(2);
		}else if(durationTimeKey.equalsIgnoreCase(mode)){
			hourPicker.setMaxValue(24);
		}
		// duration is in minutes: 100 gives hours 1 and minutes 40. Since 40 is off the grid, the
		// wheel shows 0 while minutes keeps 40 until the wheel is moved.
		hours = duration / 60;
		hourPicker.setValue(hours);

		minutePicker = (NumberPicker) findViewById(R.id.minute);
		String[] minuteValues = { "0", "15", "30", "45" };
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(3);
		minutePicker.setDisplayedValues(minuteValues);
		minutes = duration % 60;
		minutePicker.setValue(minuteIndex(minutes));
		minutePicker.setOnLongPressUpdateInterval(100);
		minutePicker.setOnValueChangedListener(minuteChangeListener);

		notifyChanged();

		// Reapplies the current enabled state so the 24-hour lock on the minute wheel takes effect
		// from the start.
		setEnabled(isEnabled());
	}

	private void notifyChanged() {
		if (listener != null) {
			listener.onDurationChanged(this, getDuration());
		}
	}

	private int getDuration() {
		return hours * 60 + minutes;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// At 24 hours the minute wheel stays disabled, whatever the mode or the flag passed in.
		if (hours == 24) {
			minutePicker.setEnabled(false);
		} else {
			minutePicker.setEnabled(enabled);
		}
		hourPicker.setEnabled(enabled);
		this.enabled = enabled;
	}

	public interface OnDurationTimeChangedListener {
		public void onDurationChanged(DurationTimePicker obj, int duration);
	}

	public void setOnDurationTimeChangedListener(OnDurationTimeChangedListener onChangedListener) {
		listener = onChangedListener;
	}

}
