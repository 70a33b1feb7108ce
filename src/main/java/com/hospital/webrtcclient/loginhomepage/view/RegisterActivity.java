/*
 * Registration screen with fields for a phone number, a verification code and a password, plus a
 * protocol checkbox. Every text change and checkbox change re-runs updateSubmitState, which
 * enables the next button only when all three fields are filled and the protocol box is checked. A
 * valid phone number is also passed to the presenter. Clicks go to LoginPresenter2, which is given
 * this activity as its AccountView. While the 60-second ValidateCodeTimer runs, the
 * verification-code button stays disabled and shows the seconds left. onCreate must bind the views
 * and create the presenter before setupListeners runs.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.loginhomepage.AppGuideActivity;
import com.hospital.webrtcclient.loginhomepage.PerfectInfoActivity;
import com.hospital.webrtcclient.loginhomepage.presenter.IndexCallbacks;
import com.hospital.webrtcclient.loginhomepage.presenter.LoginPresenter2;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;

public class RegisterActivity extends CCIBaseActivity
        implements AccountView, TextWatcher, View.OnFocusChangeListener {
    /**
     * Set in onCreate and not reset in this class; getInstance returns null until the first
     * onCreate.
     */
    private static RegisterActivity instance;

    public static RegisterActivity getInstance() {
        return instance;
    }

    @BindView(R.id.phone_number_edit)
    public EditText phone_number_edit;

    @BindView(R.id.validate_code_edit)
    public EditText validate_code_edit;

    @BindView(R.id.protocol_check)
    public CheckBox protocolCheck;

    @BindView(R.id.protocol_text)
    public TextView protocolText;

    @BindView(R.id.password_edit)
    public ClearEditText password_edit;

    @BindView(R.id.show_image)
    public ImageView show_image;

    @BindView(R.id.check_code_button)
    public Button check_code_button;
    @BindView(R.id.next_btn)
    public Button next_btn;

    /**
     * false means the password is masked; onBackClicked flips it each time it is called.
     */
    private boolean passwordVisible = false;

    /**
     * Mirrors the checkbox state; it starts true, matching setChecked(true) in setupListeners.
     */
    private boolean protocolChecked = true;

    private Unbinder unbinder;

    private IndexCallbacks presenter;

    private ValidateCodeTimer countDownTimer;

    private MyApplication app;

    /**
     * true while the countdown is ticking; while it is true, showAddress will not enable the code
     * button.
     */
    private boolean codeSending = false;

    /**
     * Blue when checked and grey otherwise; the submit state is then re-checked, because the
     * checkbox is one of its conditions.
     */
    private void updateProtocolColor(boolean checked) {
        if (checked) {
            protocolText.setTextColor(getResources().getColor(R.color.cciblue));
        } else {
            protocolText.setTextColor(getResources().getColor(R.color.ccicolor_bdbdbd));
        }

        updateSubmitState();
    }

    private void setupListeners() {
        // 60000 ms total with 1000 ms ticks; the timer is only started by resetForm.
        countDownTimer = new ValidateCodeTimer(60000, 1000);
        phone_number_edit.addTextChangedListener(this);
        validate_code_edit.addTextChangedListener(this);
        password_edit.addTextChangedListener(this);
        password_edit.setOnFocusChangeListener(this);
        CommonUtils.showKeyboard(password_edit);
        // updateProtocolColor leads to updateSubmitState, which may use presenter, so onCreate
        // creates the presenter before calling this method.
        protocolCheck.setChecked(true);
        updateProtocolColor(protocolCheck.isChecked());

        // The screen starts with the verification-code button disabled.
        showKeyboard();
    }

    private void updateSubmitState() {
        String account = phone_number_edit.getText().toString().trim();
        String verifyCode = validate_code_edit.getText().toString().trim();
        String password = password_edit.getText().toString().trim();
        // A valid phone number goes to the presenter; an invalid one disables the code button.
        if (CommonUtils.isValidPhone(account)) {
            presenter.showMessage(account);
        } else {
            showKeyboard();
        }
        // All three values are trimmed first, so a field holding only "  " counts as empty and
        // keeps the next button disabled.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(verifyCode) && !TextUtils.isEmpty(password)
                && protocolChecked) {
            enableNextButton();
        } else {
            disableNextButton();
        }
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showToast(RegisterActivity.this, message);
    }

    public void openWebPage(String url, String title) {
        Intent register = new Intent(this, WebBrowserActivity.class);
        register.putExtra(WebBrowserActivity.EXTRA_URL, url);
        register.putExtra(WebBrowserActivity.EXTRA_TITLE, getResources().getString(R.string.str_register));
        register.putExtra(WebBrowserActivity.EXTRA_CONTENT, title);
        startActivity(register);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateSubmitState();
    }

    @Override
    public void showLoading() {
        // The dialog shows the hotline number as its message, and its positive button dials that
        // number.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                getResources().getString(R.string.str_cci_customer_service))
                .setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number),
                                RegisterActivity.this);
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage(getResources().getString(R.string.str_customer_hotline_number)).show();
    }

    @Override
    public void showAddress(String account) {
        // Enables the code button only for a valid number and only while no countdown is running,
        // which prevents a second request during the 60 seconds.
        if (CommonUtils.isValidPhone(account) && !codeSending) {
            enableCheckCodeButton();
        } else {
            showKeyboard();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // 在文字变化前调用
    }

    @Override
    public void hideLoading() {
        // Opens PerfectInfoActivity without finishing this screen.
        startActivity(new Intent(this, PerfectInfoActivity.class));
    }

    @Override
    public void onBackClicked() {
        // Toggles between masked and plain text and swaps the eye icon to match. setSelection then
        // puts the cursor back at the end of the text.
        if (passwordVisible) {
            password_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            show_image.setImageResource(R.drawable.close);
        } else {
            password_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            show_image.setImageResource(R.drawable.open);
        }
        password_edit.setSelection(password_edit.getText().toString().length());
        passwordVisible = !passwordVisible;
    }

    @Override
    public String getPhoneNumber() {
        return phone_number_edit.getText().toString().trim();
    }

    @Override
    public String getVerifyCode() {
        return validate_code_edit.getText().toString().trim();
    }

    @Override
    public String getCompanyCode() {
        return password_edit.getText().toString().trim();
    }

    @Override
    public void resetForm() {
        // Starts the 60-second countdown; its ticks keep the code button disabled.
        countDownTimer.start();
    }

    @Override
    public void startCountdown() {
        // The dial button starts the hotline call using the application context rather than the
        // activity.
        AlertDialog.Builder alrBuilder = new AlertDialog.Builder(RegisterActivity.this)
                .setMessage(getResources().getString(R.string.str_login_expired_error))
                .setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number),
                                getApplicationContext());
                    }
                });
        alrBuilder.create().show();
    }

    @Override
    public void stopCountdown() {
        Intent intent = new Intent(RegisterActivity.this, AppGuideActivity.class);
        startActivity(intent);
    }

    @Override
    public void requestFocus() {
        String h5Url = getString(R.string.h5_user_protocol);
        String title = getResources().getString(R.string.str_user_protocal);
        openWebPage(h5Url, title);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
        case R.id.password_edit:
            // The focused flag is updated before setClearIconVisible. The clear icon shows only
            // while the field has focus and holds text.
            password_edit.focused = hasFocus;
            if (hasFocus) {
                password_edit.setClearIconVisible(password_edit.getText().length() > 0);
                password_edit.setHint(R.string.str_password_rule);
            } else {
                password_edit.setClearIconVisible(false);
                password_edit.setHint(R.string.str_set_loginpassword);
            }
            break;
        }
    }

    public void enableNextButton() {
        next_btn.setBackground(getResources().getDrawable(R.drawable.rounded_button));
        next_btn.setEnabled(true);
    }

    public void disableNextButton() {
        // The disabled state uses the same semi-transparent background as the disabled code
        // button.
        next_btn.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans_50rad));
        next_btn.setEnabled(false);
    }

    // 将验证码按钮设为可用
    public void enableCheckCodeButton() {
        check_code_button.setBackground(getResources().getDrawable(R.drawable.rounded_button));
        check_code_button.setEnabled(true);
    }

    // 将验证码按钮设为不可用
    @Override
    public void showKeyboard() {
        check_code_button.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans_50rad));
        check_code_button.setEnabled(false);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // 在文字变化时调用

    }

    @OnCheckedChanged(R.id.protocol_check)
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the new state first, because updateSubmitState reads protocolChecked.
        protocolChecked = isChecked;
        updateProtocolColor(protocolChecked);
    }

    /**
     * Every listed id goes to presenter.onViewClick, which receives the clicked view.
     */
    @OnClick({
            R.id.back_img, R.id.contact_customer_text, R.id.protocol_text, R.id.show_image, R.id.check_code_button,
            R.id.next_btn, R.id.txt_live_agreement
    })
    public void onClick(View view) {
        presenter.onViewClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        instance = this;
        app = MyApplication.getInstance();
        setContentView(R.layout.activity_register);
        // Binding must follow setContentView so the ids exist, and must come before
        // setupListeners, which uses the bound fields.
        unbinder = ButterKnife.bind(this);

        presenter = new LoginPresenter2(this);
        setupListeners();
    }

    @Override
    public void dismissDialog() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops later onTick or onFinish calls, which write to
        // check_code_button after unbind has cleared it.
        unbinder.unbind();
        // countDownTimer is null only if onCreate stopped before setupListeners ran.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /*
     * 验证码倒计时
     */
    class ValidateCodeTimer extends CountDownTimer {

        public ValidateCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When time runs out the flag clears, the button is re-enabled and its label goes back
            // to the get-code text.
            codeSending = false;
            enableCheckCodeButton();
            check_code_button.setText(getResources().getString(R.string.str_validate_code_get));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Sets the flag and disables the button on every tick, so a showAddress call during
            // the countdown cannot leave the button enabled.
            codeSending = true;
            showKeyboard();
            // Whole seconds remaining, rounded down; for example, 42500 ms shows "42s".
            check_code_button.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
