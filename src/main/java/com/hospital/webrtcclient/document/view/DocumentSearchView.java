/*
 * Callbacks a document search screen implements: loading and refresh indicators, tab selection,
 * adding one document, replacing the recent, folder and favorite lists together, messages, edit
 * and folder modes, and a conference dialog for a transfer task.
 */
package com.hospital.webrtcclient.document.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

public interface DocumentSearchView {
    void showLoading();

    void hideLoading();

    void setRefreshing(boolean refreshing);

    void selectPosition(int rightPosition);

    void addDocument(DocumentItem documentItem);

    void refreshDocumentLists(ArrayList<DocumentItem> mDocumentRecentList, ArrayList<DocumentItem> mDocumentFolderList,
                              ArrayList<DocumentItem> mDocumentFavoriteList);

    void showMessage(String text);

    void setEditMode(boolean isEditMode);

    void setFolderMode(boolean folderMode);

    void showConferenceDialog(TransferTask transferTask, Conference conference);
}
