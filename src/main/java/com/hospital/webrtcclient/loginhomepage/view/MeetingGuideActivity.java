/*
 * Shows a looping carousel of guide pages with a row of indicator dots, plus buttons for login,
 * registration, mobile attendance, scanning and the website. It also asks for privacy-policy
 * consent on first launch. onCreate binds the views, builds the pages and dots, sets up the pager
 * and then hands start-up to the GuidePresenter: login check, default guide and polling. On first
 * use that hand-off waits until the user agrees in the dialog. Polling is stopped on pause,
 * destroy and touch-down, and restarted on restart and touch-up. onPageSelected maps each large
 * pager position back to a picture index, keeping the selected dot and the last-page web text in
 * step.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.Zxing.CaptureActivity;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.AppButton;
import com.hospital.webrtcclient.common.ui.ShadowDrawable;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DebugFlag;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.hospital.webrtcclient.loginhomepage.adapter.LoopPagerAdapter;
import com.hospital.webrtcclient.loginhomepage.presenter.GuideContract;
import com.hospital.webrtcclient.loginhomepage.presenter.GuidePresenter;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;

import java.util.ArrayList;

/**
 * 引导界面
 */
public class MeetingGuideActivity extends CCIBaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, View.OnTouchListener, LoginNavigator {
    /**
     * Its adapter is a LoopPagerAdapter over pageViews, and its current item is a large raw
     * position rather than a picture index.
     */
    private ViewPager viewPager;
    private LinearLayout pointGroup;
    /**
     * The length of this array is the page count; it drives the dot loop, the start position and
     * the modulo in onPageSelected.
     */
    private int[] pictureIds;  // ViewPager中实际图片的ID
    private String[] guideTexts; // 引导文字数组
    /**
     * Entry i is inflated from pictureIds[i] and guideTexts[i], so the three collections stay the
     * same length and in the same order.
     */
    private ArrayList<View> pageViews; // 加载到ViewPager中的view列表

    /**
     * Holds the picture index (0 to length-1) after the modulo, not the raw pager position, so it
     * can find the previously selected dot.
     */
    private int currentPage = 0; // 当前页码
    private int dotSize, dotMargin; // 小点的尺寸及间距

    private AppButton mobileAttendButton;
    private AppButton loginButton;

    private TextView websiteText;
    private TextView versionText;
    private TextView webText;

    private TextView scanText;

    private TextView environmentText; // 环境标示
    private MyApplication app;
    /**
     * Assigned in onCreate before the dialog can show; the dialog's agree handler writes the
     * first-use flag through it.
     */
    private SharedPreferences preferences;
    /**
     * Set to the activity itself in onCreate, and used as the context for the privacy dialog and
     * its TextView.
     */
    private Context context2;


    /**
      * 重新设置底部指示小点的布局参数
      **/
    private void updateIndicator(int selectedPage) {
        // Both branches read the dot's current layout params and set them back unchanged, which
        // asks for a new layout pass while keeping the 10dp size set in buildGuidePages.
        if (pointGroup.getChildAt(selectedPage).isEnabled()) {
            ViewGroup.LayoutParams params = pointGroup.getChildAt(selectedPage).getLayoutParams();
            pointGroup.getChildAt(selectedPage).setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = pointGroup.getChildAt(selectedPage).getLayoutParams();
            pointGroup.getChildAt(selectedPage).setLayoutParams(params);
        }
    }

    private void copyTextToClipboard(TextView textView) {
        // Copies the view's currently shown text as plain clipboard text, then confirms with a
        // toast.
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(textView.getText());
        CommonUtils.showToast(getApplicationContext(), "已复制到剪切板！");
    }

