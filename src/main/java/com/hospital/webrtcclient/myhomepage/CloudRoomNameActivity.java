/*
 * Edits a personal cloud room's name. The field is filled from the "mPersonalVMR" extra, and
 * tapping OK copies the text into that object and sends it through UserApi.changePersonalVmrInfo.
 * On success it returns the name under "PERSONAL_VMR_NAME" with result code 74, which
 * CloudRoomActivity reads, and finishes; on failure it shows the response and stays open.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.ui.ClearEditText;

/** 
 * 描述:云会议室名称编辑界面
 *
 */
public class CloudRoomNameActivity extends CCIBaseActivity implements View.OnClickListener {
	/**个人云会议室信息 */
	private PersonalVmrInfo personalVmr;

	/** 会议名称编辑框 */
	private ClearEditText nameEdit;

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);
		TextView backText = (TextView) findViewById(R.id.back_text);
		backText.setOnClickListener(this);
		// A back label longer than six characters, such as a seven-letter title, is replaced by
		// the short str_back text.
		if(backText.getText().toString().length()>6){
			backText.setText(getResources().getString(R.string.str_back));
		}
		nameEdit = (ClearEditText) findViewById(R.id.cloud_room_name_edit);
		nameEdit.setText(personalVmr.getName());
		// Puts the cursor at the end; a missing "mPersonalVMR" extra throws here.
		nameEdit.setSelection(nameEdit.getText().length());
		// The keyboard opens at once so the user can type straight away.
		CommonUtils.showKeyboard(nameEdit);
		TextView okText = (TextView) findViewById(R.id.ok_text);
		okText.setOnClickListener(this);
	}
	
	/**
	 * 保存会议名称
	 */
	private void saveName(){
		UserApi.changePersonalVmrInfo(personalVmr, true, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(Object object) {
		    	Log.i("apiChangePersonalVMRInfo", "apiChangePersonalVMRInfo Success");
		    	Log.i("apiChangePersonalVMRInfo", object.toString());
		    	// The server's reply is shown as a toast before the result is set.
		    	CommonUtils.showToast(getApplicationContext(), object.toString());
		    	Intent intent =new Intent();
		    	intent.putExtra("PERSONAL_VMR_NAME",personalVmr.getName());
				// Result code 74 tells CloudRoomActivity to update its name view and its copy of
				// the room.
				setResult(74,intent);
				finish();
			}
			
			@Override
			public void onFailure(String response) {
				Log.i("apiGetPersonalContact", "apiGetPersonalContact Fail" + response);
				// An empty failure response shows no toast; the activity stays open either way.
				if(!CommonUtils.isEmpty(response)){
					CommonUtils.showToast(getApplicationContext(), response);
				}
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
		case R.id.back_text:
			finish();
			break;
		case R.id.ok_text:
			// The edited name is written into personalVmr before the request, so it stays in this
			// object even if the save fails.
			personalVmr.setName(nameEdit.getText().toString());
			saveName();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cloud_room_name);
		personalVmr = new PersonalVmrInfo();
		Intent intent = this.getIntent();
		if(intent!=null){
			// The extra replaces the placeholder created just above.
			personalVmr = (PersonalVmrInfo) intent.getSerializableExtra("mPersonalVMR");
		}
		
		initViews();
	}
}
