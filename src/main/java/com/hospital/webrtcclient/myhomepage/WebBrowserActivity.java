/*
 * Shows a web page passed in by intent extras inside a WebView and lets the user share its link by
 * SMS, WeChat, email or the clipboard. onCreate sets up the view, then loadIntentData normalizes
 * the URL, loads it and fills the title labels. WebViewHandler loads clicked links inside the view
 * and asks the user about certificate errors, while WebChromeHandler drives the progress bar and
 * grants page permissions only to the loaded URL's origin. The url and content fields, set once
 * from the extras, are what each share action sends, and cookies and cache are cleared on destroy.
 */
package com.hospital.webrtcclient.myhomepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.briraren.apm.android.instrument.webview.BrirarenWebViewClient;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * webview界面， 传参数
 * EXTRA_URL  网址
 * EXTRA_TITLE  标题
 * EXTRA_CONTENT  内容
 */

public class WebBrowserActivity extends CCIBaseActivity implements View.OnClickListener {

    /**
     * Extra keys read by loadIntentData; callers put the address, the top-bar title and the
     * content text under them.
     */
    public static String EXTRA_URL = "url";
    public static String EXTRA_TITLE = "title";
    public static String EXTRA_CONTENT = "content";

    private ProgressBar progressBar;
    private TextView titleText;

    private WebView webView;
    private String url;

    private String httpPrefix = "http://";
    private String httpsPrefix = "https://";
    private String wwwPrefix = "www.";

    private TextView myTitleText;

    private String content;

    // 微信
    public static IWXAPI wxApi;

    /**
     * Null until the first share tap; each tap replaces it with a new popup.
     */
    private PopupWindow popupWindow = null;
    private ImageView inviteMesImg;
    private ImageView inviteLinkImg;
    private ImageView inviteWeicharImg;
    private ImageView inviteEmaImg;
    private TextView inviteMesText, inviteWeicharText, inviteEmaText, inviteLinkText;
    private TextView shareText;

    private String ensureScheme(String str) {
        String newURL;
        if (!str.startsWith(httpPrefix) && !str.startsWith(httpsPrefix)) {
            newURL = httpPrefix + wwwPrefix + str;
        } else {
            newURL = str;
        }
        return newURL;
    }

    /**
     * Only the WebView and top bar are bound here; the share views live in the popup layout and
     * are bound later by bindShareViews.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        ((ImageView) findViewById(R.id.return_image)).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setOnClickListener(this);

        shareText = (TextView) findViewById(R.id.share_text);
        shareText.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webkit);
        webView.setWebViewClient(new WebViewHandler());
        webView.setWebChromeClient(new WebChromeHandler());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so an HTTPS page may load HTTP
            // resources; the setting exists only from Lollipop on.
            webView.getSettings().setMixedContentMode(0);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        myTitleText = (TextView) findViewById(R.id.mytitle_text);
    }

    /**
     * Called on each popup creation with its freshly inflated view; each share option has an image
     * and a label, and both go to the same case in onClick.
     */
    private void bindShareViews(View view) {
        inviteMesImg = (ImageView) view.findViewById(R.id.invite_mes_img);
        inviteMesImg.setOnClickListener(this);
        inviteMesText = (TextView) view.findViewById(R.id.invite_mes_text);
        inviteMesText.setOnClickListener(this);

        inviteWeicharImg = (ImageView) view.findViewById(R.id.invite_weichar_img);
        inviteWeicharImg.setOnClickListener(this);
        inviteWeicharText = (TextView) view.findViewById(R.id.invite_weichar_text);
        inviteWeicharText.setOnClickListener(this);

        inviteEmaImg = (ImageView) view.findViewById(R.id.invite_ema_img);
        inviteEmaImg.setOnClickListener(this);
        inviteEmaText = (TextView) view.findViewById(R.id.invite_ema_text);
        inviteEmaText.setOnClickListener(this);

        inviteLinkImg = (ImageView) view.findViewById(R.id.invite_link_img);
        inviteLinkImg.setOnClickListener(this);
        inviteLinkText = (TextView) view.findViewById(R.id.invite_link_text);
        inviteLinkText.setOnClickListener(this);

    }

    /**
     * onPageStarted and onReceivedError only forward to the base client; the other three overrides
     * add behavior.
     */
    private class WebViewHandler extends BrirarenWebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        /**
         * Loads each link routed here in this same WebView and returns true so the system does not
         * hand it to another app; the url field keeps the first address, so shares still send that
         * one.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         *
         * 证书错误时由用户选择继续或取消
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Neither proceed nor cancel is called until the user chooses, so the load waits on
            // the dialog; Back on the dialog counts as cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(WebBrowserActivity.this);
            builder.setMessage(getResources().getString(R.string.str_error_ssl_cert_invalid));
            builder.setPositiveButton(getResources().getString(R.string.str_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();

                }
            });
            // Back on key-up cancels the load and closes the dialog; returning true stops the
            // dialog's own Back handling from running as well.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        handler.cancel();
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Decides page permission requests, such as camera or microphone, and drives the progress bar.
     */
    private class WebChromeHandler extends WebChromeClient {

        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Grants every resource the request lists, but only when it comes from the same origin
            // as the first loaded URL; all others are denied.
            if (isPageOrigin(request.getOrigin())) {
                request.grant(request.getResources());
            } else {
                request.deny();
            }
        }

