/*
 * Creates (extra "type" 0) or edits (type 1) a live broadcast. A LivePresenter receives every
 * click and calls back through the MediaShareView methods implemented here. Form edits are copied
 * into the shared liveInfo summary as they happen, and the presenter reads them back through
 * getShareJson, getMediaList and getImagePaths. Image picking runs through chained activity
 * results: the picture selector, a crop screen for the cover, a type picker and an image editor
 * each return to onActivityResult, which updates selectedImages, the tag list and the views.
 * onCreate must read the extras and build the presenter before initViews, because the edit branch
 * calls into the presenter.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.conference.ConferenceParser;
import com.hospital.webrtcclient.conference.adapter.PictureGridAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ConferenceSummary;
import com.hospital.webrtcclient.conference.presenter.LivePresenter;
import com.hospital.webrtcclient.conference.presenter.PictureSelectView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑直播
 */
public class LiveActivity extends CCIBaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, ToggleButton.OnToggleChangedListener, MediaShareView {

    public static String logTag = LiveActivity.class.getSimpleName();

    /**
     * Request code for LiveTypeActivity; its result is accepted only when the result code also
     * equals LiveTypeActivity.resultCode.
     */
    public static int requestCodeLiveType = 57;
    /**
     * Request code for LiveImgActivity, the editor for the introduction images; its result must
     * carry LiveImgActivity.resultCode.
     */
    public static int requestCodeLiveImg = 874;
    public static int liveResultCode = 42;

    @BindView(R.id.title_text)
    public TextView title_text;
    @BindView(R.id.ok_text)
    public TextView ok_btn;
    @BindView(R.id.back_button)
    public View back_button;
    @BindView(R.id.content_type_relative)
    public View content_type_relative;
    @BindView(R.id.content_type_text)
    public TextView content_type_text;
    @BindView(R.id.pay_type_text)
    public TextView pay_type_text;
    @BindView(R.id.pay_type_img)
    public ImageView pay_type_img;
    @BindView(R.id.pay_type_viewgroup)
    public View pay_type_viewgroup;
    @BindView(R.id.warm_up_img)
    public ImageView warm_up_img;
    @BindView(R.id.live_title_text)
    public TextView live_title_text;
    @BindView(R.id.live_title_text1)
    public EditText live_title_text1;
    @BindView(R.id.gridview)
    public  GridView gridview;
    @BindView(R.id.add_img)
    public View add_img;
    @BindView(R.id.playback_togbtn)
    public ToggleButton playback_togbtn;
    @BindView(R.id.playback_btn)
    public TextView playback_btn;
    @BindView(R.id.live_content)
    public TextView live_content;
    @BindView(R.id.live_content_edit)
    public EditText live_content_edit;
    @BindView(R.id.live_password)
    public EditText live_password;
    @BindView(R.id.type_text)
    public TextView type_text;
    @BindView(R.id.time_text)
    public TextView time_text;
    @BindView(R.id.time2_text)
    public TextView time2_text;
    @BindView(R.id.v_img_content)
    public LinearLayout v_img_content;
    @BindView(R.id.live_status_text)
    public TextView live_status_text;
    @BindView(R.id.delete_live_btn)
    public TextView delete_live_btn;
    @BindView(R.id.ready_view)
    public View ready_view;
    @BindView(R.id.end_view)
    public View end_view;
    @BindView(R.id.live_delete_text)
    public TextView live_delete_btn;
    @BindView(R.id.live_endbtn_group)
    public ViewGroup live_endbtn_group;

