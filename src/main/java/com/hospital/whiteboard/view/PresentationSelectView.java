/*
 * Callbacks a presenter uses to drive the presentation-picker screen: open gallery, camera, file
 * list or drawing, show toasts, replace the list, end refresh.
 */
package com.hospital.whiteboard.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.whiteboard.model.BoardInfo;

import java.util.ArrayList;

public interface PresentationSelectView {
    void openGallery();

    void openFileList(Conference conference);

    void openDrawing(BoardInfo boardInfo);

    void showToast(String message);

    void updateItems(ArrayList<BoardInfo> items);

    void setRefreshing(boolean refreshing);

    void takePhoto();
}
