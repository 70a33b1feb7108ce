/*
 * Callbacks a document list screen implements: paged result delivery, refresh and load-more
 * switches, toasts and messages, a per-item selection check, and opening playback for a conference
 * transfer task.
 */
package com.hospital.webrtcclient.document.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

/**
 * 文档列表回调接口
 */
public interface DocumentListView {
    /**
     * Has the page methods of DocumentPageView and adds showMessage and openPlayActivity.
     */
    void setTotalPages(int totalPages);

    void openPlayActivity(TransferTask task, Conference conference);

    void setRecords(ArrayList<DocumentItem> itemList);

    void showToast(int strId);

    void showMessage(String text);

    void setRefreshEnabled(boolean enabled);

    /**
     * Answers, for one item, whether the screen currently holds it as selected.
     */
    boolean isSelected(DocumentItem item);

    void setLoadMoreEnabled(boolean enabled);

    void updateLoadMoreState();

    boolean isRefresh();
}
