/*
 * Reads the first picked media item's compressed path from the intent, decodes it into a bitmap
 * and shows it, finishing with an error toast when nothing decodes. Tapping ok cuts the largest
 * centred 16:9 region from that bitmap, writes it to the cache directory and returns the file's
 * path.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 裁剪封面: shows the picked cover and, on "ok", crops its centre to the 16:9 cover frame, saves it
 * as a JPEG and returns its path under EXTRA_IMG_PATH with result code 111.
 */
public class CorpImgActivity extends CCIBaseActivity {
    /**
     * Returned as the result code itself instead of RESULT_OK, so callers must compare against
     * this value.
     */
    public static final int RESULT_CROPPED = 111;

    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_img);
        ((TextView) findViewById(R.id.title_text)).setText(getString(R.string.str_live_cover));
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        ArrayList<LocalMedia> medias = (ArrayList<LocalMedia>) getIntent().getSerializableExtra(BroadcastConstants.EXTRA_LOCAL_MEDIA_LIST);
        // Only the first item is used.
        if (medias != null && medias.size() > 0) {
            picture = decode(medias.get(0).getCompressPath());
        }
        // Covers both an empty or missing list and a path that fails to decode.
        if (picture == null) {
            CommonUtils.showToast(this, getString(R.string.str_live_cover_error));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_img)).setImageBitmap(picture);
        findViewById(R.id.ok_text).setOnClickListener(v -> crop());
    }

    private Bitmap decode(String path) {
        // content: and file: paths go through the ContentResolver; anything else is opened as a
        // plain file path.
        try (InputStream in = path.startsWith("content:") || path.startsWith("file:")
                ? getContentResolver().openInputStream(Uri.parse(path)) : new java.io.FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    private void crop() {
        int width = picture.getWidth();
        // Height is capped at 9/16 of the width, then width at 16/9 of that height: 1000x1000
        // gives 999x562 at offset (0, 219), and 1920x800 gives 1422x800 at offset (249, 0).
        int height = Math.min(picture.getHeight(), width * 9 / 16);
        width = Math.min(width, height * 16 / 9);
        Bitmap cover = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        // The timestamp gives each crop its own file.
        File file = new File(getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            // On a write failure the screen stays open, so ok can be tapped again.
            CommonUtils.showToast(this, getString(R.string.str_live_cover_error));
            return;
        }
        // The path goes back under EXTRA_IMG_PATH, with RESULT_CROPPED as the code.
        setResult(RESULT_CROPPED, new Intent().putExtra(BroadcastConstants.EXTRA_IMG_PATH, file.getAbsolutePath()));
        finish();
    }
}
