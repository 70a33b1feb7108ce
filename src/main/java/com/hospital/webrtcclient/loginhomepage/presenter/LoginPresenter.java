/*
 * Presenter for a login page that also lets the user join a meeting or call a terminal by SIP. It
 * listens for local login broadcasts, which registerReceiver sets up and unregisterReceiver must
 * later remove. On login success it stores values read back from the view in default shared
 * preferences and caches one of them as the application's session id. joinMeeting compares that id
 * with the view's company name to decide whether a showing float window may be returned to. Clicks
 * are routed by view id to view actions, the meeting join, or a terminal call; a successful call
 * is saved to preferences and the call history database.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.checkin.TerminalCallApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.view.LoginView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls the login page.
 */
public class LoginPresenter implements HomeCallback {
    public LoginPresenter(LoginView view) {
        this.view = view;
        this.application = MyApplication.getInstance();
        // Both the application and the preferences come from the application singleton, so the
        // presenter works without an Activity context.
        preferences = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
    }

    /**
     * Tracks which branch togglePassword takes next; it starts false, so the first toggle calls
     * showCompanyPicker.
     */
    private boolean passwordVisible = false;
    private SharedPreferences preferences;
    private LoginView view;
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager broadcastManager;
    private MyApplication application;

    /**
     * Each value is written only when non-empty, so an empty argument leaves the earlier stored
     * value in place. commit writes synchronously on the calling thread.
     */
    private void saveMeetingInfo(String userName, String password) {
        if (!CommonUtils.isEmpty(userName)) {
            preferences.edit().putString("DISPLAYNAME", userName).commit();
        }
        if (!CommonUtils.isEmpty(password)) {
            preferences.edit().putString("MEETINGNUM", password).commit();
        }
    }

    private void saveSipAddress(String sip) {
        if (!CommonUtils.isEmpty(sip)) {
            preferences.edit().putString("SIP", sip).commit();
        }
    }

