package com.hospital.webrtcclient.document.view;

import java.util.ArrayList;

import com.hospital.webrtcclient.document.model.DocumentItem;

/**
 * Grid form of the page calls; it adds empty-view toggling and has no isDocumentSelected.
 */
public interface DocumentGridView {
    void setCurrentPage(int index);

    void setDocumentList(ArrayList<DocumentItem> list);

    void onItemRemoved(int pos);

    void showMessage(String text);

    void setCheckable(boolean checkable);

    void setSelectAll(boolean active);

    void finishEdit();

    boolean isEditing();

    void showEmptyView();

    void hideEmptyView();
}
