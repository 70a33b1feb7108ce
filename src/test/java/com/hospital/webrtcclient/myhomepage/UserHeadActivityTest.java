package com.hospital.webrtcclient.myhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;

import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PortalServer;

/** My head image → change → camera → the picture is uploaded as the form's "file" part. */
@RunWith(RobolectricTestRunner.class)
public class UserHeadActivityTest {

    @Test
    public void changeHeadImageByCamera() throws Exception {
        JSONObject user = PortalServer.start().find("users", "JSESSIONID", "s-1001");
        String before = user.optString("headImageUrl");
        MyApplication.getInstance().getUserInfo().setMobile("s-1001");
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserHeadActivity head = Robolectric.buildActivity(UserHeadActivity.class, new Intent(app, UserHeadActivity.class)
                .putExtra(BroadcastConstants.EXTRA_HEAD_PATH, "").putExtra(BroadcastConstants.EXTRA_IS_MYSELF, true)).setup().get();

        head.findViewById(R.id.change_head_text).performClick();
        // the popup's "take photo" row, then the permission screen, then the camera
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.takephoto_relative).performClick();
        grant(startNext(head));
        Intent camera = shadowOf(head).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera writes its picture where it was told to
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        try (OutputStream fos = app.getContentResolver().openOutputStream(out)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);

        await(() -> !before.equals(user.optString("headImageUrl")));
        assertNotEquals(before, user.optString("headImageUrl"));
    }
}