    @Override
    public void registerReceiver() {
        // Receivers are registered with the local broadcast manager, so only broadcasts sent in
        // this process through it are received. Each call replaces broadcastReceiver, so
        // unregisterReceiver removes only the latest one.
        broadcastManager = LocalBroadcastManager.getInstance(application.getApplicationContext());
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    handleBroadcast(intent);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_SUCCESS);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_ADDNUMBER);
        broadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            // Only a matching request code and result code are handled. The extras are expected to
            // contain a contact list, and only its first entry is shown; an empty list shows
            // nothing.
            if (requestCode == NewMeetingActivity.REQUEST_RECORDER && resultCode == MeetingRecorderActivity.resultCode) {
                Bundle extras = data.getExtras();
                ArrayList<ContactDetail> contacts = (ArrayList<ContactDetail>) extras.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                if (contacts.size() > 0) {
                    ContactDetail detail = contacts.get(0);
                    view.showContact(detail);
                }

            }
        }
    }

    protected void handleBroadcast(Intent intent) {
        // goToHomePage runs before the action is checked, so it happens for every received
        // broadcast, failures included.
        view.goToHomePage();
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_SUCCESS)) {
                // The view's getPassword value is stored under DISPLAYNAME and its getCompanyName
                // value under MEETINGNUM. The same company-name value is then cached as the
                // session id that joinMeeting later compares against.
                String userName = view.getPassword();
                String password = view.getCompanyName();
                saveMeetingInfo(userName, password);
                showToast(password);
                broadcastUpdate();
                view.openHistoryPage();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_FAILURE)) {
                // getInt gives 0 when ERRORCODE is missing. Besides 63004 and 63003, every code, 0
                // included, goes to showCheckCodeCountdown.
                int errorCode = intent.getExtras().getInt("ERRORCODE");
                if (errorCode == 63004) {
                    view.showRoleChooser();
                } else if (errorCode == 63003) {
                    view.showLoginProgress();
                } else {
                    view.showCheckCodeCountdown(errorCode);
                }
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_ADDNUMBER)) {
                Bundle bundle = intent.getExtras();
                // The VMR extra goes to the area code field and DISPLAYNAME to the user name;
                // nothing changes when the broadcast has no extras.
                if (bundle != null) {
                    String vmr = bundle.getString("VMR");
                    view.showAreaCode(vmr);
                    String mu = bundle.getString("DISPLAYNAME");
                    view.setUsername(mu);
                }
            }
        }
    }

    private void showToast(String companyName) {
        // Despite the name, nothing is displayed; the value becomes the application's cached
        // session id.
        MyApplication.getInstance().setCachedSessionId(companyName);
    }

    private void broadcastUpdate() {
        Intent intent = new Intent(BroadcastConstants.ACTION_WIDGET_TEST);
        // This uses Context.sendBroadcast, a system broadcast, not the local manager that feeds
        // the receiver above.
        application.getApplicationContext().sendBroadcast(intent);
    }

    /**
     * Join meeting
     */
    private void joinMeeting() {
        // The conference info is read before the call check, although only the last branch uses
        // it.
        Conference conferenceInfo = view.getConferenceInfo();
        if (application.callActive) {
            //call is in progress.
            view.showErrorMessage(application.getApplicationContext().getResources().getString(R.string.str_call_warning));
        } else {
            // if return to call
            if (FloatVideoWindow.getInstance().isShowing()) {
                String companyName = view.getCompanyName();
                String sessionId = application.getCachedSessionId();
                // A showing float window is returned to only when the cached session id equals the
                // current company name. Otherwise a failed login result with empty strings is
                // shown.
                if (sessionId.equals(companyName)) {
                    FloatVideoWindow.getInstance().returnToCall();
                } else {
                    view.showLoginResult(false, "", "", "");
                }
            } else {
                String showString = "";
                // Without join notification the toast shows the conference password; with it, the
                // topic.
                if (!conferenceInfo.isNotifyJoin()) {
                    showString = conferenceInfo.getPassword();
                } else {
                    showString = conferenceInfo.getTopic();
                }
                // show toast.
                view.showToast(showString);
            }
        }

    }

    private void joinBySip() {
        // The network check comes first, so no analytics event or request is made while offline.
        if (CommonUtils.isNetworkAvailable(application)) {
            callTerminal();
        } else {
            view.showErrorMessage(application.getResources().getString(R.string.str_network_error));
        }
    }

    private void callTerminal() {
        // The analytics event is counted before the request, so failed calls are counted too.
        MobclickAgent.onEvent(application.getApplicationContext(), "terminal_join");
        JSONObject params = new JSONObject();
        // If put fails, the exception is only printed and the request is still sent with whatever
        // fields were added.
        try {
            params.put("number", view.getUsername());
            params.put("pin", view.getAreaCode());
            params.put("terminalAddress", view.getCompany());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TerminalCallApi.callTerminal(params,
                new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        Logger.t("MeetingLoginFixedActivity").d("apiCallTerminal" + result);
                        // The success callback's result is cast to JSONObject. A missing success
                        // or msg key throws JSONException, which is only printed, so the user gets
                        // no message.
                        JSONObject response = (JSONObject) result;
                        try {
                            if (response.getBoolean("success")) {
                                view.showPhoneLogin();
                                // Only a successful call stores the terminal address as the SIP
                                // preference and in the call history.
                                saveSipAddress(view.getCompany());
                                saveHistoryEntry(view.getCompany());
                                view.showErrorMessage(application.getResources().getString(R.string.str_call_success));
                            } else {
                                view.showErrorMessage(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        Logger.t("MeetingLoginFixedActivity").d("apiCallTerminal" + result);
                        // An empty failure text shows no message at all.
                        if (!CommonUtils.isEmpty(result)) {
                            view.showErrorMessage(result.toString());
                        }
                    }
                });
    }

    private void saveHistoryEntry(String company) {
        LoginAccount data = new LoginAccount(company);
        CallHistoryDao dao = new CallHistoryDao(application.getApplicationContext());

        // replace an existing entry for the same account
        for (LoginAccount item : dao.getHistory()) {
            // The account match ignores case. Only the first matching entry is deleted, using its
            // getStatus value as the id, before the new entry is inserted, so repeat calls don't
            // add duplicates for the same account.
            if (!data.getAccount().equalsIgnoreCase(item.getAccount())) {
                continue;
            }
            dao.deleteById(item.getStatus());
            break;
        }
        dao.insert(data);
        // These view updates run after the database insert, so they follow a successful terminal
        // call only.
        view.toggleShowPassword();
        view.startScan();
    }

    @Override
    public void onClick(View view) {
        // The parameter shadows the view field, which is why the view calls below use this.view.
        // Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.show_image:
                togglePassword();
                break;
            case R.id.back_image:
                this.view.showPasswordError();
                break;
            case R.id.history_image:
                this.view.showAddressLogin();
                break;
            case R.id.login_sip_button:
                joinBySip();
                break;
            case R.id.choose_address:
                this.view.showUsernameError();
                break;
            case R.id.sip_enter_text:
                this.view.openForgetPasswordPage();
                break;
            case R.id.app_enter_text:
                this.view.openRegisterPage();
                break;
            case R.id.login_button:
                joinMeeting();
                break;
        }
    }

    @Override
    public void showLoginInfo(String area_code, String meetingNumber, String userName) {
        // The area code and user name are applied only when non-empty, but the meeting number goes
        // to showToast even when empty.
        if (!TextUtils.isEmpty(area_code)) {
            this.view.showAreaCode(area_code);
        }
        if (!TextUtils.isEmpty(userName)) {
            this.view.setUsername(userName);
        }
        this.view.showToast(meetingNumber);
    }

    @Override
    public void unregisterReceiver() {
        // Calling this before registerReceiver does nothing, because the manager is created there.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    public void togglePassword() {
        if (!passwordVisible) {
            this.view.showCompanyPicker();
        } else {
            this.view.hideKeyboard();
        }
        // The flag flips after the view call, so consecutive calls alternate between
        // showCompanyPicker and hideKeyboard.
        passwordVisible = !passwordVisible;
    }
}
