/*
 * Form shown after registration that collects a company name and an optional email. The OK button
 * stays disabled while the trimmed company name is empty. When tapped, the name must contain only
 * ASCII letters, digits and CJK ideographs, and the email must be empty or valid before
 * ApiRequests.bindEmail is sent. A reply whose success field is true stores the email in the user
 * info and moves on to RegisterSuccessActivity.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.databinding.DataBindingUtil;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.databinding.ContactFormBinding;
import com.hospital.webrtcclient.loginhomepage.view.RegisterActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息窗口
 */

public class PerfectInfoActivity  extends CCIBaseActivity implements TextWatcher,View.OnClickListener {

    /**
     * Removes every character outside a-z, A-Z, 0-9 and U+4E00 to U+9FA5, so "Acme Co., Ltd"
     * becomes "AcmeCoLtd".
     */
    public static String filterCompanyName(String text) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
        Matcher matcher = pattern.matcher(text);
        return matcher.replaceAll("").trim();
    }

    private ContactFormBinding binding;

    private void initViews()
    {
        //界面监听器设置语句
        binding.emailEdit.addTextChangedListener(this);
        binding.companyEdit.addTextChangedListener(this);

        binding.okButton.setOnClickListener(this);
        binding.closeImage.setOnClickListener(this);
        updateButtonState();

    }

    private void submitCompany()
    {
        //公司名称
        String companyName = filterCompanyName(binding.companyEdit.getText().toString());
        // The raw input must equal its filtered form. Any space, punctuation or symbol, even
        // leading or trailing, rejects the name and stops here.
        if(!binding.companyEdit.getText().toString().equals(companyName))
        {
            CommonUtils.showToast(this, getResources().getString(R.string.str_company_format));
            return;
        }
        bindEmail();

        // RegisterActivity is finished right after the request is sent, without waiting for its
        // result.
        if (RegisterActivity.getInstance() != null) {
            RegisterActivity.getInstance().finish();  //退出注册
        }
    }

    private void bindEmail() {

        String userPhone = MyApplication.getInstance().getUserInfo().getEmail();
        final String email = binding.emailEdit.getText().toString().trim();
        // An empty email is accepted, so the company name can be bound on its own.
        if(CommonUtils.isEmpty(email)||CommonUtils.isValidEmail(email))
        {
            ApiRequests.bindEmail(userPhone, email, binding.companyEdit.getText().toString().trim(),new ApiClient.ApiCallback() {
             @Override
             public void onSuccess(Object obj) {
                 Logger.t("apiBindEmail Success").d(obj.toString());
                 try {
                     JSONObject jObj = (JSONObject) obj;
                     // Only success true changes state. False toasts the msg field, and a missing
                     // field only prints the JSONException.
                     boolean errFlag = jObj.getBoolean("success");
                     if (errFlag) {
                         MyApplication.getInstance().getUserInfo().setAddress(email);
                         openRegisterSuccess();
                     } else {
                         final String res = jObj.getString("msg");
                          CommonUtils.showToast(getApplicationContext(), res);
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(String error) {
               Logger.t("apiBindEmail Fali").d(error);
               if (!CommonUtils.isEmpty(error))
                 CommonUtils.showToast(getApplicationContext(), error);
            }
       });
        }
        else {
            //邮箱格式错误
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_err_email));
        }
    }


    private void openRegisterSuccess() {
        Intent intent = new Intent(this,RegisterSuccessActivity.class);
        startActivity(intent);
        // This form is finished so that going back from the success screen does not return to it.
        finish();
    }

    private void updateButtonState()
    {
        // Only the company name decides the button state; email edits also call this but never
        // change the outcome.
        if(CommonUtils.isEmpty(binding.companyEdit.getText().toString().trim()))
        {
            disableButton();
        }
        else
        {
            enableButton();
        }
    }

    private void enableButton()
    {
        binding.okButton.setBackground(getResources().getDrawable(R.drawable.rounded_button));
        binding.okButton.setEnabled(true);
    }

    private void disableButton()
    {
        binding.okButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans_50rad));
        binding.okButton.setEnabled(false);
    }

    @Override
    public void onTextChanged(CharSequence cs, int i, int i1, int i2) {

    }

    @Override
    public void beforeTextChanged(CharSequence cs, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateButtonState();
    }


    /**
     * Empty, so the back key does nothing. The close image and a successful bind are the only ways
     * out of this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // R.id.ok_btn is the id of binding.okButton, which initViews registers.
            case R.id.ok_btn:
            {
                submitCompany();
                break;
            }
            case R.id.close_img:
            {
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
        binding = (ContactFormBinding) DataBindingUtil.setContentView(this,R.layout.activity_perfect_info);
        initViews();
    }

}
