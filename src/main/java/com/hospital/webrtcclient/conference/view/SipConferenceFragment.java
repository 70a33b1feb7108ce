/*
 * A TextWatcher on all three fields keeps the call button clickable and solid blue only while
 * number, PIN and SIP address are all non-empty. Clicks and picker results go to
 * TerminalJoinPresenter, which reaches the fields and this form through TerminalCallView. The
 * history popup reads a list that reloadHistory refills in place. A 3-second CountDownTimer, built
 * once per view and cancelled in onDestroyView, takes over the button while the redial lock runs.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.presenter.TerminalDialogPresenter;
import com.hospital.webrtcclient.conference.presenter.TerminalJoinPresenter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.adapter.PopupAdapter;

import java.util.ArrayList;

/**
 * The tabbed home's "SIP call" tab: the SIP call form of the tree (meeting number, PIN, the
 * terminal's SIP address, the last three addresses, an address from contacts, a 3 s redial lock)
 * that has the server dial the terminal into the meeting, driven by TerminalJoinPresenter as
 * TerminalCallActivity is. A tab has nothing to close, so the form's back and cancel are hidden.
 */
public class SipConferenceFragment extends Fragment implements TerminalCallView, TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
    private View root;
    private EditText numberEdit;
    private EditText pinEdit;
    private EditText sipEdit;
    private Button callButton;
    private ListPopupWindow historyPopup;
    private PopupAdapter historyAdapter;
    /**
     * The same list instance is given to PopupAdapter and indexed by onItemClick, so it is only
     * ever cleared and refilled, never replaced.
     */
    private ArrayList<LoginAccount> history = new ArrayList<>();
    private CallHistoryDao historyStore;
    private TerminalDialogPresenter presenter;
    private CountDownTimer redialTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.activity_terminal_call, container, false);
        root.findViewById(R.id.back_image).setVisibility(View.GONE);
        root.findViewById(R.id.cancel_text).setVisibility(View.GONE);
        // The field is typed as TerminalDialogPresenter but holds a TerminalJoinPresenter built
        // with this fragment as its view.
        presenter = new TerminalJoinPresenter(this, getActivity());
        historyStore = new CallHistoryDao(getActivity());
        numberEdit = root.findViewById(R.id.meeting_number_edit);
        pinEdit = root.findViewById(R.id.meeting_pin_edit);
        sipEdit = root.findViewById(R.id.sip_edit);
        callButton = root.findViewById(R.id.login_button);
        // The saved address is set before the text watchers are attached, so it triggers no
        // callback; the button state is set explicitly further down.
        sipEdit.setText(presenter.getSavedSip());
        for (int id : new int[]{R.id.show_image, R.id.history_image, R.id.login_button, R.id.choose_address}) {
            root.findViewById(id).setOnClickListener(this);
        }
        numberEdit.addTextChangedListener(this);
        pinEdit.addTextChangedListener(this);
        sipEdit.addTextChangedListener(this);
        historyPopup = new ListPopupWindow(getActivity());
        // The popup is 230 dp wide, converted to pixels, and drops down under the SIP field.
        historyPopup.setWidth(CommonUtils.dpToPx(getActivity(), 230.0F));
        historyPopup.setAnchorView(sipEdit);
        historyPopup.setOnItemClickListener(this);
        // The adapter also gets historyStore, the same DAO that reloadHistory reads.
        historyAdapter = new PopupAdapter(getActivity(), history, historyStore);
        historyPopup.setAdapter(historyAdapter);
        reloadHistory();
        hidePin();
        // Passing null is harmless because afterTextChanged never reads its argument; the call
        // sets the button for the prefilled fields.
        afterTextChanged(null);
        redialTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                root.findViewById(R.id.call_notice_text).setVisibility(View.VISIBLE);
                // The label rounds the remaining time up: the first tick at about 2999 ms shows
                // 2999/1000 + 1 = 3 s, then about 1999 ms shows 2 s, and about 999 ms shows 1 s.
                // During the countdown the button is unclickable, pale, and the notice is visible.
                setCallButton(false, String.format(getString(R.string.str_redial2), " （" + (millisUntilFinished / 1000 + 1) + "s）"),
                        R.drawable.rounded_button_bluetrans);
            }

            @Override
            public void onFinish() {
                root.findViewById(R.id.call_notice_text).setVisibility(View.GONE);
                // When the lock ends, the button is made clickable and blue again and the notice
                // is hidden; the next text change re-checks the fields.
                setCallButton(true, getString(R.string.str_call), R.drawable.rounded_button_blue);
            }
        };
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks that would otherwise touch root and callButton after the view is
        // gone.
        redialTimer.cancel();
        super.onDestroyView();
    }

    private void setCallButton(boolean enabled, String text, int res) {
        // Locking is done with setClickable, not setEnabled, so the button keeps its enabled look
        // apart from the drawable swapped here.
        callButton.setClickable(enabled);
        callButton.setText(text);
        callButton.setBackground(getResources().getDrawable(res));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // All three fields must be non-empty. For example, a number and an address with an empty
        // PIN leave the button unclickable and pale.
        boolean filled = !CommonUtils.isEmpty(getMeetingPin()) && !CommonUtils.isEmpty(getMeetingNumber()) && !CommonUtils.isEmpty(getSipAddress());
        setCallButton(filled, getString(R.string.str_call), filled ? R.drawable.rounded_button_blue : R.drawable.rounded_button_bluetrans);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the shared history list, so the address shown is the one the
        // adapter drew in that row.
        sipEdit.setText(history.get(position).getAccount());
        historyPopup.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getMeetingNumber() {
        return numberEdit.getText().toString();
    }

    @Override
    public String getMeetingPin() {
        return pinEdit.getText().toString();
    }

    @Override
    public String getSipAddress() {
        return sipEdit.getText().toString();
    }

    @Override
    public void showPin() {
        pinEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        ((ImageView) root.findViewById(R.id.show_image)).setImageResource(R.drawable.open);
        // The cursor is moved to the end of the PIN after the transformation changes; the same is
        // done in hidePin.
        pinEdit.setSelection(pinEdit.getText().length());
    }

    @Override
    public void hidePin() {
        pinEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ((ImageView) root.findViewById(R.id.show_image)).setImageResource(R.drawable.close);
        pinEdit.setSelection(pinEdit.getText().length());
    }

    @Override
    public void showHistory() {
        historyPopup.show();
    }

    /** The last three addresses, newest first. */
    @Override
    public void reloadHistory() {
        ArrayList<LoginAccount> all = historyStore.getHistory();
        history.clear();
        // subList with min copes with short stores: 5 accounts keep the first 3, 2 keep both, and
        // 0 leave the list empty.
        history.addAll(all.subList(0, Math.min(3, all.size())));
    }

    @Override
    public void refreshHistory() {
        // Only the adapter is notified; reloadHistory must already have refilled the list for new
        // entries to appear.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void openContactPicker() {
        // The intent comes from TerminalCallActivity's helper, and the result returns through
        // onActivityResult to the presenter.
        startActivityForResult(TerminalCallActivity.contactPickerIntent(getActivity()), NewMeetingActivity.REQUEST_RECORDER);
    }

    @Override
    public void setSipFromContact(ContactDetail contactDetail) {
        sipEdit.setText(contactDetail.getHospital());
    }

    @Override
    public void startRedialCountdown() {
        redialTimer.start();
    }

    @Override
    public void closeActivity() {
    }
}
