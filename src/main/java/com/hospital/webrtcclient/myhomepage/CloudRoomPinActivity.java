/*
 * Lets the user edit either the host pin or the guest pin of a PersonalVmrInfo passed in the
 * launching intent, then saves it through UserApi. onCreate reads the serialized object and the
 * pin type, which defaults to the host pin, and initViews fills the edit box with the matching
 * pin. Tapping OK writes the typed text into the matching field of personalVmr and checks that it
 * is exactly four characters. If it is, the whole object goes to the server. On success the
 * app-wide profile is replaced by it and the activity finishes with result code 73, carrying the
 * saved pin under PERSONAL_VMR_PIN.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;

public class CloudRoomPinActivity extends CCIBaseActivity
    implements View.OnClickListener{
  private PersonalVmrInfo personalVmr;
  private ClearEditText pinEditText;
  /**
   * Compared ignoring case with BroadcastConstants.EXTRA_HOST_PIN; any other value selects the
   * guest pin, both when prefilling and when saving.
   */
  private String pinType;

  private void initViews() {
    ((ImageView)this.findViewById(R.id.back_image)).setOnClickListener(this);
    TextView backText = (TextView)this.findViewById(R.id.back_text);
    backText.setOnClickListener(this);
    // A back label longer than six characters is replaced by the generic back string.
    if(backText.getText().toString().length() > 6) {
      backText.setText(this.getResources().getString(R.string.str_back));
    }
    pinEditText = (ClearEditText)this.findViewById(R.id.cloud_room_pin_edit);
    if (pinType.equalsIgnoreCase(BroadcastConstants.EXTRA_HOST_PIN)) {
      pinEditText.setText(personalVmr.getPin());
    } else {
      pinEditText.setText(personalVmr.getGuestPin());
    }
    // Moves the cursor after the prefilled pin; skipped when the pin is empty or only whitespace.
    if (pinEditText.getText().toString().trim().length() > 0) {
      pinEditText.setSelection(pinEditText.getText().length());
    }
    ((TextView)this.findViewById(R.id.ok_text)).setOnClickListener(this);
  }
  private void validatePin(String pin) {
    // Only the length is checked, so "12ab" is sent while "123" shows the four-numbers toast and
    // nothing is saved.
    if (pin.length() != 4 ) {
      CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_must4numbers));
      return;
    } else {
      savePin();
    }
  }
  private void savePin() {
    CommonUtils.hideKeyboard(this, pinEditText);
    UserApi.changePersonalVmrInfo(personalVmr, false, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(Object obj) {
        Logger.t("apiChangePersonalVMRInfo").json(obj.toString());
        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_valid));
        // Puts the edited object into the app's user info so later readers of it see the new pin.
        MyApplication.getInstance().getUserInfo().setUserProfile(personalVmr);
        // go back....
        Intent intent = new Intent();
        intent.putExtra("PERSONAL_VMR_PIN", pinType.equalsIgnoreCase(BroadcastConstants.EXTRA_HOST_PIN) ? personalVmr.getPin() : personalVmr.getGuestPin());
        // The caller receives code 73 only on a successful save; the back buttons finish without
        // setting a result.
        setResult(73, intent);
        finish();
      }

      @Override
      public void onFailure(String obj) {
        Log.i("apiGetPersonalContact", "apiGetPersonalContact Fail" + obj);
        if (!CommonUtils.isEmpty(obj))
          CommonUtils.showToast(getApplicationContext(), obj);
      }
    });
  }
  private void cancelAndExit() {
    CommonUtils.hideKeyboard(this, pinEditText);
    finish();
  }
  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.back_text:
      case R.id.back_image:
          cancelAndExit();
          break;
      case R.id.ok_text:
        String pin = pinEditText.getText().toString();
        if (pinType.equalsIgnoreCase(BroadcastConstants.EXTRA_HOST_PIN)) {
          personalVmr.setPin(pin);
        } else {
          personalVmr.setGuestPin(pin);
        }
        validatePin(pin);
        break;
      default:
          break;
    }
  }

  @Override
  protected void onCreate(Bundle appState) {
    CommonUtils.setupActivity(this);
    super.onCreate(appState);
    setContentView(R.layout.activity_cloud_room_pin);
    personalVmr = new PersonalVmrInfo();
    Intent intent = getIntent();
    if (null != intent) {
      // Replaces the empty instance created just above.
      personalVmr = (PersonalVmrInfo)intent.getSerializableExtra("mPersonalVMR");
      pinType = intent.getExtras().getString(BroadcastConstants.EXTRA_PIN_TYPE ,BroadcastConstants.EXTRA_HOST_PIN);
    }
    initViews();
  }
}
