/*
 * Drives a meeting's check-in screen. readMeetingFromIntent should run first, because it replaces
 * the shared meeting and builds qrCodeUrl from its subject, and the form download, the QR content
 * and every share action read those two fields. handleClick maps view ids to view calls or
 * ShareHelper shares, and each share action ends with view.showQr(). loadCheckIns fetches the
 * check-in list for the meeting subject and refills checkIns in place, reporting the row count
 * through view.setQrSize. Actions that write files go through PermissionActivity for the storage
 * permission first.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.conference.DownLoadActivity;
import com.hospital.webrtcclient.conference.ShareHelper;
import com.hospital.webrtcclient.conference.checkin.CheckInApi;
import com.hospital.webrtcclient.conference.parser.CheckInParser;
import com.hospital.webrtcclient.conference.model.ContactInfo;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.QrShareView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckInPresenter {
    private QrShareView view;
    private String tag = "MeetingCheckInActivity";
    /**
     * Starts as an empty Conference and is replaced wholesale by the one carried in the launching
     * intent.
     */
    private Conference meeting = new Conference();
    private Context context;
    /**
     * This list object is never reassigned; loadCheckIns clears and refills it, so a reference
     * taken from getCheckIns keeps seeing the latest entries.
     */
    private ArrayList<ContactInfo> checkIns = new ArrayList<>();
    /**
     * Stays empty until readMeetingFromIntent builds it, so QR and share actions before that pass
     * the empty string.
     */
    private String qrCodeUrl = "";

    public CheckInPresenter(QrShareView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Returns early without a subject, because the subject is the first value formatted into the
     * form URL. The URL is built before the permission prompt and captured as final so the
     * callback can pass it to DownLoadActivity. Only onGranted is overridden, so a denial ends
     * with no download.
     */
    private void openCheckInForm() {
        if (CommonUtils.isEmpty(meeting.getSubject()))
            return;
        // The portal template takes the meeting subject first and the signed-in user's email
        // second, in that argument order.
        final String url = String.format(MyApplication.getInstance().buildPortalUrl(R.string.api_get_check_in_form), new Object[]{meeting.getSubject(), MyApplication.getInstance().getUserInfo().getEmail()});
        PermissionActivity.launchForPermission(context, context.getResources().getString(R.string.str_permission_storage), "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionActivity.PermissionCallbackAdapter() {
            @Override
            public void onGranted(String... permissions) {
                Intent intent = new Intent(context, DownLoadActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_IS_URL, true);
                intent.putExtra(BroadcastConstants.EXTRA_URL, url);
                context.startActivity(intent);
            }
        });
    }

    public Conference getMeeting() {
        return meeting;
    }

    /**
     * With no extras nothing changes and qrCodeUrl stays empty. Otherwise the
     * EXTRA_CONFERENCE_BEAN value is cast to Conference, and its subject is formatted into the H5
     * check-in template to make the single link used by the QR code, shares and clipboard.
     */
    public void readMeetingFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            meeting = (Conference) bundle.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
            qrCodeUrl = String.format(MyApplication.getInstance().buildH5Url(R.string.h5_check_in), meeting.getSubject());
            Logger.t(tag).d("qrCodeUrl：" + qrCodeUrl);
        }
    }

    /**
     * Share and save actions use the ctx argument, while openCheckInForm and toasts use the
     * constructor context.
     */
    public void handleClick(View v, final Context ctx) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                view.saveQr();
                break;
            case R.id.form_text:
                // The form opens only for meetings whose status is neither cancel nor ready;
                // clicks in those two states do nothing.
                if (!meeting.getStatus().equals(Conference.ConferenceStatus.cancel) && !meeting.getStatus().equals(Conference.ConferenceStatus.ready)) {
                    openCheckInForm();
                }
                break;
            case R.id.qrcode_text:
                // QR content is set on demand from qrCodeUrl rather than when the intent is read.
                view.setQrContent(qrCodeUrl);
                break;
            case R.id.invite_weichar_img:
                ShareHelper.shareCheckinToWeChat(ctx, qrCodeUrl, meeting.getHostId(), DateTimeUtils.formatDateWeekTime(meeting.getScheduledStart()));
                view.showQr();
                break;
            case R.id.invite_msg_img:
                ShareHelper.shareCheckinSms(ctx, qrCodeUrl, meeting.getScheduledStart());
                view.showQr();
                break;
            case R.id.invite_ema_img:
                ShareHelper.shareCheckinEmail(ctx, qrCodeUrl, meeting);
                view.showQr();
                break;
            case R.id.invite_link_img:
                ShareHelper.copyToClipboard(ctx, qrCodeUrl);
                view.showQr();
                break;
            case R.id.save_img:
                // Saving the QR bitmap waits for the storage grant, but view.showQr() below runs
                // at once without waiting for the permission result.
                PermissionActivity.launchForPermission(ctx, ctx.getString(R.string.str_permission_storage), "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permission) {
                        CommonUtils.saveImageToGallery(ctx, view.getQrBitmap(), "");
                    }
                });
                view.showQr();
                break;
            case R.id.invite_more_img:
                // The QR bitmap is turned into bytes with the false flag, written to a file, and
                // that file is shared.
                ShareHelper.shareImageFile(ctx, CommonUtils.saveToFile(CommonUtils.bitmapToBytes(view.getQrBitmap(), false), ""));
                view.showQr();
                break;
        }

    }

    public ArrayList<ContactInfo> getCheckIns() {
        return checkIns;
    }

    /**
     * Needs a subject, which serves as the list key. On success with a data array, setQrSize gets
     * its length, checkIns is replaced by the parsed entries and view.clearQr() runs; success
     * without data, success false or a transport failure all report size 0, and success false also
     * toasts the server msg. A JSONException is only printed, leaving the view as it was.
     */
    public void loadCheckIns() {
        if (CommonUtils.isEmpty(meeting.getSubject()))
            return;
        CheckInApi.getCheckInList(meeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.t(tag).d(object);
                JSONObject jsonObject = (JSONObject) object;
                try {
                    if (jsonObject.getBoolean("success")) {
                        // The empty array is only a default; it is overwritten when the data key
                        // exists.
                        JSONArray dataArray = new JSONArray();
                        if (CommonUtils.hasKey(jsonObject, "data")) {
                            dataArray = jsonObject.getJSONArray("data");
                            view.setQrSize(dataArray.length());
                            checkIns.clear();
                            checkIns.addAll(CheckInParser.parseCheckIns(dataArray));
                            view.clearQr();
                        } else {
                            view.setQrSize(0);
                        }
                    } else {
                        CommonUtils.showToast(context, jsonObject.getString("msg"));
                        view.setQrSize(0);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String object) {
                Logger.t(tag).d(object);
                view.setQrSize(0);
            }
        });
    }
}