    /**
     * Popup offering to change the cover; created in onMediaCleared and closed through onPreview,
     * which checks it for null.
     */
    private PopupWindow changeImgPopup;
    private Dialog loadingDialog;
    private Unbinder unbinder;
    /**
     * Recycled in onDestroy when set; nothing shown here assigns it.
     */
    private Bitmap cachedBitmap = null;
    /**
     * Handed to the presenter in onCreate; the text watchers and the toggle write into it, and
     * getShareJson reads it.
     */
    private ConferenceSummary liveInfo = new ConferenceSummary();
    /**
     * Replaced by the intent extra in readIntentExtras before the presenter is built.
     */
    private Conference liveDetail = new Conference();
    /**
     * 0 sets up the create form and 1 the modify form; any other value sets up neither in
     * initViews.
     */
    private int liveType;
    /**
     * Backing list of imageAdapter, holding both images loaded from existing tags and newly picked
     * ones.
     */
    private ArrayList<LocalMedia> selectedImages = new ArrayList<>();
    /**
     * Server images added in clearMedia; getMediaList drops any selected image whose compress path
     * matches one of these.
     */
    private ArrayList<LocalMedia> originalImages = new ArrayList<>();
    /**
     * Ids removed in the image editor, accumulated across edits and returned by getImagePaths.
     */
    private ArrayList<String> introduceImgUrls = new ArrayList<>();
    private PictureSelectView presenter;
    private PictureGridAdapter imageAdapter;
    private MyApplication app;
    /**
     * Pinned (lookBack) value as loaded in clearMedia, compared against the current value in
     * isUploading.
     */
    private boolean originalLookBack = false;

    /**
     * 绑定弹出层事件
     */
    private void bindPopupClicks(View changeImgPopup) {
        // Both popup rows route to onClick, which forwards them to the presenter.
        changeImgPopup.findViewById(R.id.change_img_relative).setOnClickListener(this);
        changeImgPopup.findViewById(R.id.cancel_relative).setOnClickListener(this);
    }

