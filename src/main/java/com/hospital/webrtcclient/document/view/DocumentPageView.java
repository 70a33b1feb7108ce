package com.hospital.webrtcclient.document.view;

import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

/**
 * Operations on one page of documents, including checkable edit mode and select-all.
 */
public interface DocumentPageView {
    void setCurrentPage(int index);

    void setDocumentList(ArrayList<DocumentItem> list);

    void onItemRemoved(int pos);

    void setCheckable(boolean checkable);

    boolean isDocumentSelected(DocumentItem documentItem);

    void setSelectAll(boolean active);

    void finishEdit();

    boolean isEditing();
}