    /**
     * 显示隐私协议弹窗
     */
    private void showPrivacyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context2);
        builder.setTitle(getResources().getString(R.string.str_private_policy));
        TextView tv = new TextView(context2);
        String policyMsg = "请您务必仔细阅读、充分理解“用户协议与隐私政策”各条款，包括但不限于：为了向您提供音视频通讯、" +
                "内容分享等服务，我们需要收集您的通讯录、设备信息、操作日志等个人信息。您可以在“设置”中查看、" +
                "变更、删除个人信息并管理授权。\n" +
                "您可阅读《用户协议与隐私政策》了解用户协议与隐私政策。如您同意，请点击“同意”开始接受我们的服务。";
        // The policy link is marked with spans on this string instead of a separate view, so it
        // stays inline in the message.
        SpannableString spStr = new SpannableString(policyMsg);
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUserProtocol();
            }
        };

        // The range runs from the first 《 through the first 》; the +1 is needed because the span
        // end is exclusive, so both brackets and the title between them become clickable.
        spStr.setSpan(clickSpan, policyMsg.indexOf("《"), policyMsg.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.cciblue));
        spStr.setSpan(colorSpan, policyMsg.indexOf("《"), policyMsg.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(spStr);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan, and
        // the link would do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        tv.setPadding(CommonUtils.dpToPx(context2, 20.0F), CommonUtils.dpToPx(context2, 20.0F)
                , CommonUtils.dpToPx(context2, 20.0F), CommonUtils.dpToPx(context2, 20.0F));
        tv.setTextSize(16);
        tv.setTextColor(getResources().getColor(R.color.ccitextblack));
        builder.setView(tv);
        builder.setPositiveButton(context2.getResources().getString(R.string.str_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // commit() writes the flag synchronously so the next launch skips this dialog; the
                // three presenter calls then repeat onCreate's else branch in the same order.
                preferences.edit().putBoolean(getString(R.string.PREF_FIRST_USE_VALUE), false).commit();
                dialog.dismiss();
                presenter.onLoginCheck();
                presenter.showDefaultGuide();
                presenter.startPolling();
            }
        });
        builder.setNegativeButton(context2.getResources().getString(R.string.str_disagree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag is left unwritten, so the dialog appears again on the next launch;
                // System.exit ends the whole process, not only this activity.
                System.exit(0);
            }
        });
        builder.create().show();

    }

    private void openUserProtocol() {
        openWebPage(getString(R.string.h5_user_protocol));
    }

    private void bindViews() {
        dotSize = CommonUtils.dpToPx(this, 5.0F);
        dotMargin = CommonUtils.dpToPx(this, 8.0F);

        viewPager = findViewById(R.id.viewpager);
        // The activity itself receives page changes, which update the dots, and touches, which
        // pause polling during a drag.
        viewPager.addOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);

        pointGroup = findViewById(R.id.group_point);
        mobileAttendButton = findViewById(R.id.mobile_attend_btn);
        mobileAttendButton.setOnClickListener(this);
        scanText = findViewById(R.id.scan_text);
        scanText.setOnClickListener(this);
        loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        versionText = findViewById(R.id.version_text);
        websiteText = findViewById(R.id.website_text);
        websiteText.setOnClickListener(this);
        environmentText = findViewById(R.id.environment);
        environmentText.setOnClickListener(this);
        findViewById(R.id.register_now_text).setOnClickListener(this);

        webText = findViewById(R.id.web_text);
        // Returning false leaves the long-click unconsumed, so the framework still handles the
        // rest of the gesture as usual.
        webText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyTextToClipboard(webText);
                return false;
            }
        });
        // Draws webText on a white rounded background with a translucent dark shadow through the
        // project's ShadowDrawable helper.
        ShadowDrawable.apply(webText,
                Color.parseColor("#ffffff"), CommonUtils.dpToPx(this, 6.0F),
                Color.parseColor("#19000000"), CommonUtils.dpToPx(this, 6.0F), 5, 5);
    }

    /**
     * 构造滚动图片及指示器
     */
    private void buildGuidePages() {
        // pictureIds and guideTexts must have equal length, because the loop below indexes
        // guideTexts by each picture index.
        pictureIds = new int[]{
                R.drawable.picbg1,
                R.drawable.picbg2,
                R.drawable.picbg3,
                R.drawable.picbg4,
                R.drawable.picbg5
        };
        pageViews = new ArrayList<>();
        guideTexts = new String[]{
                this.getResources().getString(R.string.str_guide_text1),
                this.getResources().getString(R.string.str_guide_text2),
                this.getResources().getString(R.string.str_guide_text3),
                this.getResources().getString(R.string.str_guide_text4),
                this.getResources().getString(R.string.str_guide_text5)
        };

        for (int i = 0; i < pictureIds.length; i++) {
            // Inflated without a parent; the pager adapter attaches the view when it shows the
            // page.
            View item = getLayoutInflater().inflate(R.layout.layout_meeting_guide_viewpager, null);
            ImageView bgImage = item.findViewById(R.id.image);
            TextView text = item.findViewById(R.id.pic_text);
            bgImage.setImageResource(pictureIds[i]);
            text.setText(guideTexts[i]);
            pageViews.add(item);

            // 初始化指示点
            View dotView = new View(this);
            dotView.setBackgroundResource(R.drawable.shape_point);
            // The enabled flag marks the selected dot, so every dot starts off unselected and
            // setupPager enables the first one.
            dotView.setEnabled(false);

            // dp转为px
            int position = CommonUtils.dpToPx(this, 8.0F);
            int witdh = CommonUtils.dpToPx(this, 10.0F);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(witdh, witdh);
            lp.leftMargin = position;
            lp.rightMargin = position;

            // 添加到Layout中
            pointGroup.addView(dotView, lp);
        }
    }

    private void setupPager() {
        // Needs buildGuidePages to have filled pageViews and pointGroup first, or getChildAt(0)
        // below would return null.
        viewPager.setAdapter(new LoopPagerAdapter(this, pageViews));

        // 默认指示点为第一个点
        pointGroup.getChildAt(0).setEnabled(true);

        // 将当前项的值设为图片数 * 1000, 左右均留预留的页面,
        // 这样既实现了循环播放加载的view还是之前的view
        viewPager.setCurrentItem(pictureIds.length * 1000);
    }

    @Override
    public void goBack() {
        // Moves one item forward; because of the modulo in onPageSelected, stepping past the last
        // picture selects the first dot again.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public void navigateTo(String str) {
        // Puts the given string into the version label.
        versionText.setText(str);
    }

    public void setEnvironmentVisible(boolean visible) {
        // GONE removes the label from the layout rather than leaving an empty gap.
        environmentText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void openWebsite() {
        // The text shown in the website label is used directly as the URL.
        openWebPage(websiteText.getText().toString());
    }

    public void openWebPage(String url) {
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra(WebBrowserActivity.EXTRA_URL, url);
        startActivity(intent);
    }

    public void openRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    public void showTip(String env) {
        environmentText.setText(env);
    }

    @Override
    public void refreshPage() {
        // Opens the user login screen; this activity stays on the back stack.
        startActivity(new Intent(this, UserLoginActivity.class));
    }


    private GuideContract presenter;

    public void openScan() {
        // 打开扫描界面扫描条形码或二维码
        Intent openCameraIntent = new Intent(this, CaptureActivity.class);
        openCameraIntent.putExtra("ScanIsShowHistory", false);//true显示扫描记录 false不显示扫描记录
        // Request code 3 tags the result that returns from the scan screen.
        startActivityForResult(openCameraIntent, 3);
    }

    public void openMobileAttend() {
        Intent mobile = new Intent(this, MeetingLoginActivity.class);
        // Starts the attend screen with a new, empty Conference bean under the conference extra
        // key.
        Conference conference = new Conference();
        mobile.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        startActivity(mobile);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.scan_text:
                openScan();
                break;
            case R.id.website_text:
                openWebsite();
                break;
            case R.id.environment:
                presenter.toggleEnvironment();
                break;
            case R.id.mobile_attend_btn:
                openMobileAttend();
                break;
            case R.id.login_button:
                // The presenter releases its meeting service before the login screen opens.
                presenter.releaseMeetingService();
                refreshPage();
                break;
            case R.id.register_now_text:
                openRegister();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar setting is applied before super.onCreate and before the layout is
        // inflated.
        CommonUtils.showStatusBar(this, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting_guide);
        context2 = this;
        app = MyApplication.getInstance();
        bindViews();

        // The activity is passed twice, once as a context and once as the navigator interface the
        // presenter reports back to.
        presenter = new GuidePresenter(this, this);
        buildGuidePages();
        setupPager();
        // The environment label is visible only in debuggable builds; otherwise it is GONE and its
        // click case is unreachable.
        setEnvironmentVisible(DebugFlag.isDebuggable());
        presenter.refreshEnvironmentLabel();
        preferences = getSharedPreferences(getString(R.string.PREF_FIRST_USE), Activity.MODE_PRIVATE);
        // The default of true means a fresh install shows the dialog and holds back all three
        // presenter start-up calls until the user agrees.
        if (preferences.getBoolean(getString(R.string.PREF_FIRST_USE_VALUE), true)) {
            showPrivacyDialog();
        } else {
            presenter.onLoginCheck();
            presenter.showDefaultGuide();
            presenter.startPolling();
        }
    }

    @Override
    protected void onDestroy() {
        // Polling is stopped before the activity is torn down, so it does not keep running after
        // destroy.
        presenter.stopPolling();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        presenter.stopPolling();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Brings polling back after onPause stopped it; onResume does not restart it, so on first
        // launch only onCreate (or the agree button) starts it.
        presenter.startPolling();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Polling is paused for as long as a finger is down; returning false still lets the
        // ViewPager handle the swipe.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                 presenter.stopPolling();
                break;
            case MotionEvent.ACTION_UP:
                presenter.startPolling();
                break;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // 旧的点disable
        pointGroup.getChildAt(currentPage).setEnabled(false);
        // 对应的点enable
        position = position % pictureIds.length;
        pointGroup.getChildAt(position).setEnabled(true);
        int marginLeft = CommonUtils.dpToPx(this, 8.0F);
        for (int i = 0; i < pictureIds.length; i++) {
            updateIndicator(i);
        }
        // 更新当前页码
        currentPage = position;
        // webText is shown only on the last page and hidden on the others.
        if (currentPage == pictureIds.length - 1) {
            if (webText != null) {
                webText.setVisibility(View.VISIBLE);
            }
        } else {
            if (webText != null) {
                webText.setVisibility(View.GONE);
            }
        }
    }
}
