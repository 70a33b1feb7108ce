/*
 * Shows the contacts passed in through the add-member extra as a list, sends clicks and row taps
 * to a SelectContactPresenter, and on back returns a filtered list to the caller. persons is the
 * single list shared by the adapter and by the ContactDataSource methods the presenter uses.
 * onCreate sets up the views before reading the intent, so the adapter exists when loadContacts
 * refreshes it.
 */
package com.hospital.webrtcclient.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.presenter.SelectContactListener;
import com.hospital.webrtcclient.contact.presenter.SelectContactPresenter;

import java.util.ArrayList;

public class PersonSelectedDetailActivity extends CCIBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ContactDataSource {

  private ListView             listView;
  private TextView             titleText;

  private ArrayList<ContactDetail> persons = new ArrayList<>();

  private ContactListAdapter personAdapter;
  private boolean hasDefaultHost = false;
  private SelectContactListener presenter;
  /**
   * Passed to setResult as the result code; because it is public and static, callers can compare
   * against it.
   */
  public static int resultCode = 102;

  private void initViews() {
    findViewById(R.id.back_button).setOnClickListener(this);
    titleText = (TextView) findViewById(R.id.title_text);
    listView = (ListView) findViewById(R.id.selected_person_listview);
    personAdapter = new ContactListAdapter(this, persons, true, false, false, true);
    listView.setAdapter(personAdapter);
    listView.setOnItemClickListener(this);
  }

  private void readIntent() {
    Intent i = getIntent();
    if (i != null) {
      Bundle b = i.getExtras();
      // Expects the extras bundle and the add-member list to be present; persons is filled from
      // that list before the first refresh.
      ArrayList<ContactDetail> all = (ArrayList<ContactDetail>) b.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
      hasDefaultHost = b.getBoolean("isHaveDefaultHost", false);
      persons.addAll(all);
      loadContacts();
    }
  }

  @Override
  public ArrayList<ContactDetail> getContacts() {
    // Returns the live list rather than a new one, so changes made through it show after
    // loadContacts.
    return persons;
  }

  @Override
  public void loadContacts() {
    if (personAdapter != null)
      personAdapter.notifyDataSetChanged();

  }

  @Override
  public void saveContacts() {
    ArrayList<ContactDetail> choosed_persons = new ArrayList<>();
      for (ContactDetail person : persons) {
      // Keeps a contact when any of isBlocked2, isDeleted or isFavorite is true. For example, of
      // three persons where only the second has isFavorite set, only the second is returned.
      if (person.isBlocked2() || person.isDeleted() || person.isFavorite())
        choosed_persons.add(person);
    }
    Intent intent = new Intent();
    intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, choosed_persons);
    // This only sets the result; the activity still has to finish for the caller to receive it.
    setResult(resultCode, intent);
  }

  @Override
  public void clearContacts() {
    finish();
  }

  @Override
  public void onBackPressed() {
    // The result is set before finishing so that it reaches the caller.
    saveContacts();
    clearContacts();
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    presenter.onClick(v);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    CommonUtils.setupActivity(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_person_selected_detail);
    initViews();
    readIntent();
    // The presenter is created last, after persons has been filled from the intent.
    presenter = new SelectContactPresenter(this);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    presenter.onItemClick(parent,view,position,id);
  }
}
