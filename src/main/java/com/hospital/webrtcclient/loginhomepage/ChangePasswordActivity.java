/*
 * Lets the signed-in user change the login password. The old password must be non-empty and the
 * new one must pass CommonUtils.isPasswordValid before ApiRequests.changePassword is called. The
 * back image and the OK button both go through onClick. A successful change toasts the server's
 * message and closes the screen; a failure toasts its error text only when there is one.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.CommonUtils;

/**
 * 修改登录密码
 */
public class ChangePasswordActivity extends CCIBaseActivity implements View.OnClickListener {
    private ClearEditText oldPwdEdit;
    private ClearEditText newPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonUtils.setupActivity runs before super.onCreate, so whatever it applies is in place
        // before the base activity's own onCreate work.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.str_change_login_pwd);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
        oldPwdEdit = (ClearEditText) findViewById(R.id.old_pwd_edit);
        newPwdEdit = (ClearEditText) findViewById(R.id.new_pwd_edit);
        // Only the new-password field gets setupPasswordInput; the old password is taken as typed.
        CommonUtils.setupPasswordInput(newPwdEdit);
    }

    private void submitPassword() {
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // The checks stop at the first failure, so an empty old password is reported even when the
        // new one is also invalid.
        if (CommonUtils.isEmpty(oldPwd)) {
            CommonUtils.showToast(this, getString(R.string.str_old_password));
            return;
        }
        if (!CommonUtils.isPasswordValid(newPwd)) {
            CommonUtils.showToast(this, getString(R.string.str_password_format_error));
            return;
        }
        ApiRequests.changePassword(oldPwd, newPwd, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object msg) {
                // Uses the application context because the activity is finished on the next line
                // and the toast outlives it.
                CommonUtils.showToast(getApplicationContext(), msg.toString());
                finish();
            }

            @Override
            public void onFailure(String error) {
                // An error that CommonUtils.isEmpty treats as empty shows nothing, and the screen
                // stays open in either case.
                if (!CommonUtils.isEmpty(error)) {
                    CommonUtils.showToast(getApplicationContext(), error);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                finish();
                break;
            case R.id.ok_btn:
                submitPassword();
                break;
            default:
                break;
        }
    }
}
