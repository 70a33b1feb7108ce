/*
 * Shows three help topics and opens the chosen one in WebBrowserActivity. Each topic builds its
 * page URL with MyApplication.buildH5Url from a string resource. It passes that URL, a fixed
 * help-support title and the topic's own name as the content extra. The back image and the back
 * text just finish the activity.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;

public class HelpActivity extends CCIBaseActivity
    implements View.OnClickListener {
  private ContactEditForm currentUser;
  /**
   * Application singleton, set in onCreate before any click can build a URL.
   */
  private MyApplication app;

  private void loadCurrentUser() {
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (null != bundle) {
      currentUser = (ContactEditForm) intent.getSerializableExtra("CURRENTUSER");
    }
  }

  /**
   * weburl becomes the URL extra and title becomes the content extra; the title extra is always
   * the help-support string, whatever the argument.
   */
  private void openWebPage(String weburl, String title) {
    Intent intent = new Intent(this, WebBrowserActivity.class);
    intent.putExtra(WebBrowserActivity.EXTRA_URL, weburl);
    intent.putExtra(WebBrowserActivity.EXTRA_TITLE, this.getResources().getString(R.string.str_help_support));
    intent.putExtra(WebBrowserActivity.EXTRA_CONTENT, title);
    this.startActivity(intent);
  }
  /**
   * Back image and back text share one handler; each of the three rows opens its own topic.
   */
  private void initViews() {
    ((ImageView)this.findViewById(R.id.back_image)).setOnClickListener(this);
    ((TextView)this.findViewById(R.id.back_text)).setOnClickListener(this);
    ((RelativeLayout)this.findViewById(R.id.help_quick_attend_relative)).setOnClickListener(this);
    ((RelativeLayout)this.findViewById(R.id.help_create_meeting_relative)).setOnClickListener(this);
    ((RelativeLayout)this.findViewById(R.id.help_meeting_control_relative)).setOnClickListener(this);
  }
  private void openMeetingControlHelp() {
    // The URL comes from the topic's resource id; the page name shown is a separate string
    // resource.
    String urlString = String.format(app.buildH5Url(R.string.h5_help_meeting_control));
    this.openWebPage(urlString, this.getResources().getString(R.string.str_help_meeting_control));
  }
  private void openCreateMeetingHelp() {
    String urlString = String.format(app.buildH5Url(R.string.h5_help_create_meeting));
    this.openWebPage(urlString, this.getResources().getString(R.string.str_help_create_meeting));
  }
  private void openQuickAttendHelp() {
     String urlString = String.format(app.buildH5Url(R.string.h5_help_quick_attend));
    this.openWebPage(urlString, this.getResources().getString(R.string.str_help_quick_attent));
  }
  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.back_image:
      case R.id.back_text:
        this.finish();
        break;
      case R.id.help_quick_attend_relative:
        openQuickAttendHelp();
        break;
      case R.id.help_create_meeting_relative:
        openCreateMeetingHelp();
        break;
      case R.id.help_meeting_control_relative:
        openMeetingControlHelp();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    CommonUtils.setupActivity(this);
    super.onCreate(bundle);
    this.setContentView(R.layout.activity_help);
    // Starts as an empty form and is replaced only when the intent carries extras.
    currentUser = new ContactEditForm();
    app = MyApplication.getInstance();
    initViews();
    loadCurrentUser();
  }

}
