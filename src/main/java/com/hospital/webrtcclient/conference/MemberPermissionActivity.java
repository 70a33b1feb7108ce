/*
 * Shows one conference participant's details and lets a chair mute, spotlight, allow presentation
 * to, or disconnect that participant through the WebRTC SDK. The participant is identified by the
 * uuid string passed as extra "P"; every action re-fetches the SDK's current participant array and
 * looks it up again instead of keeping a Participant object. A local broadcast receiver registered
 * in onCreate and removed in onDestroy rebinds the view when participants change and closes the
 * screen when the conference disconnects or the participant is gone.
 */
package com.hospital.webrtcclient.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.cci.webrtcsdk.Participant;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MemberPermissionActivity extends CCIBaseActivity implements
		View.OnClickListener {

	private ImageView returnImage;

	private TextView uriText, nameText;
	private String participantId;

	private TextView presentingText, roleText;
	private TextView attendTimeText;

	private TextView disconnectText;

	private ViewGroup disconnectLayout;

	private ToggleButton muteToggle, rxPresentationToggle, spotlightToggle;

	private LocalBroadcastManager broadcastManager = null;
	private BroadcastReceiver receiver = null;

	private CCIWebRTCSdk sdk;

	/**
	 * Scans the array in order and returns the first participant whose uuid text equals the
	 * participantId field ignoring case, or null when none does.
	 */
	private Participant findParticipant(Participant[] participants,
			String uuid) {
		for (Participant participant : participants) {
			if (participant.uuid.toString()
					.equalsIgnoreCase(participantId)) {
				return participant;
			}
		}
		return null;
	}

	private void initViews() {

		// Every lookup in this screen compares against this id.
		this.participantId = this.getIntent().getExtras().getString("P");

		uriText = (TextView) findViewById(R.id.particpant_uri_text);
		nameText = (TextView) findViewById(R.id.member_name_text);

		disconnectText = (TextView) findViewById(R.id.participant_disconnbtn_text);
		disconnectText.setOnClickListener(this);

		disconnectLayout = (ViewGroup) findViewById(R.id.disconnect_layout);

		rxPresentationToggle = (ToggleButton) findViewById(R.id.rxPresentationCheckbox);
		rxPresentationToggle
				.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {

					@Override
					public void onToggleChanged(boolean on) {
						// Each toggle handler looks the participant up afresh; if it has left
						// meanwhile, the change is dropped silently.
						Participant[] participants = sdk
								.getParticipants();
						Participant participant = findParticipant(
								participants, participantId);
						if (participant == null)
							return;
						if (on) {
							// On allows this participant to receive the presentation, off denies
							// it.
							sdk.allowRxPresentationParticipant(participant);
						} else {
							sdk.denyRxPresentationParticipant(participant);
						}
					}
				});

		muteToggle = (ToggleButton) findViewById(R.id.muteCheckbox);
		muteToggle
				.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {

					@Override
					public void onToggleChanged(boolean on) {
						Participant[] participants = sdk
								.getParticipants();
						Participant participant = findParticipant(
								participants, participantId);
						if (participant == null)
							return;
						if (on) {
							sdk.muteParticipant(participant);
						} else {
							sdk.unmuteParticipant(participant);
						}
					}
				});

		spotlightToggle = (ToggleButton) findViewById(R.id.spotlightCheckbox);
		spotlightToggle
				.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {

					@Override
					public void onToggleChanged(boolean on) {
						Participant[] participants = sdk
								.getParticipants();
						Participant participant = findParticipant(
								participants, participantId);
						if (participant == null)
							return;
						// Spotlight is set on or off directly from the toggle state.
						sdk.setParticipantSpotlight(participant, on);
					}
				});

		presentingText = (TextView) findViewById(R.id.isPresenting_text);
		roleText = (TextView) findViewById(R.id.meetingrole_text);

		attendTimeText = (TextView) findViewById(R.id.attendtime_text);

		returnImage = (ImageView) findViewById(R.id.member_return_image);
		returnImage.setOnClickListener(this);

		// bindParticipant reads sdk, so onCreate must assign sdk before calling initViews.
		bindParticipant();
	}
	
	private void bindParticipant(){
		Participant participant = findParticipant(
				sdk.getParticipants(), participantId);
		if (participant != null) {
			
			// For users who are not chairman the controls are read-only: the three toggles are
			// disabled and the disconnect area is hidden while keeping its space.
			if(!MyApplication.getInstance().isChairman()){
				rxPresentationToggle.setEnabled(false);
				muteToggle.setEnabled(false);
				spotlightToggle.setEnabled(false);
				this.disconnectLayout.setVisibility(View.INVISIBLE);
			}
			
			// uri
			String uriString = participant.uri;
			uriText.setText(uriString);
			// name
			String nameString = CommonUtils
					.isEmpty(participant.displayName) ? participant.uri
					: participant.displayName;
			nameText.setText(nameString);
			// Only the policy "ALLOW", in any letter case, turns the presentation toggle on; every
			// other value shows it off.
			if (participant.rxPresentationPolicy
					.equalsIgnoreCase("ALLOW")) {
				rxPresentationToggle.setToggleOn();
			} else {
				rxPresentationToggle.setToggleOff();
			}
			if (participant.isMuted) {
				muteToggle.setToggleOn();
			} else {
				muteToggle.setToggleOff();
			}
			if (participant.isPresenting) {
				presentingText.setText(getString(R.string.judge_yes));
			} else {
				presentingText.setText(getString(R.string.judge_no));
			}
			// Any nonzero spotlight value counts as on; only exactly 0.0 shows the toggle off.
			if (participant.spotlight == 0.0) {
				spotlightToggle.setToggleOff();
			} else {
				spotlightToggle.setToggleOn();
			}
			if (participant.role.equalsIgnoreCase("chair")) {
				roleText.setText(getString(R.string.role_meeting_control_host));
			} else {
				roleText.setText(getString(R.string.role_meeting_control_guest));
			}
			// startTime is treated as seconds and multiplied into milliseconds, so 90 becomes
			// 90000, then shown in the device's default locale as yyyy-MM-dd HH:mm:ss.
			long l = participant.startTime * 1000L;
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String time = sdf.format(Long.valueOf(l));
			attendTimeText.setText(time);
		} else {
			// When the participant is no longer in the SDK list the screen closes, including on a
			// later rebind after the participant leaves.
			closeSelf();
		}
	}

	private void registerReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(this);

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					handleIntent(intent);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		// Three actions reach handleIntent: conference disconnect, one participant changed, and
		// the participant list changed.
		filter.addAction(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT);
		filter.addAction(BroadcastConstants.ACTION_PARTICIPANT_CHANGE);
		filter.addAction(BroadcastConstants.ACTION_PARTICIPANTS_CHANGE);
		broadcastManager.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		broadcastManager.unregisterReceiver(receiver);
	}

	private void closeSelf() {
		finish();
	}

	private void disconnectParticipant() {
		Participant participant = findParticipant(sdk.getParticipants(), participantId);
		if(participant != null) { 
			// The request is sent only while the participant is still present; the screen is not
			// closed here.
			sdk.disconnectParticipant(participant);
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		if (intent != null) {
			// A single-participant change matters only when its "P" extra matches this screen's
			// id; otherwise nothing is redrawn.
			if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_PARTICIPANT_CHANGE)) {
				Bundle bundle = intent.getExtras();
				String uuid = bundle.getString("P");
				if (!uuid.equalsIgnoreCase(participantId)) {
					return;
				}
			} else if (!intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_PARTICIPANTS_CHANGE)) {

				if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_CONFERENCE_DISCONNECT)) {
					closeSelf();
				}
				return;
			}
			
			// Reached for the list change or a matching single change; rebinding may close the
			// screen if the participant is gone.
			bindParticipant();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.member_return_image:
			closeSelf();
			break;
		case R.id.participant_disconnbtn_text:
			disconnectParticipant();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_permission);

		sdk = MyApplication.getInstance().getWebRtcSdk();
		
		initViews();
		registerReceiver();
	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate so no broadcasts arrive after the activity
		// is destroyed.
		unregisterReceiver();
		super.onDestroy();
	}
}
