/*
 * Shows the user's personal contacts from the server in a letter-indexed list, and works as a
 * contact picker when launched with selection extras. onCreate reads the mode flags, builds the
 * adapter over the shared contacts list, starts loadContacts and then binds the views. In
 * multi-select mode, selectedContacts backs both the horizontal strip and the count text, and each
 * row's isBlocked2 flag is kept in step with whether its location is in that list. Results go back
 * to the caller through setResult, with different codes for a confirmed selection, a back or
 * cancel, a single pick, and a recorder pick. A local ACTION_CONTACT_CHANGE broadcast reloads the
 * list until onDestroy unregisters the receiver.
 */
package com.hospital.webrtcclient.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPersonalActivity extends CCIBaseActivity implements View.OnClickListener, SelectedMemberAdapter.OnItemClickListener {
    private SlideAndDragListView listView; //列表
    private TextView emptyText;
    private FrameLayout dataFrame;
    private ContactListAdapter adapter; //列表适配器
    private ArrayList<ContactDetail> contacts; //联系数据列表
    /**
     * Contacts the caller passes under EXTRA_EXISTED_CONTACT. loadContacts marks matching rows
     * with setFavorite(true), and the row click handler ignores taps on those rows, so they cannot
     * be toggled here.
     */
    private ArrayList<ContactDetail> initialSelected;
    private SelectedMemberAdapter selectedAdapter;
    /**
     * The working selection. SelectedMemberAdapter holds this same list, so every add, remove or
     * clear must be followed by selectedAdapter.notifyDataSetChanged.
     */
    private ArrayList<ContactDetail> selectedContacts;
    private BroadcastReceiver contactChangedReceiver; //联系人的变化的广播
    private RecyclerView selectedRecycler;

    private SideBar sideBar;

    private TextView selectedNumText; //已选人数文本
    private boolean isSelectMode = false;//是否为选择模式
    private boolean isSingleChoice = false; //是否为单选模式（true为单选模式，false为多选模式）
    /**
     * Only forwarded to SearchActivity as EXTRA_IS_NEW_GROUP; it defaults to true when the intent
     * does not set it.
     */
    private boolean showSearchBar = true;
    private boolean isSearchable = false; //搜索的人员是否有条件的

    private LocalBroadcastManager localBroadcastManager = null;

    /**
     * When set, a row tap toggles that contact with single-check behaviour and returns at once
     * with MeetingRecorderActivity.resultCode; the count text and OK button stay hidden.
     */
    private boolean isSelectRecorder = false;
    /**
     * Read from the "isMinus" extra; updateSelectedCount then shows one less than the list size.
     */
    private boolean excludeSelf = false;
    /**
     * Only forwarded to PersonSelectedDetailActivity when the selected-count text is tapped.
     */
    private boolean isHaveDefaultHost = false;
    //建立菜单
    private void setupMenu() {
        //设置菜单
        listView.setMenu(MenuFactory.createMenu(this));
    }
    //删除联系人
    private void deleteContact(final int position) {
        // ContactApi.cancelContactRequests is called before the delete is sent, keyed by the
        // contact's location.
        ContactApi.cancelContactRequests();
        // The object is captured rather than the index, so onSuccess removes it with
        // remove(Object) even if positions shift before the reply arrives.
        final ContactDetail contact = contacts.get(position);
        ContactApi.deletePersonalContact(contact.getLocation(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.i("apiDeletePersonalContact", "apiDeletePersonalContact Success");
                Log.i("apiDeletePersonalContact",data.toString());
                contacts.remove(contact);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.i("apiDeletePersonalContact", "apiDeletePersonalContact Fail" + errorMsg);
                // A failure with an empty message is only logged; no toast is shown.
                if (!CommonUtils.isEmpty(errorMsg)) {
                    CommonUtils.showToast(getApplicationContext(), errorMsg);
                }
            }
        });
    }
    //打开联系人的详情
    private void openContactDetail(ContactDetail contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, true);
        intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contact);
        startActivity(intent);
    }
    //更新联系人对勾的选择状态
    private void updateCheckedState(String location, boolean isChecked) {
        // Every row with a matching location is updated, and refreshEmptyState runs for each
        // match, which also notifies the list adapter.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getLocation().equals(location)) {

                contacts.get(i).setBlocked(isChecked);
                refreshEmptyState();
            }
        }
    }

    //加载联系人
    private void loadContacts() {
        // The reply is parsed inside the callback, so the selection matching below uses whatever
        // selectedContacts and initialSelected hold when the reply is handled.
        ContactApi.getPersonalContact("", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Logger.t("apiGetPersonalContact").d(data.toString());

                try {
                    JSONArray json = (JSONArray) data;
                    // An empty reply clears the list, so contacts deleted elsewhere leave the
                    // screen as well.
                    contacts.clear();
                    if (json.length() > 0) {
                        refreshEmptyState();
                        PinyinComparator comparator = new PinyinComparator();

                        // getString throws JSONException when a key is absent. That exits the loop
                        // into the catch, so contacts keeps only the entries added so far,
                        // unsorted, and the final refreshEmptyState is skipped.
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject personalArray = (JSONObject) json.get(i);
                            ContactDetail contact = new ContactDetail();
                            // The server "id" becomes the location, the key used everywhere in
                            // this class to match selections and to delete.
                            contact.setLocation(personalArray.getString("id"));
                            if (personalArray.has("userId")) {
                                String id = personalArray.getString("userId");
                                if(!CommonUtils.isEmpty(id)) {
                                    contact.setJob(id);
                                }
                            }
                            // The mapping follows the setters as written, not the key names: for
                            // example, "name" goes through setPhone2 and "phone" through
                            // setDepartment.
                            contact.setPhone2(personalArray.getString("name"));
                            contact.setNickname(personalArray.getString("email"));
                            contact.setDepartment(personalArray.getString("phone"));
                            contact.setHeadImage(personalArray.getString("deptName"));
                            contact.setPinyin(personalArray.getString("positionName"));
                            contact.setPinyin(personalArray.getString("positionName"));
                            contact.setEmail(personalArray.getString("number"));
                            contact.setAvatarUrl(personalArray.getString("headImageUrl"));

                            // The raw headImageUrl is inserted into the head_url template from
                            // buildH5Url, replacing the raw value set just above.
                            String headUrl = personalArray.getString("headImageUrl");
                            contact.setAvatarUrl(String.format(MyApplication.getInstance().buildH5Url(R.string.head_url),headUrl));

                            if (personalArray.has("accounts")){
                                // Only the first account is read: its "address" becomes the
                                // hospital and its optional "status" the title. If the hospital is
                                // still empty, the raw "accounts" text is stored instead.
                                JSONArray hospitalArray = personalArray.getJSONArray("accounts");
                                if (hospitalArray.length()>0) {
                                    JSONObject hospitalObject = (JSONObject) hospitalArray.get(0);
                                    contact.setHospital(hospitalObject.getString("address"));
                                    if (hospitalObject.has("status")) {
                                        contact.setTitle(hospitalObject.getString("status"));
                                    }
                                }
                                if (contact.getHospital().isEmpty() || CommonUtils.isEmpty(contact.getHospital())) {
                                    contact.setHospital(personalArray.getString("accounts"));
                                }
                            }
                            // Every contact loaded from the server gets priority "1". onItemClick2
                            // uses this value to tell strip entries that came from this list.
                            contact.setPhone("1");
                            contact.setPriority("1");

                            // In recorder mode the checked flag is copied from a matching selected
                            // entry. Otherwise isBlocked2 is set to true only when the location is
                            // in selectedContacts. For example, with selected [A, B] and contact
                            // B, A sets false and then B sets true and breaks. With an empty
                            // selection, the flag keeps the new object's default.
                            if(isSelectRecorder) {
                                for (ContactDetail member : selectedContacts) {
                                    if (member.getLocation().equals(contact.getLocation())) {
                                        contact.setChecked(member.isChecked());
                                        break;
                                    }
                                }
                            }else {
                                for (ContactDetail member : selectedContacts) {
                                    if (member.getLocation().equals(contact.getLocation())) {
                                        contact.setBlocked(true);
                                        break;
                                    } else {
                                        contact.setBlocked(false);
                                    }
                                }
                            }

                            if (!isSelectRecorder) {
                                // Same scan against initialSelected, setting the favorite flag
                                // used to lock rows.
                                for (ContactDetail member : initialSelected) {
                                    if (member.getLocation().equals(contact.getLocation())) {
                                        contact.setFavorite(true);
                                        break;
                                    } else {
                                        contact.setFavorite(false);
                                    }
                                }
                            }

                            // The sort letter is set on each contact before PinyinComparator
                            // orders the list; the sidebar jump in initViews looks positions up
                            // through the adapter.
                            ContactUtils.updateSortLetter(contact);
                            contacts.add(contact);
                        }

                        Collections.sort(contacts, comparator);
                    }

                    // This runs for an empty reply too, so a cleared list shows the empty text.
                    refreshEmptyState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.i("apiGetPersonalContact", "apiGetPersonalContact Fail" + errorMsg);
                if (!CommonUtils.isEmpty(errorMsg)) {
                    CommonUtils.showToast(getApplicationContext(), errorMsg);
                }
            }
        });
    }

    /**
     * Keeps at most one checked entry in selectedContacts. The tapped contact's checked state
     * flips, and every other checked entry is unchecked and made visible. A contact not yet in the
     * list is appended as checked. Example: from [A checked, B], tapping B leaves A unchecked and
     * B checked; tapping a new C unchecks both and adds C checked.
     */
    private void toggleSelection(ContactDetail item){
        boolean isInList = false;
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getLocation().equals(item.getLocation())) {
                if(selectedContacts.get(i).isChecked()) {
                    selectedContacts.get(i).setChecked(false);
                    selectedContacts.get(i).setVisible(true);
                }else {
                    selectedContacts.get(i).setChecked(true);
                }
                isInList = true;
            } else {
                if (selectedContacts.get(i).isChecked()) {
                    selectedContacts.get(i).setChecked(false);
                    selectedContacts.get(i).setVisible(true);
                }
            }
        }
        if (!isInList) {
            item.setChecked(true);
            selectedContacts.add(item);
        }
    }

    //打开新建联系人
    private void openAddContact() {
        Intent intent = new Intent(this, AddPersonalContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL_ACTIVITY, true);
        startActivityForResult(intent, BroadcastConstants.REQUEST_ADD_PERSONAL_CONTACT);
    }

    private void initViews() {
        //已选人
        selectedNumText = (TextView) findViewById(R.id.selected_person_num_text);
        selectedNumText.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.nodata_text);
        dataFrame = (FrameLayout) findViewById(R.id.data_frame);
        //页面返回按钮
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        //页面返回文字
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setOnClickListener(this);

        LinearLayout searchLinear = (LinearLayout) findViewById(R.id.search_linear);
        searchLinear.setOnClickListener(this);

        //标注侧边栏
        TextView tvDialog = (TextView) findViewById(R.id.first_letter_text);
        sideBar = (SideBar) findViewById(R.id.letters_sidebar);
        sideBar.setTextView(tvDialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The first character of the touched letter picks a section; -1 means no row for
                // that letter, so the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        //联系人列表
        listView = (SlideAndDragListView) findViewById(R.id.personal_contact_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes contacts directly, so the adapter must show rows in
                // the same order as this list.
                ContactDetail model = contacts.get(position);
                if (isSelectMode) {
                    // A single pick returns RESULT_CONTACT_PICKED with the contact and closes at
                    // once.
                    if (isSingleChoice) {
                        //直接返回后者关闭该页面
                        Intent intent = new Intent();
                        intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, model);
                        setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
                        finish();

                    } else {
                        // Each tap in recorder mode sets the result and closes the screen, so only
                        // one toggle is ever applied per visit.
                        if(isSelectRecorder){
                            toggleSelection(model);
                            returnSelectedContacts();
                            close();
                        }else {
                            // Favorite rows are the caller's existing members and are not toggled.
                            if (!model.isFavorite()) {
                                // isBlocked2 marks a row as selected; deselecting removes the
                                // strip entry with the same location.
                                if (model.isBlocked2()) {
                                    //已选状态点击列表取消选择
                                    for (int i = 0; i < selectedContacts.size(); i++) {
                                        if (selectedContacts.get(i).getLocation().equals(model.getLocation())) {
                                            model.setBlocked(false);
                                            selectedContacts.remove(i);
                                            selectedAdapter.notifyDataSetChanged();
                                            refreshEmptyState();
                                            break;
                                        }
                                    }
                                } else {
                                    //未选点击选择
                                    model.setBlocked(true);
                                    refreshEmptyState();
                                    selectedContacts.add(model);
                                    selectedAdapter.notifyDataSetChanged();
                                }
                                //刷新已选人数
                                updateSelectedCount();
                            }
                        }
                    }
                } else {
                    openContactDetail(model);
                }
            }
        });

        listView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                // Only the first menu button, at index 0, deletes; a position of -1 is ignored.
                // The slid item is closed in every case.
                if (itemPosition != -1 && buttonPosition == 0) {
                    deleteContact(itemPosition);
                }
                listView.closeSlidedItem();
                return 0;
            }
        });

        RelativeLayout addRelative = (RelativeLayout) findViewById(R.id.add_relative);
        addRelative.setOnClickListener(this);
        // isSelectMode is already set from the intent in onCreate, because initViews runs after
        // that read.
        if (isSelectMode) {
            //增加的按钮不可见
            addRelative.setVisibility(View.GONE);

            initSelectedRecycler();
        }
    }

    /**
     * Sets the result only; close() is called right after to finish the screen.
     */
    private void returnSelectedContacts(){
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, selectedContacts);
        setResult(MeetingRecorderActivity.resultCode, intent);
    }

    private void close(){
        finish();
    }

    //刷新空白界面
    private void refreshEmptyState() {
        //若数据列表中没数据，则列表为空
        if (contacts != null) {
            // emptyText is null until initViews binds it, and in that case the adapter is not
            // notified here.
            if (null == emptyText) {
                return;
            }
            if (contacts.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                dataFrame.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.GONE);
                dataFrame.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    //初始化已选列表
    private void initSelectedRecycler(){
        selectedRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
        selectedRecycler.setVisibility(View.VISIBLE);
        selectedRecycler.setHasFixedSize(true);

        // A grid with one span and horizontal orientation gives a single scrolling row of selected
        // members.
        GridLayoutManager glm = new GridLayoutManager(this, 1);
        glm.setOrientation(GridLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(glm);

        // The adapter receives selectedContacts itself, not a copy made here.
        selectedAdapter = new SelectedMemberAdapter(selectedContacts);
        selectedAdapter.setOnItemClickListener(this);
        selectedRecycler.setAdapter(selectedAdapter);
        TextView ok = (TextView) findViewById(R.id.ok_text);
        ok.setOnClickListener(this);
        // The count text and OK button are shown only in multi-select mode when not picking a
        // recorder.
        if(isSelectMode) {
            if(!isSingleChoice) {
                // The selection extras are read only in multi-select mode, because
                // initSelectedRecycler runs only when isSelectMode is set.
                loadSelectedFromIntent();
                if(isSelectRecorder) {
                    selectedNumText.setVisibility(View.GONE);
                    ok.setVisibility(View.GONE);
                }else {
                    selectedNumText.setVisibility(View.VISIBLE);
                    ok.setVisibility(View.VISIBLE);
                }
            }else {
                selectedNumText.setVisibility(View.GONE);
                ok.setVisibility(View.GONE);
            }
        }else {
            selectedNumText.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);
        }
    }

    /**
     * EXTRA_ADDMEMBER_CONTACT seeds the editable selection, and EXTRA_EXISTED_CONTACT seeds the
     * locked members. The count text is refreshed afterwards.
     */
    private void loadSelectedFromIntent() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<ContactDetail> addChoose = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        if (addChoose.size() > 0) {
            selectedContacts.addAll(addChoose);
        }
        ArrayList<ContactDetail> existedChoose = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
        if (existedChoose.size() > 0) {
            initialSelected.addAll(existedChoose);
        }
        updateSelectedCount();
    }

    //返回已选联系人，并关闭页面
    private void returnConfirmedSelection() {
        //返回添加数据给调用地址，并关闭自己
        Intent intent = new Intent();
        // Confirms the selection: it returns the whole list with RESULT_CONTACTS_CONFIRMED and closes the
        // screen.
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedContacts);
        setResult(BroadcastConstants.RESULT_CONTACTS_CONFIRMED, intent);

        finish();
    }

    /**
     * Back or cancel still returns the current selection, but with RESULT_CONTACTS_RETURNED. The caller can then
     * keep the edits without counting them as confirmed.
     */
    private void returnCurrentSelection() {
        //返回已选的值到调用页面
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedContacts);
        // This does not finish the screen; the back buttons finish it themselves and onBackPressed
        // lets super close it.
        setResult(BroadcastConstants.RESULT_CONTACTS_RETURNED, intent);
    }

    //打开搜索联系人
    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, isSelectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isSingleChoice);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, showSearchBar);//搜索功能内，用于判断此搜索入口页面
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, isSearchable); //用于是有有条件的搜索
        // Fixed search type string passed under the "SEARCH_TYPE" extra.
        intent.putExtra("SEARCH_TYPE", "SEARCH_PERSONAL_CONTACT");//搜索能力转类型
        // In multi-select mode both lists are passed so the search screen starts from the same
        // state, and its reply is handled by the REQUEST_PICK_CONTACTS branch of onActivityResult.
        // Outside select mode, search is started without a result.
        if (isSelectMode) {
            int code;
            if (isSingleChoice) {
                code = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
            } else {
                intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, initialSelected);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
                code = BroadcastConstants.REQUEST_PICK_CONTACTS;
            }

            startActivityForResult(intent, code);
        } else {
            startActivity(intent);
        }
    }

    private void registerContactReceiver() {
        //注册广播
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Any ACTION_CONTACT_CHANGE broadcast triggers a full reload from the server.
        contactChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (action.equals(BroadcastConstants.ACTION_CONTACT_CHANGE)) {
                        Log.i("ContactChanged", "ContactChanged ContactFragment");
                        loadContacts();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();

        filter.addAction(BroadcastConstants.ACTION_CONTACT_CHANGE);
        //使用动态注册
        localBroadcastManager.registerReceiver(contactChangedReceiver, filter);
    }

    private void unregisterContactReceiver() {
        if (!(this == null)) {
            // Pairs with registerContactReceiver in onCreate, using the same manager and receiver
            // fields.
            localBroadcastManager.unregisterReceiver(contactChangedReceiver);
        }
    }

    //更新已选人数
    private void updateSelectedCount(){
        // For example, with four entries selected and excludeSelf set, the text shows 3.
        if(excludeSelf){
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + (selectedContacts.size() - 1)));
        }else {
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + selectedContacts.size()));
        }
    }

    @Override
    public void onItemClick2(View view, int position) {
        // Tapping an avatar in the selected strip removes that contact. Only contacts from this
        // list, priority "1", have their row's flag flipped. The list adapter is then refreshed
        // through updateCheckedState, and the strip adapter is refreshed here.
        String location = selectedContacts.get(position).getLocation();
        if ("1".equalsIgnoreCase(selectedContacts.get(position).getPriority())) {
            // The row gets the inverse of the strip entry's flag: an entry with isBlocked2 true
            // clears the tick on its row.
            updateCheckedState(location, !selectedContacts.get(position).isBlocked2());
        }
        selectedContacts.remove(position);
        selectedAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A single pick made in search is passed straight through to this screen's caller, and
        // this screen closes too.
        if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT && resultCode == BroadcastConstants.RESULT_CONTACT_PICKED) {
            if(null != data) {
                ContactDetail result = (ContactDetail) data.getExtras().get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
                Intent intent = new Intent();
                intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, result);
                setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
                finish();
            }
        } else if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS) {

            // A confirmed search replaces the selection and confirms to the caller, so both
            // screens close.
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED) {
                if(null != data) {
                    ArrayList<ContactDetail> result = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                    selectedContacts.clear();
                    selectedContacts.addAll(result);

                    selectedAdapter.notifyDataSetChanged();
                    returnConfirmedSelection();
                }
            }

            if (resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED) {
                //返回数据
                if(null != data) {
                    ArrayList<ContactDetail> result = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                    // Merges the returned selection with the current one so that every affected
                    // row can be updated. Example: current [A, B] and returned [B, C] give sum [A,
                    // B, C] with C flagged. A is not in the result, so it is unflagged. Rows
                    // become A off, B with its existing flag, and C on. The selection then becomes
                    // [B, C].
                    ArrayList<ContactDetail> sum = new ArrayList<>();
                    sum.addAll(selectedContacts);
                    for (ContactDetail model : result) {
                        boolean isContains = false;
                        for (ContactDetail preModel : selectedContacts) {
                            if (model.getLocation().equals(preModel.getLocation())) {
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            model.setBlocked(true);
                            sum.add(model);
                        }
                    }
                    for (ContactDetail model : selectedContacts) {
                        boolean isContains = false;
                        for (ContactDetail newModel : result) {
                            if (model.getLocation().equals(newModel.getLocation())) {
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            for (ContactDetail model2 : sum) {
                                if (model.getLocation().equals(model2.getLocation())) {
                                    model2.setBlocked(false);
                                    break;
                                }
                            }
                        }
                    }
                    for (ContactDetail model : sum) {
                        updateCheckedState(model.getLocation(), model.isBlocked2());
                    }

                    selectedContacts.clear();
                    selectedContacts.addAll(result);

                    selectedAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == BroadcastConstants.REQUEST_ADD_PERSONAL_CONTACT && resultCode == BroadcastConstants.RESULT_PERSONAL_CONTACT_ADDED) {
            if(null != data) {
                loadContacts();
            }
        }

        // This is a separate if rather than an else, so it is checked after the branches above.
        // Example: current [A, B] and returned [B] give sum [A, B, B]. A is unflagged and both B
        // entries are flagged, so rows show A off and B on before the selection becomes [B].
        if(requestCode == ChooseFromContactActivity.selectedDetailRequestCode && resultCode == PersonSelectedDetailActivity.resultCode) {
            Bundle bundle = data.getExtras();
            ArrayList<ContactDetail> result = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
            ArrayList<ContactDetail> sum = new ArrayList<>();
            sum.addAll(selectedContacts);
            for (ContactDetail model : result) {
                sum.add(model);
            }

            for (ContactDetail model : sum) {
                boolean isContains = false;
                for (ContactDetail newModel : result) {
                    if (model.getLocation().equals(newModel.getLocation())) {
                        isContains = true;
                        model.setBlocked(true);
                        break;
                    }
                }
                if (!isContains) {
                    model.setBlocked(false);
                }
            }

            for (ContactDetail model : sum) {
                updateCheckedState(model.getLocation(), model.isBlocked2());
            }

            selectedContacts.clear();
            selectedContacts.addAll(result);
            selectedAdapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    //当页面被退出时
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity.
        returnCurrentSelection();

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // Both back controls return the current selection with RESULT_CONTACTS_RETURNED before
        // finishing.
        switch (view.getId()) {
            case R.id.back_image:
                returnCurrentSelection();
                finish();
                break;
            case R.id.back_text:
                returnCurrentSelection();
                finish();
                break;
            case R.id.add_relative:
                openAddContact();
                break;
            case R.id.ok_text:
                returnConfirmedSelection();
                break;
            case R.id.search_linear:
                openSearch();
                break;
            case R.id.selected_person_num_text:
                // The detail screen's reply is handled in onActivityResult under
                // selectedDetailRequestCode.
                Intent intent = new Intent(this, PersonSelectedDetailActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
                intent.putExtra("isHaveDefaultHost", isHaveDefaultHost);
                startActivityForResult(intent, ChooseFromContactActivity.selectedDetailRequestCode);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_personal);

        Intent intent = getIntent();
        if (null != intent) {

            // The flags are read before the adapter and views are built, because both use them.
            // "isMinus" feeds excludeSelf.
            isSelectMode = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
            isSingleChoice = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
            showSearchBar = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);//搜索功能内，用于判断此搜索入口页面
            isSearchable = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false); //用于是有有条件的搜索
            isSelectRecorder = intent.getExtras().getBoolean("isSelectRecorder", false);
            excludeSelf = intent.getExtras().getBoolean("isMinus", false);
            isHaveDefaultHost = intent.getExtras().getBoolean("isHaveDefaultHost", false);
        }
        // All three lists are created before loadContacts and initViews, which both use them.
        initialSelected = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        contacts = new ArrayList<>();
        // The adapter wraps contacts by reference, so loadContacts filling that list is what the
        // adapter displays.
        adapter = new ContactListAdapter(this, contacts, isSelectMode, isSingleChoice, false, false, isSelectRecorder);
        // The request starts before initViews; the null check on emptyText in refreshEmptyState
        // covers a reply handled before the views are bound.
        loadContacts();
        initViews();
        setupMenu();
        listView.setAdapter(adapter);
        registerContactReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterContactReceiver();
        super.onDestroy();
    }

}
