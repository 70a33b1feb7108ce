/*
 * Declares loading, saving and clearing a contact store, and a getter returning its contacts.
 */
package com.hospital.webrtcclient.contact.view;

import java.util.ArrayList;

import com.hospital.webrtcclient.contact.model.ContactDetail;

public interface ContactDataSource {
    void loadContacts();
    void saveContacts();
    void clearContacts();

    ArrayList<ContactDetail> getContacts();
}
