/*
 * Dial-in screen for joining a meeting from a terminal: the user enters a meeting number, a PIN
 * and a SIP address. The call button is clickable only while all three are non-empty. Clicks and
 * activity results go to a TerminalJoinPresenter. That presenter drives the screen back through
 * the TerminalCallView methods here, such as showPin, showHistory, reloadHistory and
 * startRedialCountdown. A history popup under the SIP field lists up to three stored accounts, and
 * picking one fills the SIP field. RedialTimer locks the call button for three seconds and shows a
 * countdown on it.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.presenter.TerminalDialogPresenter;
import com.hospital.webrtcclient.conference.presenter.TerminalJoinPresenter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.adapter.PopupAdapter;

import java.util.ArrayList;

/**
 * 拨号入会（终端）界面
 * 
 */
public class TerminalCallActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, TerminalCallView {

	/**
	 * 会议号输入编辑框
	 */
	private ClearEditText meetingNumberEdit;

	/**
	 * pin值输入编辑框
	 */
	private ClearEditText meetingPinEdit;

	/**
	 * sip号输入编辑框
	 */
	private ClearEditText sipEdit;

	/**
	 * 呼叫按钮
	 */
	private Button loginButton;

	/**
	 * 显示密码icon
	 */
	private ImageView showImage;

	/**
	 * 会话记录popup
	 */
	private ListPopupWindow historyPopup;

	/**
	 * 会话记录适配器
	 */
	private PopupAdapter historyAdapter;

	/**
	 * 会话记录数据集
	 */
	private ArrayList<LoginAccount> historyList;

	/**
	 * Created while the activity object is constructed, before onCreate; both the history list and
	 * the popup adapter read from it.
	 */
	private CallHistoryDao historyStore = new CallHistoryDao(this);

	/**
	 * 选择地址
	 */
	private TextView chooseAddressText;

    private TextView callNoticeText;

    /**
     * Must exist before initViews runs, because initViews reads the saved SIP address from it.
     */
    private TerminalDialogPresenter callController;

	private 	RedialTimer redialTimer;

	/**
	 * Sets clickability, label and background together, so the three always match. It does nothing
	 * before loginButton has been found.
	 */
	private void setCallButton(boolean enabled, String text, int res) {
		if (loginButton != null) {
			loginButton.setClickable(enabled);
			loginButton.setText(text);
			loginButton.setBackground(getResources().getDrawable(res));
		}
	}

	/**
	 * 组件初始化
	 */
	private void initViews() {
		chooseAddressText = (TextView) findViewById(R.id.choose_address);
		chooseAddressText.setOnClickListener(this);

		showImage = (ImageView) findViewById(R.id.show_image);
		showImage.setOnClickListener(this);

        callNoticeText = (TextView) findViewById(R.id.call_notice_text);

		// 返回按钮
		ImageView backImage = (ImageView) findViewById(R.id.back_image);
		backImage.setOnClickListener(this);

		meetingNumberEdit = (ClearEditText) findViewById(R.id.meeting_number_edit);

		meetingPinEdit = (ClearEditText) findViewById(R.id.meeting_pin_edit);

		// 呼叫按钮
		loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(this);

		TextView cancelText = (TextView) findViewById(R.id.cancel_text);
		cancelText.setOnClickListener(this);

		sipEdit = (ClearEditText) findViewById(R.id.sip_edit);
		// The SIP field is prefilled before the text listeners are attached, so the prefill does
		// not run updateCallButton.
		sipEdit.setText(callController.getSavedSip());

		// 3000 ms total with a tick every 1000 ms.
		redialTimer = new RedialTimer(3000, 1000);

		meetingNumberEdit.addTextChangedListener(this);
		meetingPinEdit.addTextChangedListener(this);
		sipEdit.addTextChangedListener(this);

        // Starts disabled even when a SIP address was prefilled, because the number and PIN are
        // still empty.
        setCallButton(false,getResources().getString(R.string.str_call),R.drawable.rounded_button_bluetrans);

		ImageView imgHistory = (ImageView) findViewById(R.id.history_image);
		imgHistory.setOnClickListener(this);
		initHistoryPopup();
	}

	/**
	 * 初始化会话记录
	 */
	private void initHistoryPopup() {
		historyPopup = new ListPopupWindow(this);
		// 230 dp converted to pixels for this device.
		int width = CommonUtils.dpToPx(this, 230.0F);
		historyPopup.setWidth(width);
		historyPopup.setOnItemClickListener(this);
		historyPopup.setAnchorView(sipEdit);
		historyList = historyStore.getHistory();
		// The stored order is newest first, so trimming keeps the three newest.
		trimHistory();

		historyAdapter = new PopupAdapter(this, historyList, historyStore);
		historyPopup.setAdapter(historyAdapter);
	}

	/**
	 * 最多保留前3条会话记录
	 */
	private void trimHistory() {
		// The list is copied first because subList is a view of historyList itself, and clearing
		// historyList would invalidate it. The same list object is kept because the adapter holds
		// it. For example, 5 entries become the first 3, and 3 or fewer stay unchanged.
		if (historyList.size() > 3) {
			ArrayList<LoginAccount> tempStore = new ArrayList<LoginAccount>();
			tempStore.addAll(historyList);
			historyList.clear();
			historyList.addAll(tempStore.subList(0, 3));
		}
	}

