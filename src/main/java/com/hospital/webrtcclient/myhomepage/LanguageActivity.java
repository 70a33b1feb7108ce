/*
 * Switches the app language between Simplified Chinese and English. A click updates the Resources
 * configuration and stores the locale string in shared preferences. The change is then announced
 * twice: as a system broadcast and as an EventBus MessageBean. onStringEvent reapplies the theme
 * to the content view when a MessageBean arrives on the main thread.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MessageBean;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.ViewThemeUtils;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LanguageActivity extends CCIBaseActivity implements View.OnClickListener {

  @Override
  public void onClick(View view) {
      // Only btn_chinese is tested, so btn_english and any other view fall through to English.
      if (R.id.btn_chinese == view.getId()) {
          setAppLocale(Locale.SIMPLIFIED_CHINESE);
          saveLanguagePreference(Locale.SIMPLIFIED_CHINESE);
      } else {
          setAppLocale(Locale.ENGLISH);
          saveLanguagePreference(Locale.ENGLISH);
      }
      sendLanguageChangedBroadcast();

      MessageBean messageBean = new MessageBean();
      messageBean.msg = "language changed";
      EventBus.getDefault().post(messageBean);
  }

  public void setAppLocale(Locale locale) {
      Resources resources = getResources();
      Configuration configuration = resources.getConfiguration();
      DisplayMetrics dm = resources.getDisplayMetrics();
      // Mutates this Resources object's configuration; text already on screen is not redrawn by
      // this call.
      configuration.locale = locale;
      resources.updateConfiguration(configuration, dm);
  }


  //设置语言变更广播
  private void sendLanguageChangedBroadcast() {
      Intent intent = new Intent();
      intent.setAction(BroadcastConstants.ACTION_LANGUAGE_CHANGE);
      sendBroadcast(intent);
  }

  //保存语言信息
  private void saveLanguagePreference(Locale locale) {
      SharedPreferences languageInfo = getSharedPreferences(getString(R.string.PREF_NAME), MODE_PRIVATE);
      SharedPreferences.Editor editor = languageInfo.edit();
      // Stored as Locale.toString, e.g. "zh_CN" for Simplified Chinese and "en" for English.
      editor.putString(getString(R.string.PREF_LANGUAGE), locale.toString());
      // commit writes synchronously, so the value is saved before the broadcasts below go out.
      editor.commit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_change);
      findViewById(R.id.btn_english).setOnClickListener(this);
      findViewById(R.id.btn_chinese).setOnClickListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  // Refreshes the visible texts after the language has changed
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStringEvent(MessageBean msgEvent){
      Log.d("test", "LanguageActivity got message:" + msgEvent);

      // Runs for every MessageBean posted on the default bus, not only the language message sent
      // above.
      ViewThemeUtils.applyTheme(findViewById(android.R.id.content));
   }
}
