/*
 * Runs the account page's phone checks, registration and login for an AccountView, and reports
 * each outcome back through that view. A click enters onViewClick, which dispatches by view id;
 * the next button runs register, and a successful register calls login2. A successful login2 calls
 * saveUserInfo, which copies the server's profile into the MyApplication singleton's user info,
 * sets the push alias and signs in the call client. It then calls saveLoginPreferences, which
 * writes the shared preferences file and may add the account to the recent-account history. All
 * network work is asynchronous, so view calls happen inside the ApiClient callbacks.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.loginhomepage.ApiRequests;
import com.hospital.webrtcclient.loginhomepage.HistoryDao;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.view.AccountView;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter2 implements IndexCallbacks {

    private AccountView view;
    private MyApplication application;

    /**
     * The application singleton is captured once here, and every later user-info and preference
     * write goes through it.
     */
    public LoginPresenter2(AccountView view) {
        this.view = view;
        application = MyApplication.getInstance();
    }

    //验证手机号是否存在
    public void verifyMobile() {
        final String mobile = view.getPhoneNumber();
        // An invalid number sends no request and shows no message, so the click appears to do
        // nothing.
        if (CommonUtils.isValidPhone(mobile)) {
            ApiRequests.verifyMobile(mobile, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    Logger.t("apiVerifyMobile").d(o.toString());
                    JSONObject result = (JSONObject) o;
                    try {
                        result.getBoolean("success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String error) {
                    Logger.t("apiVerifyMobile").d(error);
                    // An empty error string shows nothing, so only non-empty server or transport
                    // errors reach the user.
                    if (!CommonUtils.isEmpty(error))
                        view.showMessage(error);
                }
            });
        }
    }

    @Override
    public void onViewClick(View view) {
        // The switch maps each clickable id to one action; ids not listed here are ignored.
        switch (view.getId()) {
            case R.id.contact_customer_text:
                this.view.showLoading();
                break;
            case R.id.show_image:
                this.view.onBackClicked();
                break;
            case R.id.next_btn:
                register();
                break;
            case R.id.check_code_button:
                verifyMobile();
                // The form is reset as soon as the request is sent, without waiting for the
                // verifyMobile response.
                this.view.resetForm();
                break;
            case R.id.protocol_text:
                this.view.requestFocus();
                break;
            case R.id.back_img:
                this.view.dismissDialog();
                break;
            case R.id.more_viewgroup:
                this.view.stopCountdown();
                break;
        }
    }

    @Override
    public void showMessage(final String phone) {
        // All pending requests are cancelled first, so a slower earlier validation cannot answer
        // after a newer one.
        ApiRequests.cancelAllRequests();
        Logger.t("callApiValidatePhone").d("callApiValidatePhone");
        ApiRequests.validatePhone(phone, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.t("apiValidatePhone ").d(o);
                try {
                    JSONObject result = new JSONObject(o.toString());
                    boolean success = result.getBoolean("success");
                    // On success the same phone is passed on to showAddress; on failure the
                    // server's msg is shown and the keyboard is reopened so the user can edit the
                    // number.
                    if (success) {
                        view.showAddress(phone);
                    } else {
                        view.showMessage(result.getString("msg"));
                        view.showKeyboard();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t("apiValidatePhone  ").d(error);
                if (!CommonUtils.isEmpty(error))
                    view.showMessage(error);
                view.showKeyboard();
            }
        });
    }


    /**
     * Keeps a short history of recent accounts: any stored record whose account matches ignoring
     * case is deleted by its status key, the new account is inserted, and the list is reloaded.
     */
    public void saveRecentAccount(String newAccount, String newPassword) {
        HistoryDao dao = new HistoryDao(application.getApplicationContext());
        ArrayList<LoginAccount> localAccounts = dao.loadHistory();
        LoginAccount account = new LoginAccount(newAccount, newPassword);
        for (LoginAccount loginAccount : localAccounts) {
            if (account.getAccount().equalsIgnoreCase(loginAccount.getAccount())) {
                dao.deleteRecord(loginAccount.getStatus());
                localAccounts.remove(account);
            }
        }
        dao.insertRecord(account);
        localAccounts = dao.loadHistory();
        // When the reloaded history holds more than three entries, records are deleted starting
        // from the front of the list.
        if (localAccounts.size() > 3) {
            for (int i = 0; i < localAccounts.size() - 3; i++) {
                dao.deleteRecord(localAccounts.get(i).getStatus());
                localAccounts.remove(i);
            }
        }
    }

    /**
     * Logs in with the given credentials. On success the shared user info is filled in,
     * preferences are written and the dialog is dismissed; on failure the refresh result is set to
     * false.
     */
    public void login2(final String newUsername, final String newPassword, final boolean rememberMe) {
        ApiRequests.login(newUsername, newPassword, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object any) {
                try {
                    JSONObject result = (JSONObject) any;
                    Logger.t("apiLogin").d(any.toString());

                    boolean success = result.getBoolean("success");
                    if (success) {
                        JSONObject data = result.getJSONObject("data");
                        String mobile = data.getString("JSESSIONID");// 登录成功缓存当前用户sessionId
                        MyApplication.getInstance().setRefreshResult(true);
                        // The username and password are stored on the shared user info through
                        // setDepartmentName and setJobTitle. saveUserInfo later overwrites
                        // departmentName with the server's userName.
                        ContactEditForm userinfo = MyApplication.getInstance().getUserInfo();
                        userinfo.setDepartmentName(newUsername);
                        userinfo.setJobTitle(newPassword);
                        userinfo.setMobile(mobile);
                        // The refresh flag is set true before saveUserInfo runs, so it stays true
                        // even if profile parsing throws partway through.
                        saveUserInfo(data);
                        saveLoginPreferences(newUsername, newPassword, rememberMe);
                        view.dismissDialog();
                    } else {
                        // An empty code string becomes 0. A missing code key makes getString
                        // throw, so setRefreshResult(false) below is then skipped. Example: code
                        // "507" starts the countdown; "401" shows msg.
                        int code = CommonUtils.isEmpty(result.getString("code")) ? 0 : result.getInt("code");
                        if (code == 507) {
                            view.startCountdown();
                        } else {
                            view.showMessage(result.getString("msg"));
                        }
                        MyApplication.getInstance().setRefreshResult(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.i("apiLoginapiLogin", "onFailure");
                view.showMessage(error);
                MyApplication.getInstance().setRefreshResult(false);
            }
        });
    }

    /**
     * Copies the server's login data into the shared user info, in order. A JSONException from any
     * required key (id, name, email, userName, tenantModel and so on) stops the rest, including
     * setting the push alias and the call-client login at the end.
     */
    public void saveUserInfo(JSONObject result) {
        PersonalVmrInfo vmrInfo = new PersonalVmrInfo();
        ContactEditForm userinfo = application.getUserInfo();
        try {

            if (result.has("needHost")) {
                userinfo.setLoading(result.getBoolean("needHost"));
            }
            if (result.has("autoCall")) {
                userinfo.setSubmitted(result.getBoolean("autoCall"));
            }
            userinfo.setEmail(result.getString("id"));
            userinfo.setOfficePhone(result.getString("name"));
            userinfo.setAddress(result.getString("email"));
            userinfo.setDepartmentName(result.getString("userName"));
            // With org.json, a JSON null equals Java null, so a null displayName becomes an empty
            // string; a missing key still throws.
            userinfo.setGender(result.get("displayName").equals(null) ? "" : result.getString("displayName"));
            // The vmrInfo object is attached before it is filled, so the profile fields set below
            // appear on the same object.
            userinfo.setUserProfile(vmrInfo);
            userinfo.setRemark(result.getString("headImageUrl"));
            userinfo.setPhotoUrl(result.getString("deptName"));
            userinfo.setBirthday(result.getString("phone"));
            userinfo.setIdCard(result.getString("tenantName"));
            userinfo.setPinyinKey(result.getString("positionName"));
            if (result.has("managerType")) {
                userinfo.setSearchKey(result.getString("managerType"));
            }
            // An empty or null "vmr" value skips the block; any other non-object value makes
            // getJSONObject throw and ends the rest of the parsing.
            if (!result.isNull("vmr") && !CommonUtils.isEmpty(result.getString("vmr").trim())) {
                JSONObject vmrObj = result.getJSONObject("vmr");
                // Android's getString returns the text null for a JSON null, so the string compare
                // keeps such values out of id, pin, number and guestPin.
                if (!CommonUtils.isEmpty(vmrObj.getString("id")) && !"null".equals(vmrObj.getString("id"))) {
                    vmrInfo.setVmrId(vmrObj.getString("id"));
                }
                if (!CommonUtils.isEmpty(vmrObj.getString("name"))) {
                    vmrInfo.setName(vmrObj.getString("name"));
                }
                if (!CommonUtils.isEmpty(vmrObj.getString("pin")) && !"null".equals(vmrObj.getString("pin"))) {
                    vmrInfo.setPin(vmrObj.getString("pin"));
                }
                if (!CommonUtils.isEmpty(vmrObj.getString("number")) && !"null".equals(vmrObj.getString("number"))) {
                    vmrInfo.setNumber(vmrObj.getString("number"));
                }
                if (!CommonUtils.isEmpty(vmrObj.getString("guestPin")) && !"null".equals(vmrObj.getString("guestPin"))) {
                    vmrInfo.setGuestPin(vmrObj.getString("guestPin"));
                }
            }
            userinfo.setUserProfile(vmrInfo);
            // Only the exact value model1 gives state old; any other tenantModel gives new, and a
            // missing key throws.
            if ("model1".equals(result.getString("tenantModel"))) {
                application.getUserInfo().setState("old");
            } else {
                application.getUserInfo().setState("new");
            }


            // Example: accounts [{"address":"A"}] sets note to A. With accounts [], note is left
            // as it was, and the [] text itself is never stored.
            if (result.has("accounts") && !CommonUtils.isEmpty(result.get("accounts").toString())) {
                JSONArray jsonArray = result.getJSONArray("accounts");
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                    userinfo.setNote(jsonObject.getString("address"));
                }
                // When the first account has no address, the raw accounts text is stored as the
                // note instead.
                if (userinfo.getNote().isEmpty() && CommonUtils.isEmpty(userinfo.getNote())) {
                    if (!"[]".equals(result.getString("accounts").trim())) {
                        userinfo.setNote(result.getString("accounts"));
                    }
                }
            }


            // Each notice flag is applied only when its key is present, so an absent flag keeps
            // the value already on the user info.
            if (result.has("emailNotice")) {
                userinfo.setCanCall(result.getBoolean("emailNotice"));
            }
            if (result.has("wechatNotice")) {
                userinfo.setCanMessage(result.getBoolean("wechatNotice"));
            }
            if (result.has("smsNotice")) {
                userinfo.setCanVideo(result.getBoolean("smsNotice"));
            }

            // Verified only for "user" managers without a tenant id; a missing managerType key
            // counts as not verified.
            if ("user".equals(result.optString("managerType")) && CommonUtils.isEmpty(result.optString("tenantId"))) {
                userinfo.setVerified(true);
            } else {
                userinfo.setVerified(false);
            }

            // Both WeChat fields are trimmed, and a missing or blank value is stored as an empty
            // string rather than left unchanged.
            userinfo.setFullName(result.has("wxOpenId") && !CommonUtils.isEmpty(result.getString("wxOpenId").trim()) ? result.getString("wxOpenId").trim() : "");
            userinfo.setHospitalName(result.has("wechatNickName") && !CommonUtils.isEmpty(result.getString("wechatNickName").trim()) ? result.getString("wechatNickName").trim() : "");

            // This runs after setEmail has stored the server id, because the alias is read from
            // getEmail.
            setPushAlias();
            // The call client's display name comes from getOfficePhone, which holds the server's
            // name field set above.
            JuphoneManager.getInstance().client.displayName = MyApplication.getInstance().getUserInfo().getOfficePhone();
            // The client login call runs inside this log statement, so removing the log line also
            // removes the login.
            Log.i("jufenglogin", "isLogin            " + JuphoneManager.getInstance().client.login(CommonUtils.formatUserId(MyApplication.getInstance().getUserInfo().getEmail()), "1234"));
            Log.i("jufenglogin", "isLogin  ID          " + CommonUtils.formatUserId(MyApplication.getInstance().getUserInfo().getEmail()));
            Log.i("jufenglogin", "MyApplication.getInstance().getWebRTCUserInfo().getId()    " + MyApplication.getInstance().getUserInfo().getEmail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the phone, verify code and password from the view. The password format is checked
     * locally before any request is sent, and a bad format shows the string resource and returns.
     */
    public void register() {
        final String phone, verifyCode, password;
        phone = view.getPhoneNumber();
        verifyCode = view.getVerifyCode();
        password = view.getCompanyCode();
        if (!CommonUtils.isPasswordValid(password)) {
            view.showMessage(application.getApplicationContext().getResources()
                    .getString(R.string.str_password_format_error));
            return;
        }
        ApiRequests.register(phone, password, verifyCode, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.t("apiRegister").d(object.toString());
                JSONObject result = (JSONObject) object;
                try {
                    boolean success = result.getBoolean("success");
                    if (success) {
                        // Registration chains straight into login with rememberMe true, so a newly
                        // registered account is not added to the recent-account history.
                        login2(phone, password, true);
                    } else {
                        // The failure text is msg followed directly by data, with no separator,
                        // and a missing data key throws before anything is shown.
                        view.showMessage(result.getString("msg") + result.getString("data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.t("apiRegister").d(error);
                if (!CommonUtils.isEmpty(error))
                    view.showMessage(error);
            }
        });
    }

    /**
     * Persists the login under PREF_NAME and then finishes the login UI. The rememberMe argument
     * only decides whether saveRecentAccount runs; the remember-me preference itself is written as
     * true.
     */
    public void saveLoginPreferences(String newUsername, String newPassword, boolean rememberMe) {
        SharedPreferences pref = application.getApplicationContext()
                .getSharedPreferences(
                        application.getApplicationContext().getString(R.string.PREF_NAME),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(application.getApplicationContext().getString(R.string.PREF_WEBRTC_REMEMBER_ME), true);
        editor.putString(application.getApplicationContext().getString(R.string.PREF_WEBRTC_USERNAME), newUsername);
        editor.putBoolean(application.getApplicationContext().getString(R.string.PREF_WEBRTC_LOGIN), true);
        editor.putBoolean(application.getApplicationContext().getString(R.string.PREF_IS_TEST_ENVIRONMENT), false);

        // the password is only kept when it could be encrypted
        String userpassword = null;
        try {
            userpassword = CommonUtils.encrypt(newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (userpassword != null) {
            editor.putString(application.getApplicationContext().getString(R.string.PREF_WEBRTC_USERPASSWORD), userpassword);
        } else {
            editor.remove(application.getApplicationContext().getString(R.string.PREF_WEBRTC_USERPASSWORD));
        }
        // The save time is recorded even when the password entry was removed because encryption
        // failed.
        editor.putLong(application.getApplicationContext().getString(R.string.PREF_WEBRTC_PASSSAVEDATE), System.currentTimeMillis());
        // commit writes synchronously, so the values are on disk before markFirstRun opens its own
        // editor.
        editor.commit();
        markFirstRun();
        MobclickAgent.onEvent(application.getApplicationContext(), "login");
        // The history receives the encrypted password, never the plain one, and nothing is added
        // when encryption returned null.
        if (!rememberMe && userpassword != null) {
            saveRecentAccount(newUsername, userpassword);
        }
        // hideLoading runs only after every preference and history write above has finished.
        view.hideLoading();
    }

    /**
     * Sets isFirstRun to true in the same preferences file; any exception is printed and
     * swallowed.
     */
    public void markFirstRun() {
        SharedPreferences pref = application.getApplicationContext()
                .getSharedPreferences(application.getApplicationContext().getString(R.string.PREF_NAME),
                        Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("isFirstRun", true);
            editor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registers the user's id, read through getEmail, as a push alias of type userId. The callback
     * only logs the result, so a failed alias does not affect login.
     */
    public void setPushAlias() {
        PushAgent pushAgent = PushAgent.getInstance(application.getApplicationContext());
        String alias = "userId";
        pushAgent.setAlias(application.getUserInfo().getEmail(), alias, new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
                Log.d("setAlias", " isSuccess   " + b);
                Log.d("setAlias", " message   " + s);
            }
        });
    }

}
