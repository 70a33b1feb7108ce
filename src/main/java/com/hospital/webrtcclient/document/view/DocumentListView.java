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
     * Has the page methods of DocumentPageView and adds showMessage and joinConference.
     */
    void setCurrentPage(int index);

    void joinConference(TransferTask transferTask, Conference conference);

    void setDocumentList(ArrayList<DocumentItem> list);

    void onItemRemoved(int pos);

    void showMessage(String text);

    void setCheckable(boolean checkable);

    boolean isDocumentSelected(DocumentItem documentItem);

    void setSelectAll(boolean active);

    void finishEdit();

    boolean isEditing();
}
