package com.hospital.webrtcclient.document.view;

import java.util.ArrayList;

import com.hospital.webrtcclient.document.model.DocumentItem;

/**
 * Grid form of the page calls; it adds the list and parent refreshes and has no isSelected.
 */
public interface DocumentGridView {
    void setTotalPages(int totalPages);

    void setRecords(ArrayList<DocumentItem> itemList);

    void showToast(int strId);

    void showMessage(String text);

    void setRefreshEnabled(boolean enabled);

    void setLoadMoreEnabled(boolean enabled);

    void updateLoadMoreState();

    boolean isRefresh();

    void notifyDataChanged();

    void refreshParent();
}
