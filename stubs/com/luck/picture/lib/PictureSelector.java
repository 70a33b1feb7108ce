package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2 (the library is not served). Its gallery is the device's: the
 * builder asks the system picker for images (several at once in multiple mode), and
 * obtainMultipleResult returns the pictures the picker handed back as LocalMedia, at most
 * maxSelectNum of them. No compression is done: the compressed path is the picked file's path.
 */
public final class PictureSelector {
    private static int lastMaxSelectNum = Integer.MAX_VALUE;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * mimeType is ignored and only images are asked for, where the library also opens video or
     * audio galleries.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this);
    }

    void start(PictureSelectionModel model, int requestCode) {
        lastMaxSelectNum = model.maxSelectNum;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, model.selectionMode == PictureConfig.MULTIPLE && model.maxSelectNum > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The pictures of the picker's result, in its order, as many as the last request allowed. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
        }
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris) {
            // Picks past the maximum are dropped here, while the library's own gallery stops the
            // user at it.
            if (result.size() >= lastMaxSelectNum) {
                break;
            }
            LocalMedia media = new LocalMedia();
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            media.setPath(path);
            media.setCompressPath(path);
            result.add(media);
        }
        return result;
    }
}
