/*
 * Handles the back button and item taps in a contact picker. A tap flips a contact's blocked flag
 * as its selection mark and reloads the view's list. Each change is posted on the default EventBus
 * as an add or remove selection event.
 */
package com.hospital.webrtcclient.contact.presenter;

import android.view.View;
import android.widget.AdapterView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.ContactDataSource;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class SelectContactPresenter implements SelectContactListener {

    private ContactDataSource view;
    /**
     * Fetched from the view on the first tap and then kept, so a list the view replaces later is
     * not seen here.
     */
    private ArrayList<ContactDetail> contacts;

    public SelectContactPresenter(ContactDataSource view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button : {
                // The contacts are saved before they are cleared; reversing the calls would save
                // an emptied state.
                view.saveContacts();
                view.clearContacts();
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(contacts==null)
            contacts= this.view.getContacts();

        final ContactDetail contact = contacts.get(position);
        //if is a favorite user ignore it.
        if(contact.isFavorite()){
            return;
        }

        // The event type follows the new flag: a contact just marked blocked posts
        // ADD_SELECT_CONTACT, one just unmarked posts REMOVE_SELECT_CONTACT.
        contact.setBlocked(!contact.isBlocked2());
        this.view.loadContacts();
        postSelectEvent(contact, contact.isBlocked2() ? Event.EventType.ADD_SELECT_CONTACT : Event.EventType.REMOVE_SELECT_CONTACT );
    }


    public void postSelectEvent(ContactDetail contact, Event.EventType eventType){
        final Event event = new Event();
        event.setType(eventType);
        event.setContact(contact);
        EventBus.getDefault().post(event);
    }

}
