/*
 * Lets the user pick a meeting recorder from a participant list that arrives in the intent under
 * EXTRA_SELECTED_PERSONS. A ContactSelectPresenter drives the flow and calls back through the
 * MeetingContactsView methods, whose names do not match what they do here. showLoading redraws the
 * list, getContacts exposes the live participant list, hideLoading opens the single-choice contact
 * chooser for a result, showEmpty stores the participants as this activity's result, and
 * refreshContacts closes the screen. ButterKnife binds the list view and the clicks, and every
 * click is passed to the presenter.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.presenter.ContactSelectContract;
import com.hospital.webrtcclient.conference.presenter.ContactSelectPresenter;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;

import java.util.ArrayList;

public class MeetingRecorderActivity extends CCIBaseActivity implements MeetingContactsView {

    private Unbinder unbinder;

    @BindView(R.id.participant_listview)
    ListView participant_listview;
    private ContactListAdapter adapter;

    /**
     * This empty default is overwritten by loadParticipants whenever extras exist. If the Bundle
     * lacks the key, get returns null and that null replaces the list.
     */
    private ArrayList<ContactDetail> participants = new ArrayList<>();
    /**
     * showEmpty uses this code, 22, as its result code. Inside onActivityResult, the parameter of
     * the same name hides it.
     */
    public static int resultCode = 22;
    private ContactSelectContract presenter;
    private static MeetingRecorderActivity instance;

    private void loadParticipants(){
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            participants = (ArrayList<ContactDetail>) extras.get(BroadcastConstants.EXTRA_SELECTED_PERSONS);
        }
    }

    private void setupView(){
        // The presenter is created only after participants have been loaded and the list view
        // bound. loadContacts runs last, so any callback already finds the adapter in place.
        presenter = new ContactSelectPresenter(this);
        // The adapter gets the same list reference, so changes made through getContacts show up
        // after showLoading.
        adapter = new ContactListAdapter(this, participants, true, true, false);
        participant_listview.setAdapter(adapter);
        presenter.loadContacts();
    }

    @Override
    public void showLoading(){
        if (adapter !=null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public ArrayList<ContactDetail> getContacts(){
        return participants;
    }

    @Override
    public void hideLoading(){
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        // The chooser opens in single-choice recorder mode with its select text disabled and a
        // blank ContactDetail as the default host. Its result comes back through onActivityResult
        // to the presenter.
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, true);
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, participants);
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
        intent.putExtra("isSelectTextClickable", false);
        intent.putExtra("isSelectRecorder", true);
        intent.putExtra("defaultHost", new ContactDetail());
        startActivityForResult(intent, NewMeetingActivity.REQUEST_RECORDER);
    }

    @Override
    public void showEmpty(){
        Intent resultIntent = new Intent();
        resultIntent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, participants);
        // Setting the result does not close the screen; that happens only when refreshContacts
        // calls finish.
        setResult(resultCode, resultIntent);
    }

    @Override
    public void refreshContacts(){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        presenter.onActivityResult( requestCode,  resultCode,  data);
    }

    @OnClick({R.id.back_button, R.id.contact_img})
    public void onClick(View v){
        presenter.onClick(v);
    }

    @OnItemClick(R.id.participant_listview)
    public void onItemClick(AdapterView<?> parent, View v, int i, long v3){
        presenter.onItemClick( parent,  v,  i,  v3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting_recorder);
        // Binding has to follow setContentView so the views can be found, and it must come before
        // setupView, which uses participant_listview.
        unbinder = ButterKnife.bind(this);
        instance = this;
        loadParticipants();
        setupView();
    }

    @Override
    protected void onDestroy() {
        // Unbinding clears the bound list field and removes the listeners that the binding
        // attached.
        unbinder.unbind();
        super.onDestroy();
    }


}
