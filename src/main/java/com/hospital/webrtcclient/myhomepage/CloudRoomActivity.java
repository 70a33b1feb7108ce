/*
 * Shows a personal cloud meeting room's number, name, host PIN and guest PIN, and lets the user
 * edit the name or either PIN. The room comes from the "PersonalVMR" extra, or from the current
 * user's profile when the intent has no extras. Edits happen in CloudRoomNameActivity or
 * CloudRoomPinActivity, both started with request code 70. onActivityResult writes the returned
 * value into the matching view and into personalVmr, then sends a local ACTION_MYINFO_CHANGE
 * broadcast.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;

/** 
 * 描述:云会议室详情界面
 *
 */
public class CloudRoomActivity extends CCIBaseActivity implements View.OnClickListener {
	/** 个人云会议室信息 */
	private PersonalVmrInfo personalVmr;

	private TextView pinTextView;

	private TextView nameTextView;

	private TextView guestPinTextView;

	/**
	 * Assigned in onCreate after initViews; sendRefreshBroadcast relies on it already being set
	 * when a result arrives.
	 */
	private LocalBroadcastManager broadcastManager = null;
	/**
	 * Records which PIN is being edited so onActivityResult can route a returned PIN. While it is
	 * still "", a PIN result goes to the guest branch.
	 */
	private String pinType = "";
	/**
	 * 描述:初始化页面控件
	 */
	private void initViews() {
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		TextView backText = (TextView) findViewById(R.id.back_text);
		backText.setOnClickListener(this);
		TextView cloudRoomNumText = (TextView) findViewById(R.id.cloud_room_num_text);
		cloudRoomNumText.setText(personalVmr.getNumber());
		pinTextView = (TextView) findViewById(R.id.cloud_room_pin_text);
		pinTextView.setText(personalVmr.getPin());
		// An empty host PIN shows the str_null text instead of a blank; the name and guest PIN get
		// the same treatment below.
		if (CommonUtils.isEmpty(personalVmr.getPin())) {
			pinTextView.setText(getResources().getText(R.string.str_null));
		}else {
			pinTextView.setText(personalVmr.getPin());
		}
		nameTextView = (TextView) findViewById(R.id.cloud_room_name_text);
		if (CommonUtils.isEmpty(personalVmr.getName())) {
			nameTextView.setText(getResources().getText(R.string.str_null));
		}else {
			nameTextView.setText(personalVmr.getName());
		}
		
		RelativeLayout nameRelative = (RelativeLayout) findViewById(R.id.cloud_room_name_relative);
		nameRelative.setOnClickListener(this);
		
		RelativeLayout pwdRelative = (RelativeLayout) findViewById(R.id.cloud_room_pwd_relative);
		pwdRelative.setOnClickListener(this);

		RelativeLayout guestPinRelative = (RelativeLayout) findViewById(R.id.cloud_room_guestpin_relative);
		guestPinRelative.setOnClickListener(this);

		guestPinTextView = (TextView) findViewById(R.id.cloud_room_guestpin_text);
		guestPinTextView.setText(personalVmr.getGuestPin());
		if (CommonUtils.isEmpty(personalVmr.getGuestPin())) {
			guestPinTextView.setText(getResources().getText(R.string.str_null));
		}else {
			guestPinTextView.setText(personalVmr.getGuestPin());
		}
	}
	
	/**
	 * 描述:启动云会议室名称编辑界面
	 */
	private void startNameEdit() {
		Intent intent = new Intent(CloudRoomActivity.this, CloudRoomNameActivity.class);
		// The editor reads the room under the key "mPersonalVMR", not the "PersonalVMR" key this
		// activity reads in onCreate.
		intent.putExtra("mPersonalVMR", personalVmr);
		startActivityForResult(intent, 70);
	}

	/**
	 * 描述:启动密码编辑界面
	 */
	private void startPinEdit(String pinType) {
		// Must be set before the PIN editor starts, because the result only carries the PIN value
		// and not which PIN it is.
		this.pinType = pinType;
		Intent intent = new Intent(CloudRoomActivity.this, CloudRoomPinActivity.class);
		intent.putExtra("mPersonalVMR", personalVmr);
		intent.putExtra(BroadcastConstants.EXTRA_PIN_TYPE, pinType);
		startActivityForResult(intent, 70);
	}

	/**
	 * 描述:发送刷新广播
	 */
	public void sendRefreshBroadcast() {
		Intent broadcast = new Intent();
		broadcast.setAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
		broadcastManager.sendBroadcast(broadcast);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results with a null intent are ignored. Any other result under request 70 still sends
		// the refresh broadcast, even if its code matches neither case.
		if(requestCode==70&&intent!=null){
			Bundle mBundle= intent.getExtras();
			switch(resultCode){
				case 74:
					// Result code 74 is what CloudRoomNameActivity sets on a successful save, with
					// the name under "PERSONAL_VMR_NAME".
					String name = (String)mBundle.get("PERSONAL_VMR_NAME");
					nameTextView.setText(name);
					personalVmr.setName(name);
					break;
				case 73:
					String pin = (String)mBundle.get("PERSONAL_VMR_PIN");
					// The match ignores case, and any pinType other than the host one, including
					// "", updates the guest PIN.
					if(pinType.equalsIgnoreCase(BroadcastConstants.EXTRA_HOST_PIN)){
						pinTextView.setText(pin);
						personalVmr.setPin(pin);
					} else {
						guestPinTextView.setText(pin);
						personalVmr.setGuestPin(pin);
					}
					break;
			}
			sendRefreshBroadcast();
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
		case R.id.back_text:
			finish();
			break;
		case R.id.cloud_room_name_relative:
			startNameEdit();
			break;
		case R.id.cloud_room_pwd_relative:
			startPinEdit(BroadcastConstants.EXTRA_HOST_PIN);
			break;
		case R.id.cloud_room_guestpin_relative:
			startPinEdit(BroadcastConstants.EXTRA_GUEST_PIN);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_room);
		// This placeholder is always replaced by one of the two branches below.
		personalVmr = new PersonalVmrInfo();
		Bundle mBundle= this.getIntent().getExtras();
		if(mBundle!=null){
			personalVmr=(PersonalVmrInfo) mBundle.getSerializable("PersonalVMR");
		}else{
			personalVmr=MyApplication.getInstance().getUserInfo().getUserProfile();
		}
		initViews();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
}