        private boolean isPageOrigin(Uri origin) {
            if (origin == null || url == null) {
                return false;
            }
            Uri page = Uri.parse(url);
            return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(page.getScheme())
                    && origin.getHost() != null && origin.getHost().equalsIgnoreCase(page.getHost())
                    && origin.getPort() == page.getPort();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again if hidden and sets its level,
            // so a new load brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Does nothing for a null popup or one already closed.
     */
    private void dismissPopup(PopupWindow popwindow) {
        if (popwindow != null && popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }

    /**
     * Without extras nothing is loaded and url stays null.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            url = bundle.getString(EXTRA_URL, "");
            // Normalized before it is stored, so isPageOrigin and every share action see the
            // prefixed form.
            url = ensureScheme(url);
            Logger.t("H5").d(url);
            loadUrl(url);
            String title = bundle.getString(EXTRA_TITLE, "");
            titleText.setText(title);
            content = bundle.getString(EXTRA_CONTENT, "");
            myTitleText.setText(content);
            // The second title line is shown only when content equals either of two resource
            // strings, ignoring case, or contains a capital "V"; content "V2", for example, shows
            // it.
            if (getResources().getString(R.string.str_register_terminal).equalsIgnoreCase(content)
                    || getResources().getString(R.string.str_check_in).equalsIgnoreCase(content) || content.contains("V")) {
                myTitleText.setVisibility(View.VISIBLE);
            } else {
                myTitleText.setVisibility(View.GONE);
            }
        }
    }

    private void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_image:
            case R.id.title_text:
                finish();
                break;
            case R.id.share_text:
                showSharePopup();
                break;

            // Each share option acts on url and content, then closes the popup.
            case R.id.invite_mes_img:
            case R.id.invite_mes_text:
                sendSms(url);
                dismissPopup(popupWindow);
                break;

            case R.id.invite_weichar_img:
            case R.id.invite_weichar_text:
                shareToWeChat(url);
                dismissPopup(popupWindow);
                break;
            case R.id.invite_ema_img:
            case R.id.invite_ema_text:
                sendEmail(url);
                dismissPopup(popupWindow);
                break;
            case R.id.invite_link_img:
            case R.id.invite_link_text:
                copyToClipboard(url);
                dismissPopup(popupWindow);
                break;


        }
    }

    /**
     * Inflates a fresh share layout on each tap and binds its options through bindShareViews
     * before showing it.
     */
    private void showSharePopup() {

        View contentView = getLayoutInflater().inflate(R.layout.popup_share_vertical, null, false);


        // 创建全屏的PopupWindow
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        bindShareViews(contentView);

        // 输入法弹出时调整布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 显示窗体
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

        // Touches that reach the root view, which are those the option views do not consume, close
        // the popup; returning false leaves the event unconsumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    private void copyToClipboard(String url) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(content +" " + url);
        CommonUtils.showToast(getApplicationContext(), "已复制到剪切板！");
    }

    /**
     * Sends content and URL as the message body through a chooser; no recipient is filled in, so
     * the user picks one in the mail app.
     */
    private void sendEmail(String url) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        String[] tos = {"xxxx@qq.com", "yyy@xx.com"};
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content +" " +url);
        startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
    }

    /**
     * The app's own label becomes the share title and content the description; scene 0 is passed
     * on to shareWebpage.
     */
    private void shareToWeChat(String link) {
        PackageManager pm = this.getPackageManager();
        String shareName = this.getApplicationInfo().loadLabel(pm).toString(); //获取应用名字
        shareWebpage(shareName, content, link, 0);
    }

    /**
     * Gives a tag that differs by millisecond, such as "webpage" followed by the current time in
     * milliseconds; a null type yields the bare number.
     */
    private String buildTransactionId(final String type) {
        return ((type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis()));
    }

    /**
     * Needs wxApi, which onCreate creates and registers; flag is used as the WeChat share scene.
     */
    public void shareWebpage(final String title, String description, String link, int flag) {

        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = link;

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = flag; // 分享场景
        wxApi.sendReq(req);
    }

    //发送短信
    private void sendSms(String url) {
        // The draft body is content, a space and the URL, and no recipient number is given.
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", content+" " + url);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(sendIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        // requestFeature must come before setContentView, since Android rejects window features
        // once content has been added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webbrowser);

        initViews();
        // initViews must run first because loadIntentData uses the WebView and title views it
        // binds.
        loadIntentData();

        // wxApi is static, so each new instance of this screen replaces it with one bound to that
        // instance.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused here and resumed in onResume, so the current page is kept.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // CookieManager is shared by the app's WebViews, so this removes cookies for every
        // WebView, not just this page. Then the clients are detached, JavaScript is turned off and
        // the cache, including disk files, is cleared.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
    }
}
