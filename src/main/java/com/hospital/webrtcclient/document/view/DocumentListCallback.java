/*
 * Callbacks a document list screen implements so its logic can push paged results, switch refresh
 * and load-more, show toasts, open playback for a document or a conference transfer task, and
 * close itself.
 */
package com.hospital.webrtcclient.document.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

public interface DocumentListCallback {
    void refreshAdapter();

    void showToast(int message);

    void openPlayActivity(DocumentItem fileInfoBean);

    void updateLoadState();

    void showToast(String message);

    void setResults(ArrayList<DocumentItem> results);

    void setRefreshEnabled(boolean enabled);

    void setLoadMoreEnabled(boolean enabled);

    void setTotalPages(int totalPages);

    boolean isNewQuery();

    void finishActivity();

    void openPlayActivity(TransferTask transferTask, Conference conference);
}
