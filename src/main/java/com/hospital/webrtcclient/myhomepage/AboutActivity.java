/*
 * Shows the about screen: the app's version name, plus rows that check for an update, open the
 * version history, open a new-feature web page for version 2.7.0, or show the privacy-policy
 * dialog. onCreate inflates the layout, stores the context and application instance, then calls
 * initViews, which registers this activity as click listener on each row. onClick dispatches on
 * the view id. Web pages open in WebBrowserActivity, and the link inside the dialog reaches that
 * same path through openUserProtocol.
 */
package com.hospital.webrtcclient.myhomepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.update.AppUpdater;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DebugFlag;
import com.hospital.webrtcclient.loginhomepage.view.VersionHistoryActivity;

/**
 * 关于云会议
 */
public class AboutActivity extends CCIBaseActivity implements View.OnClickListener {
    private Context context;
	private MyApplication myApp;

    /**
     * The title extra is always the about-cloud-meeting string, so the caller's title argument
     * goes into the content extra instead.
     */
    private void openWebPage(String url, String title) {
        Intent intent = new Intent(AboutActivity.this, WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        intent.putExtra(WebBrowserActivity.EXTRA_TITLE,
        		getResources().getString(R.string.str_about_cloudmeeting));
        intent.putExtra(WebBrowserActivity.EXTRA_CONTENT, title);
        startActivity(intent);
    }
    
    private void initViews(){
    	/*标题栏初始化*/
    	ImageView backImage = (ImageView) findViewById(R.id.back_image);
    	backImage.setImageDrawable(getResources().getDrawable(R.drawable.nav_back));
    	backImage.setOnClickListener(this);
    	TextView backText = (TextView) findViewById(R.id.back_text);
    	// Both header texts are cleared, leaving only the back arrow visible in the title bar.
    	backText.setText("");
    	backText.setOnClickListener(this);
    	TextView titleText = (TextView) findViewById(R.id.title_text);
    	titleText.setText("");
    	
    	TextView currentVersionText = (TextView)findViewById(R.id.cur_version_text);
    	// Shows the package version name; getVersionName returns null when the lookup throws.
    	currentVersionText.setText(getVersionName());
    	
    	RelativeLayout updateVersionRelative = (RelativeLayout)findViewById(R.id.check_update_relative);
    	updateVersionRelative.setOnClickListener(this);
    	
    	RelativeLayout versionHistoryRelative = (RelativeLayout)findViewById(R.id.version_history_relative);
    	versionHistoryRelative.setOnClickListener(this);
    	
    	findViewById(R.id.title_line).setVisibility(View.GONE);
    	
    	// The view with id new_feather_relative leads to openNewFeatherIntro in onClick, whatever
    	// the local variable is called.
    	RelativeLayout privatePolicyRelative = (RelativeLayout)findViewById(R.id.new_feather_relative);
    	privatePolicyRelative.setOnClickListener(this);
    	
    	// The view with id private_policy_relative leads to showPrivacyPolicy in onClick.
    	RelativeLayout userProtocolRelative = (RelativeLayout)findViewById(R.id.private_policy_relative);
    	userProtocolRelative.setOnClickListener(this);
    }
    
    // 显示用户协议
    private void showPrivacyPolicy(){
    	// Uses the context field set in onCreate, so this runs only after onCreate has finished.
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(getResources().getString(R.string.str_private_policy));
    	TextView msgText = new TextView(context);
        String msg = "请您务必仔细阅读、充分理解“用户协议与隐私政策”各条款，包括但不限于：为了向您提供音视频通讯、内容分享等服务，我们需要收集您的通讯录、设备信息、操作日志等个人信息。您可以在“设置”中查看、变更、删除个人信息并管理授权。\n您可阅读《用户协议与隐私政策》了解用户协议与隐私政策。如您同意，请点击“确定”开始接受我们的服务。";
        SpannableString spanStr = new SpannableString(msg);
        ClickableSpan clickSpan1 = new ClickableSpan(){
            @Override
            public void onClick(View widget){
                openUserProtocol();
            }
        };
        //设置可点击
        spanStr.setSpan(clickSpan1, msg.indexOf("《"), msg.indexOf("》") + 1, 33);
        //设置“用户服务协议”部分字体颜色
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.cciblue)), msg.indexOf("《"), msg.indexOf("》") + 1, 33);
        msgText.setText(spanStr);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // openUserProtocol would never run.
        msgText.setMovementMethod(LinkMovementMethod.getInstance());
        // All four sides get 20dp of padding, converted to pixels for this device.
        msgText.setPadding(CommonUtils.dpToPx(context, 20),
        		CommonUtils.dpToPx(context, 20),
        		CommonUtils.dpToPx(context, 20),
        		CommonUtils.dpToPx(context, 20));
        msgText.setTextSize(16);
        msgText.setTextColor(getResources().getColor(R.color.ccitextblack));
    	builder.setView(msgText);
    	// Both dialog buttons only dismiss it; nothing is stored about the user's choice.
    	builder.setPositiveButton(context.getResources().getString(R.string.str_OK), new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	
    	builder.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
    	
    	builder.create().show();
    }
    
    private void openUserProtocol(){
    	openWebPage(getString(R.string.h5_user_protocol), getResources().getString(R.string.str_user_protocal));
    }
    
    private void openNewFeatherIntro(){
    	Intent intent = new Intent(AboutActivity.this, WebBrowserActivity.class);
        // The version is fixed at "2.7.0", and the same string is formatted into the content extra
        // so the URL and the heading match.
        intent.putExtra(WebBrowserActivity.EXTRA_URL, MyApplication.getInstance().buildVersionUrl("2.7.0"));
        intent.putExtra(WebBrowserActivity.EXTRA_CONTENT,
				String.format(getResources().getString(R.string.str_new_feather_introduction),
						"2.7.0"));
        startActivity(intent);
    }
    
    private void openVersionHistory(){
    	Intent intent = new Intent(AboutActivity.this, VersionHistoryActivity.class);
    	startActivity(intent);
    }
    
    private void checkForUpdate() {
    	// A new AppUpdater is built on each tap and starts its own check.
    	AppUpdater appUpdater = new AppUpdater(this, false);
		appUpdater.checkUpdate();
	}
    
    /**
     * Reads versionName for this package and appends "debug" when DebugFlag.isDebuggable() is
     * true, so "2.7.0" becomes "2.7.0debug". Any exception is printed and null is returned.
     */
    public String getVersionName() {
        try {
            // ---get the package info---
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;
            if (DebugFlag.isDebuggable()) {
                versionName += "debug";
            }
            return versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
		case R.id.back_text:
			finish();
			break;
		case R.id.check_update_relative:
			checkForUpdate();
			break;
		case R.id.version_history_relative:
			openVersionHistory();
			break;
		case R.id.new_feather_relative:
			openNewFeatherIntro();
			break;
		case R.id.private_policy_relative:
			showPrivacyPolicy();
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CommonUtils.setupActivity is called before super.onCreate.
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// context must be set before showPrivacyPolicy can run, because it builds its dialog and
		// TextView from it.
		context = this;
		myApp = MyApplication.getInstance();
		initViews();
	}

}
