/*
 * Contract for a view that holds media selected for sharing, plus named share items and image
 * paths. It reports media selection, clearing, preview and submit, tracks an upload through start,
 * end and cancel, and builds the share data as JSON. It declares methods only.
 */
package com.hospital.webrtcclient.conference.view;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import org.json.JSONObject;

public interface MediaShareView {


    /**
     * 清除所有的媒体
     */
    void clearMedia();

    /**
     * 移除指定位置的媒体
     */
    void removeMediaAt(int index);

    /**
     * 添加要分享的图片路径
     */
    void addImagePath(String path);

    void addShareItem(String name, String url);

    /**
     * 显示媒体选择框
     */
    void showMediaPicker();

    /**
     * 清理全部分享项
     */
    void clearShareItems();

    /**
     * 获取选中的媒体数据
     */
    ArrayList<LocalMedia> getMediaList();

    ArrayList<String> getImagePaths();

    JSONObject getShareJson();

    void onMediaSelected();

    void onMediaCleared();

    void onUploadStart();

    void onUploadEnd();

    void onUploadCancel();

    boolean isUploading();

    boolean hasMedia();

    void onPreview();

    void onSubmit();
}