    /**
     * 移除已删除的图片
     */
    private void removeUploadedImgUrls(ArrayList<String> deletes) {
        // Removes every tag equal to any entry in deletes, editing the list getTags returns in
        // place. After a removal i is stepped back, so the element that shifted into slot i is
        // checked next. For tags [a, b, c] and deletes [b], b is removed at i=1, i drops to 0, and
        // the loop resumes at c.
        ArrayList<String> tagList = liveInfo.getTags();
        for (int i = 0; i < tagList.size(); i++) {
            for (int j = 0; j < deletes.size(); j++) {
                if (tagList.get(i).equals(deletes.get(j))) {
                    tagList.remove(i);
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * 初始化Extra
     */
    private void readIntentExtras() {
        // The extras bundle must be present and must hold the conference, since getSubject is
        // called on it below.
        Bundle data = this.getIntent().getExtras();
        liveDetail = (Conference) data.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
        liveType = data.getInt("type", 0);
        // The conference subject is stored as the organizer, which getShareJson sends as
        // conferenceId.
        liveInfo.setOrganizer(liveDetail.getSubject());
    }

    /**
     * 初始化布局样式
     */
    private void initViews() {
        // Create shows the editable form with an image grid. Modify defers to setupModifyState,
        // whose layout depends on whether the live has ended, and then asks the presenter to show
        // the picker grid.
        switch (liveType) {
            case 0://创建会议
                title_text.setText(getString(R.string.str_live_create));
                ok_btn.setVisibility(View.VISIBLE);
                ready_view.setVisibility(View.VISIBLE);
                end_view.setVisibility(View.GONE);
                live_delete_btn.setVisibility(View.GONE);
                live_endbtn_group.setVisibility(View.GONE);
                setupImageGrid();
                break;
            case 1://修改会议

                title_text.setText(getString(R.string.str_modify_meeting));
                setupModifyState();
                presenter.showPickerGrid();
                break;
            default:
                break;
        }

        // The host id becomes the title hint; getShareJson falls back to this hint as the title
        // when the title field is left empty.
        live_title_text1.setHint(liveDetail.getHostId());
        warm_up_img.setOnClickListener(this);
        back_button.setOnClickListener(this);
        content_type_relative.setOnClickListener(this);
        pay_type_viewgroup.setOnClickListener(this);
        add_img.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        playback_btn.setOnClickListener(this);
        live_delete_btn.setOnClickListener(this);
        delete_live_btn.setOnClickListener(this);
        playback_togbtn.setOnToggleChanged(this);
        // These three watchers copy each field into liveInfo after every edit, so liveInfo holds
        // the current text whenever the presenter builds a request.
        live_content_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                liveInfo.setLocation(editable.toString());

            }
        });
        live_title_text1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The title field is stored in replayUrl, which getShareJson sends as "title".
                liveInfo.setReplayUrl(editable.toString());

            }
        });
        live_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The password field is stored in date, checked by hasMedia and sent as
                // "password".
                liveInfo.setDate(editable.toString());

            }
        });
    }

    /**
     * 显示介绍图片
     */
    private void showSelectedImages() {
        // Appends one inflated thumbnail per selected image to v_img_content; existing children
        // are kept, so each call adds to what is already shown.
        for (int i = 0; i < selectedImages.size(); i++) {
            LocalMedia media = selectedImages.get(i);
            final View itemView = View.inflate(this, R.layout.item_recycler_img, null);
            final ImageView img = itemView.findViewById(R.id.img);
            // For server images the compress path is the download URL built in clearMedia, so
            // Picasso loads it over the network.
            Picasso.get().load(media.getCompressPath()).into(img);
            v_img_content.addView(itemView);
        }
    }

    /**
     * An ended live shows the read-only end view and its button group, and returns before
     * setupImageGrid. imageAdapter therefore stays null in that state, which notifyImageChanged
     * checks for.
     */
    private void setupModifyState() {
        if (liveDetail.getLiveStatus() == Conference.LiveStatus.Live_End) {
            ok_btn.setVisibility(View.GONE);
            ready_view.setVisibility(View.GONE);
            end_view.setVisibility(View.VISIBLE);
            live_endbtn_group.setVisibility(View.VISIBLE);
            return;
        }
        ok_btn.setVisibility(View.VISIBLE);
        ready_view.setVisibility(View.VISIBLE);
        live_delete_btn.setVisibility(View.VISIBLE);
        end_view.setVisibility(View.GONE);
        live_endbtn_group.setVisibility(View.GONE);
        setupImageGrid();
    }

    private void setupImageGrid() {
        // The adapter reads selectedImages directly, so later changes to that list appear after
        // notifyDataSetChanged.
        imageAdapter = new PictureGridAdapter(this, selectedImages);
        gridview.setAdapter(imageAdapter);
        gridview.setOnItemClickListener(this);
    }

    /**
     * Fills both the form and the preview from liveInfo and records originalLookBack. It appends
     * to selectedImages and originalImages without clearing them, so each call adds the server
     * images again.
     */
    @Override
    public void clearMedia() {
        //收费类型
        if (liveInfo.getPayType().equals(ConferenceSummary.PayType.Free)) {
            pay_type_text.setText(getString(R.string.str_live_free2));
            pay_type_img.setVisibility(View.VISIBLE);
            // For a paid live the pay type row is disabled, so its click no longer reaches the
            // presenter.
            pay_type_viewgroup.setEnabled(true);
        } else {
            pay_type_text.setText(getString(R.string.str_live_pay2));
            pay_type_img.setVisibility(View.GONE);
            pay_type_viewgroup.setEnabled(false);
        }

        //直播状态
        if (liveInfo.getLiveStatus().equals(Conference.LiveStatus.Live_End)) {
            // Once the live has ended, the cover image no longer accepts clicks.
            warm_up_img.setEnabled(false);
        }
        originalLookBack = liveInfo.isPinned();

        //直播图片
        if (liveInfo.getTags().size() > 0) {
            for (int i = 0; i < liveInfo.getTags().size(); i++) {
                LocalMedia media = new LocalMedia();
                // Each tag becomes a download URL by formatting the portal template with the tag,
                // an empty string and the user's mobile number. The same media object goes into
                // both lists, so getMediaList treats it as already uploaded.
                media.setCompressPath(String.format(app.buildPortalUrl(R.string.api_download_file), liveInfo.getTags().get(i).toString(), "", app.getUserInfo().getMobile()));
                selectedImages.add(media);
                originalImages.add(media);
            }
            // When server images exist, the standalone add view is hidden; the images appear in
            // the thumbnail strip and the grid.
            add_img.setVisibility(View.GONE);
            showSelectedImages();
            notifyImageChanged();
        }

        //直播封面
        if (!CommonUtils.isEmpty(liveInfo.getCoverUrl())) {
            String warmUpUrl = String.format(app.buildPortalUrl(R.string.api_download_file), liveInfo.getCoverUrl(), "", app.getUserInfo().getMobile());
            Picasso.get().load(warmUpUrl).into(warm_up_img);
        }
        live_title_text1.setText(liveInfo.getReplayUrl());
        live_content_edit.setText(liveInfo.getLocation());
        content_type_text.setText(ConferenceParser.getLiveTypeName(LiveActivity.this, liveInfo.getCategory()));
        live_password.setText(liveInfo.getDate());
        if (liveInfo.isPinned()) {
            playback_togbtn.setToggleOn();
            playback_btn.setText(getString(R.string.str_live_close_playback));
        } else {
            playback_togbtn.setToggleOff();
            playback_btn.setText(getString(R.string.str_live_open_playback));
        }

        //直播预览
        live_title_text.setText(liveInfo.getReplayUrl());
        live_content.setText(liveInfo.getLocation());
        type_text.setText(ConferenceParser.getLiveTypeName(LiveActivity.this, liveInfo.getCategory()));
        time_text.setText(DateTimeUtils.formatDateWeekTime(liveInfo.getStartTime()));
        if (liveInfo.getEndTime() != 0) {
            // Times are treated as milliseconds. A start of 0 and an end of 5,400,000 give
            // 5,400,000 / 1000 / 60 = 90 minutes for formatHoursMinutesCn. An end time of 0 shows
            // a fixed zero-minute label.
            time2_text.setText(DateTimeUtils.formatHoursMinutesCn((int) ((liveInfo.getEndTime() - liveInfo.getStartTime()) / 1000 / 60)));
        } else {
            time2_text.setText("0分钟");
        }
    }

    @Override
    public void removeMediaAt(int requestCode) {

        // Opens the picture selector with the given request code, which onActivityResult uses to
        // route the result. Code 1 picks a single cover. CHOOSE_REQUEST picks introduction images
        // up to nine in total, so with 3 already selected up to 6 more can be chosen. Any other
        // code passes a limit of 0.
        int maxSelectNum = 0;
        if (requestCode == 1) {
            //封面
            maxSelectNum = 1;
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            //介绍图片
            maxSelectNum = 9 - selectedImages.size();
        }

        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(maxSelectNum)// 最大图片选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(false)// 是否显示拍照按钮 true or false
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀,默认jpeg
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                .setOutputCameraPath("/CustomPath")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .isGif(false)// 是否显示gif图片 true or false
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .cropCompressQuality(60)// 裁剪压缩质量 默认100 int
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .forResult(requestCode);//结果回调onActivityResult code
        // Closes the change-image popup, if open, once the selector has been launched.
        onPreview();
    }

    @Override
    public void addImagePath(String hint) {
        // hasMedia and onUploadCancel send their messages through this toast as well.
        CommonUtils.showToast(this, hint);
    }

    @Override
    public void addShareItem(String message, String btnHint) {
        // The dialog is titled as a delete. The positive button is labelled cancel and only closes
        // the dialog; the negative button carries the caller's label and hands the action to
        // presenter.hidePickerGrid.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.str_live_delete))
                .setMessage(message)
                .setPositiveButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(btnHint, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.hidePickerGrid();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onToggleChanged(boolean pinned) {
        // Only records the flag; the playback button text is set in clearMedia and onUploadCancel.
        this.liveInfo.setPinned(pinned);
    }

    @Override
    public void showMediaPicker() {
        // LiveTypeActivity receives liveInfo and returns the chosen category under
        // requestCodeLiveType.
        Intent intent = new Intent(this, LiveTypeActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_LIVE_BEAN, liveInfo);
        LiveActivity.this.startActivityForResult(intent, requestCodeLiveType);
    }

    @Override
    public void clearShareItems() {
        startActivity(new Intent(this, LivePayTypeActivity.class));
    }

    @Override
    public void onMediaSelected() {
        // LiveSuccessActivity gets the summary, the conference and the same type value this screen
        // was opened with.
        Intent intent = new Intent(this, LiveSuccessActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_LIVE_BEAN, liveInfo);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, liveDetail);
        intent.putExtra("type", liveType);
        startActivity(intent);
    }

    @Override
    public void onMediaCleared() {
        LayoutInflater inflater = getLayoutInflater();
        View changeImgPopup = inflater.inflate(R.layout.popup_change_img, null, false);
        // The popup covers the whole screen and is focusable. The soft input mode below resizes it
        // when the keyboard opens.
        this.changeImgPopup = new PopupWindow(changeImgPopup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindPopupClicks(changeImgPopup);
        this.changeImgPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.changeImgPopup.showAtLocation(changeImgPopup, Gravity.BOTTOM, 0, 0);
        // Any touch on the popup's root view closes it; returning false leaves the event
        // unconsumed.
        changeImgPopup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onPreview();
                return false;
            }
        });
    }

    public void notifyImageChanged() {
        // imageAdapter is null for an ended live, so this does nothing there.
        if (imageAdapter != null) imageAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<LocalMedia> getMediaList() {
        // Returns only the images picked in this session: a copy of selectedImages with every
        // entry removed whose compress path equals that of an original image. With originals A and
        // B and a selection of A, B, C, the result is [C].
        ArrayList<LocalMedia> newImages = new ArrayList<>();
        newImages.addAll(selectedImages);
        for (LocalMedia selectedImage : selectedImages) {
            for (LocalMedia originalImage : originalImages) {
                if (selectedImage.getCompressPath().equals(originalImage.getCompressPath())) {
                    newImages.remove(selectedImage);
                }
            }
        }
        return newImages;
    }

    @Override
    public ArrayList<String> getImagePaths() {
        // Returns the field itself rather than a copy; it holds the ids deleted in
        // LiveImgActivity.
        return introduceImgUrls;
    }

    @Override
    public JSONObject getShareJson() {
        JSONObject data = new JSONObject();
        ArrayList<String> tagList = liveInfo.getTags();
        // Joins the tags with ";" and no trailing separator, so [a, b, c] becomes "a;b;c" and an
        // empty list gives "".
        StringBuffer tagBuffer = new StringBuffer();
        for (int i = 0; i < tagList.size(); i++) {
            tagBuffer.append(i != tagList.size() - 1 ? (tagList.get(i) + ";") : tagList.get(i));
        }
        String introduceImg = tagBuffer.toString();
        int contentType = 1;
        // Maps the category to content type codes 1 to 6; any category not listed falls through to
        // 6.
        if (liveInfo.getCategory() == ConferenceSummary.ConferenceCategory.Conference) {
            //会议
            contentType = 1;
        } else if (liveInfo.getCategory() == ConferenceSummary.ConferenceCategory.Training) {
            //培训
            contentType = 2;
        } else if (liveInfo.getCategory() == ConferenceSummary.ConferenceCategory.Lecture) {
            //讲座
            contentType = 3;
        } else if (liveInfo.getCategory() == ConferenceSummary.ConferenceCategory.Release) {
            //发布
            contentType = 4;
        } else if (liveInfo.getCategory() == ConferenceSummary.ConferenceCategory.BBS) {
            //论坛
            contentType = 5;
        } else {
            //其他
            contentType = 6;
        }
        //支付类型 默认 免费 1表示收费, 0 表示免费
        int payType = liveInfo.getPayType() == ConferenceSummary.PayType.Free ? 0 : 1;

        // The hint is written back into liveInfo, so after this call the stored title is no longer
        // empty.
        if (CommonUtils.isEmpty(liveInfo.getReplayUrl())) {
            liveInfo.setReplayUrl(live_title_text1.getHint().toString());
        }
        // A JSONException is only printed, and the object is returned with whatever keys were put
        // before it.
        try {
            data.put("id", liveInfo.getTitle());
            data.put("conferenceId", liveInfo.getOrganizer());
            data.put("imgUrl", liveInfo.getCoverUrl());
            data.put("password", liveInfo.getDate());
            data.put("introduce", liveInfo.getLocation());
            data.put("introduceImgs", introduceImg);
            data.put("contentType", contentType);
            data.put("payType", payType);
            data.put("lookBack", liveInfo.isPinned());
            data.put("title", liveInfo.getReplayUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void onUploadStart() {
        // Skipped while the activity is finishing; loadingDialog then keeps its previous value.
        if (!isFinishing())
            loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void onUploadEnd() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void onUploadCancel() {
        // Flips the pinned flag back, then updates the button text and shows the matching toast.
        // The toggle button itself is not changed here.
        liveInfo.setPinned(!liveInfo.isPinned());
        if (liveInfo.isPinned()) {
            playback_btn.setText(getString(R.string.str_live_close_playback));
            addImagePath(getString(R.string.str_live_open_playback2));
        } else {
            playback_btn.setText(getString(R.string.str_live_open_playback));
            addImagePath(getString(R.string.str_live_close_playback2));
        }
    }

    @Override
    public boolean isUploading() {
        // Parses as (!isPinned()) == originalLookBack. It returns true only when the live has
        // ended and the current pinned flag differs from the value loaded in clearMedia.
        if (liveInfo.getLiveStatus().equals(Conference.LiveStatus.Live_End) && !liveInfo.isPinned() == originalLookBack) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasMedia() {
        // The password may be left empty, but an entered one must be exactly four characters;
        // "12345" fails and shows the pin error toast.
        if (CommonUtils.isEmpty(liveInfo.getDate()) || liveInfo.getDate().length() == 4) {
            return true;
        }
        addImagePath(getString(R.string.str_live_pin_error));
        return false;
    }

    @Override
    public void onPreview() {
        // Does nothing if the popup was never created or is already closed, which lets onDestroy
        // and removeMediaAt call it unconditionally.
        if (this.changeImgPopup != null && this.changeImgPopup.isShowing())
            this.changeImgPopup.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the category result. The label is refreshed even when no data came back.
        if (requestCode == requestCodeLiveType && resultCode == LiveTypeActivity.resultCode) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                ConferenceSummary typeBean = (ConferenceSummary) bundle.get(BroadcastConstants.EXTRA_LIVE_BEAN);
                liveInfo.setCategory(typeBean.getCategory());
            }
            content_type_text.setText(ConferenceParser.getLiveTypeName(LiveActivity.this, liveInfo.getCategory()));
        }
        // This branch only routes the picture selector request codes. The three checks around it
        // are independent, so a single result is tested against each of them.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1://直播封面
                    // 图片选择结果回调
                    List<LocalMedia> newSelectImages = PictureSelector.obtainMultipleResult(data);
                    // The picked cover goes to CorpImgActivity for cropping instead of being used
                    // directly.
                    Intent intent = new Intent(this, CorpImgActivity.class)
                            .putExtra(BroadcastConstants.EXTRA_LOCAL_MEDIA_LIST, (ArrayList<LocalMedia>) newSelectImages);
                    // 123123 is the request code for the crop screen, and its result is handled
                    // below when the result code is RESULT_CROPPED.
                    startActivityForResult(intent, 123123);
                    break;
                case PictureConfig.CHOOSE_REQUEST://直播介绍图片
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // New picks are appended to what is already selected; add_img is hidden even
                    // if the returned list is empty.
                    add_img.setVisibility(View.GONE);
                    selectedImages.addAll(selectList);
                    if (selectedImages.size() > 0) {
                        notifyImageChanged();
                    }
                    break;
                default:
                    break;
            }
        }
        // The editor returns the full remaining image list, which replaces selectedImages, along
        // with the ids of deleted server images.
        if (requestCode == requestCodeLiveImg && resultCode == LiveImgActivity.resultCode) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                ArrayList<LocalMedia> selectList = (ArrayList<LocalMedia>) bundle.get(BroadcastConstants.EXTRA_LOCAL_MEDIA_LIST);
                selectedImages.clear();
                selectedImages.addAll(selectList);
                if (selectedImages.size() == 0) {
                    add_img.setVisibility(View.VISIBLE);
                }
                notifyImageChanged();
                ArrayList<String> deleteList = (ArrayList<String>) bundle.get(BroadcastConstants.EXTRA_DELETE_PID_LIST);
                // Deleted ids are removed from the tags, so getShareJson no longer lists them.
                // They are also added to introduceImgUrls for the presenter.
                removeUploadedImgUrls(deleteList);
                introduceImgUrls.addAll(deleteList);
            }
        }

        if (requestCode == 123123 && resultCode == CorpImgActivity.RESULT_CROPPED) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                String imgPath = (String) bundle.get(BroadcastConstants.EXTRA_IMG_PATH);
                ArrayList<LocalMedia> newSelectImages = new ArrayList<>();
                LocalMedia lm = new LocalMedia();
                lm.setCompressPath(imgPath);
                lm.setCompressed(true);
                String url2;
                if (imgPath.trim().toString().startsWith("https://") || imgPath.trim().toString().startsWith("http://") || imgPath.trim().toString().startsWith("file://")) {
                    url2 = imgPath.trim().toString();
                } else {
                    url2 = "file://" + imgPath.trim().toString();
                }
                Picasso.get().load(url2).into(warm_up_img);
                newSelectImages.add(lm);
                // The cropped image is shown as the cover at once and passed to the presenter with
                // 1, the same code used for the cover pick.
                presenter.showPreview(newSelectImages, 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every view click, including the popup rows, is handled by the presenter.
        presenter.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any other setup.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        app = MyApplication.getInstance();
        // ButterKnife
        unbinder = ButterKnife.bind(this);
        readIntentExtras();
        // Built after readIntentExtras so it receives the conference from the intent, and before
        // initViews because the edit branch calls presenter.showPickerGrid.
        presenter = new LivePresenter(this, this, liveInfo, liveDetail);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (cachedBitmap != null) cachedBitmap.recycle();
        // Closes the popup so its window is not left attached to a destroyed activity.
        onPreview();
        unbinder.unbind();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position equal to the image count, one past the last image, opens the gallery. Any
        // other position opens LiveImgActivity with the current images and tag ids.
        if (position == selectedImages.size()) {
            //进入相册
            removeMediaAt(PictureConfig.CHOOSE_REQUEST);
        } else {
            //直播介绍图片
            Intent intentEdit = new Intent(this, LiveImgActivity.class);
            intentEdit.putExtra(BroadcastConstants.EXTRA_LOCAL_MEDIA_LIST, selectedImages);
            intentEdit.putExtra(BroadcastConstants.EXTRA_IMG_PID_LIST, liveInfo.getTags());
            startActivityForResult(intentEdit, requestCodeLiveImg);
        }
    }

    @Override
    public void onSubmit() {
        // Ends the screen without setting a result for the caller.
        finish();
    }
}
