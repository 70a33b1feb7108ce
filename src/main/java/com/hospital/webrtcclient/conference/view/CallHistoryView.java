/*
 * Operations a call-history screen offers its presenter: record list display, edit mode,
 * all/missed tab highlighting, delete and clear confirmations, and closing a slid-open row.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.p2pcall.CallLogEntry;

import java.util.ArrayList;

public interface CallHistoryView {

    void showDeleteConfirm(final int position);

    void showCallRecords(ArrayList<CallLogEntry> callRecords);

    void setEditMode(boolean editMode);

    void clearTabs();

    void setAdapterEditMode(boolean editMode);

    void showMissedTab();

    void hideMenuPlaceholder();

    void showAllTab();

    void showClearConfirm();

    void showClearAllPopup();

    void closeSlidedItem();

}
