/*
 * Runs the login screen: views are bound with ButterKnife and nearly every decision (which mode to
 * show, when to log in, what a click means) is handed to a LoginViewListener2 presenter, which
 * calls back through the LoginView2 methods implemented here. The screen has an account/password
 * mode, a phone verification-code mode and a private-deployment mode that adds a company field;
 * the mode methods clear both input fields and rearrange visibility. onCreate creates the
 * presenter before the text watchers are attached because every text change calls
 * presenter.onNextStep. A one-minute countdown shares the codeSending flag with
 * updateLoginButtonState to keep the code button disabled while it runs.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.loginhomepage.HistoryDao;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.OtherMethodsActivity;
import com.hospital.webrtcclient.loginhomepage.adapter.CompanyAdapter;
import com.hospital.webrtcclient.loginhomepage.adapter.PopupAdapter;
import com.hospital.webrtcclient.loginhomepage.model.CompanyInfo;
import com.hospital.webrtcclient.loginhomepage.presenter.LoginPresenter3;
import com.hospital.webrtcclient.loginhomepage.presenter.LoginViewListener2;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.common.UmLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Also acts as the text watcher for the username and password fields, the click handler for both
 * bound views and popup items, and the item listener for the username history popup.
 */
public class UserLoginActivity extends UmengNotifyClickActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, LoginView2 {
    /**
     * Tag passed to UmLog when a push message body arrives.
     */
    private static String LOG_TAG = "com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity";
    @BindView(R.id.company_edit)
    public ClearEditText company_edit;
    @BindView(R.id.company_relative)
    public RelativeLayout company_relative;
    @BindView(R.id.phone_login_text)
    public TextView phone_login_text;
    @BindView(R.id.address_login_text)
    public TextView address_login_text;
    @BindView(R.id.private_login_text)
    public TextView private_login_text;
    @BindView(R.id.back_img)
    public ImageView back_img;
    @BindView(R.id.register_text)
    public TextView register_text;
    @BindView(R.id.area_code)
    public TextView area_code;
    @BindView(R.id.login_button)
    public Button loginButton;
    @BindView(R.id.pwd_find_edit)
    public TextView forgetText;
    @BindView(R.id.arrow_image)
    public ImageView arrow_image;
    @BindView(R.id.history_image)
    public ImageView history_image;
    //是否是普通登录
    private boolean isAddressLogin =  false;
    /**
     * Read in onCreate, then used for its environmentModel, which picks the account list, and for
     * the default environment that is restored on back.
     */
    private MyApplication app;
    /**
     * Loaded from preferences in onCreate and cleared in onBackPressed; when true, getPassword
     * returns the stored value instead of the typed text.
     */
    private boolean saltLogin;
    private CCIWebRTCSdk webRtcSdk = null;
    //验证码相关
    @BindView(R.id.username_edit)
    public ClearEditText usernameEdit;
    private CodeCountDownTimer codeTimer;
    @BindView(R.id.check_code_button)
    public Button check_code_button;
    //Account相关
    private ArrayList<LoginAccount> normalAccounts = new ArrayList<>();
    /**
     * Holds history accounts whose region is zju; they are shown instead of normalAccounts when
     * environmentModel is 3.
     */
    private ArrayList<LoginAccount> zjuAccounts = new ArrayList<>();
    //记住我相关
    private boolean rememberMe = false;
    //Popup Window
    private ListPopupWindow usernamePopup, companyPopup;
    private PopupAdapter accountAdapter;
    private CompanyAdapter companyAdapter;
    private PopupWindow loginMethodPopup;
    /**
     * Has no message callback of its own; onMessage only posts push bodies to it.
     */
    private Handler messageHandler = new Handler();
    private SharedPreferences preferences;
    @BindView(R.id.password_edit)
    public ClearEditText passwordEdit;
    @BindView(R.id.show_image)
    public ImageView showImage;
    /**
     * Taken from the launching intent's "isVideoActivity" extra; defaults to false when there are
     * no extras.
     */
    private boolean isVideoActivity = false;
    /**
     * True while the countdown is ticking, so typing a valid number does not re-enable the code
     * button mid-countdown.
     */
    private boolean codeSending = false;
    private Dialog loadingDialog;
    private LoginViewListener2 presenter;
    //初始化账号，私有部署账号，公共账号
    private HistoryDao accountProvider = new HistoryDao(this);

