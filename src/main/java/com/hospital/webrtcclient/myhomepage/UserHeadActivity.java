/*
 * Shows a user's head image full screen and, when the caller allows it, lets the user replace it
 * with a camera photo or a gallery pick. The change text opens a popup whose buttons ask for
 * permissions through PermissionActivity, then start the camera or the picker with the same
 * request code. onActivityResult decodes the image, rotates it, crops it to a square, uploads it
 * and shows it; a successful upload sends a local broadcast. photoUri links takePhoto to
 * onActivityResult and is kept in the saved state bundle. A single tap closes the screen and a
 * long tap offers to save the shown image to the gallery.
 */
package com.hospital.webrtcclient.myhomepage;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.ui.MatrixImageView;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.whiteboard.util.ImageUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserHeadActivity extends CCIBaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private MatrixImageView headImage;

    /**
     * Replaced in onCreate by the EXTRA_HEAD_PATH extra, so it becomes null when the launching
     * Intent lacks that extra.
     */
    private String headPath = "";

    /**
     * Read from EXTRA_IS_MYSELF with a default of false; when false, initHeadImage hides the
     * change text, so the popup cannot be opened.
     */
    private boolean canChangeHead = false;

    /**
     * Holds the most recent decoded, rotated and square-cropped image; each result replaces it,
     * and onDestroy recycles it.
     */
    private Bitmap headBitmap;

    private Context context;

    /**
     * Assigned only in initPopupViews, so both popup animation methods need showPopup to have run
     * first.
     */
    private ViewGroup headViewGroup;

    private Animation showPopupAnimation;

    private Animation hidePopupAnimation;

    private PopupWindow popupWindow;

    /**
     * Set by takePhoto on non-KitKat levels and overwritten with the returned Uri in the URI
     * branch; it is stored in the saved state so the camera branch still finds it after the
     * activity is recreated.
     */
    private Uri photoUri = null;

    /**
     * Assigned in onCreate; notifyHeadChanged depends on it being set.
     */
    private LocalBroadcastManager broadcastManager = null;

    private ContactEditForm contactManager;

    /**
     * Keeps the bitmap last passed to the gallery save so that onDestroy can recycle it.
     */
    private Bitmap previewBitmap = null;


    //保存图片
    private void showSaveDialog(final View anchor) {
        // The anchor must be an ImageView holding a BitmapDrawable, because the click handler
        // casts both the view and its drawable.
        final View layout = getLayoutInflater().inflate(R.layout.dialog_save,
                (ViewGroup) findViewById(R.id.dialog));
        TextView deleteText = (TextView) layout.findViewById(R.id.save_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(layout);

        final AlertDialog dialog = builder.show();

        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewBitmap = ((BitmapDrawable) ((ImageView) anchor).getDrawable()).getBitmap();
                CommonUtils.saveImageToGallery(UserHeadActivity.this, previewBitmap, "");
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing when the popup was never created or is already closed, so callers need no check
     * of their own.
     */
    private void dismissPopup(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //头像上传接口
    private void uploadHead(final UploadImage uploadImage) {
        // On success the server's message is shown and the change is broadcast; on failure a toast
        // appears only for a non-empty description. The new image is set on screen in
        // onActivityResult whether or not the upload succeeds.
        HeadImageUploader.uploadHeadImage(uploadImage, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                CommonUtils.showToast(getApplicationContext(), object.toString());
                notifyHeadChanged();
            }

            @Override
            public void onFailure(String desc) {
                Log.i("apiUploadHead", "apiUploadHead  Fail");
                if (!CommonUtils.isEmpty(desc))
                    CommonUtils.showToast(getApplicationContext(), desc);
            }

        });
    }


    private void initPopupViews(View view) {
        headViewGroup = (ViewGroup) view.findViewById(R.id.head_viewgroup);
        ViewGroup takePhotoLayout = (ViewGroup) view.findViewById(R.id.takephoto_relative);
        ViewGroup chooseFromAlbLayout = (ViewGroup) view.findViewById(R.id.choose_from_album_relative);
        ViewGroup cancelLayout = (ViewGroup) view.findViewById(R.id.cancel_relative);

        takePhotoLayout.setOnClickListener(this);
        chooseFromAlbLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // The animations are loaded again on each showPopup call, since every call inflates a new
        // popup view.
        showPopupAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top);
        hidePopupAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_top_to_bottom);
    }

    private void initHeadImage() {
        headImage = (MatrixImageView) findViewById(R.id.head_image);
        CommonUtils.loadHeadImage(headPath, BroadcastConstants.EXTRA_TAG_HEAD, headImage, null);
        // A single tap closes the activity instead of zooming, and a long tap offers the save
        // dialog for the current image.
        headImage.setOnSingleTapListener(new MatrixImageView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                UserHeadActivity.this.finish();
            }
        });
        headImage.setOnLongTapListener(new MatrixImageView.OnLongTapListener() {
            @Override
            public void onLongTap() {
                showSaveDialog(headImage);
            }
        });

        TextView changeHeadText = (TextView) findViewById(R.id.change_head_text);
        changeHeadText.setOnClickListener(this);
        // Hiding the text removes the only shown way to open the change popup for a user who is
        // not the owner.
        if (!canChangeHead)
            changeHeadText.setVisibility(View.GONE);
    }

    //拍照
    private void takePhoto() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

        // On KitKat the camera is asked for a thumbnail bitmap in the "data" extra; on every other
        // level it writes the full image to photoUri, which onActivityResult reads back once the
        // result Intent carries no image.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            intent.putExtra("return-data", true);
        } else {
            // Registers the Uri the camera writes to; the camera branch of onActivityResult
            // decodes from this same Uri later.
            photoUri = ImageUtils.getMediaUri(this, 91);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, BroadcastConstants.REQUEST_CODE_HEAD_IMAGE);
        // The popup closes as soon as the camera starts, which is why the camera case in onClick
        // returns without dismissing it.
        dismissPopup(popupWindow);
    }

    private void showPopup() {

        View popupview = getLayoutInflater().inflate(R.layout.popup_getheadimg, null, false);
        // The popup is focusable and fills the screen, so its root view receives every touch
        // outside the button rows.
        popupWindow = new PopupWindow(popupview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        initPopupViews(popupview);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        popupWindow.showAtLocation(popupview, Gravity.TOP, 0, 0);
        showPopupAnimation();

        // Any touch on the popup root plays the hide animation and closes the popup; returning
        // false leaves the event unconsumed.
        popupview.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hidePopupAnimation();
                dismissPopup(popupWindow);
                return false;
            }

        });
    }

    public void notifyHeadChanged() {
        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION_MYINFO_CHANGE);
        broadcastManager.sendBroadcast(intent);
    }

    public void hidePopupAnimation() {
        Animation anim = hidePopupAnimation;

        headViewGroup.startAnimation(anim);
    }

    public void showPopupAnimation() {
        Animation anim = showPopupAnimation;
        headViewGroup.startAnimation(anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first branch handles results that carry an image. The second is reached on RESULT_OK
        // with no image, and only if photoUri is set. Any other result returns without touching
        // the view.
        if (resultCode == RESULT_OK && ImageUtils.carriesImage(data)) {//有图片返回
            // Only KitKat results that hold a "data" bitmap take this branch; any other Intent
            // with a Uri, including a KitKat one without the extra, is read as a content Uri.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && data.getParcelableExtra("data") != null) {//KitKat Bitmap返回处理
                // The file name is built from the current local time in the yyyyMMdd_HHmmss
                // pattern, prefixed with IMG_ and given a .jpg suffix.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
                String timeStamp = format.format(new Date());
                headBitmap = (Bitmap) data.getParcelableExtra("data");
                headBitmap = ImageUtils.cropToSquare(headBitmap);
                uploadHead(new UploadImage("image/jpeg", "IMG_" + timeStamp + ".jpg", headBitmap));


            } else {//处理URI
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};

                // When the query returns no cursor or no rows, img_path keeps the raw path from
                // uri.getPath().
                Cursor actualImageCursor = managedQuery(uri, proj, null, null, null);
                String img_path = uri.getPath();
                if (actualImageCursor != null && actualImageCursor.moveToFirst()) {
                    int actual_image_column_index = actualImageCursor.
                            getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    img_path = actualImageCursor.getString(actual_image_column_index);
                }
                // The picked Uri replaces photoUri, so a later result with no image would decode
                // this pick instead.
                photoUri = uri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoding fills options, and the MIME type read below comes from
                // options.outMimeType; 800 and 480 are the target sizes passed for sampling.
                headBitmap = ImageUtils.decodeSampledBitmap(context, photoUri, img_path, options,
                        800.0F, 480.0F);

                // The rotation reported by getImageDegree is applied before cropping, so the
                // square is cut from the upright image.
                headBitmap = ImageUtils.rotateBitmap(ImageUtils.getImageDegree(context, photoUri), headBitmap);


                String mimeType = options.outMimeType;
                // For "image/jpeg", indexOf("/") is 5 and the substring from 6 gives "jpeg"; a
                // type with no slash gives indexOf -1, so the whole string is kept.
                String mimeSub = mimeType.substring(mimeType.indexOf("/") + 1, mimeType.length());
                Log.d("type", mimeSub);

                headBitmap = ImageUtils.cropToSquare(headBitmap);
                uploadHead(new UploadImage(mimeType, mimeSub, headBitmap));
                headImage.setImageBitmap(headBitmap);
                Logger.t("sHeadPathsUri2").d(uri);
                // Returns here because the image was already set above, so the shared
                // setImageBitmap after the if chain runs only for the KitKat and camera branches.
                return;
            }
        } else if (resultCode == RESULT_OK && photoUri != null) {//拍照返回处理
            // A result Intent with no image and RESULT_OK is taken as the camera having written to
            // photoUri, so this path relies on takePhoto having set photoUri first.
            String img_path = photoUri.getPath();
            // Mirrors the URI branch but reads the file path straight from photoUri, since no
            // cursor lookup is done for the camera output.
            BitmapFactory.Options options = new BitmapFactory.Options();
            headBitmap = ImageUtils.decodeSampledBitmap(context, photoUri, img_path, options,
                    800.0F, 480.0F);
            headBitmap = ImageUtils.rotateBitmap(ImageUtils.getImageDegree(context, photoUri), headBitmap);

            String mimeType = options.outMimeType;
            String mimeSub = mimeType.substring(mimeType.indexOf("/") + 1, mimeType.length());
            headBitmap = ImageUtils.cropToSquare(headBitmap);
            uploadHead(new UploadImage(mimeType, mimeSub, headBitmap));
        } else {
            return;
        }
        // Shows the processed bitmap right away, before the upload callback reports its outcome.
        headImage.setImageBitmap(headBitmap);
    }

    @Override
    public void onClick(View v) {
        // Cases that return skip the dismiss at the end. The camera case returns because takePhoto
        // closes the popup itself; the album and cancel cases break so the popup closes here.
        switch (v.getId()) {
            case R.id.head_image:
                this.finish();
                return;
            case R.id.change_head_text:
                showPopup();
                return;
            case R.id.takephoto_relative:
                // Both the camera and the storage permission are requested, and takePhoto runs
                // only from onGranted.
                PermissionActivity.launchForPermissions(this, getResources().getString(R.string.str_permission_camera_storage), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions) {
                        takePhoto();
                    }
                });
                return;
            case R.id.choose_from_album_relative:
                PermissionActivity.launchForPermission(this, getResources().getString(R.string.str_permission_storage), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions) {
                        // The pick result comes back with the same request code as the camera, so
                        // onActivityResult tells the two apart by whether an image is carried.
                        Intent getImg = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(getImg, BroadcastConstants.REQUEST_CODE_HEAD_IMAGE);
                    }
                });
                break;
            case R.id.cancel_relative:
                break;
            default:
                return;
        }

        dismissPopup(popupWindow);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setupActivity runs before super.onCreate, so whatever it configures is in place before
        // the base class sets up.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_head);

        context = this;

        // Restores the camera output Uri saved by onSaveInstanceState under the same "photoUri"
        // key.
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }

        contactManager = new ContactEditForm();

        // Head image path and whether the head image may be changed
        Intent intent = getIntent();
        if (intent != null) {

            headPath = intent.getStringExtra(BroadcastConstants.EXTRA_HEAD_PATH);
            canChangeHead = intent.getBooleanExtra(BroadcastConstants.EXTRA_IS_MYSELF, false);
        }

        initHeadImage();

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // An empty builder produces a VM policy with no detections, and this replaces any VM
        // policy set earlier for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera output Uri under the key that onCreate reads back, so a camera result
        // can still be decoded after recreation.
        outState.putParcelable("photoUri", photoUri);
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the pixel memory; the isRecycled check keeps a bitmap that is already
        // recycled from being recycled again.
        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        // Cancels any upload that is still running before the activity is torn down.
        HeadImageUploader.cancelUpload();
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no further long-click handling runs for the
        // view.
        showSaveDialog(v);
        return true;
    }
}
