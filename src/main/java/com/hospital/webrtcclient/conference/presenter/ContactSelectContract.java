/*
 * Declares what a contact-picking screen calls on its presenter: the initial load, activity
 * results, button clicks and list-row taps.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

public interface ContactSelectContract {
    void loadContacts();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onClick(View view);
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
