/*
 * Declares callbacks for a contact-selection screen: section, contact and tag changes, the chosen
 * contacts, and contact state changes tagged with an Event type, plus count queries, view and
 * adapter setup, list refresh, messages and confirmation.
 */
package com.hospital.webrtcclient.contact.view;

import java.util.ArrayList;

import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.contact.model.ContactDetail;

public interface ContactActionListener {
    void onSectionSelected(int position);
    void onContactToggled(ContactDetail contact);
    void onTagChanged(String tag, boolean selected);

    void onContactsChosen(ArrayList<ContactDetail> selectedContacts);
    void onContactStateChanged(ContactDetail contact, Event.EventType type);

    int getTotalCount();
    int getSelectedCount();
    void setEmptyVisible(boolean visible);
    void initViews();
    void initAdapter();
    void refreshList();

    void showMessage(String message);
    void confirmSelection();
}
