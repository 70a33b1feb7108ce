/*
 * Shows the signed-in user's profile from a ContactEditForm passed in the launching intent. The
 * user can edit some fields inline, change others on a separate screen, and replace the head image
 * from the camera or gallery. Inline edits start in onClick, which swaps a label for its EditText,
 * and end in finishEditing, which calls updateUserInfo to send the change. Image results come back
 * through onActivityResult, which decodes, crops and uploads them. Successful changes send a local
 * ACTION_MYINFO_CHANGE broadcast, which this activity also receives and answers by reloading the
 * profile through fetchUserInfo.
 */
package com.hospital.webrtcclient.myhomepage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.whiteboard.util.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for every tappable view, including the option rows inside the
 * head-image popup, so all taps are routed through the switch on view id in onClick.
 */
public class UserInfoActivity extends CCIBaseActivity implements
        View.OnClickListener
{
    private CircleImageView headImage;
    /**
     * Each editable field pairs a TextView label with a hidden EditText in the same row; onClick
     * shows the EditText and finishEditing shows the label again.
     */
    private EditText nicknameEdit;
    private TextView nicknameText;
    private EditText emailEdit;
    private TextView emailText;
    private EditText nameEdit;

    private TextView nameText;
    private TextView phoneText;
    private TextView headText;
    /**
     * Holds the camera output uri set in openCamera, or the picked gallery uri. It is saved in
     * onSaveInstanceState and restored in onCreate so it survives recreation while another app is
     * in front. Its non-null value is one of the conditions for the camera branch in
     * onActivityResult.
     */
    private Uri imageUri = null;
    private List<UploadImage> uploadImages = new ArrayList<>();
    private String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
    /**
     * The profile shown on screen. It is read from the intent in onCreate, then updated in place
     * by inline edits, by the change screen's result and by fetchUserInfo. initViews dereferences
     * it directly, so the intent must carry it.
     */
    private ContactEditForm userInfo;
    /**
     * Last decoded head image; it is replaced on each image result and recycled in onDestroy.
     */
    private Bitmap headBitmap;
    /**
     * Camera/album chooser created by showHeadPopup; it stays null until the popup is first
     * opened.
     */
    private PopupWindow popupWindow;
    private Animation showAnimation;
    private Animation hideAnimation;
    private Dialog loadingDialog;
    private ViewGroup headViewGroup;
    private Context activityContext;
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Created and registered in registerUserInfoReceiver, and unregistered in onDestroy.
     */
    private BroadcastReceiver userInfoReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        // After recreation, the camera output uri is restored so that onActivityResult can still
        // find the photo the camera wrote.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        Intent intent = getIntent();

        activityContext = this;

        Bundle extras = intent.getExtras();

        if (extras != null) {
            // The cast assumes the extra is a ContactEditForm. When there are no extras, userInfo
            // stays null, and initViews needs it to be non-null.
            userInfo = (ContactEditForm) extras.get(MyHomePageFragment.CURRENT_USER_KEY);
        }

        initViews();

        registerUserInfoReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Binds every view, fills each label from userInfo and starts loading the head image. The
     * loading dialog is shown at the start and dismissed at the end of this same call.
     */
    private void initViews()
    {
        //初始化加载等待动画
        loadingDialog = DialogUtils.showLoadingDialog(this);

        ViewGroup headRelative = (ViewGroup) findViewById(R.id.head_relative);
        headRelative.setOnClickListener(this);
        ImageView back = (ImageView) findViewById(R.id.back_image);
        back.setOnClickListener(this);
        TextView back_text = (TextView) findViewById(R.id.back_text);
        back_text.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.nickname_text);
        // Each label shows the str_null text when its value is empty. The editable ones are also
        // click targets that switch to their EditText in onClick.
        nicknameText
                .setText(CommonUtils.isEmpty(userInfo.getGender()) ? getResources().getString(R.string.str_null)
                        : userInfo.getGender());
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        nicknameText.setOnClickListener(this);

        emailText = (TextView) findViewById(R.id.email_text);
        emailText.setText(CommonUtils.isEmpty(userInfo.getAddress()) ? getResources()
                .getString(R.string.str_null) : userInfo.getAddress());
        emailEdit = (EditText) findViewById(R.id.email_edit);
        emailText.setOnClickListener(this);

        RelativeLayout nameRelative = (RelativeLayout) findViewById(R.id.name_relative);
        // The name row is visible only for a verified profile. fetchUserInfo recomputes the flag
        // later but does not change this visibility.
        if (userInfo.isVerified()) {
            nameRelative.setVisibility(View.VISIBLE);
        }
        else {
            nameRelative.setVisibility(View.GONE);
        }
        nameText = (TextView) findViewById(R.id.name_text);
        nameText
                .setOnClickListener(this);
        nameText.setText(CommonUtils.isEmpty(userInfo.getOfficePhone()) ? getResources()
                .getString(R.string.str_null) : userInfo.getOfficePhone());
        nameEdit = (EditText) findViewById(R.id.name_edit);

        TextView companyText = (TextView) findViewById(R.id.company_text);
        companyText
                .setText(CommonUtils.isEmpty(userInfo.getIdCard()) ? getResources().getString(R.string.str_null)
                        : userInfo.getIdCard());

        TextView deptText = (TextView) findViewById(R.id.dept_text);
        deptText
                .setText(CommonUtils.isEmpty(userInfo.getPhotoUrl()) ? getResources().getString(R.string.str_null)
                        : userInfo.getPhotoUrl());

        TextView postText = (TextView) findViewById(R.id.post_text);
        postText
                .setText(CommonUtils.isEmpty(userInfo.getPinyinKey()) ? getResources().getString(R.string.str_null)
                        : userInfo.getPinyinKey());
        phoneText = (TextView) findViewById(R.id.phone_text);
        phoneText
                .setText(CommonUtils.isEmpty(userInfo.getBirthday()) ? getResources().getString(R.string.str_null)
                        : userInfo.getBirthday());
        phoneText.setOnClickListener(this);

        headImage = (CircleImageView) findViewById(R.id.head_image);

        headText = (TextView) findViewById(R.id.head_text);
        headText.setBackgroundResource(AvatarColors.getBackgroundRes(userInfo.getEmail()));
        // The text avatar shows the last two characters of the officePhone value, so "Zhang Wei"
        // becomes "ei"; a one-character value is shown whole. The value must be non-null here.
        String title = userInfo.getOfficePhone();
        int textLength = title.length();
        if (textLength >= 2) {
            title = title.substring(textLength-2);
        }
        headText.setText(title);

        // head_url is a format string whose placeholder is filled with the remark value;
        // fetchUserInfo later sets remark to the server's headImageUrl.
        String headPath = String.format(MyApplication.getInstance().buildH5Url(
                R.string.head_url),userInfo.getRemark());

        // Both the text avatar and the image view end up visible, and the url is put on headText's
        // tag before loadHeadImage receives both views.
        headImage.setVisibility(View.GONE);
        headText.setVisibility(View.VISIBLE);
        headText.setTag(headPath);

        headImage.setVisibility(View.VISIBLE);

        CommonUtils.loadHeadImage(headPath, BroadcastConstants.EXTRA_TAG_HEAD, headImage, headText);

        DialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * Needs camera and storage permission. It is called only from the grant callback of the
     * takephoto_relative case in onClick.
     */
    private void openCamera()
    {
        //创建拍照意图
        Intent intent = new Intent();

        //指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // On API 19 the camera is asked to return a thumbnail in the "data" extra. On other levels
        // it writes the full image to imageUri instead, and the result intent then carries no
        // image; onActivityResult relies on that to pick the imageUri branch.
        if (Build.VERSION.SDK_INT == 19) {
            intent.putExtra("return-data", true);
        }
        else {
            // On other levels a fresh media uri is created and stored in imageUri before launch,
            // so that both the result handler and onSaveInstanceState can see it.
            imageUri = ImageUtils.getMediaUri(this, 91);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        // REQUEST_CODE_HEAD_IMAGE is shared with the gallery pick and the change-info screen;
        // onActivityResult tells them apart by result code and intent content.
        this.startActivityForResult(intent, BroadcastConstants.REQUEST_CODE_HEAD_IMAGE);
    }

    /**
     * Opens UserHeadActivity with the same url that initViews builds, marked as the user's own
     * head. onClick chooses this when the head view already holds a drawable.
     */
    private void showHeadPreview()
    {
        Intent intent = new Intent(this, UserHeadActivity.class);
        String headPath = String.format(MyApplication.getInstance().buildH5Url(
                R.string.head_url),userInfo.getRemark());
        intent.putExtra(BroadcastConstants.EXTRA_HEAD_PATH, headPath);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MYSELF, true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view)
    {
        // Set only by the inline-edit cases. After the switch it decides between showing the
        // keyboard and dismissing the popup.
        EditText focusEdit = null;

        switch (view.getId())
        {
            case R.id.back_image:
            case R.id.back_text:
                finish();
                return;

            case R.id.head_relative:

                // An empty head view opens the camera/album popup directly; otherwise the current
                // image is previewed.
                if (isDrawableEmpty(headImage)) {
                    showHeadPopup();
                }
                else {
                    showHeadPreview();
                }
                return;
            case R.id.nickname_text:
                // Inline edit: hide the label, show the EditText filled with the current value (an
                // empty string instead of the placeholder) and put the cursor at its end.
                // finishEditing reverses the swap.
                nicknameText.setVisibility(View.GONE);
                nicknameEdit.setVisibility(View.VISIBLE);
                nicknameEdit
                        .setText(CommonUtils.isEmpty(userInfo.getGender()) ? ""
                                : userInfo.getGender());
                CommonUtils.moveCursorToEnd(nicknameEdit);
                focusEdit = nicknameEdit;
                break;
            case R.id.email_text:
                emailText.setVisibility(View.GONE);
                emailEdit.setVisibility(View.VISIBLE);
                emailEdit.setText(CommonUtils.isEmpty(userInfo.getAddress()) ? ""
                        : userInfo.getAddress());
                CommonUtils.moveCursorToEnd(emailEdit);
                focusEdit = emailEdit;
                break;
            case R.id.name_text:
                nameText
                        .setVisibility(View.GONE);
                nameEdit
                        .setVisibility(View.VISIBLE);
                nameEdit.setText(CommonUtils.isEmpty(userInfo.getOfficePhone()) ? ""
                        : userInfo.getOfficePhone());
                CommonUtils.moveCursorToEnd(nameEdit);
                focusEdit = nameEdit;
                break;
            case R.id.phone_text:
                // The change screen answers with RESULT_USER_INFO_CHANGED and the edited form (onActivityResult).
                startActivityForResult(new Intent(this, UserInfoChangeActivity.class)
                        .putExtra("mWebRTCUserInfo", userInfo)
                        .putExtra(BroadcastConstants.EXTRA_PERSONAL_CHANGE_TYPE, BroadcastConstants.EXTRA_PERSONAL_CHANGE_PHONE),
                        BroadcastConstants.REQUEST_CODE_HEAD_IMAGE);
                return;
            // The camera opens only after both permissions are granted. Breaking out of the switch
            // dismisses the popup at once, before the permission result arrives.
            case R.id.takephoto_relative:
                PermissionActivity.launchForPermissions(this, this.getResources().getString(R.string.str_permission_camera_storage), new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions)
                    {
                        openCamera();
                    }
                });
                break;

            // The gallery pick returns a content uri in the result intent's data, which is handled
            // by the last branch of onActivityResult.
            case R.id.choose_from_album_relative:
                PermissionActivity.launchForPermission(this, this.getResources().getString(R.string.str_permission_storage), "android.permission.WRITE_EXTERNAL_STORAGE", new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions)
                    {
                        Intent intent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, BroadcastConstants.REQUEST_CODE_HEAD_IMAGE);
                    }
                });
                break;
            // Cancel needs only the popup dismissal that follows the switch.
            case R.id.cancel_relative:
                break;

            // Unknown ids return without touching the keyboard or the popup.
            default:
                return;
        }
        // Inline edits end here with the keyboard shown. Every other case that breaks out of the
        // switch ends by dismissing the popup.
        if (null != focusEdit) {
            CommonUtils.showKeyboard(focusEdit);
            return;
        }
        dismissPopup(popupWindow);
    }

    /**
     * Hands the prepared image to HeadImageUploader. On success the server's reply is shown as a
     * toast and the change broadcast is sent, which makes this activity refetch the profile
     * through its own receiver. Callers set the image view themselves without waiting for this
     * result.
     */
    private void uploadHead(UploadImage uploadImage)
    {
        HeadImageUploader.uploadHeadImage(uploadImage,
                new ApiClient.ApiCallback()
                {
                    @Override
                    public void onSuccess(Object resultObject)
                    {
                        CommonUtils.showToast(UserInfoActivity.this,
                                resultObject.toString());
                        sendUserInfoChangedBroadcast();
                    }

                    @Override
                    public void onFailure(String msg)
                    {
                        Log.i("apiUploadHead", "apiUploadHead  Fail");
                        if (!CommonUtils.isEmpty(msg)) {
                            CommonUtils.showToast(getApplicationContext(), msg);
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // RESULT_OK with no image in the intent is the camera case where the photo was written to
        // imageUri (see openCamera). It is decoded from that uri rather than from intent data.
        if (resultCode == RESULT_OK && imageUri != null && !ImageUtils.carriesImage(intent)) {
            // options is filled by the sampled decoder, and its outMimeType is read after the
            // decode.
            String path = imageUri.getEncodedPath();
            BitmapFactory.Options options = new BitmapFactory.Options();

            headBitmap = ImageUtils.decodeSampledBitmap(activityContext, imageUri, path,
                    options, 800f, 480f);
            // The image is rotated by its recorded degree before the square crop, so the crop
            // works on the upright image.
            headBitmap = ImageUtils
                    .rotateBitmap(ImageUtils.getImageDegree(activityContext, imageUri), headBitmap);
            String mime = options.outMimeType;

            // The upload type is the part of the mime after the slash, so "image/png" gives "png".
            int pos = mime.indexOf("/");
            String type = mime.substring(pos + 1, mime.length());
            headBitmap = ImageUtils.cropToSquare(headBitmap);

            UploadImage uploadImage = new UploadImage(
                    mime, type, headBitmap);

            uploadHead(uploadImage);

            headImage.setImageBitmap(headBitmap);
        }
        else {
            // Other results are handled only for the shared request code with a non-null intent; a
            // null intent goes straight to the refetch below.
            if ((requestCode == BroadcastConstants.REQUEST_CODE_HEAD_IMAGE)
                    && (intent != null)) {
                Bundle data = intent.getExtras();
                // This result code comes from UserInfoChangeActivity. Its edited form updates
                // three labels and the matching userInfo fields, and then the change broadcast is
                // sent.
                if (resultCode == BroadcastConstants.RESULT_USER_INFO_CHANGED) {
                    ContactEditForm userInfoForm = (ContactEditForm) data
                            .get(BroadcastConstants.EXTRA_USERINFO_CHANGE);
                    phoneText.setText(CommonUtils.isEmpty(userInfoForm.getBirthday()) ? getResources()
                            .getString(R.string.str_null) : userInfoForm.getBirthday());
                    userInfo.setBirthday(userInfoForm.getBirthday());

                    nicknameText.setText(CommonUtils.isEmpty(userInfoForm.getGender()) ? getResources()
                            .getString(R.string.str_null) : userInfoForm.getGender());
                    userInfo.setGender(userInfoForm.getGender());

                    emailText.setText(CommonUtils.isEmpty(userInfoForm.getAddress()) ? getResources()
                            .getString(R.string.str_null) : userInfoForm.getAddress());
                    userInfo.setAddress(userInfoForm.getAddress());

                    sendUserInfoChangedBroadcast();
                }
                else if (resultCode == RESULT_OK) {
                    // "data"是从intent中取出来的
                    if (Build.VERSION.SDK_INT == 19
                            && intent.getParcelableExtra("data") != null) {
                        SimpleDateFormat formater = new SimpleDateFormat(
                                "yyyyMMdd_HHmmss");
                        String timestamp = formater.format(new Date());
                        String mime = "image/jpeg";
                        String type = "IMG_" + timestamp + ".jpg";

                        // The thumbnail is taken straight from the extra, so no decode or rotation
                        // step runs in this branch.
                        headBitmap = (Bitmap) intent.getParcelableExtra("data");
                        headBitmap = ImageUtils.cropToSquare(headBitmap);
                        UploadImage uploadImage = new UploadImage(
                                mime, type, headBitmap);
                        uploadHead(uploadImage);

                        headImage.setImageBitmap(headBitmap);
                    }
                    else {
                        // Otherwise this is a gallery pick. The file path is looked up through the
                        // MediaStore DATA column, and uri.getPath() is used when the cursor is
                        // null or empty.
                        Uri uri = intent.getData();
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor actualImageCursor = managedQuery(uri, proj,
                                null, null, null);
                        String img_path = uri.getPath();
                        if (actualImageCursor != null && actualImageCursor.moveToFirst()) {
                            int actual_image_column_index = actualImageCursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            img_path = actualImageCursor
                                    .getString(actual_image_column_index);
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // The picked uri is kept in imageUri because both the decoder and the
                        // rotation lookup read from it.
                        imageUri = uri;
                        headBitmap = ImageUtils.decodeSampledBitmap(activityContext,
                                imageUri, img_path, options, 800f, 480f);
                        headBitmap = ImageUtils.rotateBitmap(
                                ImageUtils.getImageDegree(activityContext, imageUri),
                                headBitmap);
                        // Here the crop runs before the mime is read, but the type is still the
                        // part after the slash, for example "jpeg" for "image/jpeg".
                        headBitmap = ImageUtils.cropToSquare(headBitmap);
                        String mime = options.outMimeType;
                        int pos = mime.indexOf("/");
                        String type = mime.substring(pos + 1, mime.length());
                        Log.d("type", type);
                        UploadImage upFile = new UploadImage(
                                mime, type, headBitmap);
                        uploadHead(upFile);
                        headImage.setImageBitmap(headBitmap);
                        Logger.t("sHeadPathsUri2").d(uri);
                    }
                }
            }
        }

        // Every result, including ones already handled above, ends by reloading the profile from
        // the server.
        fetchUserInfo();
    }

    /**
     * 展示拍照或从相册选择弹出层
     */
    @SuppressLint("InflateParams")
    private void showHeadPopup()
    {
        // The popup is full screen and focusable. A touch on its root view plays the hide
        // animation and dismisses it, while clicks on the option rows go through onClick.
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.popup_getheadimg, null,
                false);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        initPopupView(view);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // showPopupAnimation runs only after initPopupView has set headViewGroup and loaded the
        // animations.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 0);
        showPopupAnimation();

        view.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hidePopupAnimation();
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Looks up the animated panel and wires the three option rows to onClick. The two animations
     * loaded here are reused by showPopupAnimation and hidePopupAnimation.
     */
    private void initPopupView(View view)
    {
        headViewGroup = (ViewGroup) view.findViewById(R.id.head_viewgroup);
        ViewGroup takePhoto = (ViewGroup) view
                .findViewById(R.id.takephoto_relative);
        takePhoto.setOnClickListener(this);
        ViewGroup chooseFromAlbum = (ViewGroup) view
                .findViewById(R.id.choose_from_album_relative);
        chooseFromAlbum.setOnClickListener(this);
        ViewGroup cancel = (ViewGroup) view.findViewById(R.id.cancel_relative);
        cancel.setOnClickListener(this);
        showAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_bottom_to_top);
        hideAnimation = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_top_to_bottom);
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private void dismissPopup(PopupWindow pWindow)
    {
        if (pWindow == null) {
            return;
        }
        if (pWindow.isShowing()) {
            pWindow.dismiss();
        }
    }

    /**
     * Requires initPopupView to have run, since headViewGroup and both animations are set there;
     * the same holds for hidePopupAnimation.
     */
    public void showPopupAnimation()
    {
        Animation animation = showAnimation;
        headViewGroup.startAnimation(animation);
    }

    public void hidePopupAnimation()
    {
        Animation animation = hideAnimation;
        headViewGroup.startAnimation(animation);
    }

    @Override
    protected void onDestroy()
    {
        // The head bitmap is recycled here, so it must not be drawn after destruction. The
        // receiver is unregistered and any pending upload is cancelled before the base class tears
        // down.
        if (headBitmap != null) {
            headBitmap.recycle();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        //移除广播监听
        unregisterUserInfoReceiver();
        HeadImageUploader.cancelUpload();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps the camera output uri across recreation; onCreate restores it.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Enter on any action except ACTION_UP ends editing of the focused field and hides the
        // keyboard. The key is consumed, so the EditText never receives the Enter key.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
                event.getAction() != KeyEvent.ACTION_UP) {
            View view = getCurrentFocus();
            if (view != null) {
                finishEditing(view);
            }
            CommonUtils.hideKeyboard(this, view);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // 点击输入框以外的区域时结束编辑
            if (CommonUtils.shouldHideSoftInput(view, event)) {
                finishEditing(view);
                // The touch is consumed only when the keyboard was actually hidden; otherwise it
                // is dispatched as usual.
                if (CommonUtils.hideKeyboard(this, view)) {
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Treats the head view as empty when any link from the view down to the current drawable's
     * constant state is null. onClick uses this to choose between the popup and the preview.
     */
    private boolean isDrawableEmpty(ImageView headImage)
    {
        return null == headImage
                || null == headImage.getDrawable()
                || null == headImage.getDrawable().getCurrent()
                || null == headImage.getDrawable().getCurrent()
                .getConstantState();
    }
    /**
     * type selects the field: 1 sends nameEdit as officePhone, 3 sends emailEdit as address, 4
     * sends nicknameEdit as gender, and any other value sends an empty form. The same code goes to
     * UserApi.changeUserInfo and, on a success reply, picks which label and userInfo field to
     * update.
     */
    private void updateUserInfo(final int type)
    {
        ContactEditForm userinfo = new ContactEditForm();
        switch (type) {
            case 1:
                userinfo.setOfficePhone(nameEdit.getText().toString());
                break;
            case 3:
                userinfo
                        .setAddress(emailEdit.getText().toString());
                break;
            case 4:
                userinfo.setGender(nicknameEdit.getText().toString());
                break;
            default:
                break;
        }
        UserApi.changeUserInfo(userinfo, type, new ApiClient.ApiCallback()
        {
            @Override
            public void onSuccess(Object resultObject)
            {
                // The reply is read as a JSONObject with a boolean success and, on refusal, a msg
                // shown as a toast. A missing key lands in the JSONException handler.
                Logger.t("apiChangeUserInfo").i(resultObject.toString());
                try {
                    if (((JSONObject) resultObject).getBoolean("success")) {
                        sendUserInfoChangedBroadcast();
                        switch (type) {
                            case 1:
                                // Values are read again from the EditText when the reply arrives,
                                // not from the text that was sent.
                                nameText.setText(nameEdit.getText().toString());
                                userInfo.setOfficePhone(nameEdit.getText().toString());
                                break;
                            case 2:
                                break;
                            case 3:
                                emailText.setText(emailEdit.getText().toString());
                                userInfo.setAddress(emailEdit.getText().toString());
                                break;
                            case 4:
                                nicknameText.setText(nicknameEdit.getText().toString());
                                userInfo.setGender(nicknameEdit.getText().toString());
                                break;
                            case 5:
                                break;
                            default:
                                break;
                        }
                    }
                    else if (!CommonUtils.isEmpty(((JSONObject) resultObject).getString("msg"))) {
                        CommonUtils.showToast(getApplicationContext(),
                                ((JSONObject) resultObject).getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg)
            {
                Log.i("apiChangeUserInfo", "apiChangeUserInfo Fail" + msg);
                if (!CommonUtils.isEmpty(msg)) {
                    CommonUtils.showToast(getApplicationContext(), msg);
                }
            }
        });
    }

    /**
     * The EditText is always swapped back to its label first, so a skipped value leaves the old
     * label text in place. Name and nickname skip the request when blank after trimming. Email
     * shows str_err_email and skips it when isValidEmail rejects the trimmed text. Other view ids
     * are ignored.
     */
    private void finishEditing(View viewFocus)
    {
        switch (viewFocus.getId()) {
            case R.id.name_edit:
                nameEdit.setVisibility(View.GONE);
                nameText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    return;
                }
                updateUserInfo(1);
                break;

            case R.id.email_edit:
                emailEdit.setVisibility(View.GONE);
                emailText.setVisibility(View.VISIBLE);
                if (!CommonUtils.isValidEmail(emailEdit.getText().toString()
                        .trim())) {
                    CommonUtils.showToast(getApplicationContext(),
                            getResources()
                                    .getString(R.string.str_err_email));
                    return;
                }
                updateUserInfo(3);
                break;
            case R.id.nickname_edit:
                nicknameEdit.setVisibility(View.GONE);
                nicknameText.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(nicknameEdit.getText().toString().trim())) {
                    return;
                }
                updateUserInfo(4);
                break;
        }
    }
    /**
     * Reloads the profile and applies it to userInfo and the avatar. headImageUrl and name are
     * required: getString throws when either is missing, and everything after it is skipped.
     * Optional keys are applied only when present.
     */
    private void fetchUserInfo()
    {
        UserApi.getCurrentUserInfo(new ApiClient.ApiCallback()
        {
            @Override
            public void onSuccess(Object resultObject)
            {
                Log.i("apiGetCurrUserInfo", resultObject.toString());
                JSONObject jsonObject = (JSONObject) resultObject;
                try {
                    String headImg = jsonObject.getString("headImageUrl");
                    String name = jsonObject.getString("name");

                    // The server name is stored as officePhone, the field the text avatar reads,
                    // and the avatar text is rebuilt with the same last-two-characters rule as
                    // initViews.
                    userInfo.setOfficePhone(name);

                    headText.setBackgroundResource(AvatarColors.getBackgroundRes(userInfo.getEmail()));
                    String title = name;
                    int textLength = title.length();
                    if (textLength >= 2) {
                        title = title.substring(textLength-2);
                    }
                    headText.setText(title);

                    userInfo.setRemark(headImg);

                    String headPath = String.format(MyApplication.getInstance()
                            .buildH5Url(R.string.head_url), headImg);

                    CommonUtils.loadHeadImage(headPath, BroadcastConstants.EXTRA_TAG_HEAD, headImage,
                            headText);

                    // The notice flags map onto canCall, canMessage and canVideo, and each is left
                    // unchanged when its key is absent.
                    if (jsonObject.has("emailNotice")) {
                        userInfo.setCanCall(jsonObject.getBoolean("emailNotice"));
                    }
                    if (jsonObject.has("wechatNotice")) {
                        userInfo.setCanMessage(jsonObject.getBoolean("wechatNotice"));
                    }
                    if (jsonObject.has("smsNotice")) {
                        userInfo.setCanVideo(jsonObject.getBoolean("smsNotice"));
                    }
                    // Verified only when managerType is "user" and tenantId is empty; any other
                    // combination, including a missing managerType, clears it.
                    if ("user".equals(jsonObject.optString("managerType"))) {
                        if (CommonUtils.isEmpty(jsonObject.optString("tenantId"))) {
                            userInfo.setVerified(true);
                        }
                        else {
                            userInfo.setVerified(false);
                        }
                    }
                    else {
                        userInfo.setVerified(false);
                    }
                    // wxOpenId and wechatNickName are trimmed into fullName and hospitalName, with
                    // an empty string when the key is absent or blank.
                    if (jsonObject.has("wxOpenId")) {
                        userInfo.setFullName(
                                CommonUtils.isEmpty(jsonObject.getString("wxOpenId").trim()) ? ""
                                        : jsonObject.getString("wxOpenId").trim());
                    }
                    else {
                        userInfo.setFullName("");
                    }
                    if (jsonObject.has("wechatNickName")) {
                        userInfo.setHospitalName(
                                CommonUtils.isEmpty(jsonObject.getString("wechatNickName").trim()) ? ""
                                        : jsonObject.getString("wechatNickName").trim());
                    }
                    else {
                        userInfo.setHospitalName("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg)
            {
                Log.i("apiGetCurrUserInfo", "apiGetCurrUserInfo back Fail");
                if (!CommonUtils.isEmpty(msg)) {
                    CommonUtils.showToast(getApplicationContext(), msg);
                }
            }
        });
    }

    /**
     * Listens for ACTION_MYINFO_CHANGE on the local broadcast manager and refetches the profile.
     * Because sendUserInfoChangedBroadcast uses the same manager, this activity's own uploads and
     * edits also trigger a refetch.
     */
    private void registerUserInfoReceiver()
    {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent){
                if(intent != null && intent.getAction().equals(BroadcastConstants.ACTION_MYINFO_CHANGE)){
                    fetchUserInfo();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
        localBroadcastManager.registerReceiver(this.userInfoReceiver,intentFilter);
    }
    private void unregisterUserInfoReceiver()
    {
        if(this != null){
            localBroadcastManager.unregisterReceiver(userInfoReceiver);
        }
    }
    /**
     * Needs localBroadcastManager, which registerUserInfoReceiver sets during onCreate.
     */
    public void sendUserInfoChangedBroadcast()
    {
        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
        localBroadcastManager.sendBroadcast(intent);
    }
}
