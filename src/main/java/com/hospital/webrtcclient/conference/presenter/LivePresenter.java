/*
 * Edits a meeting's live-stream settings held in liveInfo, a ConferenceSummary passed in at
 * construction and reassigned to what ConferenceParser.parseConferenceInto returns after queries
 * and saves. showPickerGrid loads the current attributes and records the live status,
 * hidePickerGrid asks the server to delete them, and onClick maps view ids to view actions or
 * these calls. Image uploads go through showPreview, whose result applyImageResult merges into
 * liveInfo by request code; for CHOOSE_REQUEST the upload is followed by saveLiveAttribute, which
 * posts view.getShareJson(). Most network calls are bracketed by view.onUploadStart and
 * view.onUploadEnd.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.PermissionConstants;
import com.hospital.webrtcclient.conference.ConferenceParser;
import com.hospital.webrtcclient.conference.checkin.ImageApi;
import com.hospital.webrtcclient.conference.checkin.LiveApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.hospital.webrtcclient.conference.view.LiveActivity;
import com.hospital.webrtcclient.conference.view.MediaShareView;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LivePresenter implements PictureSelectView {
    private MediaShareView view;
    private ConferenceSummary liveInfo;
    private Conference meeting;
    private Context context;
    /**
     * Set only by showPickerGrid and null before it; saveLiveAttribute compares it with Live_End,
     * and a null status counts as not ended.
     */
    private Conference.LiveStatus status;

    public LivePresenter(Context context, MediaShareView view, ConferenceSummary conferenceSummary, Conference meeting) {
        this.context = context;
        this.view = view;
        this.liveInfo = conferenceSummary;
        this.meeting = meeting;
    }

    // Code 1 replaces the cover image, code 188 appends the uploaded images.
    private void applyImageResult(String response, int code) {
        // An empty response is ignored. The response is a ';'-separated URL list, so "a.jpg;b.jpg"
        // yields two entries: code 1 keeps only "a.jpg", CHOOSE_REQUEST adds both, and any other
        // code changes nothing.
        if (!CommonUtils.isEmpty(response)) {
            String[] urls = response.split(";");
            switch (code) {
                case 1:
                    liveInfo.setCoverUrl(urls[0]);
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    // Tags are appended to the existing list in place, so earlier tags are kept.
                    for (int i = 0; i < urls.length; i++) {
                        liveInfo.getTags().add(urls[i]);
                    }
                    break;
            }
        }
    }

    @Override
    public void showPickerGrid() {
        // onUploadEnd runs first on both success and failure. On success the data object is parsed
        // into liveInfo, its live status is captured and the media is cleared; a parse error is
        // printed and leaves liveInfo unchanged.
        LiveApi.queryLiveAttribute(meeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d(LiveActivity.logTag, "queryLiveAttribute   " + object.toString());
                view.onUploadEnd();
                try {
                    JSONObject response = new JSONObject(object.toString());
                    if (response.getBoolean("success")) {
                        liveInfo = ConferenceParser.parseConferenceInto(response.getJSONObject("data"), liveInfo);
                        status = liveInfo.getLiveStatus();
                        view.clearMedia();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(String object) {
                view.onUploadEnd();
            }
        });
    }

    @Override
    public void hidePickerGrid() {
        // The server msg is always passed to view.addImagePath, and onSubmit follows only when
        // success is true; transport failures are ignored.
        LiveApi.changeLiveStatus(R.string.api_live_attribute_delete, meeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject response = new JSONObject(object.toString());
                    view.addImagePath(response.getString("msg"));
                    if (response.getBoolean("success")) {
                        view.onSubmit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String object) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                // A pending upload triggers saveLiveAttribute, but onSubmit runs right away
                // without waiting for the save.
                if (this.view.isUploading()) {
                    saveLiveAttribute();
                }
                this.view.onSubmit();
                break;
            case R.id.content_type_relative:
                this.view.showMediaPicker();
                break;
            case R.id.warm_up_img:
                this.view.onMediaCleared();
                break;
            case R.id.playback_btn:
                this.view.onUploadCancel();
                break;
            case R.id.change_img_relative:
                // The permission request uses the application context while both denial paths show
                // the same dialog, with code 1, on the constructor context.
                PermissionActivity.launchForPermission(MyApplication.getInstance().getApplicationContext(), MyApplication.getInstance().getApplicationContext().getString(R.string.str_permission_storage), "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionActivity.PermissionCallback() {
                    @Override
                    public void onGranted(String... permission) {
                        LivePresenter.this.view.removeMediaAt(1);
                    }

                    @Override
                    public void onDenied(String... permission) {
                        PermissionConstants.showPermissionDeniedDialog(context, "android.permission.WRITE_EXTERNAL_STORAGE", 1);
                    }

                    @Override
                    public void onNeverAsk(String... permission) {
                        PermissionConstants.showPermissionDeniedDialog(context, "android.permission.WRITE_EXTERNAL_STORAGE", 1);
                    }
                });
                break;
            case R.id.ok_text:
                // With media pending, a non-empty media list is uploaded, and that upload saves
                // afterwards; otherwise the attributes are saved directly. Queued image paths are
                // deleted independently of either result.
                if (this.view.hasMedia()) {
                    if (this.view.getMediaList().size() > 0) {
                        showPreview(this.view.getMediaList(), PictureConfig.CHOOSE_REQUEST);
                    } else {
                        saveLiveAttribute();
                    }
                    if (this.view.getImagePaths().size() > 0) {
                        deleteImages();
                    }
                }
                break;
            case R.id.cancel_relative:
                this.view.onPreview();
                break;
            case R.id.add_img:
                this.view.removeMediaAt(PictureConfig.CHOOSE_REQUEST);
                break;
            case R.id.pay_type_viewgroup:
                this.view.clearShareItems();
                break;
            case R.id.delete_live_btn:
                // Both delete entries pass a confirmation string and a label string to
                // view.addShareItem and differ only in which resources they use.
                this.view.addShareItem(context.getResources().getString(R.string.str_deletelive_confirm2), context.getResources().getString(R.string.str_live_delete));
                break;
            case R.id.live_delete_text:
                this.view.addShareItem(context.getResources().getString(R.string.str_deletelive_confirm), context.getResources().getString(R.string.str_delete));
                break;
        }
    }

    @Override
    public void showPreview(ArrayList<LocalMedia> files, int code) {

        view.onUploadStart();
        ImageApi.uploadHeadImages(files, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("apiUploadImg", "onSuccess    " + object.toString());
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        applyImageResult(jsonObject.getString("data"), code);
                    } else {
                        view.addImagePath(jsonObject.getString("msg"));
                        view.onUploadEnd();
                    }
                    if (code == PictureConfig.CHOOSE_REQUEST) {
                        view.onUploadEnd();
                        saveLiveAttribute();
                    } else {
                        view.onUploadEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onUploadEnd();
                }
            }

            @Override
            public void onFailure(String object) {
                // Transport failure records a fixed message through addImagePath instead of a
                // server msg.
                view.addImagePath("图片保存失败");
                view.onUploadEnd();
                Log.d("apiUploadImg", "error    " + object);
            }
        });

    }

    /**
     * Posts view.getShareJson(). On success liveInfo is reparsed, the upload ends, onMediaSelected
     * runs unless status is Live_End, and then onSubmit runs. When success is false, optString
     * turns a missing msg into an empty string.
     */
    public void saveLiveAttribute() {
        view.onUploadStart();
        LiveApi.saveLiveAttribute(view.getShareJson(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.t(LiveActivity.logTag).d("apiSaveLiveAttribute   " + object.toString());
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    if (jsonObject.getBoolean("success")) {
                        liveInfo = ConferenceParser.parseConferenceInto(jsonObject.getJSONObject("data"), liveInfo);
                        view.onUploadEnd();
                        if (status != Conference.LiveStatus.Live_End)
                            view.onMediaSelected();
                        view.onSubmit();
                    } else {
                        view.onUploadEnd();
                        view.addImagePath(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    view.onUploadEnd();
                }
            }

            @Override
            public void onFailure(String object) {
                view.onUploadEnd();
                Logger.t(LiveActivity.logTag).d("保存直播失败   " + object);
            }
        });
    }

    /**
     * Fire-and-forget: the outcome is only logged on success, and failure does nothing.
     */
    public void deleteImages() {
        ImageApi.deleteImages(view.getImagePaths(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.t(LiveActivity.logTag).d("deleteImgs  " + object);
            }

            @Override
            public void onFailure(String object) {

            }
        });
    }
}
