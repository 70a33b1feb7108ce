/*
 * Edits the extra options of a meeting passed in by intent: host and guest PINs, two meeting
 * toggles, a reminder lead time, and whether the user's personal room hosts the meeting. onCreate
 * reads the Conference and a source type from the extras and builds the views. It then greys out
 * reminder choices that would already be past, and shows or hides sections by source type. Clicks
 * are handed to PersonalVmrPresenter, built with this activity, and the ConferenceMembersView
 * methods are the hooks it can call back into. showMemberList writes the edits into the Conference
 * and sets the result, and showMuteState finishes.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.presenter.PersonalVmrPresenter;
import com.hospital.webrtcclient.conference.presenter.PersonalVmrPresenterImpl;
import com.hospital.webrtcclient.myhomepage.CloudRoomPinActivity;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;

import java.util.ArrayList;

public class NewMeetingMoreActivity extends CCIBaseActivity implements View.OnClickListener, ConferenceMembersView {

	/**
	 * Result code that showMemberList passes to setResult along with the edited Conference.
	 */
	public static int resultCode = 87;

	/**
	 * Chosen reminder lead times as minute strings, such as "15". The list is seeded from the
	 * Conference's tags and written back to it in showMemberList. getMembers hands out this same
	 * list, so changes made through it are what get saved.
	 */
	private ArrayList<String> reminderList = new ArrayList<String>();
	/**
	 * Replaced in readIntentExtras by the Conference from the intent; every later step edits that
	 * object.
	 */
	private Conference meeting = new Conference();
	/**
	 * Which screen opened this one, read from the extras, or -1 if absent. updateVisibility treats
	 * 1 and 3 as PIN-editing modes, 2 as hiding PINs and reminders, and 0 as hiding PINs and the
	 * personal-room row.
	 */
	private int sourceType = -1;
	/**
	 * True while the user's personal room hosts the meeting; then the PINs come from the user's
	 * profile instead of the edit fields.
	 */
	private boolean personalVmrOn = false;

	private MyApplication app;
	private RelativeLayout allRelative;
	private View personalVmrRelative;
	private ViewGroup pinViewGroup;
	private ClearEditText pinEdit;

	private ViewGroup guestPinViewGroup;
	private ClearEditText guestPinEdit;

	private PersonalVmrPresenter presenter;

	private ToggleButton confStartTypeButton;
	private ToggleButton automaticCallButton;

	private ViewGroup remindRelative;
	private ToggleButton remindButton;

	private View fifteenSmallViewGroup;
	private View thirtySmallViewGroup;
	private View oneHourSmallViewGroup;
	private View oneDaySmallViewGroup;
	private View twoDaySmallViewGroup;

	private View fifteenLargeViewGroup;
	private View thirtyLargeViewGroup;
	private View oneHourLargeViewGroup;
	private View oneDayLargeViewGroup;
	private View twoDayLargeViewGroup;

	private View remindTimeViewGroup;

	private ToggleButton personalVmrRoomButton;
	private TextView fifteenSmallText;
	private TextView thirtySmallText;
	private TextView oneHourSmallText;
	private TextView oneDaySmallText;
	private TextView twoDaySmallText;
	/**
	 * Makes the remind toggle's first change, and only that one, able to reset the reminder to 15
	 * minutes.
	 */
	private boolean firstRemindToggle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		app = MyApplication.getInstance();
		setContentView(R.layout.activity_new_meeting_more);
		presenter = new PersonalVmrPresenterImpl(this);
		readIntentExtras();
		initViews();
		setupReminder();
		updateVisibility(sourceType);
	}

	/**
	 * Works out the whole minutes until the scheduled start, rounds them up to the next reminder
	 * step, and greys out every step at or above it, since such a reminder would already be past.
	 * Example: a start 20 minutes away gives 30, so the 30-minute, one-hour, one-day and two-day
	 * choices are disabled and only 15 minutes stays usable. A start under 15 minutes away, or
	 * already past, gives 15 and disables all five.
	 */
	private void setupReminder() {
		long start = meeting.getScheduledStart();
		long interval = System.currentTimeMillis();
		int timeDiffer = (int) ((start - interval) / 1000 / 60);

		int displayTime = timeDiffer;
		// Values of two days or more pass through unchanged. Only exactly 2880 then matches a case
		// in disableReminderOptions; anything larger leaves every choice enabled.
		if (timeDiffer < 15) {
			displayTime = 15;
		} else if (15 <= timeDiffer && timeDiffer < 30) {
			displayTime = 30;
		} else if (30 <= timeDiffer && timeDiffer < 60) {
			displayTime = 60;
		} else if (60 <= timeDiffer && timeDiffer < 60 * 24) {
			displayTime = 60 * 24;
		} else if (60 * 24 <= timeDiffer && timeDiffer < 60 * 24 * 2) {
			displayTime = 60 * 24 * 2;
		}

		disableReminderOptions(displayTime);

		// Highlights the 15-minute choice when it is still reachable. Otherwise 0 matches no case
		// in removeMemberAt, so every choice shows small and none is highlighted. updateVisibility
		// may later replace this highlight with the saved reminder.
		if (displayTime > 15) {
			removeMemberAt(15);
		} else {
			removeMemberAt(0);
		}
	}

	/**
	 * Finds the views, fills the PIN fields from the meeting's password (host PIN) and topic
	 * (guest PIN), and attaches listeners. It must run after readIntentExtras, since it reads
	 * meeting. It must also run before updateVisibility, which uses these views and the
	 * personalVmrOn value set here.
	 */
	private void initViews() {
		allRelative = (RelativeLayout) findViewById(R.id.all_relative);
		allRelative.setOnClickListener(this);
		findViewById(R.id.back_button).setOnClickListener(this);

		pinViewGroup = (ViewGroup) findViewById(R.id.mcpin_viewgroup);
		pinEdit = (ClearEditText) findViewById(R.id.pin_edit);
		pinEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		pinEdit.setText(meeting.getPassword());
		// Red text marks a PIN that isValidPin rejects and gray one it accepts; the focus
		// listeners below redo this check when a field loses focus.
		pinEdit.setTextColor(presenter.isValidPin(meeting.getPassword()) ? getResources().getColor(R.color.textgray) : getResources().getColor(R.color.ccired2));

		guestPinViewGroup = (ViewGroup) findViewById(R.id.guestpin_viewgroup);
		guestPinEdit = (ClearEditText) findViewById(R.id.guestPin_edit);
		guestPinEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		guestPinEdit.setText(meeting.getTopic());
		guestPinEdit.setTextColor(presenter.isValidPin(meeting.getTopic()) ? getResources().getColor(R.color.textgray) : getResources().getColor(R.color.ccired2));
		// Validates on focus loss rather than per keystroke. An invalid host PIN turns red with a
		// format toast; a valid one turns gray but still warns if it equals the guest PIN.
		pinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					pinEdit.setHint(getResources().getString(R.string.str_pin_hint));
				} else {
					CommonUtils.hideKeyboard(getApplicationContext(), v);
					pinEdit.setHint(getResources().getString(R.string.str_default));

					if (!presenter.isValidPin(pinEdit.getText().toString())) {
						pinEdit.setTextColor(getResources().getColor(R.color.ccired2));
						CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_format_error));
					} else {
						pinEdit.setTextColor(getResources().getColor(R.color.textgray));
						if (presenter.isPinMatching(pinEdit.getText()
								.toString(), guestPinEdit.getText()
								.toString())) {
							CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_meeting_host_join_cant_equal));
						}
					}
				}
			}
		});

		// Caps the field at four characters. A fifth typed character or a longer paste is cut back
		// to the first four, the cursor moves to the end, and a hint toast shows. The setText call
		// re-enters this watcher with length 4, which passes the check, so it does not loop.
		pinEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 4) {
					pinEdit.setText(s.toString()
							.substring(0, 4));
					pinEdit.setSelection(4);
					CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_hint));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString()
						.length() > 4) {
					CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_hint));
				}
			}
		});

		// Same focus-loss check as the host PIN field, so the duplicate-PIN warning appears
		// whichever field is left last.
		guestPinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					guestPinEdit.setHint(getResources().getString(R.string.str_pin_hint));
				} else {
					CommonUtils.hideKeyboard(getApplicationContext(), v);
					guestPinEdit.setHint(getResources().getString(R.string.str_default));

					if (!presenter.isValidPin(guestPinEdit.getText()
							.toString())) {
						guestPinEdit.setTextColor(getResources().getColor(R.color.ccired2));
						CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_format_error));
					} else {
						guestPinEdit.setTextColor(getResources().getColor(R.color.textgray));
						if (presenter.isPinMatching(pinEdit.getText()
								.toString(), guestPinEdit.getText()
								.toString())) {
							CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_meeting_host_join_cant_equal));
						}
					}
				}
			}
		});

		// Same four-character cap as the host PIN field.
		guestPinEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 4) {
					guestPinEdit.setText(s.toString()
							.substring(0, 4));
					guestPinEdit.setSelection(4);
					CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_hint));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString()
						.length() > 4) {
					CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_hint));
				}
			}
		});

		confStartTypeButton = (ToggleButton) findViewById(R.id.confstart_type_btn);
		// Clearing focus from both PIN fields gives a field that was being edited its focus-loss
		// check. The toggle's value is then stored on the meeting and mirrored into the app's user
		// info.
		confStartTypeButton.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
			@Override
			public void onToggleChanged(boolean on) {
				guestPinEdit.clearFocus();
				pinEdit.clearFocus();
				meeting.setCanSpeak(on);
				app.getUserInfo()
						.setLoading(on);
			}
		});
		automaticCallButton = (ToggleButton) findViewById(R.id.automatic_call_btn);
		// Stores the toggle on the meeting's record flag and mirrors it into the app's user info.
		automaticCallButton.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
			@Override
			public void onToggleChanged(boolean on) {
				meeting.setRecordEnabled(on);
				app.getUserInfo()
						.setSubmitted(on);
			}
		});

		remindRelative = (ViewGroup) findViewById(R.id.remind_relative);
		remindButton = (ToggleButton) findViewById(R.id.remind__btn);
		// Sets the meeting's chat flag, the same flag updateVisibility reads to restore this
		// toggle, and shows or hides the lead-time choices. On the first change only, switching on
		// with the start at least 15 minutes away replaces any saved reminders with "15".
		remindButton.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
			@Override
			public void onToggleChanged(boolean on) {
				if (firstRemindToggle) {
					long interval = System.currentTimeMillis();
					long scheduledStart = meeting.getScheduledStart();
					int timeDiffer = (int) ((scheduledStart - interval) / 1000 / 60);
					if (on && timeDiffer >= 15) {
						reminderList.clear();
						reminderList.add("15");
					}
					firstRemindToggle = false;
				}
				meeting.setChatEnabled(on);
				setRemindTimeVisible(on);
			}
		});

		remindTimeViewGroup = findViewById(R.id.remind_time_viewgroup);

		// Only the small choices are clickable, and each click goes to the presenter through
		// onClick. The large views are the highlighted look of the chosen time.
		fifteenSmallViewGroup = findViewById(R.id.fifteen_small_viewgroup);
		fifteenSmallViewGroup.setOnClickListener(this);

		thirtySmallViewGroup = findViewById(R.id.thirty_small_viewgroup);
		thirtySmallViewGroup.setOnClickListener(this);

		oneHourSmallViewGroup = findViewById(R.id.onehour_small_viewgroup);
		oneHourSmallViewGroup.setOnClickListener(this);

		oneDaySmallViewGroup = findViewById(R.id.oneday_small_viewgroup);
		oneDaySmallViewGroup.setOnClickListener(this);

		twoDaySmallViewGroup = findViewById(R.id.twoday_small_viewgroup);
		twoDaySmallViewGroup.setOnClickListener(this);

		fifteenLargeViewGroup = findViewById(R.id.fifteen_large_viewgroup);

		thirtyLargeViewGroup = findViewById(R.id.thirty_large_viewgroup);

		oneHourLargeViewGroup = findViewById(R.id.onehour_large_viewgroup);

		oneDayLargeViewGroup = findViewById(R.id.oneday_large_viewgroup);

		twoDayLargeViewGroup = findViewById(R.id.twoday_large_viewgroup);

		// The room toggle starts on when the meeting already has a host number; getHostAvatar must
		// not return null here. Its clicks go to the presenter instead of flipping state here, and
		// clearMembers holds the rules for turning it on or off.
		personalVmrRoomButton = (ToggleButton) findViewById(R.id.personal_vmr_room_btn);
		if (!meeting.getHostAvatar()
				.isEmpty()) {
			personalVmrOn = true;
			personalVmrRoomButton.setToggleOn();
		} else {
			personalVmrOn = false;
			personalVmrRoomButton.setToggleOff();
		}

		personalVmrRoomButton.setOnClickListener(this);
		personalVmrRelative = findViewById(R.id.personal_vmr_room_relative);

		fifteenSmallText = (TextView) findViewById(R.id.fifteen_small_text);
		thirtySmallText = (TextView) findViewById(R.id.thirty_small_text);
		oneHourSmallText = (TextView) findViewById(R.id.onehour_small_text);
		oneDaySmallText = (TextView) findViewById(R.id.oneday_small_text);
		twoDaySmallText = (TextView) findViewById(R.id.twoday_small_text);
	}

	/**
	 * Requires extras holding a Conference under EXTRA_CONFERENCE_BEAN with non-null tags; a
	 * missing one throws a NullPointerException. sourceType falls back to -1, which matches none
	 * of updateVisibility's branches.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		meeting = (Conference) extras.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
		sourceType = extras.getInt(NewMeetingActivity.KEY_MEETING_MODEL, -1);
		reminderList.addAll(meeting.getTags());
	}

	/**
	 * Flips the personal room on or off, refusing with a toast when the user has no personal room
	 * number. Turning off clears the host number and, for sources 1 and 3, shows the PIN fields
	 * again. Turning on needs a four-character room PIN, otherwise it shows the length dialog and
	 * changes nothing. A guest PIN of another length makes the presenter reset it first.
	 * personalVmrOn flips only at the end, so the early returns keep it as it was.
	 */
	@Override
	public void clearMembers() {

		if (app.getUserInfo()
				.getUserProfile()
				.getNumber()
				.isEmpty()) {
			CommonUtils.showToast(this, getResources().getString(R.string.str_nopersonalvmr));
			return;
		}

		String pin = app.getUserInfo()
				.getUserProfile()
				.getPin();
		String guestPin = app.getUserInfo()
				.getUserProfile()
				.getGuestPin();

		if (personalVmrOn) {
			personalVmrRoomButton.setToggleOff();
			meeting.setHostAvatar("");
			if (sourceType == 3 || sourceType == 1) {
				pinViewGroup.setVisibility(View.VISIBLE);
				guestPinViewGroup.setVisibility(View.VISIBLE);
			}
		} else {
			if (pin.length() != 4) {
				showPinLengthError();
				return;
			}
			if (guestPin.length() != 4) {
				presenter.resetPin();
			}

			personalVmrRoomButton.setToggleOn();
			meeting.setHostAvatar(app.getUserInfo()
					.getUserProfile()
					.getNumber());
			guestPinViewGroup.setVisibility(View.GONE);
			pinViewGroup.setVisibility(View.GONE);
		}

		personalVmrOn = !personalVmrOn;
	}

	/**
	 * Syncs the screen to the meeting. A host number equal to the user's own non-empty number
	 * forces personalVmrOn on; this method never turns it off. It then shows or hides sections by
	 * source, restores the two meeting toggles and the reminder toggle, and highlights the first
	 * saved reminder.
	 */
	public void updateVisibility(int source) {
		if (!TextUtils.isEmpty(app.getUserInfo()
				.getUserProfile()
				.getNumber()) && app.getUserInfo()
				.getUserProfile()
				.getNumber()
				.equals(meeting.getHostAvatar())) {
			personalVmrOn = true;
		}
		setPersonalVmrChecked(personalVmrOn);
		// The PIN rows stay hidden while the personal room supplies the PINs. The fields are
		// refilled from the meeting with the cursor at the end.
		if (source == 3 || sourceType == 1) {
			if (!personalVmrOn) {
				pinViewGroup.setVisibility(View.VISIBLE);
				guestPinViewGroup.setVisibility(View.VISIBLE);
			} else {
				pinViewGroup.setVisibility(View.GONE);
				guestPinViewGroup.setVisibility(View.GONE);
			}
			remindRelative.setVisibility(View.VISIBLE);
			guestPinEdit.setText(meeting.getTopic());
			guestPinEdit.setSelection(meeting.getTopic()
					.length());
			pinEdit.setText(meeting.getPassword());
			pinEdit.setSelection(meeting.getPassword()
					.length());
		} else if (source == 2) {
			pinViewGroup.setVisibility(View.GONE);
			guestPinViewGroup.setVisibility(View.GONE);
			remindRelative.setVisibility(View.GONE);
		} else if (source == 0) {
			pinViewGroup.setVisibility(View.GONE);
			guestPinViewGroup.setVisibility(View.GONE);
			personalVmrRelative.setVisibility(View.GONE);
		}

		if (meeting.isCanSpeak()) {
			confStartTypeButton.setToggleOn();
		} else {
			confStartTypeButton.setToggleOff();
		}

		if (meeting.isRecordEnabled()) {
			automaticCallButton.setToggleOn();
		} else {
			automaticCallButton.setToggleOff();
		}

		setRemindTimeVisible(meeting.isChatEnabled());

		// Tags hold minute strings, and a non-numeric first tag makes parseInt throw. Only the
		// first is highlighted; for example, "60" highlights one hour.
		if (meeting.isChatEnabled()) {
			this.remindButton.setToggleOn();
			ArrayList<String> reminders = meeting.getTags();
			if (reminders.size() > 0) {
				int minute = Integer.parseInt(reminders.get(0));
				removeMemberAt(minute);
			}
		} else {
			this.remindButton.setToggleOff();
		}
	}

	/**
	 * Returns the live reminder list, not a copy, so changes made through it are what
	 * showMemberList saves.
	 */
	@Override
	public ArrayList getMembers() {
		return reminderList;
	}

	@Override
	public void onClick(View v) {
		presenter.onClick(v);
	}

	/**
	 * Writes the edits back into the meeting and sets the result without finishing. For sources 1
	 * and 3 the PINs come from the profile when the personal room is on, otherwise from the
	 * trimmed fields. The host PIN goes to both password and location. The result flag is true
	 * only when both PINs pass isValidPin and do not match. Example: "1234" and "1234" are each
	 * valid but matching, so the flag is false.
	 */
	@Override
	public void showMemberList() {
		if (sourceType == 1 || sourceType == 3) {
			if (personalVmrOn) {
				PersonalVmrInfo mPersonalVMR = app.getUserInfo()
						.getUserProfile();
				meeting.setPassword(mPersonalVMR.getPin());
				meeting.setLocation(mPersonalVMR.getPin());
				// A profile guest PIN longer than four characters is replaced by "0000"; four or
				// fewer is kept as is.
				if (app.getUserInfo()
						.getUserProfile()
						.getGuestPin()
						.length() <= 4) {
					meeting.setTopic(mPersonalVMR.getGuestPin());
				} else {
					meeting.setTopic("0000");
				}
			} else {
				meeting.setPassword(pinEdit.getText()
						.toString()
						.trim());
				meeting.setLocation(pinEdit.getText()
						.toString()
						.trim());
				meeting.setTopic(guestPinEdit.getText()
						.toString()
						.trim());
			}
		}

		// When the personal room supplied the PINs, the check reads the values stored above;
		// otherwise it reads the edit fields.
		boolean usesStoredPins = personalVmrOn && (sourceType == 1 || sourceType == 3);
		String hostPin = usesStoredPins ? meeting.getPassword() : pinEdit.getText()
				.toString()
				.trim();
		String guestPin = usesStoredPins ? meeting.getTopic() : guestPinEdit.getText()
				.toString()
				.trim();
		boolean isPinCorrect = presenter.isValidPin(hostPin) && presenter.isValidPin(guestPin);

		boolean isMatching = presenter.isPinMatching(hostPin, guestPin);

		isPinCorrect = isPinCorrect && !isMatching;

		meeting.setTags(reminderList);
		Intent intent = new Intent();
		intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, meeting);
		intent.putExtra(BroadcastConstants.EXTRA_PIN_IS_CORRECT, isPinCorrect);
		setResult(resultCode, intent);
	}

	/**
	 * Only moves the toggle; personalVmrOn and the meeting are left as they are.
	 */
	public void setPersonalVmrChecked(boolean show) {
		if (show) {
			personalVmrRoomButton.setToggleOn();
		} else {
			personalVmrRoomButton.setToggleOff();
		}
	}

	/**
	 * Shown when the profile's room PIN is not four characters. OK opens the screen for editing
	 * that PIN, and Cancel just dismisses.
	 */
	public void showPinLengthError() {
		new AlertDialog.Builder(this).setTitle("会控密码长度错误")
				.setMessage("会控密码长度必须为四位，请点击确定去修改您的个人云会议室密码！")
				.setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						openCloudRoomPin();
					}
				})
				.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
				.create()
				.show();
	}

	/**
	 * Hides the keyboard, using the guest PIN field to reach the window.
	 */
	@Override
	public void hideMemberList() {
		CommonUtils.hideKeyboard(this, guestPinEdit);
	}

	/**
	 * Finishing delivers whatever result showMemberList set earlier.
	 */
	@Override
	public void showMuteState() {
		finish();
	}

	/**
	 * Only shows the PIN-validity toast; the screen stays open.
	 */
	@Override
	public void hideMuteState() {
		CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_valid));
	}

	/**
	 * Highlights one reminder choice. It first resets every choice to small and hides the large
	 * ones, then swaps the small view for the large one of the given minutes. Minutes other than
	 * 15, 30, 60, 1440 and 2880, such as 0, leave none highlighted.
	 */
	@Override
	public void removeMemberAt(int minute) {
		showAllReminderOptions();
		hideLargeReminderOptions();
		switch (minute) {
			case 15:
				showFifteenLargeOption();
				break;
			case 30:
				showThirtyLargeOption();
				break;
			case 60:
				showOneHourLargeOption();
				break;
			case 60 * 24:
				showOneDayLargeOption();
				break;
			case 60 * 24 * 2:
				showTwoDayLargeOption();
				break;
		}
	}

	public void setRemindTimeVisible(boolean show) {
		remindTimeViewGroup.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The presenter is closed before the default back handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		presenter.close();
		super.onBackPressed();
	}

	/**
	 * Passes the user's profile under "mPersonalVMR" for the PIN screen to edit.
	 */
	public void openCloudRoomPin() {
		Intent pinIntent = new Intent(this, CloudRoomPinActivity.class);
		pinIntent.putExtra("mPersonalVMR", app.getUserInfo()
				.getUserProfile());
		startActivity(pinIntent);
	}

	/**
	 * Greys the given choice and every longer one, and disables their clicks. The two-day choice
	 * is disabled after the switch for every listed case. An unlisted value returns through
	 * default and changes nothing. Example: 60 greys one hour, one day and two days and disables
	 * all three.
	 */
	public void disableReminderOptions(int minute) {
		switch (minute) {
			case 15 :
				fifteenSmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				thirtySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				oneHourSmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				oneDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				twoDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));

				fifteenSmallViewGroup.setEnabled(false);
				thirtySmallViewGroup.setEnabled(false);
				oneHourSmallViewGroup.setEnabled(false);
				oneDaySmallViewGroup.setEnabled(false);
				break;
			case 30 :
				thirtySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				oneHourSmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				oneDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				twoDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));

				thirtySmallViewGroup.setEnabled(false);
				oneHourSmallViewGroup.setEnabled(false);
				oneDaySmallViewGroup.setEnabled(false);
				break;
			case 60 :
				oneHourSmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				oneDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				twoDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));

				oneHourSmallViewGroup.setEnabled(false);
				oneDaySmallViewGroup.setEnabled(false);
				break;
			case 60 * 24 :
				oneDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				twoDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));

				oneDaySmallViewGroup.setEnabled(false);
				break;
			case 60 * 24 * 2 :
				twoDaySmallText.setTextColor(getResources().getColor(R.color.ccilinecolor_d8));
				break;
			default :
				return;
		}
		twoDaySmallViewGroup.setEnabled(false);
	}

	public void showAllReminderOptions() {
		fifteenSmallViewGroup.setVisibility(View.VISIBLE);
		thirtySmallViewGroup.setVisibility(View.VISIBLE);
		oneHourSmallViewGroup.setVisibility(View.VISIBLE);
		oneDaySmallViewGroup.setVisibility(View.VISIBLE);
		twoDaySmallViewGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE rather than GONE keeps the large views' space in the layout.
	 */
	public void hideLargeReminderOptions() {
		fifteenLargeViewGroup.setVisibility(View.INVISIBLE);
		thirtyLargeViewGroup.setVisibility(View.INVISIBLE);
		oneHourLargeViewGroup.setVisibility(View.INVISIBLE);
		oneDayLargeViewGroup.setVisibility(View.INVISIBLE);
		twoDayLargeViewGroup.setVisibility(View.INVISIBLE);
	}

	/**
	 * Swaps the 15-minute small view for its large one; the show methods below do the same for
	 * their own times.
	 */
	public void showFifteenLargeOption() {
		fifteenSmallViewGroup.setVisibility(View.GONE);
		fifteenLargeViewGroup.setVisibility(View.VISIBLE);
	}

	public void showThirtyLargeOption() {
		thirtySmallViewGroup.setVisibility(View.GONE);
		thirtyLargeViewGroup.setVisibility(View.VISIBLE);
	}

	public void showOneHourLargeOption() {
		oneHourSmallViewGroup.setVisibility(View.GONE);
		oneHourLargeViewGroup.setVisibility(View.VISIBLE);
	}

	public void showOneDayLargeOption() {
		oneDaySmallViewGroup.setVisibility(View.GONE);
		oneDayLargeViewGroup.setVisibility(View.VISIBLE);
	}

	public void showTwoDayLargeOption() {
		twoDaySmallViewGroup.setVisibility(View.GONE);
		twoDayLargeViewGroup.setVisibility(View.VISIBLE);
	}
}
