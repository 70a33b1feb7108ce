/*
 * Runs a head-image change from end to end. With storage mounted and the camera and storage
 * permissions granted, it opens user info and then the head image screen, chooses take photo,
 * grants the app's permission screen, and catches the camera intent. It then acts as the camera:
 * it writes a PNG to the intent's output URI and returns RESULT_OK. It waits until the portal's
 * user record holds a different headImageUrl, and restores the old URL afterwards.
 */
package com.hospital.webrtcclient.myhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import android.widget.ImageView;

import com.hospital.webrtcclient.R;

import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.PortalServer;

/** My page → user info → my head image → change → camera → the picture is uploaded as the form's "file" part. */
@RunWith(RobolectricTestRunner.class)
public class UserHeadActivityTest {

    @Test
    public void changeHeadImageByCamera() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted and both permissions are granted up front, before any
        // screen checks them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity info = MyPage.entry(MyPage.open("1001"), R.id.head_image);
        // The record comes straight from PortalServer's data, so the upload's effect can be seen
        // there without signing in again.
        JSONObject user = PortalServer.get().find("users", "id", "1001");
        String before = user.optString("headImageUrl");
        // once the user-info screen shows the head image, tapping it opens the picture
        ImageView picture = info.findViewById(R.id.head_image);
        await(() -> picture.getDrawable() != null);
        // The head row of the user-info screen leads to UserHeadActivity.
        Activity head = MyPage.entry(info, R.id.head_relative);
        assertTrue(head instanceof UserHeadActivity);

        head.findViewById(R.id.change_head_text).performClick();
        // the popup's "take photo" row, then the permission screen, then the camera
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.takephoto_relative).performClick();
        // grant answers the permission screen that startNext brings up, and only after that is the
        // camera intent found.
        grant(startNext(head));
        Intent camera = shadowOf(head).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera writes its picture where it was told to
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A filled 120 by 160 bitmap gives the upload real image data; its colour plays no part in
        // the checks.
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 120, 200));
        try (OutputStream fos = app.getContentResolver().openOutputStream(out)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        // The result data is null because the picture already sits at the output URI, so the
        // screen has to read it from there.
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);

        try {
            // Any change of the URL counts as the upload having reached the portal; finally then
            // writes the old URL back.
            await(() -> !before.equals(user.optString("headImageUrl")));
        } finally {
            user.put("headImageUrl", before);
        }
    }
}
