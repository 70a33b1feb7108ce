/*
 * Declares the callbacks a presenter uses to drive one meeting's recording list: filling it with
 * DocumentItems, toasts, opening a recording by TransferTask and Conference, selection count,
 * title and bottom layouts, and the detail and contact pages.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.TransferTask;
import com.hospital.webrtcclient.document.model.DocumentItem;

import java.util.ArrayList;

/**
 * 会议录像列表 - 视图层: the recordings of one meeting, their selection and where they lead.
 */
public interface MeetingRecordListView {

    void setDocuments(ArrayList<DocumentItem> documentItems);

    void showToast(String msg);

    void openRecordVideo(TransferTask task, Conference conference);

    void updateSelectedCount();

    void updateSelectedLayout();

    void updateTitleVisibility();

    void refreshList();

    void close();

    void openDocumentDetail();

    void cancelSelection();

    void chooseContacts();
}
