/*
 * Declares the presenter contract for a conference screen: address and PIN checks, video and audio
 * mute settings, receiver registration, click and navigation handling, refresh and filtering of
 * chosen contacts.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.view.View;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public interface ConferencePresenter {

    boolean isValidAddress(String address);

    boolean isPinMatching(String newPin, String confirmPin);

    void setVideoAudio(boolean muteVideo, boolean muteAudio);

    void registerReceivers();

    void onClick(View view);

    void onBack();

    void onCancel();

    void refresh();

    ArrayList<ContactDetail> filterContacts(ArrayList<ContactDetail> chosenMembers);
}
