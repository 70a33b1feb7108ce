/*
 * Collects a personal contact's name, e-mail, phone and department, checks the first two, and
 * sends them through ContactApi.addPersonalContact. On success it shows the server's message,
 * posts an event, sets a result for a caller that asked for one and closes; on failure it stays
 * open.
 */
package com.hospital.webrtcclient.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 新建联系人: adds a personal contact (name, e-mail, phone, department). A contact added is posted
 * as CREATE_CONTACTPERSON so the personal contact lists reload, and returned as RESULT_PERSONAL_CONTACT_ADDED to a
 * caller that asked for a result.
 */
public class AddPersonalContactActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * These fields are read only when ok_text is pressed; nothing is saved while the user types.
     */
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText deptEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_personal_contact);
        nameEdit = findViewById(R.id.name_edit);
        emailEdit = findViewById(R.id.email_edit);
        phoneEdit = findViewById(R.id.phone_edit);
        deptEdit = findViewById(R.id.dept_edit);
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.ok_text).setOnClickListener(this);
    }

    /**
     * Only name and e-mail are checked, name first; phone and department may be empty.
     */
    private void saveContact() {
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(name)) {
            CommonUtils.showToast(this, getString(R.string.str_name_empty));
            return;
        }
        if (!CommonUtils.isValidEmail(email)) {
            CommonUtils.showToast(this, getString(R.string.str_err_email));
            return;
        }
        // Each value goes into a ContactDetail setter whose name differs from its content: name
        // into setPhone2, e-mail into setNickname, phone into setDepartment and department into
        // setHeadImage.
        ContactDetail contact = new ContactDetail();
        contact.setPhone2(name);
        contact.setNickname(email);
        contact.setDepartment(phoneEdit.getText().toString().trim());
        contact.setHeadImage(deptEdit.getText().toString().trim());
        ContactApi.addPersonalContact(contact, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to JSONObject and its msg field is shown; optString yields an
                // empty string when msg is absent.
                CommonUtils.showToast(getApplicationContext(), ((JSONObject) result).optString("msg"));
                Event event = new Event();
                event.setType(Event.EventType.CREATE_CONTACTPERSON);
                EventBus.getDefault().post(event);
                // A result is set only when the caller passed EXTRA_IS_CONTACT_PERSONAL_ACTIVITY
                // as true; otherwise finish returns the default cancelled result.
                if (getIntent().getBooleanExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL_ACTIVITY, false)) {
                    setResult(BroadcastConstants.RESULT_PERSONAL_CONTACT_ADDED, new Intent());
                }
                finish();
            }

            @Override
            public void onFailure(String message) {
                // On failure the screen stays open with its input intact, and an empty message
                // shows nothing.
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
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
            case R.id.ok_text:
                saveContact();
                break;
        }
    }
}
