/*
 * Shows one text box whose use depends on the back-label extra: feedback sent to the server, the
 * name of a new conference room, or a meeting agenda returned to the caller. onCreate reads the
 * extras first, then initViews sets the title, the hint and which of the send and save buttons is
 * visible. The TextWatcher keeps the save button's look in step with the text. Sending feedback
 * first goes through PermissionActivity for the phone-state permission, and the outcome only
 * decides whether the device ID is added to the report.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.ConferenceRoom;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

/**
 * One screen with three modes, chosen by comparing backText with string resources ignoring case.
 * The "mine" label sends feedback. The offline conference room label returns a room name with
 * RESULT_ROOM_ADDED. Any other label returns the agenda text with agendaResultCode 41.
 */
public class FeedbackActivity extends CCIBaseActivity implements TextWatcher, View.OnClickListener {
  /**
   * Public so the caller can match the result code it gets back with the agenda text.
   */
  public static int agendaResultCode = 41;
  /**
   * Extra key for the label that also selects the mode; agendaTextKey carries the text to prefill.
   */
  public static String backTextKey = "BACKTEXT";
  public static String agendaTextKey = "AGENDATEXT";
  private ContactEditForm currentUser;
  private EditText contentEdit;
  private TextView saveButton;
  private String contentText;
  private String backText;

