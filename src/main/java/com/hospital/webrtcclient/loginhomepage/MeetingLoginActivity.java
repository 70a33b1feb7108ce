/*
 * Runs the screen where a user joins a video meeting by meeting number, display name and pin, from
 * manual entry, a deep-link URI, a mini-program query extra or a conference extra. onCreate builds
 * the views, fills them from the saved profile and the launch intent, and registers a local
 * broadcast receiver. Every join path ends in checkPermissionsAndConnect, which opens the
 * camera/audio permission screen and only on grant calls connectToMeeting. That method validates
 * input, adds the default domain and calls the SDK's connect. The result returns as a local
 * broadcast in handleIntent, which either starts the video activity or retries through a role or
 * pin dialog. The fields pin, vmrNumber, displayName, meetingInfo and progressDialog2 carry state
 * between these steps.
 */
package com.hospital.webrtcclient.loginhomepage;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.baozi.Zxing.CaptureActivity;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MeetingLoginActivity extends CCIBaseActivity implements View.OnClickListener {
    private static String TAG = "MeetingLoginActivity";

    private LocalBroadcastManager broadcastManager = null;
    private BroadcastReceiver callReceiver = null;
    private SharedPreferences preferences;
    private ClearEditText nameEdit;
    private ClearEditText numberEdit;
    private ClearEditText pinEdit;
    private TextView websiteText;
    private CheckBox modelCheck;
    /**
     * Last pin picked by any join path; startVideoActivity copies it into meetingInfo, so each
     * path sets it before connecting.
     */
    private String pin = "";
    /**
     * Loading dialog from connectToMeeting, dismissed by handleIntent on any result, by onDestroy,
     * and when an old video activity blocks a join.
     */
    private Dialog progressDialog2;
    /**
     * Starts as an empty Conference in onCreate; readIntentExtras may replace it, and it is passed
     * whole to VideoNewActivity.
     */
    private Conference meetingInfo;
    /**
     * Mic starts unmuted and video starts muted, matching initViews, where only the mic toggle is
     * switched on; each toggle stores the inverse of its state.
     */
    private boolean muteMic = false;
    private boolean muteVideo = true;
    /**
     * Set by joinMeeting so that a link-started join closes this screen once the video activity is
     * launched.
     */
    private boolean finishOnJoin = false;
    private MyApplication app = MyApplication.getInstance();
    /**
     * Read from EXTRA_IS_CONFERENCE; when true, startVideoActivity keeps the number and password
     * already in meetingInfo and finishes this screen.
     */
    private boolean fromExternalLink = false;

    /**
     * Splits on "&", then each pair on "=", keeping only the first two pieces. For example
     * "conference=123&pin=45&name" gives conference→123, pin→45, name→"". A repeated key keeps its
     * last value, and a key that is absent yields null from get.
     */
    private HashMap<String, String> parseQuery(String query) {
        String[] pairs = query.split("&");
        HashMap<String, String> qrParams = new HashMap<>();
        for (String pair : pairs) {
            String[] vals = pair.split("=");
            if (vals.length > 1) {
                qrParams.put(vals[0], vals[1]);
            } else {
                qrParams.put(vals[0], "");
            }
        }
        return qrParams;
    }

    /**
     * Prefixes the generic failure text to the text that getErrorMessage maps from the code.
     */
    private void showLoginError(int errorCode) {
        CommonUtils.showToast(this, getString(R.string.err_LoginFailure) + getErrorMessage(errorCode));
    }

    /**
     * Only non-empty values are written, so a blank field never erases a saved name or number;
     * commit writes synchronously, and loadDisplayName reads DISPLAYNAME back on the next launch.
     */
    private void saveLoginInfo(String displayName, String vmrNumber) {
        if (!CommonUtils.isEmpty(displayName)) {
            preferences.edit().putString("DISPLAYNAME", displayName).commit();
        }

        if (!CommonUtils.isEmpty(vmrNumber)) {
            preferences.edit().putString("MEETINGNUM", vmrNumber).commit();
        }
    }

    /**
     * Entry point for link joins after the user confirms. The checks run in a fixed order: an open
     * video activity is disconnected first, then an active call blocks the join, then a floating
     * window either resumes the same meeting or asks about leaving it, and otherwise the fields
     * are filled and a connect starts.
     */
    private void joinMeeting(final String conference, final String pin, final String name) {
        finishOnJoin = true;
        this.pin = pin;

        if (null != numberEdit) {
            numberEdit.setText(conference);
        }
        if (null != pinEdit) {
            pinEdit.setText(pin);
        }
        // hostAvatar holds the meeting number here, and the password holds the pin;
        // startVideoActivity overwrites both unless fromExternalLink is set.
        meetingInfo.setHostAvatar(conference);
        meetingInfo.setPassword(pin);

        if (disconnectExistingVideo()) {
            // The fill and connect run 1500 ms after disconnect and finish are requested, not in
            // the same pass. By then connectToMeeting's own check for a live VideoNewActivity
            // should no longer stop it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fillMeetingFields(conference, pin, name);
                }
            }, 1500);
        } else if (app.callActive) {
            CommonUtils.showToast(this, getResources().getString(R.string.str_call_warning));
        } else if (FloatVideoWindow.getInstance().isShowing()) {
            // The cached session id is the trimmed number stored by saveMeetingPin on a successful
            // join, so an equal number goes back to the running call instead of opening a new one.
            if (app.getCachedSessionId().equals(conference)) {
                FloatVideoWindow.getInstance().returnToCall();
            } else {
                showAlreadyInMeetingDialog(true, conference, pin, name);
            }
        } else {
            fillMeetingFields(conference, pin, name);
        }
    }

    /**
     * Shows the raw meeting number for confirmation. Any of the three values may be null when the
     * link omitted that key; fillMeetingFields skips empty values.
     */
    private void confirmJoinMeeting(final String conference, final String pin, final String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(conference);
        builder.setPositiveButton(getString(R.string.str_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                joinMeeting(conference, pin, name);
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * fillOnly is true when called from joinMeeting with link values, and false from the login
     * button with empty strings, where the pin is worked out from meetingInfo and the field
     * instead. In both cases Continue ends the floating call before reconnecting.
     */
    private void showAlreadyInMeetingDialog(final boolean fillOnly, final String conference, final String pin, final String name) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.app_name));
        final String continueText = getString(R.string.str_continue);
        alertDialogBuilder.setMessage(getString(R.string.str_meeting_already));
        alertDialogBuilder.setPositiveButton(continueText, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FloatVideoWindow.getInstance().endCall();
                        if (fillOnly) {
                            fillMeetingFields(conference, pin, name);
                        } else {
                            String connectPin;
                            // The pin comes from the password for ordinary meetings and from the
                            // topic for notified joins; a pin typed into the field comes first.
                            if (!meetingInfo.isNotifyJoin()) {
                                connectPin = meetingInfo.getPassword();
                            } else {
                                connectPin = meetingInfo.getTopic();
                            }
                            if (!TextUtils.isEmpty(pinEdit.getText())) {
                                connectPin = pinEdit.getText().toString();
                            }
                            MeetingLoginActivity.this.pin = connectPin;
                            checkPermissionsAndConnect(connectPin);
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * Known codes 0 and 63001 to 63008 map to string resources; any other code comes back as its
     * digits, so 500 gives "500".
     */
    private String getErrorMessage(int errorCode) {
        int resId;

        switch (errorCode) {
            case 0:
                resId = R.string.err_NoError;
                break;
            case 63001:
                resId = R.string.err_InvalidConference;
                break;
            case 63002:
                resId = R.string.err_PinInvalid;
                break;
            case 63003:
                resId = R.string.err_PinRequired;
                break;
            case 63004:
                resId = R.string.err_GuestOnly;
                break;
            case 63005:
                resId = R.string.err_ExtRequired;
                break;
            case 63006:
                resId = R.string.err_NotReady;
                break;
            case 63007:
                resId = R.string.err_Unknown;
                break;
            case 63008:
                resId = R.string.err_DNS;
                break;
            default:
                return String.valueOf(errorCode);
        }
        return getString(resId);
    }

    /**
     * Runs after restoreSavedFields in onCreate, so a number carried in the conference extra
     * overrides the profile number. A MINIPROGRAM extra is treated as a query string and goes
     * through the same confirm-and-join path as a deep link.
     */
    private void readIntentExtras() {
        Intent intent = this.getIntent();
        if (null != intent && null != intent.getExtras()) {
            Bundle data = intent.getExtras();
            if (null != data.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN)) {
                // Replaces the empty Conference made in onCreate, so its password, topic and
                // notify-join flag drive pin choice on the login button.
                meetingInfo = (Conference) data.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
                if (!CommonUtils.isEmpty(meetingInfo.getHostAvatar())) {
                    numberEdit.setText(meetingInfo.getHostAvatar());
                }
            }
            if (null != data.get("MINIPROGRAM")) {
                HashMap<String, String> parameters = parseQuery(data.getString("MINIPROGRAM", ""));
                confirmJoinMeeting(parameters.get("conference"), parameters.get("pin"), parameters.get("name"));
            }
            fromExternalLink = data.getBoolean(BroadcastConstants.EXTRA_IS_CONFERENCE, false);
        }
    }

    /**
     * Stores the value it is given as the cached session id; handleIntent passes the trimmed
     * meeting number, which joinMeeting and the login button later compare against.
     */
    private void saveMeetingPin(String meetingPin) {
        MyApplication.getInstance().setCachedSessionId(meetingPin);
    }

    /**
     * Only non-empty arguments overwrite the fields, so a link without a name keeps the current
     * name. The connect uses the pin argument even when it is empty, and connectToMeeting may
     * still swap in the profile pin.
     */
    private void fillMeetingFields(String number, String pin, String displayName) {
        if (!TextUtils.isEmpty(number)) {
            numberEdit.setText(number);
        }
        if (!TextUtils.isEmpty(pin)) {
            pinEdit.setText(pin);
        }
        if (!TextUtils.isEmpty(displayName)) {
            nameEdit.setText(displayName);
        }

        checkPermissionsAndConnect(pin);
    }

    private void restoreSavedFields() {
        // Only after a successful profile refresh: the name comes from getGender(), or
        // getOfficePhone() when that is empty, and the number comes from the user profile.
        if (app.getRefreshResult()) {
            String displayName = app.getUserInfo().getGender();
            if (CommonUtils.isEmpty(displayName)) {
                displayName = app.getUserInfo().getOfficePhone();
            }
            nameEdit.setText(displayName);
            numberEdit.setText(app.getUserInfo().getUserProfile().getNumber());
        }

        // Deep-link handling runs here, after the profile values are in, so link values applied by
        // fillMeetingFields win over them.
        handleLaunchIntent();
    }

    /**
     * Without a network only a toast is shown. connectToMeeting runs solely from onGranted, so
     * nothing connects until the permission screen reports the grant.
     */
    private void checkPermissionsAndConnect(final String pin) {
        if (CommonUtils.isNetworkAvailable(this)) {
            this.pin = pin;
            PermissionActivity.launchForPermissions(this,
                    getResources().getString(R.string.str_permission_camera_audio),
                    PermissionConstants.CAMERA_AUDIO,
                    new PermissionActivity.PermissionCallbackAdapter() {
                        @Override
                        public void onGranted(String... permissions) {
                            connectToMeeting(pin);
                        }
                    });
        } else {
            CommonUtils.showToast(this, getResources().getString(R.string.str_network_error));
        }
    }

    /**
     * Called from onCreate (through restoreSavedFields) and from onNewIntent. Only an intent
     * carrying a data URI triggers a join, using its conference, pin and name query parameters.
     */
    private void handleLaunchIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            Log.i(TAG, " meetingloginactivity taskid:" + this.getTaskId());
            Log.i("getIntentFromWeb", "scheme:" + intent.getScheme());
            Uri data = intent.getData();
            if (data != null) {
                Log.i("getIntentFromWeb", "scheme: " + data.getScheme());
                Log.i("getIntentFromWeb", "host: " + data.getHost());
                Log.i("getIntentFromWeb", "port: " + data.getPort());
                Log.i("getIntentFromWeb", "path: " + data.getPath());
                Log.i("getIntentFromWeb", "queryString: " + data.getQuery());

                String conference = data.getQueryParameter("conference");
                String pin = data.getQueryParameter("pin");
                String name = data.getQueryParameter("name");
                confirmJoinMeeting(conference, pin, name);
            }
        }
    }

    private void openWebBrowser(String url) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        startActivity(intent);
    }

    private String displayName;
    private String vmrNumber;
    /**
     * Validates, normalises and connects; the result arrives later as a broadcast to handleIntent.
     * If a video activity still exists, it is finished and this call returns, so the user has to
     * press join again.
     */
    private void connectToMeeting(String pin) {
        if (VideoNewActivity.getInstance() != null) {
            CommonUtils.showToast(getApplicationContext(), this.getResources().getString(R.string.str_wait));
            VideoNewActivity.instance.finish();
            if (progressDialog2 != null) progressDialog2.dismiss();
            return;
        }

        // The trimmed name is kept in the field so showRoleDialog and showPinDialog can reconnect
        // with the same name.
        displayName = nameEdit.getText().toString().trim();
        if (CommonUtils.isEmpty(displayName)) {
            CommonUtils.showToast(this, getString(R.string.err_emptydisplayname));
            return;
        }

        vmrNumber = numberEdit.getText().toString();
        // Input with "@" is treated as a full address and checked for format; otherwise it only
        // has to be non-empty, and the default domain is appended below.
        if (vmrNumber.contains("@")) {
            if (!CommonUtils.isValidAddress(vmrNumber)) {
                CommonUtils.showToast(this, getString(R.string.err_badvmrformat));
                return;
            }
        } else {
            if (CommonUtils.isEmpty(vmrNumber)) {
                CommonUtils.showToast(this, getString(R.string.err_emptyvmr));
                return;
            }
        }

        CCIWebRTCSdk cciWebRTCSdk = MyApplication.getInstance().getWebRtcSdk();
        // Joining one's own meeting after a profile refresh uses the profile pin instead, unless
        // that pin is empty or the literal text "null". The number comparison ignores case and
        // happens before the domain is added.
        if (vmrNumber.equalsIgnoreCase(app.getUserInfo().getUserProfile().getNumber()) && app.getRefreshResult()) {
            String mUserPin = app.getUserInfo().getUserProfile().getPin();
            if (!(CommonUtils.isEmpty(mUserPin) || "null".equals(mUserPin))) {
                pin = mUserPin;
            }
        }

        // The environment model changes only when login is not remembered, and it is set before
        // the default domain is appended. For example "7812345" selects 3, while "1234567" falls
        // back to defaultEnvironment.
        if (!vmrNumber.contains("@")) {
            if (!isLoginRemembered()) {
                // seven-digit numbers starting with 78 select environment 3
                if (vmrNumber.startsWith("78") && vmrNumber.length() == 7) {
                    app.environmentModel = 3;
                } else {
                    app.environmentModel = app.defaultEnvironment;
                }
            }
            // vmrNumber now holds the full address that startVideoActivity stores; handleIntent
            // saves the bare field text instead.
            vmrNumber = vmrNumber.concat(app.buildDefaultDomain());
        }

        MeetingLoginActivity.this.pin = pin;
        Log.d("meetinginfo", "vmrmeetinglogin" + vmrNumber + "displaynamemeetinglogin" + displayName);
        // Stays on screen until handleIntent gets a success or failure broadcast.
        progressDialog2 = DialogUtils.showLoadingDialog(this);
        cciWebRTCSdk.connect(vmrNumber, pin, displayName);
        MobclickAgent.onEvent(this, "join_meet");
    }

    /**
     * Returns true only when a video activity existed and was disconnected and finished, which
     * tells joinMeeting to delay the new connect.
     */
    private boolean disconnectExistingVideo() {
        VideoNewActivity existingVideo = VideoNewActivity.getInstance();
        if (null != existingVideo) {
            Log.i("getIntentFromWeb", "Close Video Activity");
            MyApplication.getInstance().getWebRtcSdk().disconnect();
            existingVideo.finish();
            return true;
        }

        return false;
    }

    /**
     * Routes the three login actions to handleIntent through the app-local broadcast manager;
     * onDestroy unregisters it.
     */
    private void registerCallReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);

        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != intent) {
                    handleIntent(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_SUCCESS);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_ADDNUMBER);
        broadcastManager.registerReceiver(callReceiver, filter);
    }

    /**
     * Shown on failure code 63004. Host asks for a pin; guest reconnects with "#" as the pin,
     * using the vmrNumber and displayName already set by connectToMeeting.
     */
    private void showRoleDialog() {
        if (VideoNewActivity.getInstance() != null) {
            CommonUtils.showToast(getApplicationContext(), this.getResources().getString(R.string.str_wait));
            if (progressDialog2 != null) progressDialog2.dismiss();
            return;
        }

        new AlertDialog.Builder(this).setTitle("选择您的角色")
                .setPositiveButton(R.string.role_meeting_control_host,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showPinDialog();
                    }
                }).setNegativeButton(R.string.role_meeting_control_guest, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                MyApplication.getInstance().getWebRtcSdk().connect(vmrNumber, "#", displayName);
            }
        }).show();
    }

    /**
     * Shown on failure code 63003 and for the host role. The typed pin is saved to the pin field
     * before connecting, so startVideoActivity records the pin that succeeded.
     */
    private void showPinDialog() {
        if (VideoNewActivity.getInstance() != null) {
            CommonUtils.showToast(getApplicationContext(), this.getResources().getString(R.string.str_wait));
            if (progressDialog2 != null) progressDialog2.dismiss();
            return;
        }
        LayoutInflater factory = LayoutInflater.from(this);
        final View inputDialogView = factory.inflate(R.layout.dialog_edit, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(inputDialogView);
        builder.setMessage(getString(R.string.str_input_pin));
        builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClearEditText editText = (ClearEditText) inputDialogView.findViewById(R.id.dialog_edit);
                CCIWebRTCSdk cciWebRTCSdk = MyApplication.getInstance().getWebRtcSdk();
                String pin = editText.getText().toString();
                MeetingLoginActivity.this.pin = pin;
                cciWebRTCSdk.connect(vmrNumber, pin, displayName);
            }
        });
        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sent with the context's global sendBroadcast, not the local manager used for login results.
     */
    private void sendReadyBroadcast() {
        Intent intentReady = new Intent(BroadcastConstants.ACTION_WIDGET_TEST);
        sendBroadcast(intentReady);
    }

    private void unregisterCallReceiver() {
        broadcastManager.unregisterReceiver(callReceiver);
    }

    private void initViews() {
        ToggleButton ttMic = (ToggleButton) findViewById(R.id.microphone_toggle);
        // Switched on to match muteMic starting false; the camera toggle is left alone because
        // muteVideo starts true.
        ttMic.setToggleOn();
        ttMic.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean isOn) {
                muteMic = !isOn;
            }
        });

        ToggleButton ttVideo = (ToggleButton) findViewById(R.id.camera_toggle);
        ttVideo.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean isOn) {
                muteVideo = !isOn;
            }
        });

        ((ImageView) findViewById(R.id.back_image)).setOnClickListener(this);

        TextView versionText = (TextView) findViewById(R.id.version_text);
        versionText.setText(getVersionName());

        websiteText = (TextView) findViewById(R.id.website_text);
        websiteText.setOnClickListener(this);

        TextView qrScanText = (TextView) findViewById(R.id.qrscan_text);
        qrScanText.setOnClickListener(this);

        ImageView qrScanImage = (ImageView) findViewById(R.id.qrscan_image);
        qrScanImage.setOnClickListener(this);

        nameEdit = (ClearEditText) findViewById(R.id.meeting_name_edit);
        nameEdit.setText(loadDisplayName());

        numberEdit = (ClearEditText) findViewById(R.id.meeting_number_edit);
        pinEdit = (ClearEditText) findViewById(R.id.meeting_pin_edit);

        ImageView historyImage = (ImageView) findViewById(R.id.history_image);
        historyImage.setOnClickListener(this);

        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        modelCheck = (CheckBox) findViewById(R.id.model_check);

        TextView cancelText = (TextView) findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(this);

        TextView loginText = (TextView) findViewById(R.id.login_text);
        loginText.setOnClickListener(this);
    }

    private String loadDisplayName() {
        BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
        // The Bluetooth adapter name is the default, or "" on a device without an adapter; a saved
        // DISPLAYNAME always takes precedence.
        String defaultDisplayname = myDevice == null ? "" : myDevice.getName();
        return preferences.getString("DISPLAYNAME", defaultDisplayname);
    }

    private void openUserLogin() {
        Logger.t(TAG).d("goToUserLoginActivity");
        startActivity(new Intent(this, UserLoginActivity.class));
    }

    private void openWebsite() {
        openWebBrowser(websiteText.getText().toString());
    }

    private void openQrScanner() {
        Intent qrIntent = new Intent(this, CaptureActivity.class);
        qrIntent.putExtra("ScanIsShowHistory", false);
        // Request code 3 is the one onActivityResult checks for the scan result.
        startActivityForResult(qrIntent, 3);
    }

    /**
     * Unless the join came from an external link, the full address and the pin used are written
     * into meetingInfo before it is passed on. Mute flags travel as extras, and the screen
     * finishes for link joins.
     */
    private void startVideoActivity() {
        Logger.t(TAG).i("innerLaunchVideoActivity begin");
        if (!fromExternalLink) {
            meetingInfo.setHostAvatar(vmrNumber);
            meetingInfo.setPassword(pin);
        }
        Intent intent = new Intent(MeetingLoginActivity.this, VideoNewActivity.class);
        intent.putExtra(VideoNewActivity.conferenceBeanKey, meetingInfo);
        intent.putExtra("MUTEMIC", muteMic);
        intent.putExtra("MUTEVIDEO", muteVideo);
        startActivity(intent);
        if (finishOnJoin || fromExternalLink) {
            finish();
        }
    }

    /**
     * Reads a boolean from the named private preferences, false when missing; while false,
     * connectToMeeting and the back/cancel buttons may change environmentModel.
     */
    private boolean isLoginRemembered() {
        SharedPreferences preferences = app.getApplicationContext().getSharedPreferences(app.getApplicationContext().getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        return preferences.getBoolean(app.getApplicationContext().getString(R.string.PREF_WEBRTC_LOGIN), false);
    }

    /**
     * Returns null when the package lookup throws, which leaves the version label empty.
     */
    public String getVersionName() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void handleIntent(Intent intent) {
        DialogUtils.dismissDialog(progressDialog2);
        if (null != intent) {
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_SUCCESS)) {
                String displayName = nameEdit.getText().toString().trim();
                String vmr = numberEdit.getText().toString().trim();
                saveLoginInfo(displayName, vmr);

                saveMeetingPin(vmr);
                sendReadyBroadcast();
                startVideoActivity();
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_FAILURE)) {
                int errorCode = intent.getExtras().getInt("ERRORCODE");
                // 63004 and 63003 lead to a second connect attempt through a dialog; every other
                // code only shows a toast.
                if (errorCode == 63004) {
                    showRoleDialog();
                } else if (errorCode == 63003) {
                    showPinDialog();
                } else {
                    showLoginError(errorCode);
                }
            } else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_ADDNUMBER)) {
                Bundle content = intent.getExtras();
                if (content != null) {
                    String vmr = content.getString("VMR");
                    numberEdit.setText(vmr);

                    String displayName = content.getString("DISPLAYNAME");
                    nameEdit.setText(displayName);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 3:
                //扫描二维码获取链接
                if (resultCode == 3) {
                    String scanResult = data.getStringExtra("ScanResult");
                    CommonUtils.showToast(this, scanResult);

                    openWebBrowser(scanResult);
                } else if (resultCode == 2) {
                    String scanHistoryResult = data.getStringExtra("ScanHistoryResult");
                    if (!TextUtils.isEmpty(scanHistoryResult)) {
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
            case R.id.cancel_text:
                // Undoes an environment picked from the number prefix, unless login is remembered,
                // so the next screen starts from the default.
                if (!isLoginRemembered()) {
                    app.environmentModel = app.defaultEnvironment;
                }
                finish();
                break;
            case R.id.website_text:
                openWebsite();
                break;
            case R.id.qrscan_text:
            case R.id.qrscan_image:
                openQrScanner();
                break;
            case R.id.history_image:
                break;
            case R.id.login_text:
                openUserLogin();
                break;
            case R.id.login_button:
                // Same checks as joinMeeting except that no old video activity is disconnected
                // first. With a floating window, the raw field text is compared with the cached
                // session id.
                if (app.callActive) {
                    CommonUtils.showToast(this, getResources().getString(R.string.str_call_warning));
                } else if (FloatVideoWindow.getInstance().isShowing()) {
                    vmrNumber = numberEdit.getText().toString();
                    if (app.getCachedSessionId().equals(vmrNumber)) {
                        FloatVideoWindow.getInstance().returnToCall();
                    } else {
                        showAlreadyInMeetingDialog(false, "", "", "");
                    }
                } else {
                    // The pin comes from meetingInfo's password, or its topic for notified joins,
                    // and is then overridden by any pin typed into the field.
                    String connectPin;
                    if (!meetingInfo.isNotifyJoin()) {
                        connectPin = meetingInfo.getPassword();
                    } else {
                        connectPin = meetingInfo.getTopic();
                    }
                    // A pin typed into the field comes first.
                    if (!TextUtils.isEmpty(pinEdit.getText())) {
                        connectPin = pinEdit.getText().toString();
                    }
                    pin = connectPin;
                    checkPermissionsAndConnect(connectPin);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupActivity runs before super.onCreate. preferences and meetingInfo must exist before
        // initViews, which reads the saved name, and before the fill and extras steps, which use
        // meetingInfo; the receiver is registered last.
        CommonUtils.setupActivity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_login);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        meetingInfo = new Conference();

        initViews();
        restoreSavedFields();
        readIntentExtras();
        registerCallReceiver();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is removed, and any loading dialog still showing is
        // dismissed before the activity goes away.
        unregisterCallReceiver();
        if (null != progressDialog2) {
            progressDialog2.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent");
        // setIntent makes handleLaunchIntent read the new URI; conference and mini-program extras
        // are read only in onCreate.
        this.setIntent(intent);
        handleLaunchIntent();
    }
}
