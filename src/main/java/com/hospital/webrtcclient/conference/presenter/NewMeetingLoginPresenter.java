/*
 * Drives a meeting login screen for a LoginView and holds the Conference being joined. The login
 * button checks for an active call or floating video window, then network and camera and audio
 * permission, then validates the display name and address before asking the WebRTC SDK to connect.
 * The second button instead posts the conference number, password and a typed terminal address to
 * a terminal-call API, and on success saves the address and records it in history. Login success
 * and failure arrive as local broadcasts handled by handleBroadcast, so loadData must register the
 * receiver before a join, and dismiss must come after loadData.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.checkin.TerminalCallApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.LoginView;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewMeetingLoginPresenter implements MeetingActionContract {

    /**
     * Application singleton; its callActive flag and cached session id decide which branch
     * onLoginClicked takes.
     */
    private MyApplication app;
    private LoginView view;
    private Conference conference;
    //调试信息
    private static String TAG = "NewMeetingLoginActivity";
    private SharedPreferences preferences;
    private Context context;
    /**
     * Set only in loadData and read again in dismiss, so it stays null until loadData runs.
     */
    private LocalBroadcastManager broadcastManager;
    //广播
    private BroadcastReceiver receiver;

    /**
     * The context serves string lookups, toasts, network checks and the broadcast manager;
     * preferences come from the app-wide default store that saveAddress writes to.
     */
    public NewMeetingLoginPresenter(Context context, LoginView view, Conference conference) {
        this.view = view;
        this.context=context;
        this.conference = conference;
        this.app=MyApplication.getInstance();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    /**
     * Puts the generic login-failure text in front of the code's message, so code 63002 yields the
     * err_LoginFailure text followed by the err_PinInvalid text, and an unlisted code such as 500
     * yields the failure text followed by "500".
     */
    private void showError(int errCode) {
        String message = context.getString(R.string.err_LoginFailure);
        message = message + getErrorMessage(errCode);
        view.showMessage(message);
    }

    /**
     * Get user readable error message base on errCode, if could not find then return error code.
     *
     * @param errCode
     * @return user readable error message or the error code
     */
    private String getErrorMessage(int errCode) {
        String result = "";

        switch (errCode) {
            case 0:
                result = context.getString(R.string.err_NoError);
                break;
            case 63001:
                result = context.getString(R.string.err_InvalidConference);
                break;
            case 63002:
                result = context.getString(R.string.err_PinInvalid);
                break;
            case 63003:
                result = context.getString(R.string.err_PinRequired);
                break;
            case 63004:
                result = context.getString(R.string.err_GuestOnly);
                break;
            case 63005:
                result = context.getString(R.string.err_ExtRequired);
                break;
            case 63006:
                result = context.getString(R.string.err_NotReady);
                break;
            case 63007:
                result = context.getString(R.string.err_Unknown);
                break;
            case 63008:
                result = context.getString(R.string.err_DNS);
                break;
            default:
                result = String.valueOf(errCode);
                break;
        }
        return result;
    }

    /**
     * Writes the address under the key "SIP" and waits for the write through commit; an empty
     * address is skipped, so the value saved earlier is kept.
     */
    private void saveAddress(String address) {
        if (!CommonUtils.isEmpty(address)) {
            preferences.edit().putString("SIP", address).commit();
        }
    }

    /**
     * When offline, it hides the progress that onClick showed, since no API callback will run to
     * hide it.
     */
    private void checkNetworkAndJoin() {
        if (CommonUtils.isNetworkAvailable(context)) {
            joinTerminal();
        } else {
            view.hideLoading();
            CommonUtils.showToast(context, context.getResources().getString(R.string.str_network_error));
        }
    }

    /**
     * Moves the address to the newest history entry: the loop stops at the first case-insensitive
     * match and deletes it by the id from getStatus, so at most one old entry is removed before
     * the insert. Both view lists are refreshed afterwards.
     */
    private void addToHistory(String address) {
        LoginAccount loginAccount = new LoginAccount(address);
        //保存到历史记录
        CallHistoryDao historyDao = new CallHistoryDao(app.getApplicationContext());
        List<LoginAccount> accountList = historyDao.getHistory();
        for (LoginAccount history : accountList) {
            if (loginAccount.getAccount().equalsIgnoreCase(history.getAccount())) {
                historyDao.deleteById(history.getStatus());
                break;
            }
        }
        historyDao.insert(loginAccount);
        view.refreshHistory();
        view.refreshList();
    }

    /**
     * Builds the request from the conference number (getHostAvatar), its password and the address
     * typed in the view. A JSONException while filling it is only printed, and the call still goes
     * out with whatever fields were set.
     */
    private void joinTerminal() {
        MobclickAgent.onEvent(context, "terminal_join");
        JSONObject params = new JSONObject();
        try {
            params.put("number", conference.getHostAvatar());
            params.put("pin", conference.getPassword());
            params.put("terminalAddress", view.getAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TerminalCallApi.callTerminal(params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t(TAG).d("apiCallTerminal" + result);
                view.hideLoading();
                // The result is cast to JSONObject and must carry a boolean "success"; if that
                // field is missing, the catch only prints, so no toast appears.
                JSONObject jsonObject = (JSONObject) result;
                try {
                    if (jsonObject.getBoolean("success")) {
                        // Only a successful call saves and records the address, which is read from
                        // the view again at this point.
                        saveAddress(view.getAddress());
                        addToHistory(view.getAddress());
                        CommonUtils.showToast(context, context.getResources().getString(R.string.str_call_success));

                    } else {
                        // On refusal the server's "msg" text is shown unchanged.
                        String errorMsg = jsonObject.getString("msg");
                        CommonUtils.showToast(context, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.t(TAG).d("apiCallTerminal" + errorMessage);
                view.hideLoading();

                // The toast runs only when the message has text.
                if (!CommonUtils.isEmpty(errorMessage)) {
                    CommonUtils.showToast(context, errorMessage);
                }
            }
        });
    }

    /**
     * Caches the joined meeting number on the application; onLoginClicked compares it with the
     * conference number to tell whether the floating window belongs to this meeting.
     */
    private void setMeetingNumber(String number) {
        MyApplication.getInstance().setCachedSessionId(number);
    }


    /**
     * Picks one of four outcomes. An active call shows a warning. A floating window for the same
     * meeting returns to that call, while one for another meeting asks the view for confirmation.
     * Otherwise the join starts with the password, or with the topic when isNotifyJoin is true.
     */
    private void onLoginClicked() {
        if (app.callActive) {
            view.showMessage(context.getResources().getString(R.string.str_call_warning));
        } else {
            if (FloatVideoWindow.getInstance().isShowing()) {
                // The cached session id must be non-null here, because equals is called on it.
                if (app.getCachedSessionId().equals(conference.getHostAvatar())) {
                    FloatVideoWindow.getInstance().returnToCall();
                } else {
                    view.showCallConfirm(false, "", "", "");
                }
            } else {
                showMessage(!conference.isNotifyJoin() ? conference.getPassword() : conference.getTopic());
            }
        }
    }

    @Override
    public void loadData() {
        // Listens for the login failure, success and add-number actions. handleBroadcast acts only
        // on success and failure, so an add-number broadcast only hides the loading indicator.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    handleBroadcast(intent);
                }
            }
        };
        IntentFilter filterHost = new IntentFilter();
        filterHost.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        filterHost.addAction(BroadcastConstants.ACTION_LOGIN_SUCCESS);
        filterHost.addAction(BroadcastConstants.ACTION_LOGIN_ADDNUMBER);
        broadcastManager.registerReceiver(receiver, filterHost);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            //case 联系人添加回调;
            if (requestCode == NewMeetingActivity.REQUEST_RECORDER && resultCode == MeetingRecorderActivity.resultCode) {
                Bundle extras = intent.getExtras();
                // The extra is expected to hold an ArrayList of ContactDetail; the cast is
                // unchecked.
                ArrayList<ContactDetail> infoList = (ArrayList<ContactDetail>) extras.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                if (infoList.size() > 0) {
                    view.setSelectedContact(infoList.get(0));
                }
            }
        }
    }

    /**
     * Loading is hidden for every broadcast received, before the action is checked.
     */
    protected void handleBroadcast(Intent intent) {
        view.hideLoading();
        if (intent == null)
            return;
        if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_SUCCESS)) {
            // Caching the number before openCall lets a later login tap recognise the running
            // meeting and return to it.
            setMeetingNumber(conference.getHostAvatar());
            view.openCall();
        } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_FAILURE)) {
            // A failure broadcast is expected to carry an int ERRORCODE extra. Bundle.getInt
            // returns 0 when the key is absent, and 0 maps to err_NoError.
            int errCode = intent.getExtras().getInt("ERRORCODE");
            showError(errCode);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_address:
                this.view.openAddressPicker();
                break;
            case R.id.login_button:
                onLoginClicked();
                break;
            case R.id.history_image:
                this.view.openHistory();
                break;
            case R.id.login_button2:
                // Progress is shown before the network check; the check or the server's answer
                // hides it again.
                this.view.showLoginProgress();
                checkNetworkAndJoin();
                break;
            // Back and cancel share one branch and both close the page.
            case R.id.back_image:
            case R.id.cancel_text:
                this.view.closePage();
                break;
            case R.id.sip_enter_text:
                this.view.openSipEnter();
                break;
            case R.id.app_enter_text:
                this.view.openAppEnter();
                break;
            default:
                break;
        }
    }

    @Override
    public void showMessage(final String joinPin) {
        //检测网络
        boolean netConnect = CommonUtils.isNetworkAvailable(context);
        if (netConnect) {
            //检测权限
            PermissionActivity.launchForPermissions(context, context.getResources().getString(R.string.str_permission_camera_audio),
                    PermissionConstants.CAMERA_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
                        @Override
                        public void onGranted(String... permission) {
                            joinMeeting(joinPin);
                        }
                    });
        } else {
            view.showMessage(context.getResources().getString(R.string.str_network_error));
        }
    }

    @Override
    public void dismiss() {
        broadcastManager.unregisterReceiver(receiver);
    }


    /**
     * If a video activity instance exists, that activity is finished, the user is told to wait and
     * loading is hidden, so joining needs another attempt.
     */
    public void joinMeeting(String joinPin) {
        if (VideoNewActivity.getInstance() != null) {
            view.showMessage(context.getResources().getString(R.string.str_wait));
            VideoNewActivity.instance.finish();
            view.hideLoading();
            return;
        } else {
            //检测昵称
            String displayName = view.getDisplayName();
            // An empty display name stops the join before the address is checked.
            if (CommonUtils.isEmpty(displayName)) {
                view.showMessage(context.getString(R.string.err_emptydisplayname));
                return;
            }
            // An address with "@" must pass the full format check. One without only needs to be
            // non-empty and gets the default domain appended below, so "1234" becomes "1234"
            // followed by buildDefaultDomain().
            String joinVMR = conference.getHostAvatar();
            //一个@认为是包含域名
            if (joinVMR.contains("@")) {
                if (!CommonUtils.isValidAddress(joinVMR)) {
                    view.showMessage(context.getString(R.string.err_badvmrformat));
                    return;
                }
            } else {
                if (CommonUtils.isEmpty(joinVMR)) {
                    view.showMessage(context.getString(R.string.err_emptyvmr));
                    return;
                }
            }
            CCIWebRTCSdk sdk = MyApplication.getInstance().getWebRtcSdk();
            String vmr = joinVMR;
            if (!vmr.contains("@")) {
                vmr = vmr.concat(app.buildDefaultDomain());
            }
            // The log line masks the PIN with asterisks.
            Log.d("meetinginfo", "vmrmeetinglogin" + vmr + "pinmeetinglogin" + "****" + "displaynamemeetinglogin" + displayName);
            //连接
            view.showConnecting();
            // The method returns right after connect; the screen moves on only when
            // handleBroadcast receives a login success or failure broadcast.
            sdk.connect(vmr, joinPin, displayName);
            MobclickAgent.onEvent(context, "join_meet");
        }
    }

}
