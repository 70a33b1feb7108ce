/*
 * Drives the signed-in user's "mine" page: it shows profile details, the personal cloud room
 * number and notification switches, and it signs the user out. On creation it takes the shared
 * user record from MyApplication, fills the views from what is cached there, then asks the server
 * for fresh data through loadUserInfo. Each load copies the JSON fields into that shared
 * ContactEditForm, redraws the settings rows and posts a USER_INFO_CHANGE event. Toggle switches
 * write the chosen flag into the same record at once and send it to the server, undoing the flag
 * if the server refuses. Logout tears down push, calling and login state in a fixed order, then
 * opens the login screen.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.ui.AppTextView;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.ActivityStack;
import com.hospital.webrtcclient.common.util.ActivityUtils;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.loginhomepage.ApiRequests;
import com.hospital.webrtcclient.loginhomepage.BindEmailOrPhoneActivity;
import com.hospital.webrtcclient.loginhomepage.BindWechatActivity;
import com.hospital.webrtcclient.loginhomepage.ChangePasswordActivity;
import com.hospital.webrtcclient.loginhomepage.HistoryDao;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewUseGraspActivity;
import com.hospital.webrtcclient.loginhomepage.view.TerminalQRCodeActivity;
import com.hospital.webrtcclient.loginhomepage.view.UseGraspActivity;
import com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every plain click through its own onClick switch; the language row and the
 * pull-to-refresh layout get their own anonymous listeners instead.
 */
public class MyHomePageFragment extends CurrentFragment implements  View.OnClickListener {

    private View backImage;
    private View qrCodeView;
    private AppTextView nameText;
    private AppTextView emailText;
    private AppTextView cloudRoomText;
    private RelativeLayout changePasswordLayout;
    private ContactEditForm currentUser;
    /**
     * Intent extra key under which openUserInfo hands the current user record to UserInfoActivity.
     */
    public static String CURRENT_USER_KEY = "CURUSERINFO";
    private CircleImageView headImage;
    private AppTextView headText;
    /**
     * Replaced in onCreateView by the profile object held inside the shared user record, so later
     * setters here also change what app.getUserInfo().getUserProfile() returns.
     */
    private PersonalVmrInfo personalVmr = new PersonalVmrInfo();
    private TextView customerNumberText;
    private MyApplication app;
    private RefreshLayout refreshLayout;
    private BroadcastReceiver userInfoReceiver = null;
    private LocalBroadcastManager broadcastManager = null;
    private ToggleButton emailToggle;
    private ToggleButton wechatToggle;
    private ToggleButton messageToggle;
    private ConstraintLayout emailConstraint;
    private ConstraintLayout wechatConstraint;
    private ConstraintLayout messageConstraint;
    private TextView emailSettingText;
    private TextView wechatSettingText;
    private TextView messageSettingText;
    private TextView bindEmailText;
    private TextView bindWechatText;
    private TextView bindPhoneText;
    /**
     * Set by the toggle listeners just before changeUserInfo runs, and passed to it as the type; 0
     * means no toggle has been used yet.
     */
    private int pendingToggleType = 0;// 1 email, 2 sms, 3 wechat
    /**
     * Filled by loadAccounts from login history; only clearLoginPreferences reads it, to pick a
     * user name to keep.
     */
    private ArrayList<LoginAccount> accountList = new ArrayList<LoginAccount>();

