/*
 * Edits one field of the user's contact form (phone, nickname or email, chosen by the change-type
 * extra) and saves it through UserApi. onCreate reads the form and type, and initViews prefills
 * the box and title for that type. afterTextChanged keeps the OK button in step with phone or
 * email validity, and onClick writes the trimmed text back to the form and submits it with an
 * action code. On success the edited form goes back to the caller as the activity result.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

/**
 * 更改用户信息(手机号、昵称、邮箱)
 */

public class UserInfoChangeActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener {

    private ClearEditText editText;
    /**
     * Empty until onCreate reads EXTRA_PERSONAL_CHANGE_TYPE; every comparison on it ignores case,
     * and a value matching none of the three types leaves the box empty and makes OK submit action
     * 0.
     */
    private String changeType = "";
    private ContactEditForm userInfo;
    private TextView okText;

    private void initViews() {
        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(this);

        TextView backTxt = (TextView) findViewById(R.id.back_text);
        // A back label longer than six characters is replaced by the shorter str_back text.
        if (backTxt.getText().toString().length() > 6) {
            backTxt.setText(getResources().getString(R.string.str_back));
        }
        backTxt.setOnClickListener(this);

        editText = (ClearEditText) findViewById(R.id.user_info_edit);
        editText.addTextChangedListener(this);

        // Looked up before the prefill below because the text listener is already attached, so
        // setText fires afterTextChanged, which calls setOkEnabled and needs okText.
        okText = (TextView) findViewById(R.id.ok_text);
        okText.setOnClickListener(this);

        TextView titleTxt = (TextView) findViewById(R.id.title_text);
        if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_PHONE.equalsIgnoreCase(changeType)) {
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // The phone number is held in the form's birthday field, the nickname in gender and
            // the email in address; onClick uses the same mapping when saving.
            if (!CommonUtils.isEmpty(userInfo.getBirthday())) {
                editText.setText(userInfo.getBirthday());
            }
            editText.setHint(getResources().getString(R.string.str_user_phone_input));
            titleTxt.setText(getResources().getString(R.string.str_user_phone_change));
        } else if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_NICKNAME.equalsIgnoreCase(changeType)) {
            if (!CommonUtils.isEmpty(userInfo.getGender())) {
                editText.setText(userInfo.getGender());
            }
            editText.setHint(getResources().getString(R.string.str_user_nickname_input));
            titleTxt.setText(getResources().getString(R.string.str_user_nickname_change));
        } else if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_EMAIL.equalsIgnoreCase(changeType)) {
            if (!CommonUtils.isEmpty(userInfo.getAddress())) {
                editText.setText(userInfo.getAddress());
            }
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            editText.setHint(getResources().getString(R.string.str_user_email_input));
            titleTxt.setText(getResources().getString(R.string.str_user_email_change));
        }

        // Puts the cursor after any prefilled text; skipped when the box is empty.
        if (editText.getText().toString().length() > 0) {
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * Sends the whole form with the action code; on success the edited form is returned with
     * result code RESULT_USER_INFO_CHANGED and the screen closes.
     */
    private void submitChange(int action) {
        UserApi.changeUserInfo(userInfo, action, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object respObj) {
                Logger.t("apiChangeUserInfo").i(respObj.toString());
                Intent intent = new Intent();
                intent.putExtra(BroadcastConstants.EXTRA_USERINFO_CHANGE, userInfo);
                setResult(BroadcastConstants.RESULT_USER_INFO_CHANGED, intent);
                finishWithResult();
            }

            @Override
            public void onFailure(String errMsg) {
                Log.i("apiChangeUserInfo", "apiChangeUserInfo Fail" + errMsg);
                // Blank error text shows nothing; either way the screen stays open so the user can
                // retry.
                if (!CommonUtils.isEmpty(errMsg)) {
                    CommonUtils.showToast(getApplicationContext(), errMsg);
                }
            }
        });
    }

    private void setOkEnabled(boolean enabled) {
        if (enabled) {
            okText.setEnabled(true);
            okText.setTextColor(getResources().getColor(R.color.cciblue));
        } else {
            okText.setEnabled(false);
            okText.setTextColor(getResources().getColor(R.color.ccitextgray9));
        }
    }

    /**
     * Hides the keyboard before closing; the back controls reach this without setting a result,
     * while the success path sets one first.
     */
    private void finishWithResult() {
        CommonUtils.hideKeyboard(this, editText);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String val = editText.getText().toString().trim();
        // Any type other than phone or email returns before setOkEnabled, so for a nickname the
        // button keeps whatever state it already had.
        boolean isOkEnabled = true;
        if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_PHONE.equalsIgnoreCase(changeType)) {
            isOkEnabled = CommonUtils.isValidPhone(val);
        } else if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_EMAIL.equalsIgnoreCase(changeType)) {
            isOkEnabled = CommonUtils.isValidEmail(val);
        } else {
            return;
        }
        setOkEnabled(isOkEnabled);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                finishWithResult();
                break;

            case R.id.ok_text:
                // Action codes sent with the form: 2 for phone, 4 for nickname, 3 for email, and 0
                // when the type matches none. The text is trimmed first, so "  Tom " is saved as
                // "Tom".
                int action = 0;
                String val = editText.getText().toString().trim();
                if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_PHONE.equalsIgnoreCase(changeType)) {
                    userInfo.setBirthday(val);
                    action = 2;
                } else if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_NICKNAME.equalsIgnoreCase(changeType)) {
                    userInfo.setGender(val);
                    action = 4;
                } else if (BroadcastConstants.EXTRA_PERSONAL_CHANGE_EMAIL.equalsIgnoreCase(changeType)) {
                    userInfo.setAddress(val);
                    action = 3;
                }
                submitChange(action);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_change);

        // A blank form is the fallback when no extras arrive; otherwise it is replaced by the
        // serialized form under "mWebRTCUserInfo".
        userInfo = new ContactEditForm();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userInfo = (ContactEditForm) bundle.getSerializable("mWebRTCUserInfo");
            changeType = bundle.getString(BroadcastConstants.EXTRA_PERSONAL_CHANGE_TYPE, "");
        }
        // initViews reads both userInfo and changeType, so it runs only after they are set.
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
