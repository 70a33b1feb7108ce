/*
 * Handles the dialog that asks the server to call a terminal into a meeting, using the number, PIN
 * and SIP address read from the view. On success it starts the view's redial countdown and stores
 * the address under the "SIP" preference, which getSavedSip returns. It also records the address
 * in the recent-terminal history, dropping an older case-insensitive match first. onActivityResult
 * fills the SIP address from the first contact picked.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.checkin.TerminalCallApi;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.conference.view.TerminalCallView;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalJoinPresenter implements TerminalDialogPresenter {
    private SharedPreferences prefs;
    private TerminalCallView view;
    private Context context;
    private MyApplication app;
    /**
     * Whether the PIN field is currently shown; it starts hidden.
     */
    private boolean advancedShown = false;

    public TerminalJoinPresenter(TerminalCallView view, Context context) {
        this.view = view;
        this.context = context;
        app = MyApplication.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.show_image:
                toggleAdvanced();
                break;
            case R.id.history_image:
                this.view.showHistory();
                break;
            case R.id.back_image:
            case R.id.cancel_text:
                this.view.closeActivity();
                break;
            case R.id.login_button:
                checkNetworkAndJoin();
                break;
            case R.id.choose_address:
                this.view.openContactPicker();
                break;
        }
    }

    @Override
    public String getSavedSip() {
        // Returns an empty string when no address has been saved yet.
        return prefs.getString("SIP", "");
    }

    private void saveSip(String address) {
        // Empty addresses are skipped, so the previous saved value stays; commit writes
        // synchronously.
        if (!CommonUtils.isEmpty(address)) {
            prefs.edit().putString("SIP", address).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // Both the request code and the result code must match; any other result is ignored.
        if (requestCode == NewMeetingActivity.REQUEST_RECORDER &&
                resultCode == MeetingRecorderActivity.resultCode) {
            ArrayList<ContactDetail> selectedMembers = (ArrayList<ContactDetail>)
                    data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
            // Only the first selected contact is used.
            if (selectedMembers.size() > 0) {
                view.setSipFromContact(selectedMembers.get(0));
            }
        }
    }

    public void toggleAdvanced() {
        if (!advancedShown) {
            view.showPin();
        } else {
            view.hidePin();
        }
        // Flipped after the view call, so each call alternates between showing and hiding the PIN.
        advancedShown = !advancedShown;
    }

    private void saveRecentTerminal(String address) {
        LoginAccount account = new LoginAccount(address);
        CallHistoryDao historyStore = new CallHistoryDao(app.getApplicationContext());
        ArrayList<LoginAccount> history = historyStore.getHistory();
        // At most one existing entry with the same address, ignoring case, is removed, using its
        // getStatus value as the id, before the new one is inserted.
        for (LoginAccount acc: history) {
            if (account.getAccount().equalsIgnoreCase(acc.getAccount())) {
                historyStore.deleteById(acc.getStatus());
                break;
            }
        }
        historyStore.insert(account);
        view.reloadHistory();
        view.refreshHistory();
    }

    private void checkNetworkAndJoin() {
        if (CommonUtils.isNetworkAvailable(context)) {
            joinTerminal();
        } else {
            CommonUtils.showToast(context, context.getResources().getString(R.string.str_network_error));
        }
    }

    private void joinTerminal() {
        MobclickAgent.onEvent(context, "terminal_join");
        JSONObject data = new JSONObject();
        try {
            // Values are read from the view when the request is built; getSipAddress is read again
            // when the response arrives.
            data.put("number", view.getMeetingNumber());
            data.put("pin", view.getMeetingPin());
            data.put("terminalAddress", view.getSipAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TerminalCallApi.callTerminal(data, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t("TerminalCallActivity").d("apiCallTerminal" + result);
                JSONObject responseJson = (JSONObject) result;
                try {
                    if (responseJson.getBoolean("success")) {
                        // The countdown, the saved preference and the history entry all happen
                        // only on success.
                        view.startRedialCountdown();
                        saveSip(view.getSipAddress());
                        saveRecentTerminal(view.getSipAddress());
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_call_success));
                    } else {
                        CommonUtils.showToast(context, responseJson.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t("TerminalCallActivity").d("apiCallTerminal" + error);
                // Empty error text produces no toast, only the log line.
                if (!CommonUtils.isEmpty(error)) {
                    CommonUtils.showToast(context, error.toString());
                }
            }
        });
    }
}
