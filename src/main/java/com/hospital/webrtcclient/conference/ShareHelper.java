/*
 * Builds share messages about conferences and live sessions and hands them to WeChat, QQ, SMS,
 * email or the system share chooser. Text comes from string resources, the current user's office
 * phone from MyApplication and fields of Conference or ConferenceSummary, and is packed into an
 * Intent or an SDK request. The WeChat methods share the static wxApi field: each public WeChat
 * entry point creates and registers it before sending, and shareWebpageToWeChat only reads it, so
 * an earlier WeChat call must have set it. File shares use a FileProvider content URI on API 24
 * and above and a plain file URI below that.
 */
package com.hospital.webrtcclient.conference;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.baozi.Zxing.encoding.QrCodeEncoder;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.QqUiListener;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

public class ShareHelper {
    /**
     * Shared by all WeChat methods; each create call overwrites it, and the last instance created
     * is the one shareWebpageToWeChat sends through.
     */
    private static IWXAPI wxApi;
    /**
     * Holds the QQ instance from the latest shareToQQ call.
     */
    private static Tencent qqApi;

    /**
     * Sends the bitmap as a WeChat image message to the given scene, with a 150x150 thumbnail;
     * shows a toast and sends nothing when the WeChat package is not found.
     */
    public static void shareImageToWeChat(Context context, int scene, Bitmap bitmap){

        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (!isAppInstalled(context, "com.tencent.mm")) {
            CommonUtils.showToast(context, "微信没有安装！");
        } else {
            WXImageObject wxImageObject = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = wxImageObject;
            // The thumbnail is made before the source is recycled, because a recycled bitmap can
            // no longer be read; after this call the caller must not use the bitmap it passed in.
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            bitmap.recycle();
            msg.thumbData = CommonUtils.bitmapToBytes(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tags the request as, for example, "img123" when the clock reads 123 ms.
            req.transaction = buildTransactionId("img");
            req.message = msg;
            req.scene = scene;

            wxApi.sendReq(req);
        }
    }

    /**
     * Opens an SMS composer with no recipient; the body is the str_share_mes_detail template
     * filled with the formatted time and the given text.
     */
    public static void shareDetailBySms(Context context, long currentTime, String url, String text){
        Uri smsToUri = Uri.parse("smsto:");

        Intent sendIntent = new Intent(Intent.ACTION_VIEW,smsToUri);

        sendIntent.putExtra("sms_body", String.format(context.getResources().getString(R.string.str_share_mes_detail),
                DateTimeUtils.formatDateTime(currentTime),text));

        sendIntent.setType("vnd.android-dir/mms-sms");

        context.startActivity(sendIntent);

    }

    /**
     * Fills str_live_share2 with the user's office phone, the formatted server time, the replay
     * URL and the notice, in that order, then sends it through sendSms.
     */
    public static void shareLiveInviteBySms(Context context, ConferenceSummary conference, long serverTimestamp) {

        String strUserName = MyApplication.getInstance().getUserInfo().getOfficePhone();
        String message = String.format(context.getResources().getString(R.string.str_live_share2),
                strUserName,DateTimeUtils.formatDateTime(serverTimestamp),conference.getReplayUrl(),
                conference.getNotice());

        sendSms(context, message);

    }

    /**
     * Goes through WeChat rather than SMS: with the false flag, shareTextToWeChat turns its first
     * text argument into both the QR code content and the webpage URL.
     */
    public static void shareLiveStartBySms(Context context, ConferenceSummary conference, long serverTimestamp, int role) {


        String hostName = MyApplication.getInstance().getUserInfo().getOfficePhone();
        if (!hostName.isEmpty()) {
            hostName.equalsIgnoreCase("null");
        }
        String strUserName = MyApplication.getInstance().getUserInfo().getOfficePhone();
        String strDetail = String.format(context.getString(R.string.str_live_share1),strUserName,conference.getReplayUrl());
        String strTheme = conference.getNotice();
        String strTime = DateTimeUtils.formatDateTime(conference.getStartTime());
        String strPin = "";

        // Argument order matters here: the notice fills the strPin slot (QR content and link) and
        // the empty strPin fills the strTheme slot, which the false flag leaves unused.
        shareTextToWeChat(context, strTheme, strDetail,strTime, strPin, false);

    }

    /**
     * Quietly does nothing for a null path, a missing file or a directory; otherwise opens a
     * chooser for sharing the file as an image, with the app name as text.
     */
    public static void shareImageFile(Context context, File fileUri) {
        if (fileUri == null || !fileUri.exists() || !fileUri.isFile()) {
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        Uri contentUri = null;
        // On API 24 and above the file is exposed through the FileProvider authority as a content
        // URI; older versions take a file URI directly.
        if (Build.VERSION.SDK_INT >= 24) {
            contentUri = FileProvider.getUriForFile(context, "com.hospital.webrtcclient.provider", fileUri);
        } else {
            contentUri = Uri.fromFile(fileUri);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name));
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getText(R.string.str_shareto)));

    }

    /**
     * The "smsto:" URI has no number, so the user chooses the recipient in the SMS app; the text
     * travels in the "sms_body" extra.
     */
    public static void sendSms(Context context, String message){
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);


        sendIntent.putExtra("sms_body", message);

        sendIntent.setType("vnd.android-dir/mms-sms");

        context.startActivity(sendIntent);
    }
    /**
     * The template receives the formatted date, then the office phone, then the PIN.
     */
    public static void shareCheckinSms(Context context, String pin, long date) {
        String strUserName = MyApplication.getInstance().getUserInfo().getOfficePhone();
        String message = String.format(context.getResources().getString(R.string.str_invite_checkin_msg),
                DateTimeUtils.formatDateTime(date),strUserName,pin);
        sendSms(context, message);
    }
    /**
     * The subject is built from the scheduled start; the body lists the host id after the theme
     * label, then the start time and the check-in URL, one per line.
     */
    public static void shareCheckinEmail(Context context, String strUrl, Conference conference){
        String theam = String.format(context.getString(R.string.str_invite_checkin_email),DateTimeUtils.formatDateTime(conference.getScheduledStart()));
        String text = context.getString(R.string.str_conference_share_theam) + conference.getHostId() + "\n" +
                context.getString(R.string.str_conference_share_time) + DateTimeUtils.formatDateTime(conference.getScheduledStart()) +
                "\n" + context.getString(R.string.str_checkin_url) + strUrl;
        shareTextByEmail(context, theam,text);
    }
    /**
     * Shows a chooser titled with str_share_mes_selectemail so the user picks the mail app;
     * subject and text go in the standard extras.
     */
    public static void shareTextByEmail(Context context, String subject, String text){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("plain/text");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.str_share_mes_selectemail)));
    }
    /**
     * Builds an invitation mail whose address line joins participant names, each followed by ";",
     * e.g. two rooms A and B give "A;B;"; an empty list uses the str_noaddress_add text instead.
     */
    public static void shareConferenceEmail(Context context, String strUrl, String theme, Conference conference){
        StringBuffer sbParticipants = new StringBuffer();
        if (conference.getParticipants().size() > 0) {
            for (ConferenceRoom participant : conference.getParticipants()) {
                sbParticipants.append(participant.getName() + ";");
            }
        } else {
            sbParticipants.append(context.getString(R.string.str_noaddress_add));
        }
        String strTheam = context.getString(R.string.str_conference_share_title);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("plain/text");

        String [] emailReceiver = {"xxxx@qq.com","yyy@xx.com"};
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, strTheam);

        long beginTime = conference.getScheduledStart();
        // The end time adds getMaxMembers() minutes to the start in milliseconds, e.g. 30 gives
        // start + 1,800,000 ms, shown as a clock time after "~".
        long endTime = conference.getScheduledStart() + conference.getMaxMembers() * 1000 * 60;

        String text = context.getString(R.string.str_conference_share_theam) + conference.getHostId() + "\n" +
                context.getString(R.string.str_conference_share_time) + DateTimeUtils.formatDateTime(beginTime) + "~"
                + DateTimeUtils.formatClockTime(endTime) +
                "（Beijing UTC+08:00）"+"\n" +
                context.getString(R.string.str_conference_share_Address) + sbParticipants.toString()+
                "\n" +"\n" + context.getString(R.string.str_conference_share_join) + strUrl;


        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.str_share_mes_selectemail)));
    }

    /**
     * The PIN becomes the link of the WeChat webpage message and the str_invite_checkin title is
     * filled with the office phone; the true flag puts the theme in the description and uses the
     * app logo as thumbnail.
     */
    public static void shareCheckinToWeChat(Context context, String pin, String theam, String date){
        String hostName = MyApplication.getInstance().getUserInfo().getOfficePhone();
        if (!hostName.isEmpty()) {
            hostName.equalsIgnoreCase("null");
        }
        String strName = MyApplication.getInstance().getUserInfo().getOfficePhone();
        String strTitle = String.format(context.getString(R.string.str_invite_checkin),strName);
        
        shareTextToWeChat(context, pin,strTitle,date,theam,true);
    }
    /**
     * Builds the description (theme line only when the flag is true, then the time label and time)
     * and hands it to shareWebpageToWeChat with scene 0, using strDetail as title and strPin as
     * URL.
     */
    public static void shareTextToWeChat(Context context,String strPin, String strDetail, String strTime, String strTheme,boolean bPremeetingCheckin) {

        final String APP_ID = "YOUR_WECHAT_APP_ID";

        // Must run before shareWebpageToWeChat below, which sends through this same static
        // instance.
        wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        wxApi.registerApp(APP_ID);
        if (!isAppInstalled(context, "com.tencent.mm")) {
            CommonUtils.showToast(context, context.getString(R.string.str_wx_notinstall));
        } else {


            StringBuffer sbDesc = new StringBuffer();
            if (bPremeetingCheckin){
                sbDesc.append(context.getString(R.string.str_conference_share_theam)+ strTheme);
            }
            sbDesc.append("\n"+context.getString(R.string.str_error_time));
            sbDesc.append(strTime);

            if (bPremeetingCheckin){
                Bitmap qrBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
                shareWebpageToWeChat(strDetail, sbDesc.toString(),strPin,0,qrBitmap);
            }else {
                // Without the check-in flag the thumbnail is a QR code encoding strPin, the same
                // string used as the link.
                Bitmap qrBitmap = QrCodeEncoder.createQrCode(strPin);
                shareWebpageToWeChat(strDetail, sbDesc.toString(),strPin,0,qrBitmap);
            }
        }

    }

    /**
     * Sends a WeChat mini program card to the session scene; the card opens a page for
     * cloudNumber, and strMeetingUrl is the web page fallback.
     */
    public static void shareMiniProgramToWeChat(Context context,boolean bPremeetingCheckin, String strMeetingUrl, String cloudNumber,String strTheme,String strPin, long beginTime,int interval) {

        final String APP_ID = "YOUR_WECHAT_APP_ID";

        wxApi = WXAPIFactory.createWXAPI(context, APP_ID);
        wxApi.registerApp(APP_ID);
        if (!isAppInstalled(context, "com.tencent.mm")) {
            CommonUtils.showToast(context, context.getString(R.string.str_wx_notinstall));
        } else {

            String strName = MyApplication.getInstance().getUserInfo().getOfficePhone();
            // The title is the user's office phone followed by the APP_SHARE_CONF_TITLE text.
            String strTitle = strName+context.getString(R.string.APP_SHARE_CONF_TITLE);

            StringBuffer sbDesc = new StringBuffer();
            // The number and PIN lines appear only for the check-in case; the date, start clock
            // and end clock always follow.
            if (bPremeetingCheckin){
                sbDesc.append(context.getString(R.string.str_cloud_meeting_number)).append(strTheme);
                sbDesc.append("\n"+context.getString(R.string.str_meting_pin2)).append(strPin);
            }
            sbDesc.append("\n"+context.getString(R.string.str_error_time));
            sbDesc.append("\n"+ DateTimeUtils.formatDate(beginTime));
            sbDesc.append("\r"+ DateTimeUtils.formatClockTime(beginTime));
            // The end clock adds interval minutes, e.g. interval 45 adds 2,700,000 ms to
            // beginTime.
            sbDesc.append("~").append("\r"+DateTimeUtils.formatClockTime(beginTime+interval*60*1000));


            WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
            miniProgramObj.webpageUrl = strMeetingUrl; // 兼容低版本的网页链接

            miniProgramObj.miniprogramType = 0;//正式版:0 测试版:1 体验版:2
            miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id
            // 小程序页面路径
            miniProgramObj.path = "pages/notice/index?uuid="+cloudNumber;

            WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
            msg.title = strTitle;                    // 小程序消息title
            msg.description = sbDesc.toString();               // 小程序消息desc

            // The miniprogram drawable is turned into bytes as is, with no scaling, unlike the
            // webpage and image paths.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.miniprogram);
            msg.thumbData = CommonUtils.bitmapToBytes(bmp, true);  // 小程序消息封面图片

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }



    /**
     * Sends a WeChat webpage message through the static wxApi, which an earlier WeChat call must
     * have created; a null bitmap simply leaves the message without thumbnail.
     */
    public static void shareWebpageToWeChat(String title,String desc,String url,int scene,Bitmap bmp) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        if (bmp != null) {

            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            // As in the image path, the passed bitmap is recycled once its 150x150 thumbnail
            // exists, so callers hand over ownership of it.
            bmp.recycle();
            msg.thumbData = CommonUtils.bitmapToBytes(thumb, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.transaction = buildTransactionId("webpage");
        req.message = msg;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    /**
     * Mails live session details; the subject is str_live_share3 filled with the office phone and
     * the replay URL.
     */
    public static void shareLiveEmail(Context context, ConferenceSummary conference, long serverTimestamp, int role) {

        String strTheam = String.format(context.getString(R.string.str_live_share3), MyApplication.getInstance().getUserInfo().getOfficePhone(),conference.getReplayUrl());

        String [] emailReceiver = {"xxxx@qq.com","yyy@xx.com"};

        StringBuffer sbTime = new StringBuffer();
        // A finished session shows the start time plus its length; any other status shows only a
        // start time under a different label.
        if (conference.getLiveStatus().equals(Conference.LiveStatus.Live_End)) {
            sbTime.append(

                    context.getString(R.string.str_conference_share_theam)
                            + conference.getReplayUrl() + "\n" +
                            context.getString(R.string.str_conference_share_time)
                            + DateTimeUtils.formatDateTime(conference.getStartTime()) + "   "
                            + DateTimeUtils.formatHoursMinutesCn((int) ((conference.getEndTime()- conference.getStartTime()) / 1000 / 60))+ "\n" +
                            context.getString(R.string.str_live_address) + conference.getNotice()
            );
        } else {

            sbTime.append(
                    context.getString(R.string.str_conference_share_theam)
                            + conference.getReplayUrl() + "\n" +
                            context.getString(R.string.str_conference_start_time2)
                            + DateTimeUtils.formatDateTime(conference.getStartTime()) + "\n" +
                            context.getString(R.string.str_live_address) + conference.getNotice()
            );
        }
        shareTextByEmail(context, strTheam,sbTime.toString());
    }



    /**
     * Prefixes the current time in milliseconds with the type, or returns the time alone for a
     * null type, so two requests within the same millisecond get the same id.
     */
    private static String buildTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    /**
     * Like shareImageFile but sent with a fixed subject and a plain text type; returns without any
     * feedback when the file is null, missing or not a regular file.
     */
    public static void shareFileEmail(Context context, File fileUri){
        if (fileUri == null || !fileUri.exists() || !fileUri.isFile()) {
            return;
        }
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= 24) {
            contentUri = FileProvider.getUriForFile(context, "com.hospital.webrtcclient.provider", fileUri);
        } else {
            contentUri = Uri.fromFile(fileUri);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "示例医院会议通信质量数据");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.app_name));
        intent.setType("plain/text");

        String [] tos = {"xxxx@qq.com","yyy@xx.com"};
        context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.str_shareto)));
    }

    /**
     * Uses the text-only ClipboardManager API and always confirms with a toast afterwards.
     */
    public static void copyToClipboard(Context context, String strText){
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        myClipboard.setText(strText);
        CommonUtils.showToast(context, "已复制到剪切板！");
    }

    /**
     * Shares a local image file to QQ by its absolute path; the context is cast to Activity, so
     * callers must pass an Activity, and QqUiListener receives the outcome.
     */
    public static void shareToQQ(Context context, File file){
        qqApi = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());

        final Bundle params = new Bundle();

        String strImgUrl = file.getAbsolutePath();

        // share type 5: local image
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", strImgUrl);

        params.putString("appName", context.getString(R.string.app_name));
        params.putInt("cflag", 2);

        qqApi.shareToQQ((Activity)context,params,new QqUiListener(context));
    }

    /**
     * Treats a package as present when PackageManager returns info for it; the not-found exception
     * is logged and yields false.
     */
    private static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {

            PackageInfo info = pm.getPackageInfo(uri, 0);
            if (info != null) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }
}