    /**
     * Watching text changes.
     *
     * @param editable - The {@link Editable} instance that has changed.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Runs before the null guard so the code button state follows every edit even if the login
        // button is not bound.
        updateLoginButtonState();
        if (loginButton == null) {
            return;
        }
        // Tells the presenter the input changed so it can decide, through enableLoginButton or
        // disableLoginButton, whether login is possible.
        presenter.onNextStep();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void enableLoginButton() {
        loginButton.setEnabled(true);
        loginButton.setBackground(getResources().getDrawable(R.drawable.rounded_button));
    }

    @Override
    public void disableLoginButton() {
        loginButton.setEnabled(false);
        loginButton.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans_50rad));
    }

    @Override
    public void startCountdown() {
        // The timer is created in initListeners, so this must not be called before onCreate has
        // run it.
        codeTimer.start();
    }

    @Override
    public void closePage() {
        finish();//关闭登录页面
    }

    @Override
    public void showLoginMethodPopup() {
        if (arrow_image != null) {
            arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_up));
        }
        View popupView = getLayoutInflater().inflate(R.layout.popup_login_method, null, false);
        // The popup is focusable, so it takes touches and the back key until it is dismissed.
        loginMethodPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 设置按钮的点击事件
        updateLoginMethodColors(popupView);
        loginMethodPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 设置好参数之后再show
        int diffWidth = loginMethodPopup.getContentView().getMeasuredWidth() - arrow_image.getWidth();
        loginMethodPopup.showAsDropDown(arrow_image,diffWidth,20, Gravity.START);
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the popup content closes it; returning false leaves the event
                // unconsumed by this listener.
                dismissLoginMethodPopup(); // 触摸窗口区域后隐藏窗口
                return false;
            }
        });
        loginMethodPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (arrow_image != null) {
                    arrow_image.setImageDrawable(getResources().getDrawable(R.drawable.icon_down));
                }
            }
        });
    }

    private void dismissLoginMethodPopup() {
        if (loginMethodPopup != null) {
            loginMethodPopup.dismiss();
        }
    }

    private void updateLoginMethodColors(View v) {
        // The popup items live in the popup layout, not in the bound content view, so they are
        // wired here to this activity's onClick and reach the presenter the same way as bound
        // views.
        TextView ll1 = (TextView) v.findViewById(R.id.pop_address_login_text);
        ll1.setOnClickListener(this);
        TextView ll2 = (TextView) v.findViewById(R.id.phone_login_text);
        ll2.setOnClickListener(this);
        // The current mode's item is coloured cciblue and the other ccitextblack: address mode
        // highlights the address item, phone mode the phone item.
        if (isAddressLogin) {
            if(ll1 != null) {
                ll1.setTextColor(getResources().getColor(R.color.cciblue));
            }
            if(ll2 == null) {
                return;
            }
            ll2.setTextColor(getResources().getColor(R.color.ccitextblack));
        } else {
            if (ll1 != null) {
                ll1.setTextColor(getResources().getColor(R.color.ccitextblack));
            }
            if (ll2 == null) {
                return;
            }
            ll2.setTextColor(getResources().getColor(R.color.cciblue));
        }
    }

    @Override
    public void showUsernamePopup() {
        usernamePopup.show();
    }


    /**
     * Handle the created activity.
     *
     * @param savedInstanceState - instance of the {@link Bundle}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so any window setup it does is in place before the
        // activity is created.
        CommonUtils.setupActivity(this);
        PushAgent mPushAgent = PushAgent.getInstance(UserLoginActivity.this);
        mPushAgent.onAppStart();
        super.onCreate(savedInstanceState);
        // Set the view
        setContentView(R.layout.activity_user_login);
        // Initiate the app object
        this.app = MyApplication.getInstance();
        // Initiate the Sdk object
        this.webRtcSdk = this.app.getWebRtcSdk();
        // Must exist before initListeners, because the text watchers it attaches call
        // presenter.onNextStep.
        this.presenter = new LoginPresenter3(this);
        ButterKnife.bind(UserLoginActivity.this);
        // The following setup relies on the views bound just above.
        readIntentExtras();
        initListeners();
        initUsernamePopup();
        initCompanyPopup();
        // Get the stored login credentials
        this.preferences = getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        // Called before preferences-based credentials are loaded, so the presenter sees the empty
        // fields first.
        presenter.onNextStep();
        this.rememberMe = this.preferences.getBoolean(getString(R.string.PREF_WEBRTC_REMEMBER_ME), false);
        //是否为获取手机验证码登录
        this.saltLogin = this.preferences.getBoolean(getString(R.string.PREF_WEBRTC_SALT_LOGIN), false);
        //显示恢复的密码或者验证码
        loadSavedCredentials(saltLogin);
        // Maps the stored mode to a number for the presenter: 2 for code login, 1 for password
        // login.
        int loginType = saltLogin ? 2 : 1;
        presenter.onRememberChanged(rememberMe);
        //调用登录方法
        if (rememberMe) {
            // Only a remembered session asks the presenter to proceed with the stored mode.
            presenter.showMessageRes(loginType);
        }

        // Re-checks the code button after the stored username may have been filled in.
        updateLoginButtonState();
    }

    private void loadSavedCredentials(boolean saltLogin) {
        // Switching mode clears both fields first, so the stored values are handed to the
        // presenter only afterwards; the stored password is passed through presenter.readField
        // before use.
        if (!saltLogin) {
            showAddressLogin();
            presenter.onCredentialsChanged(
                    this.preferences.getString(getString(R.string.PREF_WEBRTC_USERNAME), ""),
                    presenter.readField(this.preferences.getString(getString(R.string.PREF_WEBRTC_USERPASSWORD), ""))
            );
        } else {
            showPhoneLogin();
            // Code login passes an empty password, since the code has to be entered again.
            presenter.onCredentialsChanged(
                    this.preferences.getString(getString(R.string.PREF_WEBRTC_USERNAME), ""), "");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick and onFinish stop touching the views of a destroyed
        // activity.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    /**
     * Read the intent extras if available.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.isVideoActivity = extras.getBoolean("isVideoActivity", false);
        }
    }

    @Override
    public void refreshUsernameAdapter() {
        // Environment 3 uses the zju history list; any other value uses the normal list.
        if (app.environmentModel == 3) {
            accountAdapter = new PopupAdapter(this, zjuAccounts);
        } else {
            accountAdapter = new PopupAdapter(this, normalAccounts);
        }
        // Recreates the adapter so a changed environment takes effect, then notifies both
        // adapters.
        usernamePopup.setAdapter(accountAdapter);
        refreshAdapters();
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showToast(this, message);
    }

    @Override
    public void fillCredentials(String username, String password) {
        usernameEdit.setText(username);
        passwordEdit.setText(password);

    }

    @Override
    public void openHomePage(boolean isSalt) {
        // Tablets open IndexActivity, other devices NewIndexActivity.
        final Intent intent = new Intent(this,
                CommonUtils.isTablet(this) ? IndexActivity.class : NewIndexActivity.class);
        //Pass the isAutoLogin parameter.
        intent.putExtra("isAutoLogin", rememberMe);
        startActivity(intent);
    }

    @Override
    public void showAddressLogin() {
        isAddressLogin = true;
        address_login_text.setText(getResources().getString(R.string.str_login_address));//替换文字
        usernameEdit.setHint(getString(R.string.str_login_text));//登录账号
        passwordEdit.setHint(getString(R.string.str_password));
        history_image.setVisibility(View.VISIBLE);
        area_code.setVisibility(View.GONE);//全球区号
        showImage.setVisibility(View.VISIBLE);
        check_code_button.setVisibility(View.GONE);
        forgetText.setVisibility(View.VISIBLE);
        // Clearing the fields fires the text watcher, so the code button and presenter state are
        // re-evaluated for the empty input.
        usernameEdit.setText("");
        passwordEdit.setText("");
        // Password mode starts masked.
        hidePassword();
        dismissLoginMethodPopup();
        private_login_text.setVisibility(View.GONE);
        back_img.setImageDrawable(getResources().getDrawable(R.drawable.close_new));
        forgetText.setTextColor(getResources().getColor(R.color.cciblue));
        company_relative.setVisibility(View.GONE);
        register_text.setVisibility(View.VISIBLE);
        arrow_image.setVisibility(View.VISIBLE);
        // Also undoes the private-mode layout: hides the company row and restores the close icon,
        // register link and arrow.
        usernameEdit.requestFocus();
    }

    public void updateLoginButtonState() {
        // The code button is enabled only for a phone number that checkMobile rates as 1 and
        // while no countdown is running.
        if (CommonUtils.checkMobile(getPhoneNumber()) == 1 && !codeSending) {
            enableCheckCodeButton();
        } else {
            disableCheckCodeButton();
        }
    }

    @Override
    public String getCompanyCode() {
        return company_edit.getText().toString();
    }

    @Override
    public void showPhoneLogin() {
        // Unlike showAddressLogin, this does not reset the company row, back icon or register
        // link.
        isAddressLogin = false;
        address_login_text.setText(getResources().getString(R.string.str_login_phone));//替换文字
        area_code.setVisibility(View.VISIBLE);//全球区号
        history_image.setVisibility(View.GONE);
        usernameEdit.setHint(getString(R.string.str_phone_num));//登录账号
        passwordEdit.setHint(getString(R.string.str_validate));
        showImage.setVisibility(View.GONE);
        check_code_button.setVisibility(View.VISIBLE);
        forgetText.setVisibility(View.GONE);
        usernameEdit.setText("");
        passwordEdit.setText("");
        // The verification code is shown in plain text rather than masked.
        showPassword();
        dismissLoginMethodPopup();
        private_login_text.setVisibility(View.GONE);
    }

    @Override
    public void showPrivateLogin() {
        // Leaves isAddressLogin unchanged, so the field hints and code button keep the previous
        // mode's setup.
        private_login_text.setVisibility(View.GONE);
        company_relative.setVisibility(View.VISIBLE);
        register_text.setVisibility(View.GONE);
        arrow_image.setVisibility(View.GONE);
        address_login_text.setText(getResources().getString(R.string.str_private_login));//替换文字
        forgetText.setTextColor(getResources().getColor(R.color.ccitextgray9));
        back_img.setImageDrawable(getResources().getDrawable(R.drawable.back));

        company_edit.requestFocus();
        usernameEdit.setText("");
        passwordEdit.setText("");
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed, so surrounding spaces do not affect the checkMobile test in
        // updateLoginButtonState.
        return usernameEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        String string;
        // In code-login mode the password field is not read at all; the stored preference, passed
        // through readField, is returned instead.
        if (this.saltLogin) {
            string = this.presenter.readField(this.preferences.getString(getString(R.string.PREF_WEBRTC_USERPASSWORD), ""));
        } else {
            string = passwordEdit.getText().toString().trim();
        }
        return string;
    }

    @Override
    public boolean isVideoActivity() {
        return isVideoActivity;
    }

    @Override
    public void showLoginExpiredDialog() {

        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.str_login_expired_error)).
                setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number), getApplicationContext());
            }
        }).create().show();
    }

    @Override
    public void loadAccountLists() {
        // Both lists are cleared and refilled in place, so calling this twice does not duplicate
        // entries.
        ArrayList<LoginAccount> loadhistory = accountProvider.loadHistory();
        normalAccounts.clear();
        zjuAccounts.clear();
        for (int i = 0; i < loadhistory.size(); i++) {
            LoginAccount loginAccount = loadhistory.get(i);
            // Only the zju region goes to zjuAccounts; every other region is treated as a normal
            // account.
            if (loginAccount.getRegion().equals(LoginAccount.Region.zju)) {
                zjuAccounts.add(loginAccount);
            } else {
                normalAccounts.add(loginAccount);
            }
        }
        // Each list ends up in the reverse of the order loadHistory returned.
        Collections.reverse(normalAccounts);
        Collections.reverse(zjuAccounts);
    }

    @Override
    public ArrayList<LoginAccount> getAccounts() {
        // Uses the same environment rule as refreshUsernameAdapter, so the presenter sees the list
        // the popup shows.
        if (app.environmentModel == 3) {
            return zjuAccounts;
        } else {
            return normalAccounts;
        }
    }

    private void initListeners() {
        // Sixty seconds in total, ticking once per second.
        this.codeTimer = new CodeCountDownTimer(1 * 60 * 1000, 1000);
        CommonUtils.setupPasswordInput(this.passwordEdit);
        this.usernameEdit.addTextChangedListener(this);
        this.passwordEdit.addTextChangedListener(this);
        // Runs after the watchers are attached, so the initial field clearing already goes through
        // afterTextChanged.
        showAddressLogin();

        //公司代号


        company_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two fixed entries stand in for a company lookup: a sample entry and a not-found
                // entry.
                CompanyInfo info = new CompanyInfo();
                info.setName("示例大学");
                CompanyInfo info2 = new CompanyInfo();
                info2.setName("未找到相应配置");
                companyItems.clear();
                String companyStr = s.toString();
                // Example: "z1" or "浙" yields the sample entry, "ab" yields the not-found entry,
                // and empty text yields no entry, which closes the popup.
                if (!CommonUtils.isEmpty(companyStr)){
                    if(companyStr.startsWith("z")||companyStr.startsWith("浙")) {
                        companyItems.add(info);
                    }else {
                        companyItems.add(info2);
                    }
                }

                if (companyItems.size()> 0){
                    // Skips show when already visible so the popup is not reopened on every
                    // keystroke.
                    if(!companyPopup.isShowing()) {
                        companyPopup.show();
                    }
                }else {
                    companyPopup.dismiss();
                }
                refreshAdapters();
            }
        });
    }

    /**
     * Shared between the company watcher, which rebuilds it on each change, and the company
     * popup's adapter.
     */
    private ArrayList<CompanyInfo> companyItems = new ArrayList<>();
    private void initCompanyPopup() {

        companyPopup = new ListPopupWindow(this);
        final int width = CommonUtils.dpToPx(this, 230);
        companyPopup.setWidth(width);
        companyPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the sample entry can be picked; clicking the not-found entry does nothing.
                if (companyItems.get(position).getName().equals("示例大学")) {
                    // setText runs the company watcher while the popup is still showing, so show
                    // is skipped there and the dismiss on the next line closes it.
                    company_edit.setText(companyItems.get(position).getName());
                    companyPopup.dismiss();
                }
            }
        });
        companyPopup.setAnchorView(company_edit);
        // Loading here repeats the load in initUsernamePopup; the lists are cleared first, so the
        // result is the same.
        loadAccountLists();
        companyAdapter = new CompanyAdapter(this, companyItems);
        companyPopup.setAdapter(companyAdapter);
    }

    private void initUsernamePopup() {
        usernamePopup = new ListPopupWindow(this);
        final int width = CommonUtils.dpToPx(this, 230);
        usernamePopup.setWidth(width);
        usernamePopup.setOnItemClickListener(this);
        usernamePopup.setAnchorView(usernameEdit);
        // Lists are loaded before the adapter is built so refreshUsernameAdapter picks up the
        // filled list for the current environment.
        loadAccountLists();
        refreshUsernameAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The presenter decides what selecting a history account does; the popup is closed
        // afterwards.
        presenter.onItemSelected(adapterView, view, position, id);
        usernamePopup.dismiss();
    }

    @Override
    public void refreshAdapters() {
        if (accountAdapter != null) {
            accountAdapter.notifyDataSetChanged();
        }
        if (companyAdapter != null) {
            companyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears code-login mode, resets the presenter and restores the default environment before
        // the activity is left, so a later login screen starts from defaults.
        this.saltLogin = false;
        presenter.onReset();
        this.app.environmentModel = this.app.defaultEnvironment;
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call below for session analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Remove keyboard when the user touches the screen
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by any view reach the activity, so tapping empty space hides
        // the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            CommonUtils.hideKeyboard(this, address_login_text);
        }
        return super.onTouchEvent(event);
    }

    /**
     * On view click event.
     *
     * @param view - Current view
     */
    @Override
    @OnClick({R.id.register_text, R.id.address_login_text, R.id.history_image, R.id.login_button, R.id.check_code_button,
            R.id.pwd_find_edit, R.id.show_image, R.id.back_img, R.id.phone_login_text,
            R.id.pop_address_login_text, R.id.private_login_text
    })
    public void onClick(View view) {

        // Every click, bound here or wired in the popup, is interpreted by the presenter according
        // to the view's id.
        presenter.onViewClick(view);
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
    @Override
    public void openRegister() {
        startActivity(new Intent(UserLoginActivity.this, RegisterActivity.class));
    }

    @Override
    public void showPassword() {
        //显示密码
        this.passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        //设置图片
        this.showImage.setImageResource(R.drawable.open);
        //光标继续在最后
        this.passwordEdit.setSelection(this.passwordEdit.getText().toString().length());
    }

    @Override
    public void hidePassword() {
        // 隐藏密码
        this.passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //设置图片
        this.showImage.setImageResource(R.drawable.close);
        //光标继续在最后
        this.passwordEdit.setSelection(this.passwordEdit.getText().toString().length());
    }

    @Override
    public void showLoadingDialog() {
        // Kept in a field so hideLoadingDialog and onDestroy can dismiss it.
        loadingDialog = DialogUtils.showLoadingDialog(UserLoginActivity.this);
    }

    @Override
    public void hideLoadingDialog() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void openForgetPassword() {
        final Intent intent = new Intent(this, OtherMethodsActivity.class);
        // The trimmed username is passed under "UserName" so the next screen can prefill it.
        intent.putExtra("UserName", usernameEdit.getText().toString().trim());
        startActivity(intent);
    }

    /**
     * Called when a message is received.
     *
     * @param intent - Intent that holds the message that was received
     */
    @Override
    public void onMessage(Intent intent) {
        // A failure in the superclass handling is only printed, so the body is still logged and
        // posted.
        try {
            super.onMessage(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String body = intent.getStringExtra("body");
        Log.d("mipush", "body      " + body);
        UmLog.i(LOG_TAG, body);
        // The body string is carried as the message object; what field is empty is not checked.
        Message message = Message.obtain();
        message.obj = body;
        messageHandler.sendMessage(message);
    }

    /**
     * 验证码
     */
    private void enableCheckCodeButton() {
        check_code_button.setBackground(getResources().getDrawable(R.drawable.rounded_button));
        check_code_button.setEnabled(true);
    }

    private void disableCheckCodeButton() {
        check_code_button.setBackground(getResources().getDrawable(R.drawable.rounded_button_bluetrans_50rad));
        check_code_button.setEnabled(false);
    }

    /**
     * Inner class so its callbacks can update the activity's code button and codeSending flag
     * directly.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Ends the countdown state, restores the label and enables the button whether or not
            // the current number passes checkMobile.
            UserLoginActivity.this.codeSending = false;
            UserLoginActivity.this.check_code_button.setText(getResources().getString(R.string.str_validate_code_get));
            enableCheckCodeButton();
        }

        @Override
        public void onTick(long seconds) {
            // Set on every tick so updateLoginButtonState keeps the button disabled while the user
            // edits the number.
            UserLoginActivity.this.codeSending = true;
            // Remaining milliseconds are shown as whole seconds: 59500 gives "59s".
            UserLoginActivity.this.check_code_button.setText(seconds / 1000 + "s");
            disableCheckCodeButton();
        }
    }
}