  public FeedbackActivity() {
    currentUser = new ContactEditForm();
    contentText = "";
    backText = "";
  }
  /**
   * Returns the versionName reported by the package manager, or null if the lookup throws, in
   * which case buildDeviceInfo embeds the text "null".
   */
  public String getVersionName() {
    try {
      PackageManager manager = this.getPackageManager();
      PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
      String version = info.versionName;
      return version;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Reads the text box at send time, so every edit up to the tap is included. The screen closes
   * only on success, and the reply object itself is shown as the toast.
   */
  private void submitFeedback(String phoneInfo) {
    contentText = contentEdit.getText().toString();
    UserApi.sendFeedback(currentUser, phoneInfo, contentText, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(Object obj) {
        Log.i("apiFeedback", "apiFeedback Success");
        Log.i("apiFeedback", obj.toString());
        CommonUtils.showToast(getApplicationContext(), obj.toString());
        closeAndFinish();
      }

      @Override
      public void onFailure(String obj) {
        Log.i("apiFeedback", "apiFeedback Fail" + obj);
        if (!CommonUtils.isEmpty(obj))
          CommonUtils.showToast(getApplicationContext(), obj);
      }
    });
  }
  /**
   * Without extras, the constructor's empty label and content stay in place.
   */
  private void readExtras() {
    Bundle bundle = this.getIntent().getExtras();
    if(bundle != null) {
      currentUser = (ContactEditForm)bundle.getSerializable("CURRENTUSER");
      backText = bundle.getString(backTextKey, "");
      contentText = bundle.getString(agendaTextKey, "");
    }
  }
  /**
   * Used only in conference room mode. Non-empty text turns the button blue and clickable; empty
   * text turns it grey and unclickable, so deleting the last character of "A" disables it again.
   */
  private void updateSaveButton(String content) {
    if(this.saveButton == null) {
      return;
    }
    if(content.length() > 0) {
      this.saveButton.setTextColor(getResources().getColor(R.color.cciblue));
      this.saveButton.setClickable(true);
    } else {
      this.saveButton.setTextColor(getResources().getColor(R.color.ccitextgray9));
      this.saveButton.setClickable(false);
    }
  }
  /**
   * Reading the device ID needs READ_PHONE_STATE, so this is called only from the onGranted path.
   */
  private String getDeviceIdSuffix() {
    TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
    String deviceId = tm.getDeviceId();
    return ",设备ID:" + deviceId;
  }
  /**
   * Joins labelled fields for app version, OS release, model and SDK level, separated by commas;
   * the device ID suffix is added separately.
   */
  private String buildDeviceInfo() {
    return "软件版本:" + this.getVersionName() + ",系统版本:" + Build.VERSION.RELEASE + ",手机型号:" + Build.MODEL + ",SDK版本:" + Build.VERSION.SDK;
  }
  private void initViews() {
    ((ImageView)this.findViewById(R.id.back_image)).setOnClickListener(this);
    TextView backTextView = (TextView)this.findViewById(R.id.back_text);
    backTextView.setText(backText);
    backTextView.setOnClickListener(this);

    //title
    TextView titleTextView = (TextView)this.findViewById(R.id.title_text);

    //content
    contentEdit = (EditText)this.findViewById(R.id.content_edit);
    contentEdit.setText(contentText);
    contentEdit.setSelection(contentText.length());
    contentEdit.addTextChangedListener(this);

    //save button
    saveButton = (TextView)this.findViewById(R.id.save_button);
    saveButton.setOnClickListener(this);
    // Conference mode uses the variant that also disables the button, so an empty room name cannot
    // be saved; the other modes only tint it.
    if(backText.equalsIgnoreCase(getResources().getString(R.string.str_conference_room_offline))) {
      this.updateSaveButton(contentText);
    } else {
      this.updateSaveButtonColor();
    }

    //send button
    Button sendBtn = (Button)this.findViewById(R.id.send_btn);
    sendBtn.setOnClickListener(this);


    // Mode is chosen by comparing the back label with localized resource strings, so the label
    // passed in must match the current language's text.
    if(backText.equalsIgnoreCase(getResources().getString(R.string.str_menu_mine))) {
      titleTextView.setText(getResources().getString(R.string.str_help_quick_feedback));
      contentEdit.setHint(getResources().getString(R.string.str_feedback_hint));
      sendBtn.setVisibility(View.VISIBLE);
      saveButton.setVisibility(View.GONE);
    } else {
      if(backText.equalsIgnoreCase(getResources().getString(R.string.str_conference_room_offline))) {
        titleTextView.setText(getResources().getString(R.string.str_conferenceroom_input));
        contentEdit.setHint(getResources().getString(R.string.str_hint_conferenceroom));
        sendBtn.setVisibility(View.GONE);
        saveButton.setText(getResources().getString(R.string.str_complete));
      } else {
        titleTextView.setText(getResources().getString(R.string.str_meting_agenda));
        contentEdit.setHint(getResources().getString(R.string.str_feedback_agenda_hint));
        sendBtn.setVisibility(View.GONE);
      }
      // Both non-feedback modes show the save button; only the feedback mode shows the send
      // button.
      saveButton.setVisibility(View.VISIBLE);
    }
  }

  private void loadCurrentUser() {
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (null != bundle) {
      // Runs after initViews and reads the same CURRENTUSER extra that readExtras already loaded.
      currentUser = (ContactEditForm) intent.getSerializableExtra("CURRENTUSER");
    }
  }

  private void requestPhonePermission() {
    PermissionActivity.launchForPermission(
        this,
        getResources().getString(R.string.str_phone_info),
        "android.permission.READ_PHONE_STATE",
        new PermissionActivity.PermissionCallbackAdapter(){
          @Override
          public void onGranted(String... permissions) {
            // With permission the device ID is added; when the permission is denied or never
            // asked, the feedback is still sent without it.
            submitFeedback(buildDeviceInfo()+getDeviceIdSuffix());
          }
          @Override
          public void onDenied(String... permissions) {
            submitFeedback(buildDeviceInfo());
          }

          @Override
          public void onNeverAsk(String... permissions) {
            submitFeedback(buildDeviceInfo());
          }
        }
    );
  }
  private void returnConferenceResult() {
    Intent intent = new Intent();
    // The typed text becomes the room name. The room's state is set to rtAdded before it is placed
    // in the result.
    ConferenceRoom room = new ConferenceRoom(contentEdit.getText().toString(), true);
    room.setState(ConferenceRoom.RoomState.rtAdded);
    intent.putExtra(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM_KEY, room);
    this.setResult(BroadcastConstants.RESULT_ROOM_ADDED, intent);
    closeAndFinish();
  }
  private void returnAgendaResult() {
    Intent intent = new Intent();
    intent.putExtra(NewMeetingActivity.KEY_MEETING_AGENDA, contentEdit.getText().toString());
    this.setResult(FeedbackActivity.agendaResultCode, intent);
    closeAndFinish();
  }
  /**
   * Only turns the button blue for non-empty text. It never greys or disables it, so after one
   * character has been typed it stays blue even when the box is cleared.
   */
  private void updateSaveButtonColor() {
    //save button
    if(contentEdit.getText().toString().length() > 0) {
      saveButton.setTextColor(this.getResources().getColor(R.color.cciblue));
    }
  }
  private void closeAndFinish() {
    CommonUtils.hideKeyboard(this, this.contentEdit);
    this.finish();
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Same mode check as initViews, so the save button follows every edit.
    if(backText.equalsIgnoreCase(getResources().getString(R.string.str_conference_room_offline))) {
      updateSaveButton(s.toString());
    } else {
      updateSaveButtonColor();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.back_image:
      case R.id.back_text:
        closeAndFinish();
        break;
      case R.id.send_btn:
        requestPhonePermission();
        break;
      case R.id.save_button:
        // The save button carries either a conference room result or an agenda result; the
        // feedback mode hides it.
        if(backText.equalsIgnoreCase(getResources().getString(R.string.str_conference_room_offline))) {
          this.returnConferenceResult();
        } else {
          this.returnAgendaResult();
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    CommonUtils.setupActivity(this);
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_feedback);
    // Must run before initViews, which reads backText and contentText to set up the screen.
    readExtras();
    initViews();
    loadCurrentUser();
  }

}
