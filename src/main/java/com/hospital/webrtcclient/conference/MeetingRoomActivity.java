/*
 * Places and ends a point-to-point call between a chosen room and a name typed in or filled in
 * from a contact. The room comes back as a result from MeetingRoomNumberActivity, and the contact
 * from ChooseFromContactActivity, both through onActivityResult. A successful call swaps the enter
 * layout for the hangup layout and starts a one-second Timer. The Timer's ticks go to
 * DurationHandler on the main thread, which shows the elapsed time and counts seconds. A
 * successful hangup swaps the layouts back and stops the timer.
 */
package com.hospital.webrtcclient.conference;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.ChooseFromContactActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.p2pcall.P2pCallHistoryActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MeetingRoomActivity extends CCIBaseActivity implements View.OnClickListener {

    private EditText meetingRoomEdit;
    private EditText meetingNameEdit;

    /**
     * Starts as an empty ConferenceInfo from onCreate and is replaced only by a picker result, so
     * callP2p and hangupP2p use whatever account it holds at that moment.
     */
    private ConferenceInfo room;
    private ContactDetail selectedContact;

    private RelativeLayout enterLayout;
    private RelativeLayout hangupLayout;

    private TextView durationText;
    /**
     * Elapsed call seconds. Only DurationHandler increments it, on the main thread, and a
     * successful hangup resets it to 0.
     */
    private int seconds = 0;
    private Timer mTimer = null;
    private Handler mDurationHandler = new DurationHandler();

    private void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);

        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setOnClickListener(this);

        TextView historyText = (TextView) findViewById(R.id.history_text);
        historyText.setOnClickListener(this);

        ImageView roomImage = (ImageView) findViewById(R.id.room_image);
        roomImage.setOnClickListener(this);

        meetingRoomEdit = (EditText) findViewById(R.id.meeting_room_edit);
        // Disabled so the room name can only be set through the room picker result.
        meetingRoomEdit.setEnabled(false);

        meetingNameEdit = (EditText) findViewById(R.id.meeting_name_edit);

        ImageView contactImage = (ImageView) findViewById(R.id.contact_image);
        contactImage.setOnClickListener(this);

        Button callButton = (Button) findViewById(R.id.call_button);
        callButton.setOnClickListener(this);

        Button hangupButton = (Button) findViewById(R.id.hangup_button);
        hangupButton.setOnClickListener(this);

        enterLayout = (RelativeLayout) findViewById(R.id.enter_relative);
        hangupLayout = (RelativeLayout) findViewById(R.id.hangup_relative);

        durationText = (TextView) findViewById(R.id.duration_text);
    }

    /**
     * Opens the contact list in single-choice meeting mode and passes a new, empty ContactDetail
     * as "defaultHost". The chosen contact arrives in onActivityResult under
     * REQUEST_PICK_ONE_CONTACT.
     */
    private void openContactPicker() {
        Intent pickerIntent = new Intent(this, ChooseFromContactActivity.class);
        pickerIntent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        pickerIntent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, true);
        pickerIntent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, true);

        ContactDetail host = new ContactDetail();
        pickerIntent.putExtra("defaultHost", host);
        startActivityForResult(pickerIntent, BroadcastConstants.REQUEST_PICK_ONE_CONTACT);
    }

    private void callP2p() {
        // Sends the room's account together with the current text of the name field. That text may
        // be typed by hand or come from the picked contact's nickname.
        P2pApi.callP2p(room.getAccount(), meetingNameEdit.getText().toString(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.i("callApiCallP2p", "callApiCallP2p Success");
                Log.i("callApiCallP2p", obj.toString());
                CommonUtils.showToast(MeetingRoomActivity.this, obj.toString());
                enterLayout.setVisibility(View.GONE);
                hangupLayout.setVisibility(View.VISIBLE);

                startDurationTimer();
            }

            @Override
            public void onFailure(String s) {
                Log.i("callApiCallP2p", "callApiCallP2p Fail" + s);
                if (!CommonUtils.isEmpty(s)) {
                    CommonUtils.showToast(getApplicationContext(), s);
                }
            }
        });
    }

    /**
     * On success the layouts are restored, the counter is reset and the timer is cancelled. mTimer
     * keeps the cancelled instance, and the next call builds a new Timer, because a cancelled
     * Timer cannot be scheduled again.
     */
    private void hangupP2p() {
        P2pApi.hangupP2p(room.getAccount(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.i("apiP2PHangup", "apiP2PHangup Success");
                Log.i("apiP2PHangup", obj.toString());
                enterLayout.setVisibility(View.VISIBLE);
                hangupLayout.setVisibility(View.GONE);
                if (mTimer != null) {
                    seconds = 0;
                    mTimer.cancel();
                }
            }

            @Override
            public void onFailure(String s) {
                Log.i("apiP2PHangup", "apiP2PHangup Fail" + s);
                if (!CommonUtils.isEmpty(s)) {
                    CommonUtils.showToast(getApplicationContext(), s);
                }
            }
        });
    }

    private void openRoomNumberPicker() {
        Intent intent = new Intent(this, MeetingRoomNumberActivity.class);
        startActivityForResult(intent, BroadcastConstants.REQUEST_CODE_MEETING_ROOM);
    }

    private void openHistory() {
        Intent historyIntent = new Intent(this, P2pCallHistoryActivity.class);
        startActivity(historyIntent);
    }

    /**
     * Fires first with no delay and then every 1000 ms. The first tick shows 00:00:00. The
     * TimerTask runs on the Timer's own thread, so it only posts a message, and the view is
     * updated in DurationHandler.
     */
    public void startDurationTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                mDurationHandler.sendMessage(message);
            }
        }, 0, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The result code must match the picker's own code, so leaving the picker without choosing
        // keeps the current room. The contact check below is independent and uses its own request
        // and result codes.
        if (requestCode == BroadcastConstants.REQUEST_CODE_MEETING_ROOM && resultCode == BroadcastConstants.RESULT_CODE_MEETING_ROOM && result != null) {
            Bundle bundle = result.getExtras();
            room = (ConferenceInfo) bundle.get(BroadcastConstants.EXTRA_MEETING_ROOM);
            meetingRoomEdit.setText(room.getName());
        }

        if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT && resultCode == BroadcastConstants.RESULT_CONTACT_PICKED && result != null) {
            Bundle bundle = result.getExtras();
            selectedContact = (ContactDetail) bundle.get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
            meetingNameEdit.setText(selectedContact.getNickname());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                finish();
                break;
            case R.id.history_text:
                openHistory();
                break;
            case R.id.room_image:
                openRoomNumberPicker();
                break;
            case R.id.contact_image:
                openContactPicker();
                break;
            case R.id.call_button:
                // Only the call is gated on connectivity. Hangup is sent without this check.
                if (CommonUtils.isNetworkAvailable(this)) {
                    callP2p();
                } else {
                    CommonUtils.showToast(this, getResources().getString(R.string.str_network_error));
                }
                break;
            case R.id.hangup_button:
                hangupP2p();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room);

        room = new ConferenceInfo();
        selectedContact = new ContactDetail();

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks and drops queued messages so that no tick reaches DurationHandler after
        // the screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mDurationHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class DurationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (durationText != null) {
                        /* 刷新 */
                        long milliseconds = seconds * 1000L;
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                        String formatted = sdf.format(milliseconds);
                        durationText.setText(formatted);
                    }
                    // Incremented after the display, so each tick shows the count from before that
                    // tick.
                    seconds++;
                    break;
            }
        }
    }
}
