/*
 * Loads the user's favorite contacts through ContactApi, sorts them with PinyinComparator and
 * keeps them in contacts, which click and action positions index into. A row click either toggles
 * the contact in selectedContacts or hands it to the view. A row action at child 0 deletes that
 * favorite on the server, then locally. readArguments should run before loadFavorites, since
 * parsing syncs every row against the bundled selected and favorite lists.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.ContactSelectionView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteContactPresenterImpl implements FavoriteContactPresenter {
	private ContactSelectionView view;
	private boolean confirmSelect = false;
	private boolean multiSelect = false;
	private boolean canDelete = false, canAdd = false, canEdit = false, canManage;
	private ArrayList<ContactDetail> contacts = new ArrayList<>();
	private ArrayList<ContactDetail> selectedContacts = new ArrayList<>();
	private ArrayList<ContactDetail> favoriteContacts = new ArrayList<>();
	/**
	 * Replaced by the bundle value in readArguments, which is null when the key is absent.
	 */
	private ContactDetail defaultHost = new ContactDetail();

	public FavoriteContactPresenterImpl(ContactSelectionView view) {
		this.view = view;
	}

	/* Listen to touch on Favorite list */
	@Override
	public int onItemAction(View view, int groupPosition, int childPosition, int itemType) {
		// Only child 0 of a real group row deletes: (3, 0) deletes contacts[3], while (3, 1) or
		// (-1, 0) only call finishLoading; the return is always 0.
		if (groupPosition != -1 && childPosition == 0) {
			deleteFavorite(groupPosition);
		}
		this.view.finishLoading();
		return 0;
	}

	@Override
	public ArrayList<ContactDetail> getContacts() {
		return contacts;
	}

	/* Delete Favorite */
	public void deleteFavorite(final int position) {
		ContactApi.cancelContactRequests();

		// The entry is captured now and removed by object on success, so a stale index is not
		// reused if the list changed in between.
		final ContactDetail contactInfo = this.contacts.get(position);
		// The delete request takes an array of locations; here it holds one.
		JSONArray locations = new JSONArray();
		locations.put(contactInfo.getLocation());

		ContactApi.deleteMyFavorites(locations, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("apiDeletePersonalContact", "Success    " + response.toString());
				contacts.remove(contactInfo);
				view.refreshList();
				view.showMessage(response.toString());
			}

			@Override
			public void onFailure(String errMsg) {
				Log.i("apiDeletePersonalContact", "apiDeletePersonalContact Fail" + errMsg);
				if (!CommonUtils.isEmpty(errMsg)) {
					view.showMessage(errMsg);
				}
			}
		});
	}

	@Override
	public void readArguments(Bundle arguments) {
		multiSelect = arguments.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
		confirmSelect = arguments.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
		canAdd = arguments.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
		canDelete = arguments.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
		canEdit = arguments.getBoolean(BroadcastConstants.EXTRA_IS_MINUS, false);
		canManage = arguments.getBoolean(BroadcastConstants.EXTRA_IS_HAVE_DEFAULT_HOST, false);
		defaultHost = (ContactDetail)arguments.get("defaultHost");
		selectedContacts = (ArrayList<ContactDetail>)arguments.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
		favoriteContacts = (ArrayList<ContactDetail>)arguments.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactDetail contact = contacts.get(position);
		if (multiSelect) {
			// Confirm mode delegates the toggle to ContactUtils, reports the selection, calls
			// confirmSelection and returns before the isBlocked2 handling.
			if (confirmSelect) {
				ContactUtils.toggleCheckedByLocation(contact, selectedContacts);
				this.view.onContactsLoaded(selectedContacts);

				this.view.confirmSelection();
				return;
			} else if (contact.isFavorite() || contact.isDeleted()) {
				return;
			}

	    /* Set selected icon */
			if (contact.isBlocked2()) {
				// Only the first entry with an exactly equal location is removed, and
				// setBlocked(false) runs only when one is found.
				for (int i = 0; i < selectedContacts.size(); i++) {
					if (selectedContacts.get(i).getLocation().equals(contact.getLocation())) {
						contact.setBlocked(false);
						selectedContacts.remove(i);
						this.view.refreshList();
						break;
					}
				}
			} else {
				contact.setBlocked(true);
				this.view.refreshList();
				selectedContacts.add(contact);
			}
			// Both branches report the new selection and then call onContactRemoved with the
			// contact, whether it was just added or removed.
			this.view.onContactsLoaded(selectedContacts);
			this.view.onContactRemoved(contact);
		} else {
			this.view.onContactAdded(contact);
		}
	}

	@Override
	public void loadFavorites() {
		this.view.showProgress();

		ContactApi.getMyFavorites("", new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object v2) {
				Log.i("apiGetMyFavorites", "apiGetMyFavorites Success   " + v2.toString());
				view.hideProgress();
				view.setLoadingEnabled(true);
				try {
					// The reply is expected to already be a JSONArray, not text; an empty array
					// clears the list and shows the empty state.
					JSONArray members = (JSONArray) v2;
					view.setEmptyVisible(members.length() == 0);
					if (members.length() > 0) {
						ArrayList<ContactDetail> contactList = new ArrayList<>();
						PinyinComparator pinyinComparator = new PinyinComparator();

						for (int i = 0; i < members.length(); i++) {
							JSONObject member = (JSONObject) members.get(i);

							ContactDetail contact = new ContactDetail();
							ContactUtils.parseCompanyContact(contact, member);

							// In confirm mode only the checked state is synced; otherwise the
							// deleted and favorite states are.
							if (confirmSelect) {
								ContactUtils.syncCheckedFromList(contact, selectedContacts);
							} else {
								ContactUtils.syncDeletedFromList(contact, selectedContacts);
							}
							if (!confirmSelect) ContactUtils.syncFavoriteFromList(contact, favoriteContacts);
							contactList.add(contact);
						}
						// The list is replaced when the response has rows; an empty response
						// clears it below.
						contacts.clear();
						contacts.addAll(contactList);
						// Sorting runs after the replace, so after a non-empty reply contacts is
						// in PinyinComparator order.
						Collections.sort(contacts, pinyinComparator);

						view.refreshList();
					} else {
						contacts.clear();
						view.refreshList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errMsg) {
				// A failure leaves contacts as they were, disables loading and passes no message
				// to the view.
				Log.i("apiGetMyFavorites", "callApiMyFavorites Fail" + errMsg);
				view.hideProgress();
				view.setLoadingEnabled(false);
				CommonUtils.isEmpty(errMsg);
			}
		});
	}
}
