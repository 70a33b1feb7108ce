/*
 * Operations the join presenter calls on its screen: reading the typed address and name, showing
 * progress and messages, and opening the related pages.
 */
package com.hospital.webrtcclient.conference.view;

import com.hospital.webrtcclient.contact.model.ContactDetail;

/**
 * The join screen of a known meeting as NewMeetingLoginPresenter drives it: join in the app, or
 * have the server dial a SIP terminal into the meeting.
 */
public interface LoginView {
    /**
     * getAddress and getDisplayName give the presenter what the user entered.
     */
    String getAddress();

    String getDisplayName();

    void hideLoading();

    void showMessage(String message);

    void showLoginProgress();

    void showConnecting();

    /** Another call is in progress: asks before it is left for this meeting. */
    void showCallConfirm(boolean sip, String number, String pin, String address);

    void openAddressPicker();

    void openHistory();

    void openSipEnter();

    void openAppEnter();

    void openCall();

    void closePage();

    void refreshHistory();

    void refreshList();

    void setSelectedContact(ContactDetail contact);
}
