/*
 * Lets the presenter read the meeting number, PIN and SIP address, mask or show the PIN, show and
 * reload the address history, take an address from a contact, start the redial lock and close the
 * screen.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.contact.model.ContactDetail;

/**
 * The screen that dials a terminal into a meeting, as TerminalJoinPresenter drives it.
 */
public interface TerminalCallView {
    String getMeetingNumber();

    String getMeetingPin();

    String getSipAddress();

    void showPin();

    void hidePin();

    void showHistory();

    void reloadHistory();

    void refreshHistory();

    void openContactPicker();

    void setSipFromContact(ContactDetail contactDetail);

    void startRedialCountdown();

    void closeActivity();
}
