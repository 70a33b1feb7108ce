/*
 * Collects a display name, meeting number and optional pin, then asks the WebRTC SDK to connect,
 * acting as the view for a presenter that owns click handling and the login flow. onCreate binds
 * the views, creates the presenter and registers its receiver, wires the views, prefills fields
 * from the stored profile, then reads deep-link data or intent extras, either of which can start a
 * join at once. The presenter calls back through the LoginView methods to show dialogs, request
 * permissions, connect with a pin or launch the video screen. The fields meetingNumber, pin,
 * displayName and meetingInfo carry state between those callbacks. A second tab's call button is
 * enabled only while three watched fields are non-empty, and a countdown timer disables it while
 * counting down.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.adapter.PopupAdapter;
import com.hospital.webrtcclient.loginhomepage.presenter.HomeCallback;
import com.hospital.webrtcclient.loginhomepage.presenter.LoginPresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements the LoginView callbacks driven by the presenter, plus text, click and list-item
 * listeners that mostly forward to the presenter or recompute the call button.
 */
public class MeetingLoginFixedActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, LoginView {

    @BindView(R.id.sip_enter_text)
    public TextView sip_enter_text;

    @BindView(R.id.app_enter_text)
    public TextView app_enter_text;

    @BindView(R.id.app_enter_line)
    public View app_enter_line;
    @BindView(R.id.sip_enter_line)

    public View sip_enter_line;


    @BindView(R.id.appjoin_view)
    public View appjoin_view;

    @BindView(R.id.sip_join_view)
    public View sip_join_view;


    @BindView(R.id.login_button)
    public Button login_button;

    @BindView(R.id.login_sip_button)
    public Button login_sip_button;

    @BindView(R.id.show_image)
    public ImageView show_image;

    @BindView(R.id.choose_address)
    public TextView choose_address;

    @BindView(R.id.microphone_toggle)
    public ToggleButton microphone_toggle;

    @BindView(R.id.camera_toggle)
    public ToggleButton camera_toggle;

    @BindView(R.id.back_image)
    public ImageView back_image;

    @BindView(R.id.history_image)
    public ImageView history_image;

    @BindView(R.id.meeting_name_edit)
    public ClearEditText meeting_name_edit;


    @BindView(R.id.meeting_number_edit)
    public ClearEditText meeting_number_edit;

    @BindView(R.id.meeting_number_sip_edit)
    public ClearEditText meeting_number_sip_edit;


    @BindView(R.id.meeting_pin_edit)
    public ClearEditText meeting_pin_edit;


    @BindView(R.id.sip_edit)
    public ClearEditText sip_edit;

    @BindView(R.id.call_notice_text)
    public TextView call_notice_text;


    /**
     * Captured by connectWithPin and reused later by the role and pin dialogs, so those dialogs
     * must run after a connectWithPin call.
     */
    private String displayName;
    /**
     * Holds the number as typed, then with the default domain appended by connectWithPin when it
     * has no "@".
     */
    private String meetingNumber;
    private HomeCallback presenter;

    /**
     * Set from EXTRA_IS_CONFERENCE; when true, openHistoryPage keeps meetingInfo's number and
     * password as received and closes this activity after launching video.
     */
    private boolean skipInfoUpdate = false;

    // Mute 状态
    private boolean micMuted = false;
    /**
     * Starts true while the mic starts unmuted; the toggle listeners flip these, and
     * openHistoryPage passes both to the video screen.
     */
    private boolean cameraMuted = true;
    // Temp var to hold current request state
   private String pin = "";
    /**
     * Set by joinMeeting; once true, openHistoryPage closes this activity right after starting the
     * video screen.
     */
    private boolean autoFinish = false;


