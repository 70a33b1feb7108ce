/*
 * Fetches contact groups through GroupApi, turns each JSON entry into a ContactGroup holding its
 * name, member count and id, and keeps them in groups for the view. Clicks and row actions only
 * forward positions to the ContactNavigator, while deleteGroup removes a group on the server and
 * then locally. The selected and favorite lists are stored by readArguments and only handed back
 * through the getters.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.GroupApi;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactGroup;
import com.hospital.webrtcclient.contact.view.ContactNavigator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupContactPresenterImpl {
	private ContactNavigator view;
	private ArrayList<ContactGroup> groups = new ArrayList<>();
	/**
	 * Both stay null until readArguments runs.
	 */
	private ArrayList<ContactDetail> selectedContacts, favoriteContacts;

	public GroupContactPresenterImpl(ContactNavigator view) {
		this.view = view;
	}

	/* Listen to touch on the group list */
	public int onItemAction(View view, int groupPosition, int childPosition, int itemType) {
		// A groupPosition of -1 skips section selection, but refreshList always runs and 0 is
		// always returned.
		if (groupPosition != -1) {
			this.view.onSectionSelected(groupPosition);
		}
		this.view.refreshList();
		return 0;
	}

	public ArrayList<ContactGroup> getGroups() {
		return groups;
	}

	/* Delete Group */
	public void deleteGroup(final int position) {
		// The group is captured before the request and removed by object on success; on failure
		// groups is left untouched.
		final ContactGroup group = this.groups.get(position);
		GroupApi.deleteGroup(group.getId(), new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("callApiDeleteGroup", "callApiDeleteGroup Success");
				Log.i("callApiDeleteGroup", response.toString());
				CommonUtils.showToast(MyApplication.getInstance().getApplicationContext(), response.toString());
				groups.remove(group);

				view.hideProgress();
			}

			@Override
			public void onFailure(String errMsg) {
				Log.i("callApiDeleteGroup", "callApiDeleteGroup Fail" + errMsg);
				if (!CommonUtils.isEmpty(errMsg)) {
					view.showMessage(errMsg);
				}
			}
		});
	}

	public void readArguments(Bundle arguments) {
		selectedContacts = (ArrayList<ContactDetail>)arguments.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
		favoriteContacts = (ArrayList<ContactDetail>)arguments.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		this.view.scrollToPosition(position);
	}

	public void loadGroups(String search) {
		this.view.finishLoading();

		GroupApi.getGroupContacts(search, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object v2) {
				Log.i("apiGetGroup", "apiGetGroup Success");
				Log.i("apiGetGroup", v2.toString());
				view.showProgress();
				view.setEmptyVisible(true);
				JSONArray jsonGroups = (JSONArray) v2;
				// A missing name, id or userGroupDetails key throws before groups.clear, so the
				// old groups are kept and hideProgress is skipped; the exception is only printed.
				try {
					ArrayList<ContactGroup> groupList = new ArrayList<>();
					for (int i = 0; i < jsonGroups.length(); i++) {
						JSONObject member = (JSONObject) jsonGroups.get(i);
						String groupName = member.getString("name");
						// The member count is the length of userGroupDetails: an entry listing
						// three users yields ContactGroup(name, 3, id).
						int userCount = member.getJSONArray("userGroupDetails").length();
						String groupId = member.getString("id");
						groupList.add(new ContactGroup(groupName, userCount, groupId));
					}

					// The new list fully replaces the old one, so an empty reply leaves groups
					// empty.
					groups.clear();
					groups.addAll(groupList);

					view.hideProgress();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errMsg) {
				Log.i("apiGetGroup", "apiGetGroup Fail" + errMsg);

				view.showProgress();
				view.setEmptyVisible(false);
				if (!CommonUtils.isEmpty(errMsg)) {
					view.showMessage(errMsg);
				}
			}
		});
	}

	public ArrayList<ContactDetail> getSelectedContacts() {
		return selectedContacts;
	}

	public ArrayList<ContactDetail> getFavoriteContacts() {
		return favoriteContacts;
	}
}
