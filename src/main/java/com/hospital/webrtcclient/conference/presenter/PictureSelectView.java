/*
 * Declares what a picture picker screen exposes: showing or hiding the picker grid, click
 * handling, and previewing a media list from a given index.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.view.View;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

public interface PictureSelectView {

    void showPickerGrid();

    void onClick(View view);

    void showPreview(ArrayList<LocalMedia> medias, int position);

    void hidePickerGrid();
}
