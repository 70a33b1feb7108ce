/*
 * Declares view operations for a contact list: section selection, messages, empty state,
 * scrolling, progress display, finishing a load and refreshing.
 */
package com.hospital.webrtcclient.contact.view;

public interface ContactNavigator {
    void onSectionSelected(int position);
    void showMessage(String message);
    void setEmptyVisible(boolean visible);
    void scrollToPosition(int position);

    void finishLoading();
    void showProgress();
    void hideProgress();

    void refreshList();
}
