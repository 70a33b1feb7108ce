/*
 * Screen operations a caller drives: showing loaded files or an error message, redrawing the title
 * bar, bottom bar, selected count and list, toggling selection, closing and sharing.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

/**
 * The meeting file list screen as FileListPresenterImpl drives it.
 */
public interface FileListView {
    void showFiles(ArrayList<DocumentItem> files);

    void showError(String msg);

    void updateTitleBar();

    void updateBottomBar();

    void updateSelectedCount();

    void refreshList();

    void showSelectedFiles();

    void cancelSelection();

    void close();

    void shareFiles();
}
