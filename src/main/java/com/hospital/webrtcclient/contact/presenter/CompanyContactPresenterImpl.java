/*
 * Loads the company contact directory page by page through ContactApi, turns each JSON row into a
 * ContactDetail and merges it into allContacts, and drives selection on row clicks. readArguments
 * should run first, because it fills selectedContacts and favoriteContacts, which appendContacts
 * syncs new rows against and onItemClick edits. loadContacts stores the sort order, and its
 * callback hands the rows to appendContacts. appendContacts then replaces, appends or prepends,
 * and each change ends in a call back to the ContactActionListener.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.ContactActionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyContactPresenterImpl implements CompanyContactPresenter {
	private String logTag = "CompanyContactFragment";
	private MyApplication app;
	private ContactActionListener view;
	private boolean confirmSelect = false;
	private boolean multiSelect = false;
	private boolean canDelete = false, canAdd = false, canEdit = false, canManage;
	/**
	 * The list that click positions index into; getContacts hands out this same instance, so
	 * callers see every later merge.
	 */
	private ArrayList<ContactDetail> allContacts = new ArrayList<>();
	private ArrayList<ContactDetail> selectedContacts = new ArrayList<>();
	private ArrayList<ContactDetail> favoriteContacts = new ArrayList<>();
	private ContactDetail defaultHost;
	private String sortOrder = "asc";

	public CompanyContactPresenterImpl(ContactActionListener view) {
		this.view = view;
		app = MyApplication.getInstance();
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
		// Absent boolean keys default to false, but Bundle.get returns null for an absent key, so
		// these two fields become null instead of keeping their empty defaults.
		selectedContacts = (ArrayList<ContactDetail>)arguments.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
		favoriteContacts = (ArrayList<ContactDetail>)arguments.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactDetail contact = allContacts.get(position);

		if (multiSelect) {
			// In confirm mode the toggle is delegated to ContactUtils, the view gets the updated
			// selection and rebuilds its adapter, and the return skips the isBlocked2 handling
			// below.
			if (confirmSelect) {
				ContactUtils.toggleCheckedByLocation(contact, selectedContacts);
				this.view.onContactsChosen(selectedContacts);

				this.view.initAdapter();
				return;
			} else if (contact.isFavorite() || contact.isDeleted()) {
				return;
			}

	    /* Set selected icon */
			if (contact.isBlocked2()) {
				// Removes only the first entry whose location matches ignoring case;
				// setBlocked(false) runs only when such an entry is found, and the break ends the
				// loop once the removal has shifted later indexes.
				for (int i = 0; i < selectedContacts.size(); i++) {
					if (contact.getLocation().equalsIgnoreCase(selectedContacts.get(i).getLocation())) {
						selectedContacts.remove(i);

						contact.setBlocked(false);
						break;
					}
				}
			} else {
				contact.setBlocked(true);
				// The row object itself is added, so the entry in selectedContacts and the row in
				// allContacts are the same instance.
				selectedContacts.add(contact);
			}

			this.view.onTagChanged(contact.getLocation(), contact.isBlocked2());
			this.view.initViews();
			this.view.onContactsChosen(selectedContacts);
			// The event type follows the flag after the toggle: a contact that was not isBlocked2
			// becomes so and sends ADD_SELECT_CONTACT, the reverse sends REMOVE_SELECT_CONTACT.
			this.view.onContactStateChanged(contact,
					contact.isBlocked2() ? Event.EventType.ADD_SELECT_CONTACT : Event.EventType.REMOVE_SELECT_CONTACT);
		} else {
			this.view.onContactToggled(contact);
		}
	}

	@Override
	public ArrayList<ContactDetail> getContacts() {
		return allContacts;
	}

	@Override
	public void loadContacts(String searchText, final int pageIndex, final String refreshCode) {
		// Keep sort order for subsequent loading
		sortOrder = refreshCode;

		this.view.refreshList();

		ContactApi.cancelContactRequests();
		ContactApi.getCompanyContactsByIndex(searchText, pageIndex, refreshCode, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object v2) {
				Logger.t(logTag).d(v2);

				final JSONObject jObj;
				try {
					// A missing success or data key throws before confirmSelection, a missing rows
					// key throws after it; either way setEmptyVisible is skipped and the exception
					// is only printed.
					jObj = new JSONObject(v2.toString());

					if (jObj.getBoolean("success")) {
						JSONObject data = jObj.getJSONObject("data");
						JSONArray jsonList = null;
						CompanyContactPresenterImpl.this.view.confirmSelection();

						jsonList = data.getJSONArray("rows");

						// Append contact list
						appendContacts(jsonList);

						CompanyContactPresenterImpl.this.view.setEmptyVisible(true);
					} else {
						CompanyContactPresenterImpl.this.view.confirmSelection();
						CompanyContactPresenterImpl.this.view.setEmptyVisible(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errMsg) {
				Logger.t(logTag).d(errMsg);
				CompanyContactPresenterImpl.this.view.confirmSelection();
				CompanyContactPresenterImpl.this.view.setEmptyVisible(false);
				if (!CommonUtils.isEmpty(errMsg)) {
					CompanyContactPresenterImpl.this.view.showMessage(errMsg);
				}
			}
		});
	}

	@Override
	public void setContactSelected(String key, boolean isSelected) {
		// Matches location exactly (case-sensitive, unlike onItemClick) and updates every matching
		// row, not just the first; initViews runs once even when nothing matches.
		for (int i = 0; i < allContacts.size(); i++) {
			if (allContacts.get(i).getLocation().equals(key)) {
				allContacts.get(i).setBlocked(isSelected);
			}
		}
		this.view.initViews();
	}

	/* Append contact list */
	public void appendContacts(JSONArray jsonList) {
		try {
			if (jsonList.length() > 0) {
				ArrayList<ContactDetail> newContactList = new ArrayList<>();
				PinyinComparator pinyinComparator = new PinyinComparator();

				for (int j = 0; j < jsonList.length(); j++) {
					JSONObject jsonDetail = (JSONObject) jsonList.get(j);

					ContactDetail contact = new ContactDetail();
					ContactUtils.parseCompanyContact(contact, jsonDetail);

					ContactUtils.syncDeletedFromList(contact, selectedContacts);
					ContactUtils.syncCheckedFromList(contact, selectedContacts);
					ContactUtils.syncFavoriteFromList(contact, favoriteContacts);
					newContactList.add(contact);
				}

				/* On the first page, replace the whole contact list */
				if (this.view.getTotalCount() == 1 && this.view.getSelectedCount() == 0) {
					// Replacement happens when the view reports a total count of 1 and no
					// selection; otherwise sortOrder decides, and a value other than asc or desc
					// leaves the new rows out of allContacts.
					allContacts.clear();
					allContacts.addAll(newContactList);
				} else if ("asc".equalsIgnoreCase(sortOrder)) {
					allContacts.addAll(newContactList);
				} else if ("desc".equalsIgnoreCase(sortOrder)) {
					// Desc prepends: with allContacts [A, B] and a page [C, D], the result is [C,
					// D, A, B].
					ArrayList<ContactDetail> rows = new ArrayList<>();
					rows.addAll(allContacts);

					allContacts.clear();
					allContacts.addAll(newContactList);
					allContacts.addAll(rows);
				}

				this.view.initViews();

				// For desc, onSectionSelected gets the page size, the index where the earlier rows
				// now start (2 in the example above); a first-page replace selects 0.
				if ("desc".equalsIgnoreCase(sortOrder)) {
					/* When scrolling up */
					this.view.onSectionSelected(newContactList.size());
				} else if (this.view.getTotalCount() == 1 && this.view.getSelectedCount() == 0) {
					this.view.onSectionSelected(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<ContactDetail> getSelectedContacts() {
		return selectedContacts;
	}

	@Override
	public ArrayList<ContactDetail> getFavoriteContacts() {
		return favoriteContacts;
	}
}
