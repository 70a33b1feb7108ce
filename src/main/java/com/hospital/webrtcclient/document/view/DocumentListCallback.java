package com.hospital.webrtcclient.document.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

/**
 * Calls a document list page makes on its host: selection, removal, paging, loading state and
 * joining a conference.
 */
public interface DocumentListCallback {
    void clearSelection();

    /**
     * Removes by list index; removeDocument removes by item.
     */
    void removeAt(int pos);

    void removeDocument(DocumentItem documentItem);

    void reload();

    void setTitle(String title);

    void setDocuments(ArrayList<DocumentItem> list);

    void setVisible(boolean visible);

    void setLoadingVisible(boolean visible);

    void setPageIndex(int index);

    boolean isSelectMode();

    void hideLoading();

    void joinConference(TransferTask transferTask, Conference conference);
}
