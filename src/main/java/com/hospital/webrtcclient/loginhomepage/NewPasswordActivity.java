/*
 * Screen for setting a new password with a verification code sent to the account in the
 * emailOrPhone extra. onCreate reads that extra, wires the views and starts a 60-second
 * ResendTimer. The timer keeps the countdown text unclickable until it finishes; tapping the text
 * afterwards asks the server for a new code and restarts the timer. The confirm button checks the
 * password format locally, then sends account, code and password through
 * ApiRequests.resetPassword. On success it sets the login flag, and one second later restartApp
 * clears the stored login state and relaunches the app's launch activity.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.ui.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置新密码
 */

public class NewPasswordActivity extends CCIBaseActivity implements View.OnClickListener {

    private TextView timerText;
    /**
     * Created in initViews and started in onCreate and on every countdown-text tap. Its callbacks
     * drive timerText.
     */
    private ResendTimer resendTimer;
    private ImageView    showImage;
    private ClearEditText validateEdit;
    private ClearEditText newPwdEdit;
    private String       emailOrPhone       = "";
    /**
     * Tracks whether togglePassword last showed the new password as plain text, and starts false
     * to match the masked default. The show checkbox changes the transformation without touching
     * this flag.
     */
    private boolean      passwordHintFlag = false;
    private void initViews()
    {
        //界面监听器设置语句
        ((ImageView)findViewById(R.id.back_image)).setOnClickListener(this);
        ((TextView)findViewById(R.id.back_text)).setOnClickListener(this);
        // The timer runs 60 000 ms with a 1 000 ms tick, so onTick shows (59s) down to about (1s)
        // before onFinish makes the text clickable again.
        resendTimer = new ResendTimer(60*1000,1000);

        timerText = (TextView)findViewById(R.id.timedown_text);
        timerText.setOnClickListener(this);

        Button confirmBtn = (Button)findViewById(R.id.ok_btn);
        confirmBtn.setOnClickListener(this);

        newPwdEdit  = (ClearEditText)findViewById(R.id.new_pwd_edit);
        CommonUtils.setupPasswordInput(newPwdEdit);


        validateEdit = (ClearEditText)findViewById(R.id.validate_edit);

        //密码是否可见
        CheckBox checkBox = (CheckBox) findViewById(R.id.show_check);
        // Starts unchecked so the field begins masked, matching passwordHintFlag being false.
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance()); // 设置密码为明文
                } else {
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance()); // 设置密码为密文
                }
            }

        });

        showImage = (ImageView)findViewById(R.id.show_image);
        showImage.setOnClickListener(this);

    }

    /**
     * Chooses masked or plain text from the current flag, swaps the eye icon to match, and then
     * flips the flag for the next tap.
     */
    private void togglePassword()
    {
        if(passwordHintFlag)
        {
            //切换密码显示/隐藏状态
            newPwdEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance()); // 设置密码为密文
            showImage.setImageResource(R.drawable.close);
        }
        else
        {
            //切换密码显示/隐藏状态
            newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance()); // 设置密码为明文
            showImage.setImageResource(R.drawable.open);
        }

        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // typed text.
        newPwdEdit.setSelection(newPwdEdit.getText().toString().length());
        passwordHintFlag = !passwordHintFlag;
    }

    /**
     * Only the password format is checked here. The code is sent as typed, even when empty, and
     * the server decides whether it is valid.
     */
    private void submitNewPassword()
    {
        //验证码
        String code  =  validateEdit.getText().toString();
        //密码
        String pwd   =  newPwdEdit.getText().toString();

        if(CommonUtils.isPasswordValid(pwd))
        {
            ApiRequests.resetPassword(emailOrPhone, code, pwd, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object obj) {
                    Log.i("apiResetPassword","apiResetPasswordSuccess");
                    String str = obj.toString();
                    CommonUtils.showToast(getApplicationContext(),str);

                    // Sets the login flag to true first; restartApp later overwrites it with false
                    // through clearLoginState.
                    markLoggedIn();
                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            restartApp();
                        }
                    };
                    // restartApp runs 1 000 ms after the success callback, after the success toast
                    // has been shown.
                    handler.postDelayed(r, 1000);
                }

                @Override
                public void onFailure(String error) {
                    Log.i("apiResetPassword","apiResetPasswordFail");
                    if(!CommonUtils.isEmpty(error))
                        CommonUtils.showToast(getApplicationContext(),error);
                }
            });
        }
        else
        {
            CommonUtils.showToast(getApplicationContext(),getResources().getString(R.string.str_password_format_error));
        }
    }

    /**
     * Writes the login flag as true with commit, which saves synchronously. Any exception is
     * printed and ignored.
     */
    private void markLoggedIn()
    {
        SharedPreferences settingss = getSharedPreferences(getString(R.string.PREF_NAME), 0);
        try {
            SharedPreferences.Editor setting = settingss.edit();
            setting.putBoolean(getString(R.string.PREF_WEBRTC_LOGIN), true);
            setting.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重启App
    private void restartApp()
    {
        // Builds the launch intent of this package. FLAG_ACTIVITY_CLEAR_TOP drops any activities
        // above an existing instance of it in the task.
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Stored credentials are cleared before the launch activity starts. It then finds
        // remember-me off, login false, an empty saved password and a zero save date.
        clearLoginState();
        startActivity(i);
    }

    private void clearLoginState()
    {
        SharedPreferences settingss = getSharedPreferences(getString(R.string.PREF_NAME), 0);
        try {
            SharedPreferences.Editor setting = settingss.edit();
            setting.putBoolean(getString(R.string.PREF_WEBRTC_REMEMBER_ME), false);
            setting.putBoolean(getString(R.string.PREF_WEBRTC_LOGIN), false);
            setting.putString(getString(R.string.PREF_WEBRTC_USERPASSWORD), "");
            setting.putLong(getString(R.string.PREF_WEBRTC_PASSSAVEDATE),0);
            setting.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also resets the app-wide refresh result to false, which OtherMethodsActivity checks
        // before pre-filling the profile email or phone.
        MyApplication.getInstance().setRefreshResult(false);
    }


    /**
     * Used for account type 1 when a code is resent. It only toasts the msg field of the JSON
     * reply and stays on this screen.
     */
    public void verifyMobile(final String account)
    {
        ApiRequests.verifyMobile(account, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Logger.t("apiVerifyMobile").d(obj.toString());
                try {
                    // The success object is cast to JSONObject. A reply without a msg field only
                    // prints the JSONException.
                    JSONObject jObj = (JSONObject)obj;
                    final String msg    = jObj.getString("msg");

                    CommonUtils.showToast(getApplicationContext(), msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("apiVerifyMobile",error);
                CommonUtils.showToast(getApplicationContext(),getResources().getString(R.string.str_err_emailaddress));
            }
        });
    }


    /**
     * Used for account type 2. It toasts the server reply on success, and the error text on
     * failure unless that text is empty.
     */
    public void requestValidateCode(final String account)
    {
        ApiRequests.getValidateCode(account, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                Log.i("apiGetValidate","apiGetValidateSuccess");
                String str = obj.toString();
                CommonUtils.showToast(getApplicationContext(),str);
            }

            @Override
            public void onFailure(String error) {
                Log.i("apiGetValidate","apiGetValidateFail");
                if(!CommonUtils.isEmpty(error))
                    CommonUtils.showToast(getApplicationContext(), error);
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
            case R.id.timedown_text: {

                // Type 0 only shows an error toast, yet the timer below restarts for it just as
                // for types 1 and 2. Any other value sends nothing.
                switch (CommonUtils.getAccountType(emailOrPhone)) {
                    case 0://无效
                        CommonUtils.showToast(this, getResources().getString(R.string.str_err_emailorphone));
                    break;
                    case 1:
                        verifyMobile(emailOrPhone);
                    break;
                    case 2:
                        requestValidateCode(emailOrPhone);
                    break;
                }

                resendTimer.start();
                break;
            }
            case R.id.ok_btn: {
                submitNewPassword();
                break;
            }
            case R.id.show_image: {
                togglePassword();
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
        setContentView(R.layout.activity_new_password);
        Intent intent = getIntent();
        if(intent != null)
        {
            // getStringExtra returns null when the extra is absent, which replaces the
            // empty-string default.
            emailOrPhone = intent.getStringExtra("emailOrPhone");
        }

        initViews();

        // Started at once because the previous screen opens this one only after its code request
        // succeeded.
        resendTimer.start();
    }

    /**
     * Inner class so its callbacks can reach timerText and getResources of the enclosing activity.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture,long countDownInterval)
        {
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onFinish() {
            timerText.setText(getResources().getString(R.string.str_reacquire));
            timerText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            timerText.setClickable(false);
            // Integer division drops the fraction, so 45 300 ms left displays (45s).
            timerText.setText("("+millisUntilFinished / 1000+"s)");
        }

    }
}
