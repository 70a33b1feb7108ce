/*
 * Declares what the presenter may ask of the contacts home screen: switch pages and filters, show
 * call history and its missed count, toggle edit modes, confirm deletions and open other screens.
 * The interface itself holds no state.
 */
package com.hospital.webrtcclient.contact.view;

import com.hospital.webrtcclient.p2pcall.CallLogEntry;

import java.util.ArrayList;

/**
 * The contacts home as RecentCallListPresenter drives it: the contacts and call-history pages, the
 * history list with its all/missed filter, edit mode and missed-call count, and the screens it
 * opens.
 */
public interface RecentCallView {
    void showHistory(ArrayList<CallLogEntry> calls, boolean missed);

    void setMissedCount(int missedCount);

    void confirmDelete(int position);

    void closeOpenedItem();

    void showMorePopup();

    void finishHostActivity();

    void selectAllHistory();

    void selectMissedHistory();

    void showContactTab();

    void showCallHistoryTab();

    void openAddPersonalContact();

    void openAddGroup();

    void setHistoryEditMode(boolean isEdit);

    void setEditMode(boolean isEdit);

    void openSearch();

    void openUserInfo();

    void confirmClearAll();
}
