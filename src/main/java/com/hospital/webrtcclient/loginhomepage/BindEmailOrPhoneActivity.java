/*
 * Lets the user attach an email address or a phone number to their account through a verification
 * code. The mode comes from an intent extra, defaulting to email, and sets the labels, the type
 * code sent to the server (1 for email, 2 for phone) and which form field carries the value.
 * Requesting a code records the typed value and starts a 60-second countdown on the request
 * button. Tapping OK verifies the entered code, and only a successful check leads to bindAccount,
 * which on success broadcasts ACTION_MYINFO_CHANGE locally, cancels the countdown and closes the
 * screen. One TextWatcher on both fields keeps the two buttons' state current.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.myhomepage.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

public class BindEmailOrPhoneActivity extends CCIBaseActivity implements
		TextWatcher, View.OnClickListener {

	/**
	 * 绑定类型，默认是邮箱EXTRA_BIND_EMAIL
	 */
	private String bindType = BroadcastConstants.EXTRA_BIND_EMAIL;

	private ClearEditText emailOrPhoneEdit;
	private EditText validateEdit;
	private Button getValidateButton;
	private Button okButton;
	/**
	 * Captured when a code is requested and not re-read later: bindAccount submits this string, so
	 * editing the field after requesting a code does not change what gets bound.
	 */
	private String inputValue = "";

	/**
	 * 短信倒计时功能
	 */
	private ValidateCountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_email_or_phone);
		readBindType();
		initViews();
	}

	private void initViews() {

		ImageView backImage = (ImageView) this.findViewById(R.id.back_image);
		backImage.setOnClickListener(this);

		// 60 000 ms in total with a tick each second; the one timer object is restarted on every
		// code request.
		countDownTimer = new ValidateCountDownTimer(60 * 1000, 1000);

		emailOrPhoneEdit = (ClearEditText) this
				.findViewById(R.id.emailOrPhone_edit);
		emailOrPhoneEdit.addTextChangedListener(this);
		validateEdit = (EditText) this.findViewById(R.id.validate_edit);
		validateEdit.addTextChangedListener(this);

		getValidateButton = (Button) this.findViewById(R.id.get_validate_btn);
		getValidateButton.setOnClickListener(this);
		// Both buttons begin disabled with the translucent background until afterTextChanged sees
		// usable input.
		setGetValidateButtonState(false, R.drawable.rounded_button_bluetrans);
		okButton = (Button) this.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		setOkButtonState(false, R.drawable.rounded_button_bluetrans);

		TextView countryCodeText = (TextView) this
				.findViewById(R.id.countrycode_text);
		TextView titleText = (TextView) this.findViewById(R.id.title_text);
		TextView typeText = (TextView) this.findViewById(R.id.type_text);
		View line = this.findViewById(R.id.line);

		// Only phone mode shows the country-code label; a bindType matching neither constant
		// leaves the layout's own title, label and hint in place.
		if (BroadcastConstants.EXTRA_BIND_PHONE.equalsIgnoreCase(bindType)) {
			titleText.setText(getResources().getString(R.string.str_bind_phone));
			typeText.setText(getResources().getString(R.string.str_phone_num));
			countryCodeText.setVisibility(View.VISIBLE);
			emailOrPhoneEdit.setHint(getResources().getString(
					R.string.str_input_phone_plz));
			line.setBackgroundColor(getResources()
					.getColor(R.color.cci_bd));
		} else if (BroadcastConstants.EXTRA_BIND_EMAIL
				.equalsIgnoreCase(bindType)) {
			titleText.setText(getResources().getString(R.string.str_bind_email));
			typeText.setText(getResources().getString(R.string.str_email));
			countryCodeText.setVisibility(View.GONE);
			emailOrPhoneEdit.setHint(getResources().getString(
					R.string.str_input_email_plz));
			line.setBackgroundColor(getResources()
					.getColor(R.color.ccitextblack));
		}
	}

	/**
	 * 根据启动的页面，设置绑定类型
	 */
	private void readBindType() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A bundle without this extra also falls back to email, the same as when there is no
			// bundle at all.
			bindType = bundle.getString(BroadcastConstants.EXTRA_BIND_TYPE,
					BroadcastConstants.EXTRA_BIND_EMAIL);
		}
	}

	/**
	 * 设置获取验证码按钮状态
	 */
	private void setGetValidateButtonState(boolean enabled, int bgResId) {
		if (this.getValidateButton != null) {
			this.getValidateButton.setEnabled(enabled);
			getValidateButton.setBackground(this.getResources().getDrawable(
					bgResId));
		}
	}

	/**
	 * 设置完成按钮状态
	 */
	private void setOkButtonState(boolean enabled, int bgResId) {
		if (this.okButton != null) {
			this.okButton.setEnabled(enabled);
			okButton.setBackground(this.getResources().getDrawable(bgResId));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Registered on both edit fields, so a change in either one re-evaluates both buttons from the
	 * current contents of both.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Enables the request button when the trimmed text passes either the phone or the email
		// check, whichever mode is active.
		if (CommonUtils.isValidPhone(emailOrPhoneEdit.getText().toString()
				.trim())
				|| CommonUtils.isValidEmail(emailOrPhoneEdit.getText().toString()
						.trim())) {
			setGetValidateButtonState(true, R.drawable.rounded_button_blue);
		} else {
			setGetValidateButtonState(false,
					R.drawable.rounded_button_bluetrans);
		}
		// OK needs only a non-blank code; it does not require that a code was requested first.
		if (!TextUtils.isEmpty(validateEdit.getText().toString().trim())) {
			setOkButtonState(true, R.drawable.rounded_button_blue);
		} else {
			setOkButtonState(false, R.drawable.rounded_button_bluetrans);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:// 完成按钮，提交表单
			if (BroadcastConstants.EXTRA_BIND_EMAIL.equalsIgnoreCase(bindType)) {
				submitValidateCode(1);
			} else if (BroadcastConstants.EXTRA_BIND_PHONE
					.equalsIgnoreCase(bindType)) {
				submitValidateCode(2);
			}
			break;
		case R.id.back_image:
			finish();
			break;
		case R.id.get_validate_btn:// 获取短信验证码或邮箱验证码
			if (BroadcastConstants.EXTRA_BIND_EMAIL.equalsIgnoreCase(bindType)) {
				requestValidateCode(1);
			} else if (BroadcastConstants.EXTRA_BIND_PHONE
					.equalsIgnoreCase(bindType)) {
				requestValidateCode(2);
			}
			// The countdown starts right after the request is fired, without waiting for the
			// server reply, so it also runs when the request later fails.
			countDownTimer.start();
			break;
		default:
			break;
		}

	}

	/**
	 * 获取短信验证码或邮箱验证码
	 */
	private void requestValidateCode(int type) {
		inputValue = emailOrPhoneEdit.getText().toString().trim();
		UserApi.getValidateCode(inputValue, type, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object responseObject) {
				Logger.t("getValidateCode").d(responseObject.toString());
				JSONObject responseJSONObject = (JSONObject) responseObject;
				try {
					// A true flag needs no action here, as the user then types the code received;
					// a false flag shows the server's msg, and a response lacking these keys
					// throws JSONException, which is only printed, so the user sees nothing.
					if (responseJSONObject.getBoolean("success")) {
					} else {
						CommonUtils.showToast(getApplicationContext(),
								responseJSONObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				Logger.t("getValidateCode").d(message);
				// Empty failure messages are logged but not shown to the user.
				if (!CommonUtils.isEmpty(message)) {
					CommonUtils.showToast(getApplicationContext(), message);
				}
			}
		});
	}

	/**
	 * 提交短信验证码或邮箱验证码
	 */
	private void submitValidateCode(final int type) {
		// The type tells the server which channel, email or phone, the code was issued on.
		final String validateCode = validateEdit.getText().toString().trim();
		UserApi.verifyValidateCode(validateCode, type, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object responseObject) {
				Logger.t("verifyValidate").d(responseObject.toString());
				JSONObject responseJSONObject = (JSONObject) responseObject;
				try {
					if (responseJSONObject.getBoolean("success")) {
						// Binding happens only after the server accepts the code.
						bindAccount();
					} else {
						CommonUtils.showToast(getApplicationContext(),
								responseJSONObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				Logger.t("verifyValidate").d(message);
				if (!CommonUtils.isEmpty(message)) {
					CommonUtils.showToast(getApplicationContext(), message);
				}
			}
		});
	}

	/**
	 * 绑定邮箱或手机号
	 */
	private void bindAccount() {
		ContactEditForm accountInfo = new ContactEditForm();
		// changeUserInfo receives type 3 with the value in the address field for email, or type 2
		// with it in the birthday field for phone.
		int type = 3;
		if (BroadcastConstants.EXTRA_BIND_EMAIL.equalsIgnoreCase(bindType)) {
			accountInfo.setAddress(inputValue);
		} else if (BroadcastConstants.EXTRA_BIND_PHONE.equalsIgnoreCase(bindType)) {
			type = 2;
			accountInfo.setBirthday(inputValue);
		}
		UserApi.changeUserInfo(accountInfo, type, new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(Object responseObject) {
				Logger.t("callApiChangeUserInfo").d(responseObject.toString());
				JSONObject responseJSONObject = (JSONObject) responseObject;
				try {
					if (responseJSONObject.getBoolean("success")) {
						// 发送通知
						sendBindSuccessBroadcast();
						// Cancelled before finishing so onTick and onFinish stop updating the
						// button of a closed screen.
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						finish();
					} else {
						CommonUtils.showToast(getApplicationContext(),
								responseJSONObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String message) {
				Logger.t("callApiChangeUserInfo").d(message);
				if (!CommonUtils.isEmpty(message)) {
					CommonUtils.showToast(getApplicationContext(), message);
				}
			}
		});
	}

	/**
	 * 发送修改成功的通知
	 */
	public void sendBindSuccessBroadcast() {
		Intent intent = new Intent();
		intent.setAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
		// A local broadcast reaches only receivers registered inside this app process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 获取验证码的倒计时
	 *
	 */
	private class ValidateCountDownTimer extends CountDownTimer {

		public ValidateCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Once the 60 s elapse, the button becomes tappable again and shows the re-acquire
			// text.
			getValidateButton
					.setText(getResources().getString(R.string.str_reacquire));
			getValidateButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Blocks taps through setClickable, while afterTextChanged changes only the enabled
			// state and background, so typing during the countdown does not make the button
			// tappable again.
			getValidateButton.setClickable(false);
			// Integer division truncates, e.g. 59 400 ms left shows "(59s)".
			getValidateButton.setText("(" + millisUntilFinished / 1000 + "s)");
		}

	}
}
