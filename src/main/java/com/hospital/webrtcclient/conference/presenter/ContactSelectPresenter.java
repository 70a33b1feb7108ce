/*
 * Tracks one checked contact in a list that the view supplies. loadContacts must run first,
 * because it stores the view's list and remembers the first checked position. onItemClick then
 * uses that position to move or toggle the check. A matching activity result refills the same list
 * object with the returned members, and button clicks are routed to view updates.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.conference.view.MeetingContactsView;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;

import java.util.ArrayList;

public class ContactSelectPresenter implements ContactSelectContract {

    private MeetingContactsView view;
    /**
     * Position of the checked contact, or -1 while none has been found or tapped; onItemClick uses
     * it to uncheck the previous choice.
     */
    private int selectedIndex = -1;
    private ArrayList<ContactDetail> contacts;

    public ContactSelectPresenter(MeetingContactsView view) {
        this.view = view;
    }

    @Override
    public void loadContacts() {
        contacts = view.getContacts();

        // Stops at the first checked entry; if none is checked, selectedIndex keeps its previous
        // value, which is -1 at the start.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).isChecked()) {
                selectedIndex = i;
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        if (data != null) {
            if (requestCode == NewMeetingActivity.REQUEST_RECORDER
                    && resultCode == MeetingRecorderActivity.resultCode) {
                Bundle bundle = data.getExtras();
                Object object = bundle.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                // The extras must hold an ArrayList of ContactDetail under this key, because the
                // cast relies on it.
                ArrayList<ContactDetail> members = (ArrayList<ContactDetail>) object;
                // Clears and refills in place, so the list object taken from the view in
                // loadContacts gets the returned members and the field is never reassigned.
                contacts.clear();
                contacts.addAll(members);
                view.showEmpty();
                view.refreshContacts();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                this.view.showEmpty();
                this.view.refreshContacts();
                break;
            case R.id.contact_img:
                this.view.hideLoading();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i,
                            long l) {
        boolean checked;
        ContactDetail contactDetail;
        // Tapping the same row again flips its check: if row 4 is checked and tapped again, it
        // becomes unchecked while selectedIndex stays 4.
        if (selectedIndex == i) {
            contactDetail = contacts.get(i);
            checked = !contacts.get(i).isChecked();
        } else {
            // Tapping a different row unchecks the previous one first: with selectedIndex 2 and a
            // tap on row 5, row 2 is cleared, row 5 is checked and selectedIndex becomes 5.
            if (selectedIndex != -1
                    && contacts.get(selectedIndex).isChecked()) {
                contacts.get(selectedIndex).setChecked(false);
            }
            checked = true;
            contactDetail = contacts.get(i);
        }
        contactDetail.setChecked(checked);
        selectedIndex = i;
        this.view.showLoading();
    }
}
