/*
 * Edits three boolean settings of the app-wide user info with toggles and sends them to the server
 * when the screen is left. onCreate takes currentUser from MyApplication.getUserInfo, so the
 * toggle listeners change that shared object directly. Leaving through the back image or the
 * system back key calls saveSettings, which passes the user and the value 5 to
 * UserApi.changeUserInfo. When the reply's success flag is true, an ACTION_MYINFO_CHANGE broadcast
 * is sent through LocalBroadcastManager.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends CCIBaseActivity implements View.OnClickListener {
  private ContactEditForm currentUser;
  private MyApplication app;
  private ToggleButton emailToggle;
  private ToggleButton wechatToggle;
  private ToggleButton messageToggle;

  private void initViews() {
    emailToggle = (ToggleButton)this.findViewById(R.id.email_toggle);
    wechatToggle = (ToggleButton)this.findViewById(R.id.wechat_toggle);
    messageToggle = (ToggleButton)this.findViewById(R.id.message_toggle);
    ((ImageView)this.findViewById(R.id.back_image)).setOnClickListener(this);
  }
  /**
   * Each toggle shows and writes back one flag: email to canCall, wechat to canMessage, message to
   * canVideo.
   */
  private void setupToggles() {
    // email toggle with change listener
    if(currentUser.isCanCall()) {
      emailToggle.setToggleOn();
    } else {
      emailToggle.setToggleOff();
    }
    emailToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
      @Override
      public void onToggleChanged(boolean IsOnChanged) {
        // Writes straight into the shared user object; nothing reaches the server until
        // saveSettings runs.
        currentUser.setCanCall(IsOnChanged);
      }
    });
    // wechat toggle with change listener
    if(currentUser.isCanMessage()) {
      wechatToggle.setToggleOn();
    } else {
      wechatToggle.setToggleOff();
    }
    wechatToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
      @Override
      public void onToggleChanged(boolean IsOnChanged) {
        currentUser.setCanMessage(IsOnChanged);
      }
    });
    // message toggle with change listener
    if(currentUser.isCanVideo()) {
      messageToggle.setToggleOn();
    } else {
      messageToggle.setToggleOff();
    }
    messageToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
      @Override
      public void onToggleChanged(boolean IsOnChanged) {
       currentUser.setCanVideo(IsOnChanged);
      }
    });
  }

  /**
   * 保存用户的功能的设置
   */
  private void saveSettings() {
    // The request is asynchronous and both exits finish the activity right after starting it, so
    // these callbacks run after the screen has begun closing.
    UserApi.changeUserInfo(currentUser, 5, new ApiClient.ApiCallback() {
      @Override
      public void onSuccess(Object obj) {
        Logger.t("apiChangeUserInfo").json(obj.toString());
        try {
          JSONObject result = (JSONObject)obj;
          // If success is false, the reply's msg is shown when it is non-empty. A missing key
          // throws JSONException, which is only printed.
          if(result.getBoolean("success")) {
            sendSettingsChangedBroadcast();
          } else {
            if(!CommonUtils.isEmpty(result.getString("msg")))
              CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(String obj) {
        if(!CommonUtils.isEmpty(obj))
          CommonUtils.showToast(getApplicationContext(), obj);
      }
    });
  }

  /**
   * 关闭当前的页面
   */
  private void closeActivity() {
    this.finish();
  }

  //设置广播
  public void sendSettingsChangedBroadcast() {
    Intent intent = new Intent();
    intent.setAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
    //发送广播
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
  }
  @Override
  public void onBackPressed() {
    // The save starts before the default back handling finishes the activity.
    saveSettings();
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()){
      case R.id.back_image:
        // Same save as the system back key, so both ways out send the toggles.
        saveSettings();
        closeActivity();
        break;
      default:
        break;
    }
  }
  @Override
  protected void onCreate(Bundle bundle) {
    CommonUtils.setupActivity(this);
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_notification);
    app = MyApplication.getInstance();
    currentUser = app.getUserInfo();
    initViews();
    // Must follow initViews, which looks up the toggle views this method sets.
    setupToggles();
  }
}
