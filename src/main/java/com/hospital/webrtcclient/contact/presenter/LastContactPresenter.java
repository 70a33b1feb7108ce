/*
 * Fetches recent contacts from the server and handles taps on them. A tap either hands one contact
 * straight to the view or toggles it in a selection list. readArguments sets the mode flags and
 * the selected and excluded lists. Both loadContacts and onItemClick read these, so it has to run
 * before either of them. The contacts list is filled only inside the server callback, and
 * onItemClick indexes into it by list position.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.ContactSelectionCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastContactPresenter implements ContactListPresenter {

    private ContactSelectionCallback view;
    private boolean isGroupMode = false;
    private boolean isMultiSelect = false;
    private boolean isSingleChoice = false;
    private boolean isCreatingGroup = false;
    private boolean isFromSearch = false;
    /**
     * The same list instance is kept for the life of the presenter. loadContacts clears and
     * refills it in place, so a reference obtained from getContacts sees each reload.
     */
    private ArrayList<ContactDetail> contacts = new ArrayList<>();
    private ArrayList<ContactDetail> selectedContacts = new ArrayList<>();
    private ArrayList<ContactDetail> excludedContacts = new ArrayList<>();

    public LastContactPresenter(ContactSelectionCallback view) {
        this.view = view;
    }

    @Override
    public ArrayList<ContactDetail> getContacts() {
        return contacts;
    }

    /**
     * Reads the selection flags and the contact lists from the arguments bundle.
     */
    @Override
    public void readArguments(Bundle bundle) {
        isMultiSelect = bundle.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
        isGroupMode = bundle.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        isCreatingGroup = bundle.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
        isSingleChoice = bundle.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
        isFromSearch = bundle.getBoolean(BroadcastConstants.EXTRA_IS_MINUS,false);
        // The casts are unchecked. A key that is absent makes the field null, replacing the empty
        // list it started with.
        selectedContacts = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        excludedContacts = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes contacts, so it must follow the order in which loadContacts added the
        // parsed entries.
        final ContactDetail contact = contacts.get(position);
        // Without multi-select, a tap only reports the contact to the view and leaves every
        // selection list untouched.
        if (!(isMultiSelect)) {
            this.view.onContactAdded(contact);
            return;
        }
        if (isGroupMode) {
            // In group mode the toggle is done by ContactUtils by location. The whole selected
            // list is then pushed to the view and the list is redrawn.
            ContactUtils.toggleCheckedByLocation(contact, selectedContacts);
            this.view.onContactsLoaded(selectedContacts);
            this.view.refreshList();
            return;
        }
        //if it is marked as favorite or was deleted we should not do anything
        if (contact.isFavorite() || contact.isDeleted()) {
            return;
        }
        //if is blocked we want to deselect it
        if (contact.isBlocked2()) {
            // Entries are matched by their location string. Only the first match is removed and
            // its blocked flag cleared, because the loop stops there.
            for (int i = 0; i < selectedContacts.size(); i++) {
                final String location1 = selectedContacts.get(i).getLocation();
                final String location2 = contact.getLocation();
                if (location1.equals(location2)) {
                    contact.setBlocked(false);
                    selectedContacts.remove(i);
                    this.view.hideProgress();
                    break;
                }
            }
            //else is marked for adding
        } else {
            // The contact is appended without checking whether an entry with the same location is
            // already in selectedContacts.
            contact.setBlocked(true);
            this.view.hideProgress();
            selectedContacts.add(contact);
        }
        // Both the deselect and the add branches end here, sending the updated selection and the
        // tapped contact to the view.
        this.view.onContactsLoaded(selectedContacts);
        this.view.onContactRemoved(contact);
    }

    //Loads the last contacts from the server
    @Override
    public void loadContacts() {
        view.finishLoading();
        // The request runs asynchronously; finishLoading above is called before any response
        // arrives.
        ContactApi.getLastContacts(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object obj) {
                view.showProgress();
                view.setLoadingEnabled(true);
                Logger.t("LastContact").d("getLastContacts   "+obj);
                JSONObject result = (JSONObject) obj;
                try {
                    // When success is false, the server's msg is shown and contacts keeps its
                    // previous contents.
                    if (result.getBoolean("success")) {
                        JSONArray data = result.getJSONArray("data");
                        ArrayList<ContactDetail> list = new ArrayList<>();
                        PinyinComparator comparator = new PinyinComparator();
                        // The empty view is toggled from the raw array length before any entry is
                        // parsed, so zero entries show it.
                        view.setEmptyVisible(data.length() == 0);
                        for(int i=0;i<data.length();i++){
                            JSONObject detailEntry = (JSONObject)data.get(i);
                            ContactDetail contact = new ContactDetail();
                            ContactUtils.parseCompanyContact(contact, detailEntry);
                            // Each parsed contact takes its state from selectedContacts: its
                            // checked flag in group mode, otherwise its deleted flag. Outside
                            // group mode its favorite flag also comes from excludedContacts.
                            if(isGroupMode){
                                ContactUtils.syncCheckedFromList(contact, selectedContacts);
                            }else{
                                ContactUtils.syncDeletedFromList(contact, selectedContacts);
                            }
                            if(!isGroupMode){
                                ContactUtils.syncFavoriteFromList(contact, excludedContacts);
                            }
                            list.add(contact);
                        }
                        // contacts is replaced only after the whole array has parsed. A
                        // JSONException partway through therefore leaves the old contents in
                        // place.
                        contacts.clear();
                        contacts.addAll(list);
                        view.hideProgress();
                    }else{
                        view.showMessage(result.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String responseMessage) {
                // On failure the contact list is left as it was and loading is switched off in the
                // view.
                view.showProgress();
                view.setLoadingEnabled(false);
            }
        });
    }



}
