/*
 * Confirmation page shown after a live session is created or edited, with its cover, styled
 * heading, start time and a QR code, plus actions to save or share an invitation. onCreate binds
 * the views, reads the session summary, the conference and a type flag from the intent, attaches
 * one click listener for all actions and fills the views. The save and more-share actions capture
 * live_linear into a bitmap once and reuse it. The other invite actions pass the session data to
 * ShareHelper.
 */
package com.hospital.webrtcclient.conference.view;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.ConferenceParser;
import com.hospital.webrtcclient.conference.ShareHelper;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.squareup.picasso.Picasso;

/**
 * create live success  page
 */
public class LiveSuccessActivity extends CCIBaseActivity implements View.OnClickListener {

    @BindView(R.id.close_img)
    public ImageView close_btn;
    @BindView(R.id.success_text)
    public TextView success_text;
    @BindView(R.id.live_warm_img)
    public ImageView live_warm_img;
    @BindView(R.id.live_title_text)
    public TextView live_title_text;
    @BindView(R.id.live_time_text)
    public TextView live_time_text;
    @BindView(R.id.qr_code_img)
    public ImageView qr_code_img;
    @BindView(R.id.save_img)
    public ImageView save_img;
    @BindView(R.id.invite_link_img)
    public ImageView invite_link_img;
    @BindView(R.id.invite_weichar_img)
    public ImageView invite_weichar_img;
    @BindView(R.id.invite_ema_img)
    public ImageView invite_ema_img;
    @BindView(R.id.invite_msg_img)
    public ImageView invite_msg_img;
    @BindView(R.id.invite_more_img)
    public ImageView invite_more_img;
    @BindView(R.id.live_linear)
    public LinearLayout live_linear;


    /**
     * 0 means the session was just created and any other value that it was edited. It is read from
     * the "type" extra, defaulting to 0.
     */
    private int type;
    private ConferenceSummary liveInfo;
    /**
     * Supplies the scheduled start and member limit for the invite_weichar_img, email and message
     * actions, so those buttons need it present in the intent.
     */
    private Conference inviteInfo;
    /**
     * Snapshot of live_linear, captured on the first save or share and then reused, so later
     * changes to that layout are not reflected.
     */
    private Bitmap qrBitmap;

    private Unbinder unbinder;



    private void loadExtras() {
        Bundle bundle = getIntent().getExtras();
        liveInfo = (ConferenceSummary) bundle.get(BroadcastConstants.EXTRA_LIVE_BEAN);
        inviteInfo = (Conference) bundle.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
        type = bundle.getInt("type", 0);
    }

    private void setClickListeners() {
        close_btn.setOnClickListener(this);
        save_img.setOnClickListener(this);
        invite_link_img.setOnClickListener(this);
        invite_weichar_img.setOnClickListener(this);
        invite_ema_img.setOnClickListener(this);
        invite_msg_img.setOnClickListener(this);
        invite_more_img.setOnClickListener(this);
    }

    private void populateViews() {
        MyApplication app = MyApplication.getInstance();

        if (type == 0){
            success_text.setText(getString(R.string.str_create_live_success));
        }else {
            success_text.setText(getString(R.string.str_edit_live_success));
        }
        // The cover is fetched only when a cover value exists. The download URL template is filled
        // with the cover value, an empty string and the user's email, and Picasso loads it
        // asynchronously into live_warm_img.
        if (!CommonUtils.isEmpty(liveInfo.getCoverUrl())) {
            String imageUrl = app.buildPortalUrl(R.string.api_download_file);
            imageUrl = String.format(imageUrl, liveInfo.getCoverUrl(), "", app.getUserInfo().getEmail());
            Picasso.get().load(imageUrl).into(live_warm_img);
        }

        // The heading joins getReplayUrl with the category name in parentheses and styles the two
        // parts differently. For "Intro" and "Public" the text is "Intro(Public)": indices 0 to 5
        // are 16dp in ccitextblack, and 5 to 13, including the parentheses, are 12dp in
        // ccitextgray9.
        String title = liveInfo.getReplayUrl() + "(" + ConferenceParser.getLiveTypeName(this, liveInfo.getCategory()) + ")";
        SpannableStringBuilder style = new SpannableStringBuilder(title);
        style.setSpan(new AbsoluteSizeSpan(16, true), 0, liveInfo.getReplayUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new AbsoluteSizeSpan(12, true), liveInfo.getReplayUrl().length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccitextblack)), 0, liveInfo.getReplayUrl().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.ccitextgray9)), liveInfo.getReplayUrl().length(), title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        live_title_text.setText(style);
        live_time_text.setText(DateTimeUtils.formatDateWeekTime(liveInfo.getStartTime()));
        // The QR code encodes the summary's notice text, the same value the link action copies to
        // the clipboard.
        qr_code_img.setImageBitmap(com.baozi.Zxing.encoding.QrCodeEncoder.createQrCode(liveInfo.getNotice()));
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.close_img:
                closeActivity();
                break;
            case R.id.save_img:

                if (qrBitmap == null) {
                    qrBitmap = CommonUtils.captureView(live_linear);
                }

                // Saving needs WRITE_EXTERNAL_STORAGE. The image is written to the gallery only
                // from onGranted, so a denied request saves nothing.
                PermissionActivity.launchForPermission(this, getString(R.string.str_permission_storage), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionActivity.PermissionCallbackAdapter() {

                    @Override
                    public void onGranted(String... permissions) {
                        CommonUtils.saveImageToGallery(LiveSuccessActivity.this, qrBitmap,"");

                    }
                });

                break;
            case R.id.invite_link_img:
                ShareHelper.copyToClipboard(this,liveInfo.getNotice());
                break;
            // invite_weichar_img shares through shareLiveStartBySms, passing the conference's
            // scheduled start and member limit.
            case R.id.invite_weichar_img:
                ShareHelper.shareLiveStartBySms(this, liveInfo, inviteInfo.getScheduledStart(), inviteInfo.getMaxMembers());
                break;
            case R.id.invite_ema_img:
                ShareHelper.shareLiveEmail(this, liveInfo, inviteInfo.getScheduledStart(), inviteInfo.getMaxMembers());
            break;
            case R.id.invite_msg_img:
                // The message invite passes only the scheduled start, not the member limit.
                ShareHelper.shareLiveInviteBySms(this, liveInfo, inviteInfo.getScheduledStart());
                break;
            case R.id.invite_more_img:
                if (qrBitmap==null){
                    qrBitmap = CommonUtils.captureView(live_linear);

                }
                // The captured bitmap is turned into bytes and written to a file, and that file is
                // shared.
                ShareHelper.shareImageFile(this,CommonUtils.saveToFile(CommonUtils.bitmapToBytes(qrBitmap, false), ""));
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_success);
        unbinder = ButterKnife.bind(this);


        // loadExtras must run before populateViews, which uses liveInfo. Binding must come before
        // both listener setup and population.
        loadExtras();
        setClickListeners();
        populateViews();
    }


    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

}
