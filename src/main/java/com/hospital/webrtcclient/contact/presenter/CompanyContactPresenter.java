/*
 * Declares what a company contact screen needs: read launch options from a Bundle, load contacts
 * by search text and page, mark contacts selected by key, handle row clicks, and expose the three
 * lists.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public interface CompanyContactPresenter {
	void readArguments(Bundle arguments);
	ArrayList<ContactDetail> getContacts();
	ArrayList<ContactDetail> getSelectedContacts();
	ArrayList<ContactDetail> getFavoriteContacts();
	void loadContacts(String searchText, int pageIndex, String refreshCode);
	void setContactSelected(String key, boolean isSelected);
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
