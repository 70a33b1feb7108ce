/*
 * Click and list-item tap callbacks that a contact picker forwards to its presenter.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.view.View;
import android.widget.AdapterView;

public interface SelectContactListener {
    void onClick(View v);
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
