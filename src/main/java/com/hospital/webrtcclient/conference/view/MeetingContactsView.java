/*
 * Contact screen for a meeting: exposes its contact list and shows loading, refreshed and empty
 * states for a presenter.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public interface MeetingContactsView {

    ArrayList<ContactDetail> getContacts();

    void showLoading();

    void hideLoading();

    void refreshContacts();

    void showEmpty();

}
