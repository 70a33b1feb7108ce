/*
 * Runs the login screen. It reacts to taps and text changes from the view, picks password, salt or
 * phone-code login, and sends the request through the login service. A successful response is
 * copied into the application's shared user record, and the push alias and the JuphoneManager
 * client are set from it. The credentials then go to shared preferences and the local account
 * history before the home page opens. The mode flags are shared by the click handlers and the
 * response path, so the mode chosen by taps decides both the request kind and how credentials are
 * saved.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.loginhomepage.HistoryDao;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.service.LoginService;
import com.hospital.webrtcclient.loginhomepage.service.LoginServiceImpl;
import com.hospital.webrtcclient.loginhomepage.view.LoginView2;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter3 implements LoginViewListener2 {
    private LoginService loginApi;
    private LoginView2 view;
    private MyApplication app;

    private boolean passwordVisible = false;
    /**
     * True for password login; false after the phone-code tab or a salt login. It decides the
     * default request kind and whether the account is written to history.
     */
    private boolean passwordLogin = true;
    /**
     * Set only by the login button and passed to openHomePage.
     */
    private boolean loginClicked = false;
    /**
     * Chooses what the back button does: true returns to address login, false closes the page.
     */
    private boolean privateLogin = false;
    /**
     * Set through onRememberChanged. When true, requestLogin may proceed even in private
     * environment 3.
     */
    private boolean configValid = false;

    public LoginPresenter3(LoginView2 view) {
        this.view = view;
        loginApi = new LoginServiceImpl();
        app = MyApplication.getInstance();
    }

    /**
     * Decrypts a stored value and returns an empty string if decryption throws for any reason, so
     * callers never see an exception.
     */
    @Override
    public String readField(String str) {
        try {
            return CommonUtils.decrypt(str);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The login button is enabled only when both the phone number and the password fields are
     * non-empty.
     */
    @Override
    public void onNextStep() {
        if (CommonUtils.isEmpty(view.getPhoneNumber())
                || CommonUtils.isEmpty(view.getPassword())) {
            view.disableLoginButton();
        } else {
            view.enableLoginButton();
        }
    }

    /**
     * The network is checked first; without it no request is made and only an error message shows.
     * msgId 2 forces salt login and msgId 1 forces password login. Any other value, such as the 0
     * sent by the login button, follows passwordLogin: false sends the phone-code request and true
     * sends the plain login.
     */
    @Override
    public void showMessageRes(int msgId) {
        if (CommonUtils.isNetworkAvailable(app.getApplicationContext())) {
            int loginMessage;
            switch (msgId) {
                case 2:
                    passwordLogin = false;
                    loginMessage = R.string.api_login_by_salt;
                    app.setScreenCaptureEnabled(true);
                    requestLogin(loginMessage);
                    break;
                case 1:
                    passwordLogin = true;
                    requestLogin(R.string.api_login);
                    break;
                default:
                    if (!passwordLogin) {
                        loginMessage = R.string.api_login_by_phonecode;
                        app.setScreenCaptureEnabled(true);
                        requestLogin(loginMessage);
                    } else {
                        requestLogin(R.string.api_login);
                    }
                    break;
            }

        } else {
            view.showMessage(app.getApplicationContext().getString(R.string.str_network_error));
        }
    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            // Switches to private environment 3. Later checks in history_image and requestLogin
            // then apply the company-code and config rules.
            case R.id.private_login_text:
                app.environmentModel = 3;
                privateLogin = true;
                view.refreshUsernameAdapter();
                view.showPrivateLogin();
                break;
            case R.id.pop_address_login_text:
                resetState();
                break;
            case R.id.address_login_text:
                break;
            case R.id.show_image:
                togglePasswordVisibility();
                break;
            case R.id.login_button:
                loginClicked = true;
                showMessageRes(0);
                break;
            case R.id.phone_login_text:
                passwordLogin = false;
                privateLogin = false;
                view.showPhoneLogin();
                break;
            case R.id.history_image:
                // The history popup is suppressed only in environment 3 when the company code
                // differs from that literal.
                if (app.environmentModel != 3 || "示例大学".equals(view.getCompanyCode())) {
                    view.showUsernamePopup();
                }
                break;
            case R.id.check_code_button:
                sendCheckCode();
                break;
            case R.id.register_text:
                view.openRegister();
                break;
            case R.id.arrow_image:
                view.showLoginMethodPopup();
                break;
            case R.id.back_img:
                // In private mode, back first leaves private mode instead of closing the screen.
                if (!privateLogin) {
                    onReset();
                } else {
                    resetState();
                }
                break;
            case R.id.pwd_find_edit:
                view.openForgetPassword();
                break;
        }
    }

    /**
     * Restores the default environment and password mode, then redraws the account list for the
     * restored environment.
     */
    private void resetState() {
        app.environmentModel = app.defaultEnvironment;
        privateLogin = false;
        passwordLogin = true;
        view.refreshUsernameAdapter();
        view.showAddressLogin();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // position indexes the view's current account list, so that list must match the adapter
        // that raised the event. The stored token is decrypted before it fills the password field,
        // and becomes empty if decryption fails.
        LoginAccount user = this.view.getAccounts().get(position);
        this.view.fillCredentials(user.getAccount(), readField(user.getToken()));
    }

    @Override
    public void onCredentialsChanged(String account, String password) {
        this.view.fillCredentials(account, password);
    }

    /**
     * Copies the login payload into the shared user record. Keys are stored through setters that
     * do not share their names: "id" goes to setEmail, which setPushAlias and the JuphoneManager
     * login read back, and "name" goes to setOfficePhone. The payload's "userName" overwrites the
     * department name set from the phone field in onLoginResponse.
     */
    public void saveUserInfo(JSONObject jsonData) {
        PersonalVmrInfo vmrInfo = new PersonalVmrInfo();
        ContactEditForm selfInfo = app.getUserInfo();
        // A missing required key makes getString throw. The catch then skips every later step,
        // including the push alias and JuphoneManager login, while the setters already run keep
        // their values.
        try {
            if (jsonData.has("needHost")) {
                selfInfo.setLoading(jsonData.getBoolean("needHost"));
            }
            if (jsonData.has("autoCall")) {
                selfInfo.setSubmitted(jsonData.getBoolean("autoCall"));
            }
            selfInfo.setEmail(jsonData.getString("id"));
            selfInfo.setOfficePhone(jsonData.getString("name"));
            selfInfo.setAddress(jsonData.getString("email"));
            selfInfo.setDepartmentName(jsonData.getString("userName"));
            // org.json's NULL equals null, so a JSON null displayName is stored as an empty
            // string.
            selfInfo.setGender(!jsonData.get("displayName").equals(null)
                    ? jsonData.getString("displayName") : "");
            selfInfo.setUserProfile(vmrInfo);
            selfInfo.setRemark(jsonData.getString("headImageUrl"));
            selfInfo.setPhotoUrl(jsonData.getString("deptName"));
            selfInfo.setBirthday(jsonData.getString("phone"));
            selfInfo.setIdCard(jsonData.getString("tenantName"));
            selfInfo.setPinyinKey(jsonData.getString("positionName"));


            if (jsonData.has("managerType")) {
                selfInfo.setSearchKey(jsonData.getString("managerType"));
            }

            // The vmr block is read only when it is neither JSON null nor a blank string. Each
            // field except name is also rejected when it is the literal text "null".
            if (!jsonData.isNull("vmr") && !CommonUtils.isEmpty(jsonData.getString("vmr").trim())) {
                JSONObject vrpInfo = jsonData.getJSONObject("vmr");
                if (!CommonUtils.isEmpty(vrpInfo.getString("id"))
                        && !"null".equals(vrpInfo.getString("id"))) {
                    vmrInfo.setVmrId(vrpInfo.getString("id"));
                }
                if (!CommonUtils.isEmpty(vrpInfo.getString("name"))) {
                    vmrInfo.setName(vrpInfo.getString("name"));
                }
                if (!CommonUtils.isEmpty(vrpInfo.getString("pin"))
                        && !"null".equals(vrpInfo.getString("pin"))) {
                    vmrInfo.setPin(vrpInfo.getString("pin"));
                }
                if (!CommonUtils.isEmpty(vrpInfo.getString("number"))
                        && !"null".equals(vrpInfo.getString("number"))) {
                    vmrInfo.setNumber(vrpInfo.getString("number"));
                }
                if (!CommonUtils.isEmpty(vrpInfo.getString("guestPin"))
                        && !"null".equals(vrpInfo.getString("guestPin"))) {
                    vmrInfo.setGuestPin(vrpInfo.getString("guestPin"));
                }
            }
            selfInfo.setUserProfile(vmrInfo);

            // A missing tenantModel throws here and skips everything below. "model1" maps to
            // "old"; any other value maps to "new".
            app.getUserInfo().setState("model1".equals(jsonData.getString("tenantModel")) ? "old" : "new");

            if (jsonData.has("accounts")
                    && !CommonUtils.isEmpty(jsonData.get("accounts").toString())) {

                JSONArray accountsArr = jsonData.getJSONArray("accounts");
                if (accountsArr.length() > 0) {

                    // Only the first account's address is kept as the note.
                    JSONObject accountData = (JSONObject) accountsArr.get(0);

                    selfInfo.setNote(accountData.getString("address"));

                }
                // If the first account gave no address, the raw accounts text is used instead,
                // unless it is exactly "[]".
                if (selfInfo.getNote().isEmpty() && CommonUtils.isEmpty(selfInfo.getNote())) {
                    if (!("[]").equals(jsonData.getString("accounts").trim())) {
                        selfInfo.setNote(jsonData.getString("accounts"));
                    }
                }
            }

            // This must run after the id is stored through setEmail, because the alias and the
            // JuphoneManager user id both read getEmail.
            setPushAlias();
            // 框架登陆
            JuphoneManager.getInstance().client.displayName = MyApplication.getInstance().getUserInfo().getOfficePhone();
            boolean islogin = JuphoneManager.getInstance().client.login(CommonUtils.formatUserId(MyApplication.getInstance().getUserInfo().getEmail()), "1234");
            Log.i("jufenglogin", "isLogin            " + islogin);
            Log.i("jufenglogin", "isLogin  ID          " + (CommonUtils.formatUserId(MyApplication.getInstance().getUserInfo().getEmail())));
            Log.i("jufenglogin", "MyApplication.getInstance().getWebRTCUserInfo().getId()    " + MyApplication.getInstance().getUserInfo().getEmail());

            if (jsonData.has("emailNotice")) {
                selfInfo.setCanCall(jsonData.getBoolean("emailNotice"));
            }
            if (jsonData.has("wechatNotice")) {
                selfInfo.setCanMessage(jsonData.getBoolean("wechatNotice"));
            }
            if (jsonData.has("smsNotice")) {
                selfInfo.setCanVideo(jsonData.getBoolean("smsNotice"));
            }

            // Verified only for managerType "user" with an empty tenantId; a missing managerType
            // key counts as not verified.
            if ("user".equals(jsonData.optString("managerType"))
                    && CommonUtils.isEmpty(jsonData.optString("tenantId"))) {
                selfInfo.setVerified(true);
            } else {
                selfInfo.setVerified(false);
            }

            // A blank or missing wxOpenId or wechatNickName is stored as an empty string, never
            // null.
            selfInfo.setFullName(jsonData.has("wxOpenId") && !CommonUtils.isEmpty(jsonData.getString("wxOpenId").trim())
                    ? jsonData.getString("wxOpenId").trim() : "");
            selfInfo.setHospitalName(jsonData.has("wechatNickName") && !CommonUtils.isEmpty(jsonData.getString("wechatNickName").trim())
                    ? jsonData.getString("wechatNickName").trim() : "");

            if (CommonUtils.hasKey(jsonData, "tenantCode")) {
                selfInfo.setSourceTag(jsonData.getString("tenantCode").trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRememberChanged(boolean isChanged) {
        this.configValid = isChanged;
    }

    /**
     * A floating call window is brought back to its call before this screen closes.
     */
    @Override
    public void onReset() {
        if (view.isVideoActivity() && FloatVideoWindow.getInstance().isShowing()) {
            FloatVideoWindow.getInstance().returnToCall();
        }
        view.closePage();
    }

    /**
     * 登录请求
     */
    public void requestLogin(int requestTag) {
        // The request goes out when the config was confirmed, when the environment is not private
        // 3, or when the company code matches the literal. Otherwise a configuration message is
        // shown and no loading dialog appears.
        if (configValid || app.environmentModel != 3 || "示例大学".equals(view.getCompanyCode())) {
            view.showLoadingDialog();
            loginApi.login(requestTag, this.view.getPhoneNumber(), this.view.getPassword(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    onLoginResponse(o);
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        } else {
            this.view.showMessage("请添加正确的配置");
        }
    }

    /**
     * 发送验证码
     */
    public void sendCheckCode() {
        // checkMobile returns 1 for an accepted number. Any other code shows the mobile-number
        // error without a request.
        int messageCode = CommonUtils.checkMobile(this.view.getPhoneNumber());
        if (messageCode == 1) {
            // The countdown starts before the request is sent, whatever the request's outcome.
            this.view.startCountdown();
            loginApi.requestPhoneCode(this.view.getPhoneNumber(), new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject result = (JSONObject) o;
                    try {
                        LoginPresenter3.this.view.showMessage(result.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorMsg) {

                }
            });
        } else {

            this.view.showMessage(app.getApplicationContext().getString(R.string.str_err_mobile));
        }
    }

    /**
     * 切换密码显示状态
     */
    public void togglePasswordVisibility() {
        if (!passwordVisible) {
            this.view.showPassword();
        } else {
            this.view.hidePassword();
        }
        // The flag flips after the view call. Since it starts false, the first tap shows the
        // password and the second hides it.
        passwordVisible = !passwordVisible;
    }

    /**
     * 登陆返回
     */
    private void onLoginResponse(Object response) {
        // code stays 0 unless the response carries a non-empty "code". For example,
        // {"success":false,"code":"507","msg":"x"} parses to 507 and opens the expired dialog,
        // while any other code shows msg.
        int code = 0;
        try {
            this.view.hideLoadingDialog();
            Logger.t("apiLogin").d("login response received");
            JSONObject json = (JSONObject) response;
            if (json.getBoolean("success")) {
                MyApplication.getInstance().setRefreshResult(true);
                Logger.t("UserLoginActivity").d(MyApplication.getInstance().getRefreshResult());
                JSONObject data = json.getJSONObject("data");
                String password;
                // A "salt" in the payload turns this into a salt login. The salt replaces the
                // typed password in the stored record and the preferences, and passwordLogin
                // becomes false, so no history record is written.
                if (data.has("salt")) {
                    passwordLogin = false;
                    password = data.getString("salt");
                } else {
                    password = view.getPassword();
                }
                String token = data.getString("JSESSIONID");

                // Phone number, password or salt, and the JSESSIONID token are stored before
                // saveUserInfo runs. That call later overwrites the department name with the
                // payload's userName.
                ContactEditForm selfInfo = MyApplication.getInstance().getUserInfo();
                selfInfo.setDepartmentName(this.view.getPhoneNumber());
                selfInfo.setJobTitle(password);
                selfInfo.setMobile(token);


                saveUserInfo(data);

                Logger.t("UserLogin").d("onLoginSucceed1");
                saveCredentials(view.getPhoneNumber(), password);
                this.view.closePage();
            } else {
                // A missing "code" key throws here and jumps to the catch, but the dialog is
                // already hidden at the top of the method.
                if (CommonUtils.isEmpty(json.getString("code")) != true) {
                    code = json.getInt("code");
                }
                if (code == 507) {
                    this.view.showLoginExpiredDialog();
                } else {
                    this.view.showMessage(json.getString("msg"));
                }
                this.view.hideLoadingDialog();
                MyApplication.getInstance().setRefreshResult(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存登录信息
     */
    public void saveCredentials(String userName, String userPassword) {
        // Writes the remember-me, logged-in and environment flags, then calls commit, which writes
        // synchronously before the home page opens.
        SharedPreferences.Editor editor = app.getApplicationContext().getSharedPreferences(
                app.getApplicationContext().getString(R.string.PREF_NAME), Context.MODE_PRIVATE).edit();
        editor.putBoolean(app.getApplicationContext().getString(R.string.PREF_WEBRTC_REMEMBER_ME), true);
        editor.putString(app.getApplicationContext().getString(R.string.PREF_WEBRTC_USERNAME), userName);
        editor.putBoolean(app.getApplicationContext().getString(R.string.PREF_WEBRTC_LOGIN), true);
        editor.putBoolean(app.getApplicationContext().getString(R.string.PREF_IS_TEST_ENVIRONMENT), false);
        editor.putInt("EnvironmentModel", (app.environmentModel));
        // encryptedPassword keeps the input value when encrypt throws, and that value is what gets
        // stored.
        String encryptedPassword = userPassword;
        try {
            encryptedPassword = CommonUtils.encrypt(userPassword);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Salt and phone-code logins only set the salt flag. Only password logins are added to the
        // account history.
        if (!passwordLogin) {
            editor.putBoolean(app.getApplicationContext().getString(R.string.PREF_WEBRTC_SALT_LOGIN), true);
        } else {
            editor.putBoolean(app.getApplicationContext().getString(R.string.PREF_WEBRTC_SALT_LOGIN), false);
            saveAccountRecord(userName, encryptedPassword);
        }
        editor.putString(app.getApplicationContext().getString(R.string.PREF_WEBRTC_USERPASSWORD), encryptedPassword);
        editor.putLong(app.getApplicationContext().getString(R.string.PREF_WEBRTC_PASSSAVEDATE),
                System.currentTimeMillis());
        editor.commit();


        MobclickAgent.onEvent(app.getApplicationContext(), "login");
        view.openHomePage(loginClicked);
        Logger.t("UserLogin").d("onLoginSucceed");
        view.closePage();
    }

    /**
     * 保存登录历史账号
     */
    public void saveAccountRecord(String userName, String userPassword) {
        // The region is zju for environment 3 and cci otherwise, so the same account may have one
        // record per region.
        LoginAccount history = new LoginAccount(userName, userPassword);

        history.setRegion(
                app.environmentModel == 3 ?
                        LoginAccount.Region.zju : LoginAccount.Region.cci);

        HistoryDao hisDao = new HistoryDao(app.getApplicationContext());
        ArrayList<LoginAccount> historyList = hisDao.loadHistory();
        // 如果已经存在相同账号，先删除已有记录，再添加新纪录
        for (LoginAccount record : historyList) {
            // A match needs the same account ignoring case and the same region. The old record is
            // deleted by its status value before the new one is inserted, so each account appears
            // once, with the newest password.
            if (history.getAccount().equalsIgnoreCase(record.getAccount()) &&
                    history.getRegion().equals(record.getRegion())) {
                hisDao.deleteRecord(record.getStatus());
                this.view.loadAccountLists();
                this.view.refreshAdapters();
                break;
            }
        }
        hisDao.insertRecord(history);
        this.view.loadAccountLists();

        // 如记录条数>3，删除列表最后一条记录
        ArrayList<LoginAccount> historyRecords = this.view.getAccounts();
        // At most one record is trimmed per call: with 4 entries after the insert, the one at
        // index 3 is deleted. The view's list is used, so it must have been reloaded by
        // loadAccountLists just before.
        if (historyRecords.size() > 3) {
            int end = historyRecords.size();
            if (end > 3) {
                hisDao.deleteRecord(historyRecords.get(end - 1).getStatus());
                this.view.loadAccountLists();
                this.view.refreshAdapters();
            }
        }
    }

    /**
     * 设置别名
     */
    public void setPushAlias() {
        // Registers the stored id, read through getEmail, as a "userId" alias with the push
        // service. The callback only logs the result.
        final PushAgent pushAgent = PushAgent.getInstance(app.getApplicationContext());
        pushAgent.setAlias(app.getUserInfo().getEmail(), "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Log.d("setAlias", " isSuccess   " + isSuccess + "   message  " + message);
            }
        });
    }
}