	/**
	 * 根据输入框内容改变按钮状态
	 */
	private void updateCallButton() {
		final String string;
		final int res;
		boolean enable;
		// All three fields must be non-empty. Only clickability and background differ between the
		// branches; the label is the same.
		if (!CommonUtils.isEmpty(getMeetingPin()) && !CommonUtils.isEmpty(getMeetingNumber()) && !CommonUtils.isEmpty(getSipAddress())) {
			enable = true;
			res = R.drawable.rounded_button_blue;
			string = getResources().getString(R.string.str_call);

		} else {
			enable = false;
			res = R.drawable.rounded_button_bluetrans;
			string = getResources().getString(R.string.str_call);
		}

		setCallButton(enable, string, res);
	}

	@Override
	public void closeActivity() {
		finish();
	}

	@Override
	public void setSipFromContact(ContactDetail contactDetail) {
		// Fills the SIP field with the contact's hospital value. Through the text listener, this
		// also re-evaluates the call button.
		sipEdit.setText(contactDetail.getHospital());
	}

	@Override
	public void afterTextChanged(Editable s) {
		updateCallButton();
	}

	@Override
	public String getMeetingNumber() {
		// Returns an empty string before the views are bound, which updateCallButton treats as an
		// empty field.
		if (meetingNumberEdit != null) {
			return meetingNumberEdit.getText().toString();
		}
		return "";
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public String getMeetingPin() {
		if (meetingPinEdit != null) {
			return meetingPinEdit.getText().toString();
		}
		return "";
	}

	@Override
	public String getSipAddress() {
		if (sipEdit != null) {
			return sipEdit.getText().toString();
		}
		return "";
	}

	@Override
	public void startRedialCountdown() {
		redialTimer.start();
	}

	@Override
	public void showHistory() {
		historyPopup.show();
	}

	@Override
	public void reloadHistory() {
		// Refills the list object the adapter already holds; refreshHistory must follow for the
		// popup to redraw.
		historyList.clear();
		historyList.addAll(historyStore.getHistory());
		trimHistory();
	}

	@Override
	public void refreshHistory() {
		if (historyAdapter != null) {
			historyAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void showPin() {
		// After the transformation changes, the cursor is moved back to the end of the PIN text.
		meetingPinEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		showImage.setImageResource(R.drawable.open);
		meetingPinEdit.setSelection(meetingPinEdit.getText().toString().length());
	}

	@Override
	public void hidePin() {
		meetingPinEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		showImage.setImageResource(R.drawable.close);
		meetingPinEdit.setSelection(meetingPinEdit.getText().toString().length());
	}

	@Override
	public void openContactPicker() {
		// The picker's answer comes back through onActivityResult, which forwards it to the
		// presenter.
		startActivityForResult(contactPickerIntent(this), NewMeetingActivity.REQUEST_RECORDER);
	}

	/**
	 * The single-choice contact picker whose answer (under NewMeetingActivity.REQUEST_RECORDER)
	 * fills the SIP address; the SIP-call tab opens it too.
	 */
	static Intent contactPickerIntent(Context context) {
		Intent intent = new Intent(context, NewChooseContactActivity.class);
		intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
		intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, true);
		intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, true);
		intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, new ArrayList<ContactDetail>());
		intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
		intent.putExtra("isSelectTextClickable", false);
		intent.putExtra("isSelectRecorder", true);
		intent.putExtra("defaultHost", new ContactDetail());
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the presenter, which decides by requestCode what to do.
		callController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// All clicks registered in initViews, including back, cancel, call, the history icon, the
		// show-PIN icon and choose address, are handled by the presenter.
		callController.onClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.setupActivity(this);
		setContentView(R.layout.activity_terminal_call);
		callController = new TerminalJoinPresenter(this, this);
		initViews();
		// The PIN starts masked with the closed-eye icon.
		hidePin();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from touching the views after the activity is gone.
		if(redialTimer!=null){
            redialTimer.cancel();
        }
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the trimmed historyList that the adapter displays.
		sipEdit.setText(historyList.get(position).getAccount());
		historyPopup.dismiss();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	class RedialTimer extends CountDownTimer {

		public RedialTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
            // When the countdown ends, the notice is hidden and the button is made clickable again
            // without rechecking the fields.
            callNoticeText.setVisibility(View.GONE);
            setCallButton(true,getResources().getString(R.string.str_call),R.drawable.rounded_button_blue);
		}

		@Override
		public void onTick(long millisUntilFinished) {
            callNoticeText.setVisibility(View.VISIBLE);
            // Shows the remaining whole seconds rounded up. For example, 2998 ms gives 2+1 = 3 and
            // 1995 ms gives 2, so the label counts 3, 2, 1.
            setCallButton(false,String.format(getString(R.string.str_redial2)," （"+(millisUntilFinished/1000+1)+"s）"),R.drawable.rounded_button_bluetrans);
		}
	}

}
