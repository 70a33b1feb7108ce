/*
 * The conference comes from the EXTRA_CONFERENCE_BEAN extra, or stays an empty Conference when
 * none is given. It fills the header, the display name and the last SIP address. Every click and
 * activity result then goes to NewMeetingLoginPresenter, which calls back through the LoginView
 * methods here. The app and SIP entry forms are two layouts, and openAppEnter and openSipEnter
 * keep exactly one of them visible. At most one loading dialog is tracked in loadingDialog:
 * showLoginProgress replaces it, and hideLoading and onDestroy dismiss it. openCall stores the
 * display name, starts VideoNewActivity with the conference and closes this page.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.presenter.NewMeetingLoginPresenter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;

import java.util.ArrayList;

/**
 * The join screen of a meeting from the lists and the detail: join it in the app under a display
 * name, or have the server dial a SIP terminal into it.
 */
public class NewMeetingLoginActivity extends CCIBaseActivity implements LoginView, View.OnClickListener {
    private NewMeetingLoginPresenter presenter;
    /**
     * A default instance, so the getters in onCreate and the presenter always have a Conference
     * even when no extra is passed.
     */
    private Conference conference = new Conference();
    private EditText nameEdit;
    private EditText addressEdit;
    private View appLayout;
    private View sipLayout;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting_login);
        Bundle extras = getIntent().getExtras();
        // The extra replaces the default only when there are extras and the key holds a non-null
        // value.
        if (extras != null && extras.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN) != null) {
            conference = (Conference) extras.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
        }
        // The presenter is built after the conference is settled, so it holds the same object that
        // openCall later passes on.
        presenter = new NewMeetingLoginPresenter(this, this, conference);
        ((TextView) findViewById(R.id.meeting_title_text)).setText(conference.getHostId());
        ((TextView) findViewById(R.id.meeting_number_text)).setText(conference.getHostAvatar());
        nameEdit = (EditText) findViewById(R.id.meeting_name_edit);
        // The name is taken from the user info's getGender. When that is empty, the DISPLAYNAME
        // preference is used, which openCall writes, so the name last used to join is offered
        // again.
        String name = MyApplication.getInstance().getUserInfo().getGender();
        nameEdit.setText(CommonUtils.isEmpty(name)
                ? PreferenceManager.getDefaultSharedPreferences(this).getString("DISPLAYNAME", "") : name);
        addressEdit = (EditText) findViewById(R.id.sip_address_edit);
        // The "SIP" preference prefills the address; refreshHistory reads the same key.
        addressEdit.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("SIP", ""));
        appLayout = findViewById(R.id.app_enter_layout);
        sipLayout = findViewById(R.id.sip_enter_layout);
        // All eight controls share this activity as their listener, which forwards every click to
        // presenter.onClick.
        for (int id : new int[]{R.id.choose_address, R.id.login_button, R.id.history_image, R.id.login_button2,
                R.id.back_image, R.id.cancel_text, R.id.sip_enter_text, R.id.app_enter_text}) {
            findViewById(id).setOnClickListener(this);
        }
        // Loading starts last, once every field, layout and listener exists.
        presenter.loadData();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released first, then any open loading dialog is dismissed before the
        // window goes away.
        presenter.dismiss();
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getAddress() {
        // Both inputs are trimmed, so leading or trailing spaces never reach the presenter.
        return addressEdit.getText().toString().trim();
    }

    @Override
    public String getDisplayName() {
        return nameEdit.getText().toString().trim();
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
        // Clearing the reference means a later hideLoading or showLoginProgress has no stale
        // dialog to dismiss again.
        loadingDialog = null;
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showToast(this, message);
    }

    @Override
    public void showLoginProgress() {
        // Any earlier dialog is dismissed first; otherwise its reference would be overwritten and
        // it could no longer be closed.
        hideLoading();
        loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void showConnecting() {
        // Connecting uses the same single loading dialog as login progress.
        showLoginProgress();
    }

    @Override
    public void showCallConfirm(boolean sip, String number, String pin, String address) {
        new AlertDialog.Builder(this).setMessage(R.string.str_call_warning)
                .setPositiveButton(R.string.str_OK, (d, w) -> {
                    // Confirming ends the call shown in the floating video window and clears
                    // callActive before the presenter is told.
                    FloatVideoWindow.getInstance().endCall();
                    MyApplication.getInstance().callActive = false;
                    presenter.showMessage(!conference.isNotifyJoin() ? conference.getPassword() : conference.getTopic());
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    @Override
    public void openAddressPicker() {
        // Opens the contact picker for a single contact. Its result comes back under
        // NewMeetingActivity.REQUEST_RECORDER and is passed to the presenter.
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, true);
        startActivityForResult(intent, NewMeetingActivity.REQUEST_RECORDER);
    }

    @Override
    public void openHistory() {
        final ArrayList<LoginAccount> history = new CallHistoryDao(this).getHistory();
        // At most three entries are offered, in the order the DAO returns them. For example, 5
        // stored accounts give 3 items, and an empty history gives an empty list.
        String[] items = new String[Math.min(history.size(), 3)];
        for (int i = 0; i < items.length; i++) {
            items[i] = history.get(i).getAccount();
        }
        // Picking an entry only fills the address field; nothing is dialled.
        new AlertDialog.Builder(this).setItems(items, (d, which) -> addressEdit.setText(items[which])).show();
    }

    @Override
    public void openSipEnter() {
        // The SIP form and the app form are never visible together.
        appLayout.setVisibility(View.GONE);
        sipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openAppEnter() {
        sipLayout.setVisibility(View.GONE);
        appLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void openCall() {
        // The name is saved before leaving, so onCreate can fall back to it the next time the user
        // info has no name.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("DISPLAYNAME", getDisplayName()).apply();
        Intent intent = new Intent(this, VideoNewActivity.class);
        intent.putExtra(VideoNewActivity.conferenceBeanKey, conference);
        // The extracted code is passed through unchanged from this activity's own intent, even
        // when it is null.
        intent.putExtra(MyMeetingFragment.EXTRA_EXTRACTED_CODE, getIntent().getStringExtra(MyMeetingFragment.EXTRA_EXTRACTED_CODE));
        startActivity(intent);
        // The join page is closed so that going back from the call does not return to it.
        finish();
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void refreshHistory() {
        // Rereads the same "SIP" preference that onCreate used to prefill the address.
        addressEdit.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("SIP", ""));
    }

    @Override
    public void refreshList() {
        // Here refreshing only closes the loading dialog.
        hideLoading();
    }

    @Override
    public void setSelectedContact(ContactDetail contact) {
        // The contact's getHospital value becomes the SIP address.
        addressEdit.setText(contact.getHospital());
    }
}
