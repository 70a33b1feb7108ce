/*
 * Declares a contact list presenter: read launch options from a Bundle, load contacts, expose the
 * list, handle a row click.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public interface ContactListPresenter {
	void readArguments(Bundle arguments);
	void loadContacts();
	ArrayList<ContactDetail> getContacts();
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
