/*
 * Lets the user edit the nickname, which is stored in the contact form's gender field, and saves
 * it through UserApi with action 4. onCreate reads the form from the intent, and initViews
 * prefills the box. OK copies the text into the form and submits it; on success only the new
 * nickname goes back to the caller.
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
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

/**
 * 修改昵称activity
 */

public class UserInfoNicknameActivity extends CCIBaseActivity implements View.OnClickListener {

    private ClearEditText nicknameEdit;
    private ContactEditForm userInfo;

    /**
     * Prefills the nickname from the gender field and puts the cursor at its end.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(this);
        ((TextView) findViewById(R.id.back_text)).setOnClickListener(this);

        nicknameEdit = (ClearEditText) findViewById(R.id.user_nickname_edit);
        nicknameEdit.setText(userInfo.getGender());
        nicknameEdit.setSelection(nicknameEdit.getText().length());

        ((TextView) findViewById(R.id.ok_text)).setOnClickListener(this);
    }

    private void submitNickname() {
        // Action 4 is the same code UserInfoChangeActivity sends for a nickname change.
        UserApi.changeUserInfo(userInfo, 4, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object respObj) {
                Log.i("apiChangeUserInfo", "apiChangeUserInfo Success");
                Log.i("apiChangeUserInfo", respObj.toString());

                Intent intent = new Intent();
                // Only the new nickname string is returned, under RESULT_NICKNAME_CHANGED, not the whole form.
                intent.putExtra(BroadcastConstants.EXTRA_USERINFO_DISPLAYNAME, userInfo.getGender());
                setResult(BroadcastConstants.RESULT_NICKNAME_CHANGED, intent);
                finish();
            }

            @Override
            public void onFailure(String errMsg) {
                Log.i("apiChangeUserInfo", "apiChangeUserInfo Fail" + errMsg);
                // Failure keeps the screen open; an empty error message shows no toast.
                if (!CommonUtils.isEmpty(errMsg)) {
                    CommonUtils.showToast(getApplicationContext(), errMsg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                // Back closes without setting a result, so the caller receives RESULT_CANCELED.
                finish();
                break;

            case R.id.ok_text:
                // The text is taken as typed, without trimming or validation, so OK submits even
                // an empty nickname.
                userInfo.setGender(nicknameEdit.getText().toString());
                submitNickname();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_nickname);

        // This blank form is kept only when getIntent returns null; otherwise it is replaced by
        // the serialized form under "mWebRTCUserInfo".
        userInfo = new ContactEditForm();
        Intent intent = getIntent();
        if (intent != null) {
            userInfo = (ContactEditForm) intent.getSerializableExtra("mWebRTCUserInfo");
        }

        // initViews reads userInfo, so it must run after the form is loaded.
        initViews();

    }
}
