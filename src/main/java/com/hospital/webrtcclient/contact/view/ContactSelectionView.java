/*
 * Declares the contact-selection view contract: receiving loaded, added and removed contacts,
 * showing messages, empty, loading and progress states, refreshing the list and confirming the
 * selection.
 */
package com.hospital.webrtcclient.contact.view;

import java.util.ArrayList;

import com.hospital.webrtcclient.contact.model.ContactDetail;

public interface ContactSelectionView {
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

    void confirmSelection();
}
