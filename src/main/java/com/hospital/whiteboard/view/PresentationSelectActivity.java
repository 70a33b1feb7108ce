/*
 * Lets the user pick or add a presentation for a conference whiteboard. The presenter is built in
 * onCreate; it reads the launching intent, loads the list, and polls only while the screen is
 * resumed. Through PresentationSelectView it calls back to refill the shared items list, open the
 * gallery or camera, or open a drawing. A captured or picked image arrives in onActivityResult,
 * where it is decoded, rotated, saved to the media store, decoded again and handed to the
 * presenter for upload. The list is then reloaded two seconds later. imageUri is kept in the saved
 * instance state so the capture target survives recreation.
 */
package com.hospital.whiteboard.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.MeetingFileListActivity;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.databinding.MeetingListBinding;
import com.hospital.webrtcclient.myhomepage.UploadImage;
import com.hospital.whiteboard.adapter.PresentationAdapter;
import com.hospital.whiteboard.presenter.PresentationPresenter;
import com.hospital.whiteboard.presenter.PresentationSelectPresenter;
import com.hospital.whiteboard.model.BoardInfo;
import com.hospital.whiteboard.util.ImageUtils;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class PresentationSelectActivity extends CCIBaseActivity implements PresentationSelectView {
    private PresentationPresenter presenter;
    private ArrayList<BoardInfo> items;
    private PresentationAdapter adapter;
    private MeetingListBinding binding;
    private android.content.Context context;
    private Bitmap bitmap;
    /**
     * Holds the target of the last camera capture or the Uri of the last picked image. It is null
     * until one is chosen and is restored in onCreate from the saved state.
     */
    private Uri imageUri =null;
    private void initViews() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_presentation_select);
        binding.titleBinding.titleText.setText(getResources().getString(R.string.str_presentation_select));
        // The adapter gets the same list object that updateItems later clears and refills, so
        // items must already exist here, as onCreate ensures.
        adapter = new PresentationAdapter(this, items);
        binding.setListAdapter(adapter);
        // Tapping a row asks the presenter to load that board's resources, and pull-to-refresh
        // reloads the whole list.
        adapter.setOnItemClickListener((boardInfo) -> presenter.loadResources(boardInfo));
        binding.setFragmentPresenter(presenter);
        binding.refreshLayout.setOnRefreshListener((OnRefreshListener) (layout) -> presenter.loadPresentations());
        binding.titleBinding.backImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                finish();
            }
        });
    }

    private void launchCamera(){
        //调用系统相机程序
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Only on API 19 is the camera asked to return the picture in the result intent, and
        // imageUri then keeps its previous value. Every other version has the camera write to a
        // media Uri that is stored in imageUri.
        if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT) {
            //不设置名字
            intent.putExtra("return-data", true);
        } else {
            imageUri = ImageUtils.getMediaUri(PresentationSelectActivity.this, 91);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        // Camera and gallery share request code 90, so onActivityResult does not check the code
        // and tells them apart by whether data carries an image.
        startActivityForResult(intent, 90);
    }

    /**
     * Reloads the list two seconds after an upload starts. The Handler is created on the calling
     * main thread, so the reload runs there.
     */
    private void reloadAfterDelay(){
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                presenter.loadPresentations();
            }
        }, 2000);
    }

    private void closeScreen(){
        finish();
    }

    @Override public void openGallery() {
        // The gallery picker starts only from onGranted, once storage permission is granted.
        PermissionActivity.launchForPermission(PresentationSelectActivity.this, getResources().getString(R.string.str_permission_storage), Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionActivity.PermissionCallbackAdapter() {
            @Override
            public void onGranted(String... permission) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 90);
            }
        });
    }

    @Override public void openFileList(Conference conference) {
        Intent intent = new Intent(this, MeetingFileListActivity.class);
        // The file list is keyed by the conference subject and receives the current items list as
        // an extra.
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_ID, conference.getSubject());
        intent.putExtra(BroadcastConstants.EXTRA_IS_PRESENTATION, true);
        intent.putExtra(BroadcastConstants.EXTRA_PRESENTATION_LIST, items);
        startActivity(intent);
    }

    @Override public void openDrawing(BoardInfo boardInfo) {
        Intent intent = new Intent(this, DrawActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, presenter.getConference());
        intent.putExtra(BroadcastConstants.EXTRA_IS_WHITEBOARD, false);
        intent.putExtra(BroadcastConstants.EXTRA_PRESENTATION, boardInfo);
        startActivity(intent);
        // This screen finishes once the drawing opens, so leaving the drawing does not come back
        // here.
        closeScreen();
    }

    @Override public void showToast(String message) {
        CommonUtils.showToast(this, message);
    }

    @Override public void updateItems(ArrayList<BoardInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override public void setRefreshing(boolean refreshing) {
        // finishRefresh is called only while a refresh is in progress, and the argument is passed
        // as its success flag.
        if(binding.refreshLayout != null && binding.refreshLayout.isRefreshing()) {
            binding.refreshLayout.finishRefresh(refreshing);
        }
    }

    @Override public void takePhoto() {
        // Camera and storage permissions are requested together, and the camera starts from
        // onGranted.
        PermissionActivity.launchForPermissions(PresentationSelectActivity.this, getResources().getString(R.string.str_permission_camera_storage), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionActivity.PermissionCallbackAdapter() {
            @Override
            public void onGranted(String... permission) {
                launchCamera();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera capture written to EXTRA_OUTPUT returns no data intent or one without an image,
        // so such a result with RESULT_OK is treated as a photo taken straight from the camera.
        if (resultCode == Activity.RESULT_OK && !ImageUtils.carriesImage(data)) { //take photo directly
            // When imageUri is null, it is rebuilt with the same getMediaUri call that
            // launchCamera uses.
            if (imageUri==null)
            {
                imageUri = ImageUtils.getMediaUri(PresentationSelectActivity.this, 91);
            }
            String fileDir = imageUri.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The capture is decoded sampled against 1920 by 1080. options is passed in so the
            // decoder can fill outMimeType, which is read below.
            bitmap = ImageUtils.decodeSampledBitmap(context, imageUri, fileDir, options, 1920f, 1080f);
            bitmap = ImageUtils.rotateBitmap(ImageUtils.getImageDegree(context,imageUri),bitmap);
            // The bitmap is rotated by the image's stored orientation and then compressed with the
            // limit of 4000 passed to compressBitmap.
            bitmap = CommonUtils.compressBitmap(bitmap,4000);
            String outType = options.outMimeType;
            int headerIndex = outType.indexOf("/")+1;
            int ender = outType.length();
            // type is the MIME subtype after the slash. For image/jpeg, headerIndex is 6, ender is
            // 10 and type is jpeg.
            String type = outType.substring(headerIndex,ender);
            // The processed bitmap is written to the media store and decoded again from the new
            // entry. The local imageUri shadows the field, so the field still names the capture
            // target.
            String newFilePath = MediaStore.Images.Media.insertImage(PresentationSelectActivity.this.getContentResolver(), bitmap, null, null);
            Uri imageUri = Uri.parse(newFilePath);
            bitmap = ImageUtils.decodeSampledBitmap(context, imageUri, fileDir, options, 1920f, 1080f);

            // The upload is started and the reload scheduled before the media session is restarted
            // below.
            presenter.uploadPicture(new UploadImage(outType,type,bitmap, 1));
            reloadAfterDelay();
            Logger.t("sHeadPathsUri1").d("111");
            //图片（图像）覆盖后，多媒体需要截停后重新推送
            MyApplication.getInstance().getWebRtcSdk().disconnectMedia();
            MyApplication.getInstance().getWebRtcSdk().escalateMedia();
            //重绘自己画面
            VideoNewActivity.getInstance().initSelfView();
            // Returning here keeps the branch below from handling the same result a second time.
            return;
        }

        if (resultCode == Activity.RESULT_OK && data != null){
            // The API 19 camera path lands here because its result carries a bitmap in the data
            // extra. That bitmap is uploaded with a fixed JPEG MIME type and extension.
            if (Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.KITKAT&&data.getParcelableExtra("data")!=null) {
                bitmap = (Bitmap) data.getParcelableExtra("data");
                bitmap = CommonUtils.compressBitmap(bitmap,4000);
                presenter.uploadPicture(new UploadImage("image/jpeg",".jpg",bitmap, 1));

            }else{
                Uri uri = data.getData();
                // Gallery picks resolve the file path through the DATA column; with no row the
                // Uri's own path stands in, as the image itself is read through the Uri.
                Cursor cursor = managedQuery(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
                String fileInfo = uri.getPath();
                if (cursor != null && cursor.moveToFirst()) {
                    int Idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    fileInfo = cursor.getString(Idx);
                }
                // Storing the picked Uri in imageUri lets it be saved with the instance state,
                // just like a camera target.
                imageUri = uri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = ImageUtils.decodeSampledBitmap(context, imageUri, fileInfo, options, 1920f, 1080f);
                bitmap = ImageUtils.rotateBitmap(ImageUtils.getImageDegree(context,imageUri),bitmap);
                String outType = options.outMimeType;
                int headerIndex = outType.indexOf("/")+1;
                int ender = outType.length();
                String type = outType.substring(headerIndex,ender);
                String newFilePath = MediaStore.Images.Media.insertImage(PresentationSelectActivity.this.getContentResolver(), bitmap, null, null);
                Uri imageUri = Uri.parse(newFilePath);
                // As in the camera branch, this second decode reads the media-store copy, and the
                // local imageUri shadows the field.
                bitmap = ImageUtils.decodeSampledBitmap(context, imageUri, fileInfo, options, 1920f, 1080f);
                presenter.uploadPicture(new UploadImage(outType,type,bitmap, 1));

            }
            // The reload is scheduled after either branch of a result that carries data. A
            // cancelled result does nothing.
            reloadAfterDelay();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setupActivity(this);
        this.presenter = new PresentationSelectPresenter(this, this);
        // context is this activity and is what the ImageUtils calls in onActivityResult receive.
        context = this;
        items = new ArrayList<>();
        if (savedInstanceState != null) {
            // Restores the capture target, so a photo taken while this activity was recreated can
            // still be read from the Uri launchCamera chose.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        initViews();
        // The launching intent is read before the first load of presentations.
        presenter.readIntent(getIntent());
        presenter.loadPresentations();
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override protected void onPause() {
        super.onPause();
        // Polling runs only between onResume and onPause.
        presenter.stopPolling();
    }

    @Override protected void onResume() {
        super.onResume();
        presenter.startPolling();
    }
}
