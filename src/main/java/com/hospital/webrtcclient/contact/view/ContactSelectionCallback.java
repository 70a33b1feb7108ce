/*
 * Declares callbacks reporting loaded, added and removed contacts, plus view controls for
 * messages, empty state, loading state, progress and list refresh; ContactSelectionView declares
 * the same members plus confirmSelection.
 */
package com.hospital.webrtcclient.contact.view;

import java.util.ArrayList;

import com.hospital.webrtcclient.contact.model.ContactDetail;

public interface ContactSelectionCallback {
    void onContactsLoaded(ArrayList<ContactDetail> contacts);
    void onContactAdded(ContactDetail contact);
    void onContactRemoved(ContactDetail contact);
    void showMessage(String message);
    void setEmptyVisible(boolean visible);
    void setLoadingEnabled(boolean enabled);
    void finishLoading();
    void showProgress();
    void hideProgress();
    void refreshList();
}
