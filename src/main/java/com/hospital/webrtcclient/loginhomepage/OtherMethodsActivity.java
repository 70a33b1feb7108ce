/*
 * Security-check screen where the user enters an email or phone number to start a password reset.
 * The field is pre-filled from the user profile when the app's refresh result is true, then from
 * the UserName extra, which wins because fillUserName runs last in onCreate. A text watcher lets
 * the verify button work only while the trimmed text is a valid email or phone. Tapping it shows a
 * loading dialog and, by CommonUtils.getAccountType, calls verifyMobile or requestValidateCode. On
 * success either one opens NewPasswordActivity with the same account, and both callbacks dismiss
 * the dialog.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全验证界面
 */

public class OtherMethodsActivity extends CCIBaseActivity implements TextWatcher,View.OnClickListener{
    private Button verifyButton;
    private EditText emailEdit;
    /**
     * Set only when a request starts, and dismissed in each callback of that request.
     */
    private Dialog loadingDialog;

    /**
     * Runs after initViews, so a UserName extra replaces any profile value. A bundle without that
     * key writes an empty string.
     */
    private  void fillUserName() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String userName = bundle.getString("UserName", "");
            emailEdit.setText(userName);
            emailEdit.setSelection(emailEdit.getText().length());
        }
    }
    private void initViews()
    {
        //界面监听器设置语句
        ((ImageView)findViewById(R.id.back_image)).setOnClickListener(this);
        ((TextView)findViewById(R.id.back_text)).setOnClickListener(this);
        verifyButton = (Button)findViewById(R.id.vertify_btn);
        verifyButton.setOnClickListener(this);

        emailEdit = (EditText)findViewById(R.id.email_edit);
        MyApplication app = MyApplication.getInstance();
        // Profile data is used only when the refresh result is true. Email is preferred, and the
        // getBirthday value is used only when email is empty.
        if(app.getRefreshResult())
        {
            String phone = app.getUserInfo().getBirthday();
            String email = app.getUserInfo().getEmail();
            if(!CommonUtils.isEmpty(email))
            {
                emailEdit.setText(email);
                emailEdit.setSelection(emailEdit.getText().length());
            }
            else if(!CommonUtils.isEmpty(phone))
            {
                emailEdit.setText(phone);
                emailEdit.setSelection(emailEdit.getText().length());
            }
        }
        // The listener is added after the pre-fill, so the setText calls above do not trigger it;
        // updateVerifyButton at the end applies the full check instead.
        emailEdit.addTextChangedListener(this);
        // This background depends on email validity alone. updateVerifyButton below replaces it,
        // also accepting phone numbers and setting clickability.
        if(CommonUtils.isValidEmail(emailEdit.getText().toString()))
        {
            verifyButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_blue));
        } else{
            verifyButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans));
        }


        TextView contactView = (TextView)findViewById(R.id.contact_us_text);
        contactView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        contactView.setOnClickListener(this);

        updateVerifyButton();
    }

    //View Workflows
    private void openNewPassword(String emailOrPhone) {
        Intent verifyCodeIntent = new Intent(this,NewPasswordActivity.class);
        verifyCodeIntent.putExtra("emailOrPhone",emailOrPhone);
        startActivity(verifyCodeIntent);
    }

    /**
     * The dialog title and message show the hotline string, and the positive button passes that
     * same string to CommonUtils.callPhone.
     */
    private void showContactDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(OtherMethodsActivity.this);
        builder.setTitle(getResources().getString(R.string.str_cci_customer_service))
                .setPositiveButton(R.string.str_call, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number), OtherMethodsActivity.this);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    }
                }).setMessage(getResources().getString(R.string.str_customer_hotline_number)).show();
    }

    /**
     * A trimmed value valid as either email or phone gets the solid background and a clickable
     * button. Anything else gets the translucent background and ignores clicks.
     */
    private void updateVerifyButton()
    {
        if(CommonUtils.isValidEmail(emailEdit.getText().toString().trim())
                || CommonUtils.isValidPhone(emailEdit.getText().toString().trim()))
        {
           verifyButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_blue));
            verifyButton.setClickable(true);
        } else{
            verifyButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans));
            verifyButton.setClickable(false);
        }
    }


    protected void initTitle()
    {
        TextView titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText(getResources().getText(R.string.str_reset_pwd));
    }

    /**
     * Account type 1 path: a successful reply opens NewPasswordActivity before the msg toast. When
     * msg is missing, the JSONException is printed and the screen does not change, but the dialog
     * is still dismissed.
     */
    public void verifyMobile(final String account)
    {
        ApiRequests.verifyMobile(account, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.t("apiVerifyMobile").d(obj.toString());
                try {
                    JSONObject jObj = (JSONObject)obj;
                    final String msg    = jObj.getString("msg");

                    openNewPassword(account);
                    CommonUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onFailure(String error) {
                Log.i("apiVerifyMobile",error);
                // Any failure shows the local email-address error string instead of the server
                // text.
                CommonUtils.showToast(getApplicationContext(),getResources().getString(R.string.str_err_emailaddress));
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateVerifyButton();
    }

    /**
     * Account type 2 path: success opens NewPasswordActivity and toasts the reply text.
     */
    public void requestValidateCode(final String account)
    {
        ApiRequests.getValidateCode(account, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.i("apiGetValidate","apiGetValidateSuccess");
                String str = obj.toString();
                openNewPassword(account);
                CommonUtils.showToast(getApplicationContext(), str);
                DialogUtils.dismissDialog(loadingDialog);
            }

            @Override
            public void onFailure(String error) {
                Log.i("apiGetValidate","apiGetValidateFail");
                if(!CommonUtils.isEmpty(error))
                {
                    // Error text containing this phrase is swapped for the local email-address
                    // error string. Other non-empty errors are shown as sent.
                    if(error.contains("邮箱不存在"))
                        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_err_emailaddress));
                    else
                        CommonUtils.showToast(getApplicationContext(), error);
                }
                DialogUtils.dismissDialog(loadingDialog);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact_us_text: {
                showContactDialog();
                break;
            }
            case R.id.vertify_btn: {
                // When isFastClick(5) is true the tap is ignored, so no second dialog or request
                // starts.
                if(CommonUtils.isFastClick(5))
                    return;

                // The type is taken from the untrimmed text, while updateVerifyButton trims it.
                // Type 0 returns with a toast and opens no dialog.
                switch(CommonUtils.getAccountType(emailEdit.getText().toString()))
                {
                    case 0://无效
                        CommonUtils.showToast(this, getResources().getString(R.string.str_err_emailorphone));
                        return;
                    case 1:
                        // The dialog is created before the request, so each callback has a dialog
                        // to dismiss.
                        loadingDialog = DialogUtils.showLoadingDialog(this);
                        verifyMobile(emailEdit.getText().toString());
                        break;
                    case 2:
                        loadingDialog = DialogUtils.showLoadingDialog(this);
                        requestValidateCode(emailEdit.getText().toString());
                        break;
                }

                break;
            }
            case R.id.back_image:
            case R.id.back_text: {
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_methods);
        initViews();
        initTitle();
        fillUserName();
    }
}
