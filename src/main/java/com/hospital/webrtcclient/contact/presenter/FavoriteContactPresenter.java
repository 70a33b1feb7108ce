/*
 * Declares a favorites presenter: read launch options, load favorites, expose the list, handle row
 * clicks and row actions by group and child position.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.ArrayList;

public interface FavoriteContactPresenter {
	void readArguments(Bundle arguments);
	void loadFavorites();
	ArrayList<ContactDetail> getContacts();
	void onItemClick(AdapterView<?> parent, View view, int position, long id);
	int onItemAction(View view, int groupPosition, int childPosition, int itemType);
}
