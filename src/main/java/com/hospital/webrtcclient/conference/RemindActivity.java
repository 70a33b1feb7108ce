/*
 * Lets the user pick how long before a scheduled conference a calendar reminder fires, or none,
 * and saves that choice to the device calendar through CalendarReminder. onCreate loads the
 * conference, reads any stored reminder for its subject to get the event id and current minutes,
 * and marks that option. Tapping an option changes remindMinutes and enables Save only when it
 * differs from the loaded value; Save checks permissions and timing, writes or removes the event,
 * and returns the minutes and add flag to the caller.
 */
package com.hospital.webrtcclient.conference;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.conference.model.Conference;

public class RemindActivity extends CCIBaseActivity implements
		View.OnClickListener {

	public static String reminderTimeKey = "REMINDTIME";
	public static String addEventKey = "ISADDEVENT";
	/**
	 * Sent back as the result code in returnResult.
	 */
	public static int requestCode = 502;

	private ViewGroup nullButton, beginButton, fifteenButton, thirtyButton, sixtyButton, oneDayButton;
	private ImageView nullImage, beginImage, fifteenImage, thirtyImage, sixtyImage, oneDayImage;

	private TextView saveText;
	private ViewGroup saveButton;
	
	private Conference conference;
	
	/**
	 * Calendar event id of the stored reminder; 0 means none is known.
	 */
	private long eventId = 0;

	/**
	 * -1 means no reminder; the options set 0, 15, 30, 60 or 1440 minutes.
	 */
	private int remindMinutes = -1;
	/**
	 * The value loaded in onCreate; Save stays disabled while the selection equals it.
	 */
	private int originalMinutes = -1;
	private boolean isAddEvent = false;

	private SharedPreferences prefs;
	private CalendarReminder calendarHelper;

	/**
	 * Whether access is denied or permanently refused, the request is repeated with code 0x03,
	 * handled in onRequestPermissionsResult; a grant needs no action.
	 */
	private void requestCalendarPermission() {
		PermissionConstants.checkPermissions(this, new String[]{
						Manifest.permission.READ_CALENDAR,
						Manifest.permission.WRITE_CALENDAR
				},
				new PermissionConstants.PermissionListener() {
					@Override
					public void onGranted() {
					}
					@Override
					public void onNeverAskAgain(String... permissions) {
						PermissionConstants.requestPermissions(RemindActivity.this, new String[]{
								Manifest.permission.READ_CALENDAR,
								Manifest.permission.WRITE_CALENDAR
						}, 0x03);
					}
					@Override
					public void onDenied(String... permissions) {
						PermissionConstants.requestPermissions(RemindActivity.this, new String[]{
								Manifest.permission.READ_CALENDAR,
								Manifest.permission.WRITE_CALENDAR
						}, 0x03);
					}
		});
	}

	private void saveReminder(long startTime, long endTime, String description) {
		// Choosing no reminder removes the existing event and its stored record; if there was
		// none, the method returns without finishing the screen.
		if (remindMinutes == -1) {
			if (eventId != 0) {
				calendarHelper.removeCalendarEvent(eventId);
				calendarHelper.deleteReminder(conference.getSubject());
			}else{
				return;
			}
		} else {
			// A new reminder replaces any old event: the old one is removed first, then a fresh
			// event is added and its id read back.
			if (eventId != 0) {
				calendarHelper.removeCalendarEvent(eventId);
			}
			boolean success = calendarHelper.addCalendarEvent(conference.getHostId(), remindMinutes, startTime, endTime, description);
			if (!success) {
				CommonUtils.showToast(this, getString(R.string.str_save_fail));
				// On failure the screen stays open with the selection intact so the user can
				// retry.
				return ;
			} else {
				eventId = calendarHelper.getEventId();
				// isAddEvent is true when the reminder loaded at start was none, so the stored
				// record is inserted rather than updated.
				if (isAddEvent) {
					calendarHelper.insertReminder(eventId, remindMinutes, conference.getSubject());
				} else {
					calendarHelper.updateReminder(eventId, remindMinutes, conference.getSubject());
				}
				CommonUtils.showToast(this, getString(R.string.str_save_success));
			}
		}

		returnResult();
	}

	private void loadConference() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		conference = (Conference) bundle.get(ConferenceDetailActivity.conferenceKey);
	}

	private void initViews() {

		saveText = (TextView) findViewById(R.id.save_text);
		saveText.setTextColor(getResources().getColor(
				R.color.ccitextgray9));

		saveButton = (ViewGroup) findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		saveButton.setClickable(false);

		ViewGroup backButton = (ViewGroup) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);

		nullButton = (ViewGroup) findViewById(R.id.null_button);
		nullButton.setOnClickListener(this);
		nullImage = (ImageView) findViewById(R.id.null_img);

		beginButton = (ViewGroup) findViewById(R.id.begin_button);
		beginButton.setOnClickListener(this);
		beginImage = (ImageView) findViewById(R.id.begin_img);

		fifteenButton = (ViewGroup) findViewById(R.id.fifteen_button);
		fifteenButton.setOnClickListener(this);
		fifteenImage = (ImageView) findViewById(R.id.fifteen_img);

		thirtyButton = (ViewGroup) findViewById(R.id.thirty_button);
		thirtyButton.setOnClickListener(this);
		thirtyImage = (ImageView) findViewById(R.id.thirty_img);

		sixtyButton = (ViewGroup) findViewById(R.id.sixty_button);
		sixtyButton.setOnClickListener(this);
		sixtyImage = (ImageView) findViewById(R.id.sixty_img);

		oneDayButton = (ViewGroup) findViewById(R.id.one_day_button);
		oneDayButton.setOnClickListener(this);
		oneDayImage = (ImageView) findViewById(R.id.one_day_img);

	}
	
	private void updateSaveButton() {
		// Save is greyed and unclickable when the selection matches what was loaded, e.g. loaded
		// 15 and tapping 15 again.
		if(remindMinutes == originalMinutes) {
			saveText.setTextColor(getResources().getColor(R.color.ccitextgray9));
			saveButton.setClickable(false);
		}else {
			saveText.setTextColor(getResources().getColor(R.color.cciblue));
			saveButton.setClickable(true);
		}
	}

	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra(reminderTimeKey, remindMinutes);
		intent.putExtra(addEventKey, isAddEvent);
		setResult(requestCode, intent);
		finish();
	}

	private void showView(View imageView) {
		imageView.setVisibility(View.VISIBLE);
	}

	private void hideViews(View... views) {
		for (View view : views) {
			view.setVisibility(View.GONE);
		}
	}

	private void hideAllOptionIcons() {
		hideViews(nullImage, beginImage, fifteenImage, thirtyImage, sixtyImage, oneDayImage);
	}
	
	private boolean isRemindTimeValid() {
		long startTime = conference.getScheduledStart();
		// The start must be at least remindMinutes ahead of now; for 15 the margin is 900000 ms,
		// so a meeting 10 minutes away fails.
		if (startTime >= System.currentTimeMillis() + remindMinutes * 60 * 1000) {
			return true;
        }
		return false;
	}

	private void updateSelectedOption() {
		isAddEvent = (remindMinutes == -1);
		switch (remindMinutes) {
		case -1:
			hideAllOptionIcons();
			showView(nullImage);
			break;
		case 0:
			hideAllOptionIcons();
			showView(beginImage);
			break;
		case 15:
			hideAllOptionIcons();
			showView(fifteenImage);
			break;
		case 30:
			hideAllOptionIcons();
			showView(thirtyImage);
			break;
		case 60:
			hideAllOptionIcons();
			showView(sixtyImage);
			break;
		case 1440:
			hideAllOptionIcons();
			showView(oneDayImage);
			break;
		// A stored value outside the listed options leaves the icons as the layout defines them.
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns the current selection to the caller even if it was never saved.
		returnResult();
	}

	@Override
	public void onClick(View v) {

		// Participant names are joined with ";" into the event description, e.g. "A;B;C", or a
		// placeholder string when the list is empty.
		String participents = "";
		if(conference.getParticipants().size()==0){
			participents=this.getResources().getString(R.string.str_noaddress_add);
		}else{
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<conference.getParticipants().size();i++){
				sb.append((i==conference.getParticipants().size()-1)?conference.getParticipants().get(i).getName():conference.getParticipants().get(i).getName()+";");
			}
			participents=sb.toString();
		} 
		
		long startTime = conference.getScheduledStart();
		// The end time adds getMaxMembers() minutes to the start, e.g. 90 adds 5400000 ms.
		long endTime = startTime + conference.getMaxMembers() * 60 * 1000;
		
		switch (v.getId()) {
		case R.id.back_button:
			this.finish();
			break;
		case R.id.save_button:
			if (PermissionConstants.hasPermission(RemindActivity.this, Manifest.permission.READ_CALENDAR)
					 && PermissionConstants.hasPermission(RemindActivity.this, Manifest.permission.WRITE_CALENDAR)) {
				 // Saving needs both calendar permissions and a start far enough ahead; otherwise
				 // a toast explains and nothing is written.
				 if (isRemindTimeValid()) {
				 	saveReminder(startTime, endTime, participents);
				 } else {
				 	// The toast shows the time left until the start in whole minutes, e.g. 600000
				 	// ms becomes 10.
				 	String srt = String.format(getResources().getString(R.string.str_error_remindtime), DateTimeUtils.formatHoursMinutesCn((int)(conference.getScheduledStart() - System.currentTimeMillis()) / 60 / 1000));
				 	CommonUtils.showToast(this, srt);
				 }
			}else {
				CommonUtils.showToast(this, "日历权限未打开！");
			}
			 
			break;
		case R.id.null_button:
			hideAllOptionIcons();
			showView(nullImage);
			remindMinutes = -1;
			updateSaveButton();
			break;
		case R.id.begin_button:
			hideAllOptionIcons();
			showView(beginImage);
			remindMinutes = 0;
			updateSaveButton();
			break;
		case R.id.fifteen_button:
			hideAllOptionIcons();
			showView(fifteenImage);
			remindMinutes = 15;
			updateSaveButton();
			break;
		case R.id.thirty_button:
			hideAllOptionIcons();
			showView(thirtyImage);
			remindMinutes = 30;
			updateSaveButton();
			break;
		case R.id.sixty_button:
			hideAllOptionIcons();
			showView(sixtyImage);
			remindMinutes = 60;
			updateSaveButton();
			break;
		case R.id.one_day_button:
			hideAllOptionIcons();
			showView(oneDayImage);
			remindMinutes = 1440;
			updateSaveButton();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		
		prefs = getSharedPreferences("calendar_event", Context.MODE_PRIVATE);
		calendarHelper = new CalendarReminder(this);
		
		loadConference();
		initViews();
		
		// The reminder is looked up by conference subject; the helper then supplies the event id
		// and the minutes used as both current and original selection.
		calendarHelper.loadReminder(conference.getSubject());
		eventId =calendarHelper.getEventId();

		remindMinutes = calendarHelper.getRemindTime();
		originalMinutes = calendarHelper.getRemindTime();
		updateSelectedOption();
		requestCalendarPermission();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
										   @NonNull final int[] grantResults) {
		switch (requestCode) {
			case 0x03: {
				// Only the 0x03 request is handled; a refusal just shows a toast, and saving stays
				// blocked by the checks in onClick.
				if (!PermissionConstants.verifyPermissions(grantResults)) {
					Toast.makeText(this, "日历权限未开启！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