    /**
     * Undoes an optimistic toggle by storing the opposite of the value that was sent. The types
     * follow the toggle listeners: 1 is email (canCall), 2 is SMS (canVideo), 3 is WeChat
     * (canMessage). For example, if the user turns email off, value is false and canCall was
     * already set to false; a rejection calls updateNotice(1, false), which sets canCall back to
     * true. Any other type does nothing.
     */
    private void updateNotice(int type, boolean value) {
        switch (type) {
            case 1:
                currentUser.setCanCall(!value);
                break;
            case 2:
                currentUser.setCanVideo(!value);
                break;
            case 3:
                currentUser.setCanMessage(!value);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the whole current user record, with the toggle flag already changed by the caller, and
     * undoes that flag if the save fails.
     */
    private void changeUserInfo(final boolean value, final int type) {
        // Drops any request still pending so that quick repeated toggles leave at most one save
        // running.
        UserApi.cancelRequests();
        // The 5 is passed to the API unchanged, so this call must keep sending the same value.
        UserApi.changeUserInfo(currentUser, 5, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object resp) {
                Logger.t("apiChangeUserInfo").i(resp.toString());
                try {
                    JSONObject json = (JSONObject) resp;
                    // A true "success" leaves the flag as the user set it. A false one undoes it
                    // and shows the server's msg when it is not empty. A JSONException, for
                    // example from a missing "success" key, is only logged and leaves the flag as
                    // set.
                    if (json.getBoolean("success")) {
                    } else {
                        // This changes only the stored flag; the toggle view is redrawn from it on
                        // the next refreshSettingsViews.
                        updateNotice(type, value);
                        if (!CommonUtils.isEmpty(json.getString("msg"))) {
                            CommonUtils.showToast(getActivity(), json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String values) {
                // Network or server failures undo the flag the same way a false "success" does,
                // and show the error text when there is one.
                updateNotice(type, value);
                if (!CommonUtils.isEmpty(values)) {
                    CommonUtils.showToast(getActivity(), values);
                }
            }
        });
    }

    /**
     * Help gets the whole current user record as the "CURRENTUSER" extra.
     */
    private void openHelp(ContactEditForm contactEditForm) {
        Intent i = new Intent(getActivity(), HelpActivity.class);
        i.putExtra("CURRENTUSER", contactEditForm);
        startActivity(i);
    }

    /**
     * Receives the profile object shared with the user record, so the cloud room screen sees
     * whatever the last load stored in it.
     */
    private void openCloudRoom(PersonalVmrInfo personalVmr) {
        Intent i = new Intent(getActivity(), CloudRoomActivity.class);
        i.putExtra("PersonalVMR", personalVmr);
        startActivity(i);
    }


    /**
     * The type extra tells the bind screen whether to bind a phone or an email; onClick passes one
     * of the two BroadcastConstants values.
     */
    private void openBindEmailOrPhone(String type) {
        Intent intent = new Intent(getActivity(), BindEmailOrPhoneActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_BIND_TYPE, type);
        getActivity().startActivity(intent);
    }

    /**
     * Opens the in-app browser on url. The title extra is always the "mine" menu string, and the
     * caller's title is sent as the content extra.
     */
    private void openWebBrowser(String url, String title) {
        Intent intent = new Intent(this.getActivity(), WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        intent.putExtra(WebBrowserActivity.EXTRA_TITLE, getResources().getString(R.string.str_menu_mine));
        intent.putExtra(WebBrowserActivity.EXTRA_CONTENT, title);
        startActivity(intent);
    }

    /**
     * Fetches the current user from the server and copies it into the shared record, the profile
     * object and the views. Both callbacks end the pull-to-refresh spinner first, so refreshLayout
     * must already be set by initViews before this runs.
     */
    private void loadUserInfo() {
        UserApi.getCurrentUserInfo(new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(Object resp) {
                // Called before parsing so the spinner stops even when parsing fails later.
                refreshLayout.finishRefresh();
                Log.i("apiGetCurrUserInfo", resp.toString());
                JSONObject json = (JSONObject) resp;
                try {
                    // getString throws JSONException for a missing key. Without any of these keys
                    // the whole block is skipped, and nothing is stored, redrawn or posted.
                    String id = json.getString("id");
                    String headImageUrl = json.getString("headImageUrl");
                    String name = json.getString("name");
                    String email = json.getString("email");
                    String deptName = json.getString("deptName");
                    String phone = json.getString("phone");
                    String gender;
                    // org.json represents a JSON null as JSONObject.NULL, which equals null, so a
                    // null displayName is stored as an empty string. A missing key still throws.
                    if (!json.get("displayName").equals(null)) {
                        gender = json.getString("displayName");
                    } else {
                        gender = "";
                    }
                    String tenantName = json.getString("tenantName");
                    String positionName = json.getString("positionName");
                    String vmrString = json.getString("vmr");
                    String note = "";
                    // The first account gives the note (its address, later checked before the
                    // terminal QR code opens) and the avatar path (its name). If no address was
                    // found and the raw accounts text is not "[]", the raw text becomes the note.
                    if (json.has("accounts") && !CommonUtils.isEmpty(json.get("accounts").toString())) {
                        JSONArray array = json.getJSONArray("accounts");
                        if (array.length() > 0) {
                            JSONObject obj = (JSONObject) array.get(0);
                            note = obj.getString("address");
                            currentUser.setAvatarPath(obj.getString("name"));
                        }
                        // Only reached when the first account had an empty address or the array
                        // was empty; an empty array "[]" leaves note empty.
                        if (note.isEmpty() && CommonUtils.isEmpty(note) && !"[]".equals(json.getString("accounts").trim())) {
                            note = json.getString("accounts");
                        }
                    }
                    // An empty or "null" vmr text skips the block and leaves the previous profile
                    // values as they were. Otherwise vmr must be a JSON object, or getJSONObject
                    // throws and the load is abandoned.
                    if (!CommonUtils.isEmpty(vmrString.trim()) && !"null".equals(vmrString)) {
                        JSONObject vmrObject = json.getJSONObject("vmr");
                        // Each profile field is overwritten only when the server sends a non-empty
                        // value that is not the text "null". The name is checked for emptiness
                        // only. Values not sent keep what the profile held before.
                        if (!CommonUtils.isEmpty(vmrObject.getString("id")) && !"null".equals(vmrObject.getString("id"))) {
                            personalVmr.setVmrId(vmrObject.getString("id"));
                        }
                        if (!CommonUtils.isEmpty(vmrObject.getString("name"))) {
                            personalVmr.setName(vmrObject.getString("name"));
                        }
                        if (!CommonUtils.isEmpty(vmrObject.getString("pin")) && !"null".equals(vmrObject.getString("pin"))) {
                            personalVmr.setPin(vmrObject.getString("pin"));
                        }
                        if (!CommonUtils.isEmpty(vmrObject.getString("number")) && !"null".equals(vmrObject.getString("number"))) {
                            personalVmr.setNumber(vmrObject.getString("number"));
                        }
                        if (!CommonUtils.isEmpty(vmrObject.getString("guestPin")) && !"null".equals(vmrObject.getString("guestPin"))) {
                            personalVmr.setGuestPin(vmrObject.getString("guestPin"));
                        }
                    }
                    // The server fields go into ContactEditForm setters whose names differ from
                    // their contents: id goes into email, name into officePhone, email into
                    // address, headImageUrl into remark, deptName into photoUrl, phone into
                    // birthday, tenantName into idCard, positionName into pinyinKey. The rest of
                    // this class reads them back through the same getters, so the mapping has to
                    // stay the same everywhere.
                    currentUser.setEmail(id);
                    currentUser.setOfficePhone(name);
                    currentUser.setAddress(email);
                    currentUser.setRemark(headImageUrl);
                    currentUser.setPhotoUrl(deptName);
                    currentUser.setBirthday(phone);
                    currentUser.setGender(gender);
                    currentUser.setIdCard(tenantName);
                    currentUser.setPinyinKey(positionName);
                    currentUser.setUserProfile(personalVmr);
                    currentUser.setNote(note);
                    nameText.setText(name);
                    emailText.setText(email);
                    nameText.setText(name);
                    emailText.setText(email);
                    // An empty email shows the "none" placeholder string instead of a blank line.
                    if (CommonUtils.isEmpty(email)) {
                        emailText.setText(getResources().getString(R.string.str_null));
                    } else {
                        emailText.setText(email);
                    }
                    cloudRoomText.setText(personalVmr.getNumber());
                    // The avatar colour is chosen from the value stored by setEmail, which is the
                    // server id, so it stays the same when the name changes.
                    headText.setBackgroundResource(AvatarColors.getBackgroundRes(currentUser.getEmail()));
                    // The placeholder avatar shows the last two characters of the name; for
                    // example "ABCD" becomes "CD". A name of one character is shown whole.
                    String displayName = name;
                    if (displayName.length() >= 2) {
                        displayName = displayName.substring(displayName.length() - 2);
                    }
                    headText.setText(displayName);
                    // The image URL is built by putting headImageUrl into the head_url template.
                    // headText is passed along with headImage so the call can choose between the
                    // image and the text.
                    CommonUtils.loadHeadImage(String.format(app.buildH5Url(R.string.head_url), headImageUrl),
                            BroadcastConstants.EXTRA_TAG_HEAD, headImage, headText);
                    // The flags are stored under these names: emailNotice goes into canCall,
                    // wechatNotice into canMessage and smsNotice into canVideo. A key that is
                    // missing leaves the previous value.
                    if (json.has("emailNotice")) {
                        currentUser.setCanCall(json.getBoolean("emailNotice"));
                    }
                    if (json.has("wechatNotice")) {
                        currentUser.setCanMessage(json.getBoolean("wechatNotice"));
                    }
                    if (json.has("smsNotice")) {
                        currentUser.setCanVideo(json.getBoolean("smsNotice"));
                    }
                    // managerType is stored as searchKey; refreshSettingsViews shows the
                    // change-password row only when it equals "user".
                    if (json.has("managerType")) {
                        currentUser.setSearchKey(json.getString("managerType"));
                    }
                    // A verified user means managerType "user" with an empty tenantId; a missing
                    // managerType counts as not verified.
                    if ("user".equals(json.optString("managerType")) && CommonUtils.isEmpty(json.optString("tenantId"))) {
                        currentUser.setVerified(true);
                    } else {
                        currentUser.setVerified(false);
                    }
                    // fullName holds the trimmed WeChat open id and hospitalName holds the WeChat
                    // nickname. Both become "" when missing or blank, which refreshSettingsViews
                    // reads as "not bound".
                    if (json.has("wxOpenId") && !CommonUtils.isEmpty(json.getString("wxOpenId").trim())) {
                        currentUser.setFullName(json.getString("wxOpenId").trim());
                    } else {
                        currentUser.setFullName("");
                    }
                    if (json.has("wechatNickName") && !CommonUtils.isEmpty(json.getString("wechatNickName").trim())) {
                        currentUser.setHospitalName(json.getString("wechatNickName").trim());
                    } else {
                        currentUser.setHospitalName("");
                    }
                    // Redraws the rows from the record just filled in, then tells EventBus
                    // listeners that the user data has changed.
                    refreshSettingsViews();
                    postUserInfoChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String values) {
                // On failure the cached values on screen stay as they are.
                refreshLayout.finishRefresh();
                Log.i("apiGetCurrUserInfo", "error: " + values);

            }
        });
    }

    /**
     * Asks for confirmation before dialing; the number shown is the dialog title.
     */
    private void callHotline(String number) {
        showCallDialog(number);
    }

    /**
     * Posts on the default EventBus; this is a separate channel from the local
     * ACTION_MYINFO_CHANGE broadcast that this fragment listens for.
     */
    private void postUserInfoChanged() {
        Event event = new Event();
        event.setType(Event.EventType.USER_INFO_CHANGE);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * Only the positive button dials, passing the same title text to CommonUtils.callPhone; the
     * negative button only closes the dialog.
     */
    private void showCallDialog(final String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title);
        builder.setPositiveButton(R.string.str_call,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CommonUtils.callPhone(title, getActivity());
                    }
                }).setNegativeButton(R.string.str_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Redraws the binding rows and toggles from the shared record. It trims address, fullName,
     * birthday and hospitalName, so those getters must not return null. It runs once from
     * initViews with the cached data and again after each successful load.
     */
    private void refreshSettingsViews() {
        // A channel row is shown only when that channel is bound: email by address, WeChat by
        // fullName (the open id), SMS by birthday (the phone).
        emailConstraint.setVisibility(!CommonUtils.isEmpty(currentUser.getAddress().trim()) ? View.VISIBLE : View.GONE);
        wechatConstraint.setVisibility(!CommonUtils.isEmpty(currentUser.getFullName().trim()) ? View.VISIBLE : View.GONE);
        messageConstraint.setVisibility(!CommonUtils.isEmpty(currentUser.getBirthday().trim()) ? View.VISIBLE : View.GONE);
        emailSettingText.setText(currentUser.getAddress().trim());
        // searchKey holds managerType, so only "user" accounts get the change-password entry.
        changePasswordLayout.setVisibility("user".equals(currentUser.getSearchKey()) ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(currentUser.getHospitalName().trim())) {
            wechatSettingText.setText("");
        } else {
            wechatSettingText.setText(currentUser.getHospitalName().trim());
        }
        messageSettingText.setText(currentUser.getBirthday().trim());
        // Each "bind" link is the opposite of its row: it is shown only while that channel is
        // unbound.
        bindEmailText.setVisibility(!CommonUtils.isEmpty(currentUser.getAddress().trim()) ? View.GONE : View.VISIBLE);
        bindWechatText.setVisibility(!CommonUtils.isEmpty(currentUser.getFullName().trim()) ? View.GONE : View.VISIBLE);
        bindPhoneText.setVisibility(CommonUtils.isEmpty(currentUser.getBirthday().trim()) ? View.VISIBLE : View.GONE);
        // The toggles follow the same pairing as updateNotice: email with canCall, SMS (message)
        // with canVideo, WeChat with canMessage.
        if (currentUser.isCanCall()) {
            emailToggle.setToggleOn();
        } else {
            emailToggle.setToggleOff();
        }
        if (currentUser.isCanVideo()) {
            messageToggle.setToggleOn();
        } else {
            messageToggle.setToggleOff();
        }
        if (currentUser.isCanMessage()) {
            wechatToggle.setToggleOn();
        } else {
            wechatToggle.setToggleOff();
        }
    }

    /**
     * Finds the views, wires the click targets and fills the header from the cached user record
     * before the network load. Every view field used by refreshSettingsViews and loadUserInfo is
     * assigned here, so this must run before either one.
     */
    protected void initViews(View rootView) {
        qrCodeView = rootView.findViewById(R.id.v_qr_code);
        qrCodeView.setOnClickListener(this);
        AppTextView logoutText = rootView.findViewById(R.id.logout_text);
        backImage = rootView.findViewById(R.id.back_img);
        backImage.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        nameText = rootView.findViewById(R.id.cur_name_text);
        emailText = rootView.findViewById(R.id.cur_email_text);
        cloudRoomText = rootView.findViewById(R.id.cloud_room_text);
        changePasswordLayout = rootView.findViewById(R.id.change_login_pwd_relative);
        changePasswordLayout.setOnClickListener(this);

        headImage = rootView.findViewById(R.id.head_image);
        headImage.setOnClickListener(this);
        headText = rootView.findViewById(R.id.head_text);
        headText.setOnClickListener(this);
        RelativeLayout relativeLayoutQrCode = rootView.findViewById(R.id.cloud_room_relative);
        relativeLayoutQrCode.setOnClickListener(this);
        RelativeLayout relativeLayoutAbout = rootView.findViewById(R.id.about_relative);
        relativeLayoutAbout.setOnClickListener(this);
        RelativeLayout relativeHelp = rootView.findViewById(R.id.help_support_relative);
        relativeHelp.setOnClickListener(this);
        String name = "";
        // Environment models 1 and 2 add a label naming the test or the development environment to
        // the name. Models 0 and 3 show the plain name, and any other value leaves the name view
        // as the layout set it.
        switch (MyApplication.getInstance().environmentModel) {
            case 0:
                name = currentUser.getOfficePhone();
                nameText.setText(name);
                break;
            case 1:
                name = currentUser.getOfficePhone() + "(测试环境)";
                nameText.setText(name);
                break;
            case 2:
                name = currentUser.getOfficePhone() + "(开发环境)";
                nameText.setText(name);
                break;
            case 3:
                name = currentUser.getOfficePhone();
                nameText.setText(name);
                break;
            default:
                break;
        }
        if (CommonUtils.isEmpty(currentUser.getAddress())) {
            emailText.setText(getResources().getString(R.string.str_null));
        } else {
            emailText.setText(currentUser.getAddress());
        }
        cloudRoomText.setText(personalVmr.getNumber());
        headText.setBackgroundResource(AvatarColors.getBackgroundRes(currentUser.getEmail()));
        // Same last-two-characters rule as in loadUserInfo, here applied to the cached name;
        // getOfficePhone must not be null here.
        String displayName = currentUser.getOfficePhone();
        if (displayName.length() >= 2) {
            displayName = displayName.substring(displayName.length() - 2);
        }
        headText.setText(displayName);
        CommonUtils.loadHeadImage(String.format(app.buildH5Url(R.string.head_url), currentUser.getRemark()),
                BroadcastConstants.EXTRA_TAG_HEAD, headImage, headText);
        // Assigned here and used by loadUserInfo to stop the spinner; pulling down starts a new
        // load.
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadUserInfo();
            }
        });

        RelativeLayout languageRelative = rootView.findViewById(R.id.language_relative);
        languageRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LanguageActivity.class));
            }
        });
        // The hotline row dials whatever this view shows, which is set here from the string
        // resource.
        customerNumberText = rootView.findViewById(R.id.customer_number_text);
        customerNumberText.setText(getResources().getString(R.string.str_customer_hotline_number));
        RelativeLayout quickFeedbackRelative = rootView.findViewById(R.id.help_quick_feedback_relative);
        quickFeedbackRelative.setOnClickListener(this);
        RelativeLayout customerHotlineRelative = rootView.findViewById(R.id.help_customer_hotline_relative);
        customerHotlineRelative.setOnClickListener(this);
        RelativeLayout registerRelative = rootView.findViewById(R.id.register_relative);
        registerRelative.setOnClickListener(this);
        rootView.findViewById(R.id.notification_text).setOnClickListener(this);
        emailToggle = rootView.findViewById(R.id.email_toggle);
        wechatToggle = rootView.findViewById(R.id.wechat_toggle);
        messageToggle = rootView.findViewById(R.id.message_toggle);
        emailConstraint = rootView.findViewById(R.id.email_constraint);
        wechatConstraint = rootView.findViewById(R.id.wechat_constraint);
        messageConstraint = rootView.findViewById(R.id.message_constraint);
        emailSettingText = rootView.findViewById(R.id.email_text);
        wechatSettingText = rootView.findViewById(R.id.wechat_text);
        messageSettingText = rootView.findViewById(R.id.message_text);
        bindEmailText = rootView.findViewById(R.id.bind_email_text);
        bindEmailText.setOnClickListener(this);
        bindWechatText = rootView.findViewById(R.id.bind_wechat_text);
        bindWechatText.setOnClickListener(this);
        bindPhoneText = rootView.findViewById(R.id.bind_phone_text);
        bindPhoneText.setOnClickListener(this);
        // Draws the rows from the cached data once; loadUserInfo redraws them after the fetch.
        refreshSettingsViews();
        RelativeLayout useGraspRelative = rootView.findViewById(R.id.use_grasp_relative);
        useGraspRelative.setOnClickListener(this);
        TextView graspText = (TextView) rootView.findViewById(R.id.use_grasp_text);
        // The label and the screen opened by openUseGrasp both depend on CommonUtils.useNewGrasp,
        // so they always match.
        graspText.setText(getString(CommonUtils.useNewGrasp(getActivity()) ? R.string.str_use_grasp_new : R.string.str_use_grasp));
    }

    /**
     * Each case maps a view id wired in initViews to its action. Ids that are not listed fall
     * through and do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_image:
            case R.id.head_text:
                openUserInfo();
                break;
            case R.id.logout_text:
                stopActiveConference();
                logout();
                break;
            case R.id.about_relative:
                openAbout();
                break;
            case R.id.cloud_room_relative:
                // The check reads the vmr id from the application's user record; the profile
                // passed on is the same object this fragment keeps.
                if (CommonUtils.isEmpty(app.getUserInfo().getUserProfile().getVmrId())) {
                    CommonUtils.showToast(getActivity(), getResources().getString(R.string.str_nocloudroom));
                    return;
                }
                openCloudRoom(personalVmr);
                break;
            case R.id.back_img:
                getActivity().finish();
                break;
            case R.id.help_support_relative:
                openHelp(currentUser);
                break;
            case R.id.help_customer_hotline_relative:
                // The number comes from the view text, so the dialed number is always the one
                // shown to the user.
                callHotline(customerNumberText.getText().toString());
                break;
            case R.id.help_quick_feedback_relative:
                openFeedback();
                break;
            case R.id.change_login_pwd_relative:
                openChangePassword();
                break;
            case R.id.register_relative:
                openRegister();
                break;
            case R.id.notification_text:
                openNotifications();
                break;
            case R.id.v_qr_code:
                // The note is filled from the first account's address in loadUserInfo; without
                // one, a hint is shown instead of the QR screen.
                if (!CommonUtils.isEmpty(currentUser.getNote())) {
                    openTerminalQRCode();
                } else {
                    CommonUtils.showToast(getActivity(), getActivity().getString(R.string.str_no_address_hint));
                }
                break;
            case R.id.bind_phone_text:
                openBindEmailOrPhone(BroadcastConstants.EXTRA_BIND_PHONE);
                break;
            case R.id.bind_email_text:
                openBindEmailOrPhone(BroadcastConstants.EXTRA_BIND_EMAIL);
                break;
            case R.id.bind_wechat_text:
                openBindWechat();
                break;
            case R.id.use_grasp_relative:
                openUseGrasp();
                break;
            default:
                break;
        }
    }

    /**
     * Sets each toggle from its stored flag first and only then attaches its listener. Each
     * listener reports the change through ActivityUtils, stores the new flag at once, records its
     * type and sends the record to the server.
     */
    private void bindToggleListeners() {
        if (currentUser.isCanCall()) {
            emailToggle.setToggleOn();
        } else {
            emailToggle.setToggleOff();
        }
        // Type 1 is used here so that a failed save lets updateNotice undo canCall.
        emailToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean value) {
                ActivityUtils.onEmailNoticeToggled();
                currentUser.setCanCall(value);
                pendingToggleType = 1;
                changeUserInfo(value, pendingToggleType);
            }
        });
        if (currentUser.isCanVideo()) {
            messageToggle.setToggleOn();
        } else {
            messageToggle.setToggleOff();
        }
        messageToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean value) {
                ActivityUtils.onSmsNoticeToggled();
                currentUser.setCanVideo(value);
                pendingToggleType = 2;
                changeUserInfo(value, pendingToggleType);
            }
        });
        if (currentUser.isCanMessage()) {
            wechatToggle.setToggleOn();
        } else {
            wechatToggle.setToggleOff();
        }
        wechatToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
            @Override
            public void onToggleChanged(boolean value) {
                ActivityUtils.onWechatNoticeToggled();
                currentUser.setCanMessage(value);
                pendingToggleType = 3;
                changeUserInfo(value, pendingToggleType);
            }
        });
    }

    /**
     * The QR screen receives the whole user record under the simple class name of ContactEditForm.
     */
    private void openTerminalQRCode() {
        Intent intent = new Intent(getActivity(), TerminalQRCodeActivity.class);
        intent.putExtra(ContactEditForm.class.getSimpleName(), currentUser);
        startActivity(intent);
    }

    /**
     * The from-settings extra is set to true so the guide screen knows it was opened from this
     * page.
     */
    private void openUseGrasp() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CommonUtils.useNewGrasp(getActivity()) ? NewUseGraspActivity.class : UseGraspActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_FROM_SETTINGS, true);
        startActivity(intent);
    }

    private void openBindWechat() {
        Intent intent = new Intent(getActivity(), BindWechatActivity.class);
        getActivity().startActivity(intent);
    }

    private void openNotifications() {
        Intent i = new Intent(getActivity(), NotificationActivity.class);
        startActivity(i);
    }

    /**
     * Builds the terminal registration page URL from the application's user record. By the field
     * mapping in loadUserInfo these values are the tenant name, the user name, the email and the
     * phone.
     */
    private void openRegister() {
        ContactEditForm user = MyApplication.getInstance().getUserInfo();
        String cardId = "";
        String phoneNum = "";
        try {
            // If UTF-8 encoding throws, the values that were not encoded yet stay "" and are
            // formatted in that way.
            cardId = URLEncoder.encode(user.getIdCard(), "UTF-8");
            phoneNum = URLEncoder.encode(user.getOfficePhone(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The four values are put into the h5_register_terminal template in this order; only the
        // first two are URL-encoded.
        String url = String.format(app.buildH5Url(R.string.h5_register_terminal), cardId, phoneNum, user.getAddress(),
                user.getBirthday());
        // The registration string becomes the browser content extra, while the title extra stays
        // the "mine" label.
        openWebBrowser(url, getResources().getString(R.string.str_register_terminal));
    }

    private void openFeedback() {
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        intent.putExtra("CURRENTUSER", currentUser);
        intent.putExtra(FeedbackActivity.backTextKey, getResources().getString(R.string.str_menu_mine));
        startActivity(intent);
    }

    private void openAbout() {
        Intent i = new Intent(getActivity(), AboutActivity.class);
        startActivity(i);
    }

    private void openUserInfo() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserInfoActivity.class);
        intent.putExtra(CURRENT_USER_KEY, currentUser);
        startActivity(intent);
    }

    /**
     * Tells the server about the logout; either result is only logged, and local logout does not
     * wait for it.
     */
    private void logoutRemote() {
        ApiRequests.logout(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object resp) {
                Log.i("apiLogout", "apiLogout Success");
            }

            @Override
            public void onFailure(String values) {
                Log.i("apiLogout", "apiLogout Fail");
                CommonUtils.isEmpty(values);
            }
        });
    }

    /**
     * Ends any call still shown in the floating video window before logout clears the session.
     */
    private void stopActiveConference() {
        if (FloatVideoWindow.getInstance().isShowing()) {
            FloatVideoWindow.getInstance().endCall();
        }
    }

    /**
     * The order matters. The push alias is deleted using the user id still held in the record, the
     * calling clients are unregistered, and the preferences are cleared while environmentModel
     * still has its current value. Only after that is the record reset and the environment set
     * back to the default. The login screen starts before the index activity and this host are
     * finished.
     */
    private void logout() {
        // Must run before reset at the end of logout, because the alias is looked up by getEmail,
        // which holds the user id.
        unbindPushAlias();

        if (MyApplication.getInstance().getWebRtcSdk() != null) {
            MyApplication.getInstance().getWebRtcSdk().unregister();
        }

        // 退出登陆的时候 取消子用户的注册
        JuphoneManager.getInstance().client.logout();
        // Marked as logged out before the server request, which is sent without waiting for its
        // result.
        app.loggedIn = false;
        logoutRemote();
        // Reads app.environmentModel, so it has to run before the default environment is restored
        // below.
        clearLoginPreferences();

        // The record is shared through MyApplication, so resetting it here clears the user for
        // every screen.
        app.getUserInfo().reset();
        Logger.t("MyHomePageFragment").d("goToUserLoginActivity");
        // Restores the build's default environment in memory; clearLoginPreferences has already
        // saved the same default.
        app.environmentModel = app.defaultEnvironment;
        Intent loginV3 = new Intent(getActivity(), UserLoginActivity.class);
        startActivity(loginV3);
        Logger.t("MyHomePage").d("clearData");
        // Closes the index activity kept on the stack so that Back from the login screen cannot
        // return to the signed-in screens.
        ActivityStack.getInstance().finishActivity(NewIndexActivity.class);
        getActivity().finish();
    }

    /**
     * The result is only logged. The alias type is "userId" and the value is the stored id
     * (getEmail).
     */
    private void unbindPushAlias() {
        PushAgent.getInstance(getActivity()).deleteAlias(app.getUserInfo().getEmail(), "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(final boolean isSuccess, final String message) {
                Log.d("deleteAlias", "  isSuccess   " + isSuccess + "    message    " + message);
            }
        });
    }

    /**
     * Turns off remember-me, both login flags and the saved password and its date, and saves the
     * default environment. In environment model 3 the user name is replaced with the first
     * filtered history account, or "" when there is none. Otherwise it is cleared only when screen
     * capture is enabled.
     */
    private void clearLoginPreferences() {
        // Fills accountList first, since the environment-3 branch below reads it.
        loadAccounts();
        SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.PREF_WEBRTC_REMEMBER_ME), false);
            editor.putBoolean(getString(R.string.PREF_WEBRTC_LOGIN), false);
            editor.putBoolean(getString(R.string.PREF_WEBRTC_SALT_LOGIN), false);
            if (app.isScreenCaptureEnabled()) {
                editor.putString(getString(R.string.PREF_WEBRTC_USERNAME), "");
            }
            // Runs after the screen-capture branch, so in model 3 this value wins even when the
            // name was just cleared.
            if (app.environmentModel == 3) {
                editor.putString(getString(R.string.PREF_WEBRTC_USERNAME),
                        accountList.size() > 0 ? accountList.get(0).getAccount() : "");
            }
            editor.putString(getString(R.string.PREF_WEBRTC_USERPASSWORD), "");
            editor.putLong(getString(R.string.PREF_WEBRTC_PASSSAVEDATE), (long) 0);
            editor.putInt("EnvironmentModel", app.defaultEnvironment);
            // commit writes the preferences synchronously, so they are saved before the login
            // screen starts and reads them.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the refresh flag kept on the application as part of the session state.
        MyApplication.getInstance().setRefreshResult(false);
    }

    /**
     * Rebuilds accountList from login history. Accounts with the zju region are left out, and the
     * list is reversed so that index 0 is the last remaining entry loadHistory returned. An empty
     * history leaves the list empty.
     */
    private void loadAccounts() {
        HistoryDao historyDao = new HistoryDao(getActivity());
        ArrayList<LoginAccount> humans = historyDao.loadHistory();
        accountList.clear();
        for (int i = 0; i < humans.size(); i++) {
            LoginAccount human = humans.get(i);
            // getRegion must not be null for any stored account, because equals is called on it.
            if (!human.getRegion().equals(LoginAccount.Region.zju)) {
                accountList.add(human);
            }
        }
        // Reversed after filtering, so the order among the kept accounts is the exact reverse of
        // the history order.
        Collections.reverse(accountList);
    }

    private void openChangePassword() {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        startActivity(intent);
    }


    /**
     * The order is needed. The app and the shared user record are bound first, because initViews
     * reads them. initViews assigns the views and refreshLayout, which loadUserInfo uses. The
     * receiver is registered and the toggle listeners attached before the first network load
     * starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        app = MyApplication.getInstance();
        // currentUser and personalVmr are references into MyApplication's user data, so changes
        // made here are visible to other screens.
        currentUser = app.getUserInfo();
        personalVmr = currentUser.getUserProfile();
        View rootView = inflater.inflate(R.layout.fragment_myhomepage, container, false);
        // The header is filled from cached data so the page shows content before the load
        // finishes.
        initViews(rootView);
        registerUserInfoReceiver();
        bindToggleListeners();
        // Every creation of the view reloads from the server, so a recreated view does not keep
        // stale cached data.
        loadUserInfo();
        return rootView;
    }

    /**
     * Reloads the user whenever ACTION_MYINFO_CHANGE is sent on the local broadcast manager. The
     * receiver is registered in onCreateView and removed in onDestroyView.
     */
    private void registerUserInfoReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // The filter admits only this action; the check also guards the reload against
                    // any other action.
                    if (action.equals(BroadcastConstants.ACTION_MYINFO_CHANGE)) {
                        loadUserInfo();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
        broadcastManager.registerReceiver(userInfoReceiver, filter);
    }

    /**
     * Uses the same manager and receiver that registerUserInfoReceiver created, so it must only
     * run after that.
     */
    private void unregisterUserInfoReceiver() {
        if (this != null) {
            broadcastManager.unregisterReceiver(userInfoReceiver);
        }
    }

    /**
     * Unregisters before the superclass tears down the view, so a late broadcast cannot start a
     * load that would write to destroyed views.
     */
    @Override
    public void onDestroyView() {
        unregisterUserInfoReceiver();
        super.onDestroyView();
    }


    /**
     * Adds nothing beyond the superclass; the page refreshes on creation, on pull-to-refresh and
     * on the info-change broadcast, not on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