    /**
     * 会议信息对象
     */
    private Conference meetingInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_login_fixed);
        // Kept so onDestroy can unbind the views.
        unbinder = ButterKnife.bind(this);
        app = MyApplication.getInstance();
        presenter = new LoginPresenter(this);
        // presenter.registerReceiver is called once, before the views are set up and before any intent is
        // handled.
        presenter.registerReceiver();
        // meetingInfo must exist before restoreLastMeeting, because the deep-link path inside it
        // writes the number and pin into this object.
        meetingInfo = new Conference();
        // Order matters: setupViews puts the device name into the name field, restoreLastMeeting
        // may overwrite it and the number from the profile, and handleExtras runs last so a number
        // from the extras wins.
        setupViews();
        restoreLastMeeting();
        handleExtras();
    }

    /**
     * Only when app.getRefreshResult() is true are the profile number and name filled in; the name
     * comes from getGender, falling back to getOfficePhone when that is empty.
     */
    private void restoreLastMeeting(){
        if(app.getRefreshResult()){
            String name = app.getUserInfo().getGender();
            if(CommonUtils.isEmpty(name)){
                name = app.getUserInfo().getOfficePhone();
            }

            meeting_number_edit.setText(app.getUserInfo().getUserProfile().getNumber());
            meeting_name_edit.setText(name);
        }
        // Runs whether or not a profile was restored.
        handleWebIntent();
    }

    /**
     * Reads the conference, pin and name query parameters from the intent's data URI; a missing
     * parameter comes back null and is passed on as null, e.g. "?conference=123&pin=9" joins with
     * a null name.
     */
    private void handleWebIntent(){
        Intent intentFromWeb = getIntent();
        if (intentFromWeb != null) {
            Log.i("getIntentFromWeb", "scheme:" + intentFromWeb.getScheme());
            Uri uri = intentFromWeb.getData();
            if (uri != null) {
                Log.i("getIntentFromWeb", "scheme: " + uri.getScheme());
                Log.i("getIntentFromWeb", "host: " + uri.getHost());
                Log.i("getIntentFromWeb", "port: " + uri.getPort());
                Log.i("getIntentFromWeb", "path: " + uri.getPath());
                // only the parameter names are logged, the values contain the pin
                Log.i("getIntentFromWeb", "queryString: " + uri.getQueryParameterNames());

                String conference = uri.getQueryParameter("conference");
                String pin = uri.getQueryParameter("pin");
                String displayName = uri.getQueryParameter("name");
                joinMeeting(conference, pin, displayName);
            }
        }
    }

    /**
     * Two extras can start work: a Conference bean whose getHostAvatar value becomes the meeting
     * number, and a MINIPROGRAM string parsed like a query string and joined at once.
     */
    private void handleExtras() {
        // Process Intents
        Intent current = getIntent();
        if ((current != null) && (current.getExtras() != null)) {
            Bundle extras = current.getExtras();
            if (extras.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN) != null) {
                meetingInfo = (Conference) extras.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
                if (!CommonUtils.isEmpty(meetingInfo.getHostAvatar())){
                    meeting_number_edit.setText(meetingInfo.getHostAvatar());
                }

            }

            if (extras.get("MINIPROGRAM") != null) {
                String urlParams = extras.getString("MINIPROGRAM", "");
                // For "conference=123&pin=&name=Ann" the map holds conference→123, pin→"" and
                // name→Ann; a key that is absent yields null.
                HashMap<String, String> dataMap = parseQuery(urlParams);
                joinMeeting(dataMap.get("conference"), dataMap.get("pin"), dataMap.get("name"));
            }
            // Read after the join paths above have been started.
            skipInfoUpdate = extras.getBoolean(BroadcastConstants.EXTRA_IS_CONFERENCE, false);
        }
    }

    /**
     * Reads a boolean flag from the app's private preferences, both names taken from string
     * resources; false when the flag was never stored.
     */
    private boolean isWebrtcLoggedIn() {
        SharedPreferences sharedPref = app.getApplicationContext().getSharedPreferences(
                app.getApplicationContext().getString(R.string.PREF_NAME),
                Context.MODE_PRIVATE);
        return sharedPref.getBoolean(app.getApplicationContext().getString(R.string.PREF_WEBRTC_LOGIN), false);
    }

    private void updateCallButton() {
        // Enabled only when getAreaCode, getUsername and getCompany are all non-empty.
        boolean clickable = (!CommonUtils.isEmpty(getAreaCode())) &&
                ((!CommonUtils.isEmpty(getUsername())) && (!CommonUtils.isEmpty(getCompany())));
        String caption = getResources().getString(R.string.str_call);
        int buttonImage = R.drawable.rounded_button_blue;
        // Both branches use the same caption; only the clickability and background change.
        if (!clickable) {
            caption = getResources().getString(R.string.str_call);
            buttonImage = R.drawable.rounded_button_bluetrans;
        }
        setCallButtonState(clickable, caption, buttonImage);
    }

    /**
     * Shared by the deep-link and MINIPROGRAM paths: stores the pin, shows the conference in the
     * number field and records it in meetingInfo (number as host avatar, pin as topic) before
     * deciding how to join.
     */
    private void joinMeeting(final String conference, final String pin, final String name) {
        autoFinish = true;
        this.pin = pin;
        if (meeting_number_edit != null) {
            meeting_number_edit.setText(conference);
        }
        meetingInfo.setHostAvatar(conference);
        meetingInfo.setTopic(pin);
        // closeExistingVideo disconnects the SDK and finishes a running video screen; the join is
        // then issued 1.5 s later through the presenter.
        if(closeExistingVideo()){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.showLoginInfo(conference, pin, name);
                }
            }, 1500);
        }
        else{
            // With no active call: a floating window on the same session is resumed, one on
            // another session triggers the confirmation dialog, and with no window the presenter
            // is asked directly.
            if(!app.callActive){
                if(FloatVideoWindow.getInstance().isShowing()){
                    if(app.getCachedSessionId().equals(conference)){
                        FloatVideoWindow.getInstance().returnToCall();
                    }
                    else{
                        showLoginResult(true, conference, pin, name);
                    }
                }
                else{
                    presenter.showLoginInfo(conference, pin, name);
                }
            }
            else{
                // A call is active, so only a warning is shown and nothing is joined.
                CommonUtils.showToast(this, getResources().getString(R.string.str_call_warning));
            }
        }
    }


    /**
     * The null check covers calls after ButterKnife has unbound the views in onDestroy.
     */
    private void setCallButtonState(boolean clickable, String caption, int buttonImage) {
        if (login_sip_button != null) {
            login_sip_button.setClickable(clickable);
            login_sip_button.setText(caption);
            login_sip_button.setBackground(getResources().getDrawable(buttonImage));
        }
    }

    /**
     * Maps SDK error codes to string resources; any other code is shown as its own number, e.g.
     * 12345 becomes "12345".
     */
    private String errorMessage(int errorCode) {
        String errorMessageStr;
        switch (errorCode) {
            case 0:
                errorMessageStr = getString(R.string.err_NoError);
                break;
            case 63008:
                errorMessageStr = getString(R.string.err_DNS);
                break;
            case 63007:
                errorMessageStr = getString(R.string.err_Unknown);
                break;
            case 63006:
                errorMessageStr = getString(R.string.err_NotReady);
                break;
            case 63005:
                errorMessageStr = getString(R.string.err_ExtRequired);
                break;
            case 63004:
                errorMessageStr = getString(R.string.err_GuestOnly);
                break;
            case 63003:
                errorMessageStr = getString(R.string.err_PinRequired);
                break;
            case 63002:
                errorMessageStr = getString(R.string.err_PinInvalid);
                break;
            case 63001:
                errorMessageStr = getString(R.string.err_InvalidConference);
                break;
            default:
                errorMessageStr = String.valueOf(errorCode);
                break;
        }
        return errorMessageStr;
    }

    /**
     * Splits on "&" and then "=", keeping only the text between the first and second "=" ("a=b=c"
     * gives a→b); "a=" and "a" both map to "", a later duplicate key overwrites an earlier one,
     * and values are not URL-decoded.
     */
    private HashMap<String, String> parseQuery(String query) {
        String[] params = query.split("&");
        HashMap<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String[] p = param.split("=");
            if (p.length > 1) {
                String name = p[0];
                String value = p[1];
                map.put(name, value);
            } else {
                String name = p[0];
                String value = "";
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * Loading dialog shown before connecting; dismissed by goToHomePage or when a video screen is
     * still open.
     */
    private Dialog progressDialog3;

    private void connectWithPin(String pin) {
        // If a video screen still exists it is finished and this attempt stops with a wait toast,
        // so the user has to try again.
        if (VideoNewActivity.getInstance()!= null){

            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_wait));
            VideoNewActivity.instance.finish();
            if(progressDialog3 != null)
                progressDialog3.dismiss();

            return;
        }
        // The trimmed name must be non-empty; otherwise a toast is shown and nothing connects.
        displayName = meeting_name_edit.getText().toString().trim();
        if (CommonUtils.isEmpty(displayName)) {
            CommonUtils.showToast(this, getString(R.string.err_emptydisplayname));
            return;
        }
        meetingNumber = meeting_number_edit.getText().toString();
        // A number containing "@" must pass isValidAddress and is later used without a domain; any
        // other number only has to be non-empty.
        if(meetingNumber.contains("@")){
            if(!CommonUtils.isValidAddress(meetingNumber)){
                CommonUtils.showToast(this, getString(R.string.err_badvmrformat));
                return;
            }
        }
        else if (CommonUtils.isEmpty(meetingNumber)) {
            CommonUtils.showToast(this, getString(R.string.err_emptyvmr));
            return;
        }

        CCIWebRTCSdk sdk = MyApplication.getInstance().getWebRtcSdk();
        if(meetingNumber.equalsIgnoreCase(app.getUserInfo().getUserProfile().getNumber()) && app.getRefreshResult()){
            String key = app.getUserInfo().getUserProfile().getPin();
            if(!CommonUtils.isEmpty(key) && !"null".equals(key)){
                pin = key;
            }
        }
        // For a bare number, when not logged in to WebRTC, the environment is chosen first: a
        // seven-digit number starting with "78", e.g. "7812345", selects 3, anything else the
        // default; buildDefaultDomain is then appended.
        if(!meetingNumber.contains("@")) {
            if(!isWebrtcLoggedIn()){
                if (meetingNumber.startsWith("78") && meetingNumber.length() == 7){
                    app.environmentModel = 3;
                }
                else{
                    app.environmentModel = app.defaultEnvironment;
                }
            }
            meetingNumber = meetingNumber.concat(app.buildDefaultDomain());
        }
        this.pin = pin;
        // The dialog is shown before connecting so goToHomePage can dismiss it when the SDK
        // reports back.
        this.showProgressDialog();
        sdk.connect(meetingNumber, pin, displayName);
        // An analytics event is logged once the connect request has been made.
        MobclickAgent.onEvent(MeetingLoginFixedActivity.this, "join_meet");
    }

    private Unbinder unbinder;

    private MyApplication app;

    private void setupViews() {
        // Every click goes to onClick, which hands it to the presenter.
        back_image.setOnClickListener(this);
        app_enter_text.setOnClickListener(this);
        sip_enter_text.setOnClickListener(this);
        login_button.setOnClickListener(this);
        show_image.setOnClickListener(this);
        choose_address.setOnClickListener(this);
        history_image.setOnClickListener(this);
        login_sip_button.setOnClickListener(this);
        // The mic toggle starts on to match micMuted being false; the camera toggle keeps its
        // default, matching cameraMuted being true.
        microphone_toggle.setToggleOn();
        microphone_toggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean on) {
                micMuted = !on;
            }
        });
        camera_toggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean on) {
                cameraMuted = !on;
            }
        });
        // Three-second countdown ticking once a second, started by showPhoneLogin.
        redialTimer = new RedialTimer(3000, 1000);
        // Each of the three watched fields recomputes the call button after every edit.
        meeting_number_sip_edit.addTextChangedListener(this);
        meeting_pin_edit.addTextChangedListener(this);
        CommonUtils.setupPasswordInput(meeting_pin_edit);
        sip_edit.addTextChangedListener(this);
        // The call button starts disabled until the watched fields are filled.
        setCallButtonState(false, getResources().getString(R.string.str_call), R.drawable.rounded_button_bluetrans);
        // setup sip list
        setupSipPopup();
        // The device's Bluetooth name is the default display name and may be replaced by
        // restoreLastMeeting.
        meeting_name_edit.setText(defaultDisplayName());
    }

    /**
     * Returns "" on devices without a Bluetooth adapter, otherwise the adapter's name as reported.
     */
    private String defaultDisplayName(){
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        // 没有蓝牙的设备上没有设备名称
        if (myDevice == null) {
            return "";
        }
        //设备名称
        String name = myDevice.getName();
        return name;
    }

    private ListPopupWindow sipPopup;

    private void setupSipPopup() {
        // A 230 dp wide list anchored under the SIP address field, filled from the call history
        // and limited to three entries; taps go to onItemClick.
        sipPopup = new ListPopupWindow(this);
        int popupWidth = CommonUtils.dpToPx(this, 230.0F);
        sipPopup.setWidth(popupWidth);
        sipPopup.setOnItemClickListener(this);
        sipPopup.setAnchorView(sip_edit);
        // history must be assigned before trimHistory and the adapter use it; the adapter keeps
        // this same list object, so in-place refreshes reach it.
        history = historyManager.getHistory();
        trimHistory();
        historyAdapter = new PopupAdapter(this, history, historyManager);
        sipPopup.setAdapter(historyAdapter);
    }

    /**
     * Keeps only the first (newest) three entries of the history, so the popup lists at most three
     * accounts. The list is trimmed in place, so the adapter holding it sees the change.
     */
    private void trimHistory() {
        if (history.size() > 3) {
            // The copy is needed because subList is a view of the list it comes from; taking it
            // from history after clearing history would lose the entries. With five entries,
            // entries 0 to 2 are kept.
            ArrayList<LoginAccount> temp = new ArrayList<LoginAccount>();
            temp.addAll(history);
            history.clear();
            history.addAll(temp.subList(0, 3));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results such as the contact picker's from showUsernameError are handled by the
        // presenter.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            // Views are unbound first, the timer is cancelled so no tick touches them afterwards,
            // and the receiver registered in onCreate is removed.
            unbinder.unbind();
        }

        if(redialTimer != null)
            redialTimer.cancel();

        presenter.unregisterReceiver();
        super.onDestroy();
    }

    /**
     * 获取历史记录对象
     */
    private CallHistoryDao historyManager = new CallHistoryDao(this);

    /**
     * Shared with PopupAdapter; it is changed only in place after setupSipPopup so the adapter
     * keeps seeing it.
     */
    private ArrayList<LoginAccount> history;

    private PopupAdapter historyAdapter;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes history directly because the adapter shows the same list; setting
        // the text also triggers afterTextChanged and so the call-button check.
        sip_edit.setText(history.get(position).getAccount());
        sipPopup.dismiss();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change in the three watched fields re-evaluates the call button.
        updateCallButton();
    }

    /**
     * For LoginView
     */
    @Override
    public void showPhoneLogin() {
        // Starts the redial countdown, during which the call button is disabled.
        redialTimer.start();
    }


    /**
     * Returns true after disconnecting the SDK and finishing an existing video screen, false when
     * none exists; joinMeeting relies on this to delay the next join.
     */
    public boolean closeExistingVideo() {
        VideoNewActivity videoActivity = VideoNewActivity.getInstance();
        if (videoActivity != null) {
            Log.i("getIntentFromWeb", "Close Video Activity");
            MyApplication.getInstance().getWebRtcSdk().disconnect();
            videoActivity.finish();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showAddressLogin() {
        // Opens the call-history popup under the SIP address field.
        sipPopup.show();
    }

    public void showProgressDialog() {
        // Stored so later callbacks can dismiss it.
        progressDialog3 = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void goToHomePage() {
        // Only dismisses the loading dialog.
        DialogUtils.dismissDialog(this.progressDialog3);
    }


    /**
     * 显示我的登录界面
     */
    @Override
    public void openRegisterPage() {
        // Mirror of openForgetPasswordPage: each shows its own text colour, underline and panel
        // and hides the other tab's.
        app_enter_text.setTextColor(getResources().getColor(R.color.ccitextblack));
        app_enter_line.setVisibility(View.VISIBLE);
        appjoin_view.setVisibility(View.VISIBLE);
        sip_enter_text.setTextColor(getResources().getColor(R.color.ccitextgray9));
        sip_enter_line.setVisibility(View.GONE);
        sip_join_view.setVisibility(View.GONE);
    }

    /**
     * 显示SIP呼叫界面
     */
    @Override
    public void openForgetPasswordPage() {
        app_enter_text.setTextColor(getResources().getColor(R.color.ccitextgray9));
        app_enter_line.setVisibility(View.GONE);
        appjoin_view.setVisibility(View.GONE);
        sip_enter_text.setTextColor(getResources().getColor(R.color.ccitextblack));
        sip_enter_line.setVisibility(View.VISIBLE);
        sip_join_view.setVisibility(View.VISIBLE);
    }

    /**
     * 进入视频会议界面
     */
    @Override
    public void openHistoryPage() {
        // Unless skipInfoUpdate is set, meetingInfo takes the number as sent (with any appended
        // domain) and the current pin before being passed to the video screen with both mute
        // flags.
        if(!skipInfoUpdate) {
            meetingInfo.setHostAvatar(meetingNumber);
            meetingInfo.setPassword(pin);
        }
        Intent intent = new Intent(this, VideoNewActivity.class);
        intent.putExtra(VideoNewActivity.conferenceBeanKey, meetingInfo);
        intent.putExtra("MUTEMIC", micMuted);
        intent.putExtra("MUTEVIDEO", cameraMuted);
        startActivity(intent);
        // showPasswordError finishes this activity, so joins from a link or extras leave no login
        // screen behind.
        if(autoFinish || skipInfoUpdate)
            this.showPasswordError();
    }

    @Override
    public void showErrorMessage(String string) {
        // Shows the message as a toast.
        CommonUtils.showToast(this, string);

    }

    @Override
    public void showToast(String key) {
        // Only with a network: stores the key as the pin, requests camera and audio permissions,
        // and connects through connectWithPin once granted; offline it shows a network error.
        if (CommonUtils.isNetworkAvailable(MeetingLoginFixedActivity.this)) {
            // Final copy so the permission callback can capture it.
            final String pinKey = key;
            pin = key;
            PermissionActivity.launchForPermissions(MeetingLoginFixedActivity.this,
                    MeetingLoginFixedActivity.this.getResources().getString(R.string.str_permission_camera_audio),
                    PermissionConstants.CAMERA_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
                        @Override
                        public void onGranted(String... permissions) {
                            connectWithPin(pinKey);
                        }
                    });
        } else {
            CommonUtils.showToast(MeetingLoginFixedActivity.this, getResources().getString(R.string.str_network_error));
        }

    }

    @Override
    public void showRoleChooser() {
        // Stops with a wait toast while a video screen exists; otherwise "host" asks for a pin
        // through showLoginProgress and "guest" reconnects at once with "#" as the pin.
        if(VideoNewActivity.getInstance()!=null){
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_wait));
            if(progressDialog3 != null)
                progressDialog3.dismiss();
            return;
        }

        new android.support.v7.app.AlertDialog.Builder(this).setTitle("选择您的角色")
                .setPositiveButton(R.string.role_meeting_control_host, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showLoginProgress();
                    }
                }).setNegativeButton(R.string.role_meeting_control_guest, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 以访客身份入会
                        MyApplication.getInstance().getWebRtcSdk().connect(meetingNumber, "#", displayName);
                    }
                }).show();
    }

    @Override
    public void showLoginProgress() {
        // Stops with a wait toast while a video screen exists; otherwise shows a field for the
        // pin.
        if(VideoNewActivity.getInstance()!=null){
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_wait));
            if(progressDialog3 != null)
                progressDialog3.dismiss();
            return;
        }

        final View dialogview = LayoutInflater.from(MeetingLoginFixedActivity.this).inflate(R.layout.dialog_edit, null);
        final android.support.v7.app.AlertDialog.Builder builder2 = new android.support.v7.app.AlertDialog.Builder(this);

        builder2.setView(dialogview);
        builder2.setMessage(getString(R.string.str_input_pin));

        builder2.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            // The entered text, even when empty, becomes the pin and is sent with the stored
            // number and name; cancel only closes the dialog.
            public void onClick(DialogInterface dialog, int which) {
                ClearEditText pinEdit = (ClearEditText) dialogview.findViewById(R.id.dialog_edit);
                CCIWebRTCSdk sdk = MyApplication.getInstance().getWebRtcSdk();
                String key = pinEdit.getText().toString();
                pin = key;
                sdk.connect(meetingNumber, key, displayName);
            }

        });

        builder2.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder2.create().show();
    }

    @Override
    public void showLoginResult(final boolean autoCancelVideo, final String num, final String pin, final String name) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        String positiveText = getString(R.string.str_continue);
        String content = getString(R.string.str_meeting_already);
        builder.setMessage(content);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FloatVideoWindow.getInstance().endCall();
                if(autoCancelVideo){
                    presenter.showLoginInfo(num, pin, name);
                }
                else{
                    // Otherwise the pin comes from meetingInfo: the password unless isNotifyJoin
                    // is true, the topic when it is; it then goes through showToast's permission
                    // and connect path.
                    String passcode = "";
                    if (!meetingInfo.isNotifyJoin()) {
                        passcode = meetingInfo.getPassword();
                    } else {
                        passcode = meetingInfo.getTopic();
                    }
                    MeetingLoginFixedActivity.this.pin = passcode;
                    showToast(passcode);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        android.support.v7.app.AlertDialog dialogs = builder.create();
        dialogs.show();
    }


    @Override
    public void showCheckCodeCountdown(int errCode) {
        // E.g. code 63003 shows the err_LoginFailure text followed by the err_PinRequired text.
        showErrorMessage(getString(R.string.err_LoginFailure)+errorMessage(errCode));
    }

    @Override
    public void showCompanyPicker() {
        // Reveals the pin as plain text with the open icon and keeps the cursor at the end of the
        // text.
        meeting_pin_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        show_image.setImageResource(R.drawable.open);
        meeting_pin_edit.setSelection(meeting_pin_edit.getText().toString().length());
    }

    @Override
    public void hideKeyboard() {
        // Masks the pin again with the closed icon, keeping the cursor at the end.
        meeting_pin_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        show_image.setImageResource(R.drawable.close);
        meeting_pin_edit.setSelection(meeting_pin_edit.getText().toString().length());
    }

    @Override
    public void showUsernameError() {
        // Opens the contact chooser in single-choice meeting mode with empty contact lists and an
        // empty default host; the result returns through onActivityResult to the presenter.
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED,true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING,true);
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT,new ArrayList<ContactDetail>());
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT,new ArrayList<ContactDetail>());
        intent.putExtra("isSelectTextClickable",false);
        intent.putExtra("isSelectRecorder",true);
        intent.putExtra("defaultHost",new ContactDetail());
        startActivityForResult(intent, NewMeetingActivity.REQUEST_RECORDER);
    }

    private RedialTimer redialTimer;

    @Override
    public void toggleShowPassword() {
        // Reloads the history in place and trims it; the popup shows the new entries only after
        // startScan notifies the adapter.
        history.clear();
        history.addAll(historyManager.getHistory());
        trimHistory();
    }

    @Override
    public void showPasswordError() {
        // Closes this activity.
        finish();
    }



    @Override
    public void showAreaCode(String code) {
        // Writes the code into the meeting number field.
        this.meeting_number_edit.setText(code);
    }

    @Override
    public void showContact(ContactDetail bean) {
        // Fills the SIP address field from the contact, which also re-checks the call button.
        sip_edit.setText(bean.getHospital());
    }

    @Override
    public Conference getConferenceInfo() {
        // Returns the live object, so the presenter's changes show up in what openHistoryPage
        // sends.
        return meetingInfo;
    }

    @Override
    public String getUsername() {
        // SIP number field text, untrimmed; "" once the views are unbound.
        if(meeting_number_sip_edit != null)
            return meeting_number_sip_edit.getText().toString();

        return "";
    }

    @Override
    public String getPassword() {
        // Trimmed text of the name field; null, not "", once the views are unbound.
        if(meeting_name_edit != null)
            return meeting_name_edit.getText().toString().trim();
        return null;
    }

    @Override
    public String getAreaCode() {
        // Pin field text, untrimmed; "" once the views are unbound.
        if(meeting_pin_edit != null)
            return meeting_pin_edit.getText().toString();

        return "";
    }

    @Override
    public String getCompany() {
        // SIP address field text; "" once the views are unbound.
        if(sip_edit != null)
            return sip_edit.getText().toString();

        return "";
    }


    @Override
    public void setUsername(String str) {
        // Writes the text into the name field.
        this.meeting_name_edit.setText(str);
    }

    @Override
    public String getCompanyName() {
        // Trimmed text of the meeting number field; null once the views are unbound.
        if(meeting_number_edit!=null){
            return meeting_number_edit.getText().toString().trim();
        }
        return null;
    }

    @Override
    public void startScan() {
        // Refreshes the popup list after history changes; the adapter is null until setupSipPopup
        // has run.
        if(historyAdapter != null)
            historyAdapter.notifyDataSetChanged();
    }

    /**
     * Inner countdown that works on this activity's notice text and call button.
     */
    class RedialTimer extends CountDownTimer {

        public RedialTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the notice is hidden and the call button enabled again.
            call_notice_text.setVisibility(View.GONE);
            setCallButtonState(true, getResources().getString(R.string.str_call), R.drawable.rounded_button_blue);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds shown are millisUntilFinished / 1000 + 1, so 2999 ms shows 3 and 999 ms
            // shows 1; the +1 keeps 0 from appearing during the last second.
            call_notice_text.setVisibility(View.VISIBLE);
            setCallButtonState(false,
                    String.format(getString(R.string.str_redial2),
                            " （" + String.valueOf((millisUntilFinished / 1000) + 1) + "s）"), R.drawable.rounded_button_bluetrans);
        }
    }
}
