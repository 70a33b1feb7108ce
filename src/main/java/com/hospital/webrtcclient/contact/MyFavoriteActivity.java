/*
 * Shows the user's favorite contacts from the server in a letter-indexed swipe list, and lets the
 * user browse them, pick one, pick many or pick a recorder, depending on launch extras. onCreate
 * reads the mode flags and builds the views. It fills selectedList and initialSelectedList from
 * the intent, then loadMyFavorites parses the server reply into favoriteList, flags each entry
 * against those two lists and sorts it. List taps, the selected-member strip, the search screen
 * and the selected-detail screen all edit the shared selectedList and copy membership into
 * favoriteList through the blocked flag. Results go back through setResult, with a result code
 * that tells confirm, back-out, single pick and recorder pick apart.
 */
package com.hospital.webrtcclient.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends CCIBaseActivity implements View.OnClickListener, SelectedMemberAdapter.OnItemClickListener{

    /**
     * Mode flags read once in onCreate from the launch extras; they decide what a list tap does,
     * which result code is returned and which extras are passed to the search screen.
     */
    private boolean isSelectMode = false;
    private boolean isSingleSelect=false;
    private boolean isSearchEnabled=true;
    private boolean isFromOtherPage=false;

    private SlideAndDragListView listView;
    private ContactListAdapter adapter;
    /**
     * Backing list of the ContactListAdapter; positions from list clicks and swipe-menu clicks
     * index straight into it, so it must stay in the same order as the adapter shows.
     */
    private ArrayList<ContactDetail> favoriteList;
    private BroadcastReceiver refreshReceiver;
    private TextView emptyText;
    private FrameLayout dataFrame;
    private SideBar sideBar;

    private RecyclerView selectedRecycler;
    private SelectedMemberAdapter selectedAdapter;
    private TextView selectedNumText;
    /**
     * Contacts picked so far in this screen, shared with selectedAdapter and handed back to the
     * caller; items are matched by getLocation, except in selectContact, which matches by getJob.
     */
    private ArrayList<ContactDetail> selectedList;
    /**
     * Contacts that were already members when the screen opened; loadMyFavorites marks them with
     * the favorite flag, and the click handler then refuses to toggle them.
     */
    private ArrayList<ContactDetail> initialSelectedList;
    // 是否会议中选可录音成员回传
    private boolean isSelectRecorder = false;
    /**
     * When set, the displayed count is one less than selectedList.size().
     */
    private boolean isMinus = false;
    private boolean isHaveDefaultHost=false;

    private void setupMenu() {
        // The swipe menu's first button (buttonPosition 0) is handled as delete in
        // onMenuItemClick.
        listView.setMenu(MenuFactory.createMenu(this));
    }

    private void deleteFavorite(final int position) {
        // Pending contact requests are cancelled before the delete is sent.
        ContactApi.cancelContactRequests();
        // The object is captured now, and removed by identity on success rather than by index, so
        // a reload that reorders favoriteList meanwhile does not remove the wrong row.
        final ContactDetail contactDetail = favoriteList.get(position);
        JSONArray json = new JSONArray();
        // The server receives a JSON array holding only this contact's id (its location value).
        json.put(contactDetail.getLocation());

        ContactApi.deleteMyFavorites(json, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("apiDeletePersonalContact", "apiDeletePersonalContact Success");
                Log.i("apiDeletePersonalContact", object.toString());
                favoriteList.remove(contactDetail);
                refreshEmptyState();
                // The server's reply text itself is shown as the toast.
                CommonUtils.showToast(getApplicationContext(), object.toString());
            }

            @Override
            public void onFailure(String msg) {
                Log.i("apiDeletePersonalContact", "apiDeletePersonalContact Fail" + msg);
                if (!CommonUtils.isEmpty(msg)) {
                    CommonUtils.showToast(getApplicationContext(), msg);
                }
            }
        });
    }

    /**
     * Recorder mode keeps one checked entry: the entry whose job equals the tapped contact's job
     * has its checked flag flipped, and every other checked entry is unchecked and marked as a
     * previous recorder. For example, with [A checked, B unchecked], tapping B leaves A unchecked
     * and flagged previous recorder and B checked. If no entry matched, the contact is appended
     * already checked.
     */
    private void selectContact(ContactDetail contactDetail) {
        boolean isSelected = false;
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getJob().equals(contactDetail.getJob())) { // 存在相同数据
                if (selectedList.get(i).isChecked()) {
                    selectedList.get(i).setChecked(false);
                    selectedList.get(i).setPreviousRecorder(true);
                } else {
                    selectedList.get(i).setChecked(true);
                }

                isSelected = true;
            } else {
                if (selectedList.get(i).isChecked()) {
                    selectedList.get(i).setChecked(false);
                    selectedList.get(i).setPreviousRecorder(true);
                }
            }
        }

        if (!isSelected) {
            contactDetail.setChecked(true);
            selectedList.add(contactDetail);
        }
    }


    /**
     * 更新选中状态
     */
    private void updateSelectedState(String id, boolean isSelected) {

        // Sets the blocked flag on every favorite whose location equals id, then refreshes the
        // list; ids with no match change nothing.
        for (int i = 0; i < favoriteList.size(); i++) {
            ContactDetail contact = favoriteList.get(i);
            if (contact.getLocation().equals(id)) {
                contact.setBlocked(isSelected);
                refreshEmptyState();
            }
        }
    }

    private void loadMyFavorites() {
        // Asynchronous; onCreate calls it only after loadSelectedFromIntent has filled
        // selectedList and initialSelectedList, because each parsed entry is flagged against them.
        ContactApi.getMyFavorites("", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("apiGetMyFavorites", "apiGetMyFavorites Success");
                Log.i("apiGetMyFavorites", object.toString());
                try {
                    JSONArray json = (JSONArray) object;
                    // An empty server reply clears favoriteList, so favorites deleted elsewhere
                    // are removed from the screen as well.
                    favoriteList.clear();
                    if (json.length() > 0) {
                        favoriteList.clear();
                        refreshEmptyState();

                        PinyinComparator pinyinComparator = new PinyinComparator();

                        for (int i = 0; i < json.length(); i++) {
                            // getString throws JSONException when a key is absent; the catch below
                            // then ends the parse, so entries added before it stay in favoriteList
                            // unsorted and refreshEmptyState is skipped.
                            JSONObject obj = (JSONObject) json.get(i);
                            ContactDetail model = new ContactDetail();
                            model.setLocation(obj.getString("id"));
                            if (obj.has("userId")) {
                                String userId = obj.getString("userId");
                                if  (!CommonUtils.isEmpty(userId)) {
                                    model.setJob(userId);
                                }
                            }
                            model.setPhone2(obj.getString("name"));
                            model.setNickname(obj.getString("email"));
                            model.setDepartment(obj.getString("phone"));
                            model.setHeadImage(obj.getString("deptName"));
                            model.setPinyin(obj.getString("positionName"));
                            model.setEmail(obj.getString("number"));

                            // The image value is put into the head_url template with
                            // String.format, so the template must hold one %s-style slot.
                            String headImageUrl = obj.getString("headImageUrl");
                            model.setAvatarUrl(
                                    String.format(
                                            MyApplication.getInstance().buildH5Url(R.string.head_url),
                                            headImageUrl
                                    )
                            );

                            // Only the first entry of "accounts" is read: its address goes to
                            // setHospital and, when present, its status.
                            if (obj.has("accounts")) {
                                    JSONArray array = obj.getJSONArray("accounts");
                                    if (array.length() > 0) {
                                        JSONObject accounts = (JSONObject) array.get(0);
                                        model.setHospital(accounts.getString("address"));
                                        if (accounts.has("status")) {
                                            model.setStatus(accounts.getString("status"));
                                        }
                                    }

                                // When the first account gave no usable address, the hospital
                                // value falls back to the whole "accounts" value read as a string.
                                if (model.getHospital().isEmpty() || CommonUtils.isEmpty(model.getHospital())) {
                                    model.setHospital(
                                            obj.getString("accounts")
                                    );
                                }
                            }
                            model.setOnlineState("0");
                            model.setHostFlag("0");
                            //判断是否在会议中已选
                            if (isSelectRecorder) {
                                for (ContactDetail selected : selectedList) {
                                    if (selected.getLocation().equals(model.getLocation())) {
                                        model.setChecked(selected.isChecked());
                                        break;
                                    }
                                }
                            } else {
                                // The flag is rewritten on every pass, so after the loop it is
                                // true only when some selectedList item shares the location; with
                                // an empty selectedList the loop never runs and the flag is not
                                // touched.
                                for (ContactDetail selected : selectedList) {
                                    if (selected.getLocation().equals(model.getLocation())) {
                                        model.setBlocked(true);
                                        break;
                                    }
                                    model.setBlocked(false);
                                }
                            }
                            //判断是否为默认选中项
                            if (!isSelectRecorder) {
                                // Same pattern for the favorite flag against initialSelectedList,
                                // which the click handler uses to lock contacts that were already
                                // members.
                                for (ContactDetail selected : initialSelectedList) {
                                    if (selected.getLocation().equals(model.getLocation())) {
                                        model.setFavorite(true);
                                        break;
                                    }
                                    model.setFavorite(false);
                                }
                            }

                            // The sort letter is set before sorting; the side bar's
                            // getPositionForSection relies on the sorted order.
                            ContactUtils.updateSortLetter(model);
                            favoriteList.add(model);

                        }

                        Collections.sort(favoriteList, pinyinComparator);
                    }
                    refreshEmptyState();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.i("apiGetMyFavorites", "callApiMyFavorites Fail" + msg);
                if (!CommonUtils.isEmpty(msg)) {
                    CommonUtils.showToast(getApplicationContext(), msg);
                }
            }
        });
    }

    private void openContactDetail(ContactDetail contactDetail){
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL,false);
        intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contactDetail);
        startActivity(intent);
    }

    private void initViews() {
        selectedNumText = (TextView) findViewById(R.id.selected_person_num_text);
        selectedNumText.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.nodata_text);
        dataFrame = (FrameLayout) findViewById(R.id.data_frame);

        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        findViewById(R.id.search_linear).setOnClickListener(this);

        TextView firstLetterText = (TextView) findViewById(R.id.first_letter_text);
        sideBar = (SideBar) findViewById(R.id.letters_sidebar);
        sideBar.setTextView(firstLetterText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no favorite starts with the touched
                // letter, and the list then stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView = (SlideAndDragListView) findViewById(R.id.myfavorite_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes favoriteList directly.
                ContactDetail contactDetail = favoriteList.get(position);
                if (isSelectMode) {
                    // Single pick returns the tapped contact at once under RESULT_CONTACT_PICKED.
                    if (isSingleSelect) {
                        Intent contactIntent = new Intent();
                        contactIntent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contactDetail);
                        setResult(BroadcastConstants.RESULT_CONTACT_PICKED, contactIntent);
                        finish();
                    } else {
                        // Recorder pick updates the checked flags, stores selectedList as the
                        // result and closes on the first tap.
                        if (isSelectRecorder) {
                            selectContact(contactDetail);
                            setSelectionResult();
                            closeActivity();
                        } else {
                            // Contacts with the favorite flag (already members when the screen
                            // opened) ignore taps; for the rest the blocked flag toggles
                            // membership in selectedList.
                            if (!contactDetail.isFavorite()) {
                                if (contactDetail.isBlocked2()) {
                                    // Removal looks up the selectedList item by location, because
                                    // that item may be a different object from the tapped row, for
                                    // example one passed in through the intent.
                                    for (int i = 0; i < selectedList.size(); i++) {
                                        if (selectedList.get(i).getLocation().equals(contactDetail.getLocation())) {
                                            contactDetail.setBlocked(false);
                                            selectedList.remove(i);
                                            selectedAdapter.notifyDataSetChanged();
                                            refreshEmptyState();
                                            break;
                                        }
                                    }
                                } else {
                                    contactDetail.setBlocked(true);
                                    refreshEmptyState();
                                    selectedList.add(contactDetail);
                                    selectedAdapter.notifyDataSetChanged();
                                }
                                updateSelectedCount();
                            }
                        }
                    }
                } else {
                    //此时进入普通的通讯录模式，点击跳转到通讯录详情页面
                    openContactDetail(contactDetail);
                }
            }
        });

        listView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                // Only the first menu button deletes; the slid row is closed whichever button was
                // hit.
                if (itemPosition != -1 && buttonPosition == 0) {
                    deleteFavorite(itemPosition);
                }

                listView.closeSlidedItem();
                return 0;
            }
        });
    }

    /**
     * 选择人员回传选择数据
     */
    private void setSelectionResult() {
        Intent intent = new Intent();
        // Sent under MeetingRecorderActivity.resultCode so the meeting screen can tell a recorder
        // pick from the other results.
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, selectedList);
        setResult(MeetingRecorderActivity.resultCode, intent);
    }


    private void closeActivity() {
        finish();
    }

    private void refreshEmptyState() {
        // Returns early while the list or the views do not exist yet; otherwise it needs adapter,
        // which onCreate builds before the first load.
        if (favoriteList==null || emptyText==null) {
            return;
        }
        if (favoriteList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            dataFrame.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            dataFrame.setVisibility(View.VISIBLE);
        }
        // Called after every change to a favorite's flags, so the adapter is notified even when
        // the empty state stays the same.
        adapter.notifyDataSetChanged();
    }

    private void initSelectedList() {

        selectedRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
        selectedRecycler.setHasFixedSize(true);
        // A one-row horizontal grid, so picked members line up in a single scrolling strip.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);
        selectedAdapter = new SelectedMemberAdapter(selectedList);
        selectedAdapter.setOnItemClickListener(this);
        selectedRecycler.setAdapter(selectedAdapter);

        TextView mOkText = (TextView) findViewById(R.id.ok_text);
        mOkText.setOnClickListener(this);

        // The strip's count and OK button are shown only for multi-select outside recorder mode;
        // recorder mode returns on the first tap instead.
        if (isSelectMode && !isSingleSelect) {
            loadSelectedFromIntent();
            if (!isSelectRecorder) {
                selectedNumText.setVisibility(View.VISIBLE);
                mOkText.setVisibility(View.VISIBLE);
            } else {
                selectedNumText.setVisibility(View.GONE);
                mOkText.setVisibility(View.GONE);
            }
        } else {
            selectedNumText.setVisibility(View.GONE);
            mOkText.setVisibility(View.GONE);
        }
    }

    /**
     * 加载已选中的数据
     */
    private void loadSelectedFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // Both lists are read without a null check, so in multi-select mode the intent must carry
        // both extras.
        ArrayList<ContactDetail> contactList = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        if (contactList.size() > 0) {
            selectedList.addAll(contactList);
        }
        ArrayList<ContactDetail> contactList1 = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
        if (contactList1.size() > 0) {
            initialSelectedList.addAll(contactList1);
        }
        // Reads selectedNumText, so initViews must have run first.
        updateSelectedCount();
    }

    /**
     * 确认选择结果
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        // selectedList is passed as the result list; the caller receives whatever it holds at this
        // moment.
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedList);
        setResult(BroadcastConstants.RESULT_CONTACTS_CONFIRMED, intent);
        finish();
    }

    /**
     * Sends back the current selection with RESULT_CONTACTS_RETURNED without closing, so the caller gets the
     * partial picks when the user backs out.
     */
    private void saveSelectionResult(){
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedList);
        setResult(BroadcastConstants.RESULT_CONTACTS_RETURNED, intent);
    }

    private void openSearch() {
        // The search screen gets the same mode flags plus a type marker so that it searches
        // favorites only.
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, isSelectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isSingleSelect);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, isSearchEnabled);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, isFromOtherPage);
        intent.putExtra("SEARCH_TYPE", "SEARCH_MY_FAVORITE");

        if (isSelectMode) {
            int requestCode;
            // Single pick needs no lists; multi-select passes both lists so the search screen
            // starts with the same selection, and its answer comes back in onActivityResult.
            if (isSingleSelect) {
                requestCode = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
            } else {
                intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, initialSelectedList);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedList);
                requestCode = BroadcastConstants.REQUEST_PICK_CONTACTS;
            }
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    private void registerRefreshReceiver() {
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Any broadcast with the favorite-change action reloads the whole list from
                    // the server.
                    if (intent.getAction().equals(BroadcastConstants.ACTION_FAVORITE_CHANGE)) {
                        loadMyFavorites();
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.ACTION_FAVORITE_CHANGE);
        registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Undoes the registration made in registerRefreshReceiver, which onCreate always calls.
     */
    private void unregisterRefreshReceiver() {
        if (this != null) {
            unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);

        Intent intent = getIntent();
        if (intent != null) {
            // getExtras() is used without a null check, so the launching intent must carry extras.
            isSelectMode = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
            isSingleSelect = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
            isSearchEnabled = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
            isFromOtherPage = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
            isSelectRecorder = intent.getExtras().getBoolean("isSelectRecorder", false);
            isMinus = intent.getExtras().getBoolean("isMinus", false);
            isHaveDefaultHost=intent.getExtras().getBoolean("isHaveDefaultHost",false);
        }

        initialSelectedList = new ArrayList<>();
        selectedList = new ArrayList<>();
        favoriteList = new ArrayList<>();
        initViews();
        setupMenu();
        initSelectedList();
        adapter = new ContactListAdapter(this, favoriteList, isSelectMode, isSingleSelect, false, false, isSelectRecorder);
        loadMyFavorites();
        listView.setAdapter(adapter);
        registerRefreshReceiver();
    }

    @Override
    public void onDestroy() {
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    private void updateSelectedCount() {
        if (isMinus) {
            // String concatenation binds after the subtraction, so three selected contacts display
            // as "2".
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), selectedList.size() - 1+""));
        } else {
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), selectedList.size()+""));
        }
    }

    @Override
    public void onItemClick2(View view, int position) {

        updateSelectedState(selectedList.get(position).getLocation(), !selectedList.get(position).isBlocked2());
        selectedList.remove(position);
        selectedAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 单选回传的信息
        if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT && resultCode == BroadcastConstants.RESULT_CONTACT_PICKED) {
            if (data != null) {
                Bundle bundleSearch = data.getExtras();
                ContactDetail contactSearch = (ContactDetail) bundleSearch.get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
                Intent intent1 = new Intent();
                intent1.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contactSearch);
                setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent1);
                finish();
            }
        }
        // 多选选择人员返回搜索界面数据返回
        if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS) {
            // 搜索界面确认按钮回传
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED) {
                if (data != null) {
                    Bundle bundleSearch = data.getExtras();
                    ArrayList<ContactDetail> contactSearch = (ArrayList<ContactDetail>) bundleSearch.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                    // The search result replaces the local selection; no favorite flags are
                    // updated because confirmSelection finishes the screen right away.
                    selectedList.clear();
                    // A confirm in search replaces the local selection with the search result and
                    // finishes with RESULT_CONTACTS_CONFIRMED.
                    selectedList.addAll(contactSearch);
                    selectedAdapter.notifyDataSetChanged();
                    confirmSelection();
                }
            }
            // 搜索界面返回键回传
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED) {
                if (data != null) {
                    Bundle bundleSearch = data.getExtras();

                    ArrayList<ContactDetail> contactSearch = (ArrayList<ContactDetail>) bundleSearch.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);

                    // Merges the two selections to re-flag favorites. tempContact keeps every
                    // current pick and adds each search pick not already present, flagged blocked;
                    // current picks that search dropped are unflagged. For example, current [A,B]
                    // and search [B,C] give tempContact [A,B,C] with A cleared, B unchanged and C
                    // set, then selectedList becomes [B,C].
                    ArrayList<ContactDetail> tempContact = new ArrayList<>(); //最终的数据

                    tempContact.addAll(selectedList);

                    for (ContactDetail model : contactSearch) {
                        boolean isSelected = false;
                        for (ContactDetail temp : selectedList) {
                            if (model.getLocation().equals(temp.getLocation())) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (!isSelected) {
                            model.setBlocked(true);
                            tempContact.add(model);
                        }
                    }

                    for (ContactDetail model : selectedList) {
                        boolean isSelected = false;
                        for (ContactDetail temp : contactSearch) {
                            if (model.getLocation().equals(temp.getLocation())) {
                                isSelected = true;
                                break;
                            }
                        }

                        if (!isSelected) {
                            // tempContact starts with the same objects as selectedList, so the
                            // first match is the picked item itself, and its flag is cleared in
                            // place.
                            for (ContactDetail temp : tempContact) {
                                if (model.getLocation().equals(temp.getLocation())) {
                                    temp.setBlocked(false);
                                    break;
                                }
                            }
                        }
                    }

                    for (ContactDetail model : tempContact) {
                        updateSelectedState(model.getLocation(), model.isBlocked2());
                    }

                    selectedList.clear();
                    selectedList.addAll(contactSearch);
                    selectedAdapter.notifyDataSetChanged();
                }
            }
        }

        // 进入查看已选人员界面回传数据
        if (requestCode == ChooseFromContactActivity.selectedDetailRequestCode && resultCode == PersonSelectedDetailActivity.resultCode) {
            Bundle bundle = data.getExtras();
            ArrayList<ContactDetail> checkedData = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);

            // Union of the current picks and those kept on the detail screen, duplicates included.
            // Each entry is flagged by whether its location is among the kept ones. For example,
            // current [A,B,C] with [A,C] kept leaves B unflagged in favoriteList.
            ArrayList<ContactDetail> tempContact = new ArrayList<>(); //最终的数据
            tempContact.addAll(selectedList);
            for (ContactDetail detail : checkedData) {
                tempContact.add(detail);
            }

            for (ContactDetail model : tempContact) {
                boolean isSelected = false;

                for (ContactDetail detail : checkedData) {
                    if (model.getLocation().equals(detail.getLocation())) {
                        model.setBlocked(true);
                        isSelected = true;
                        break;
                    }
                }

                if (!isSelected) {
                    model.setBlocked(false);
                }
            }

            for (ContactDetail model : tempContact) {
                updateSelectedState(model.getLocation(), model.isBlocked2());
            }

            // The kept list from the detail screen becomes the new selection, and the count is
            // redrawn.
            selectedList.clear();
            selectedList.addAll(checkedData);
            selectedAdapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    @Override
    public void onBackPressed() {
        // The partial selection is stored before super finishes the screen, so backing out still
        // hands the caller the current picks.
        saveSelectionResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_person_num_text:
                //查看已选人员
                Intent intent = new Intent(MyFavoriteActivity.this, PersonSelectedDetailActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedList);
                intent.putExtra("isHaveDefaultHost",isHaveDefaultHost);
                startActivityForResult(intent, ChooseFromContactActivity.selectedDetailRequestCode);
                break;
            case R.id.back_image:
            case R.id.back_text:
                // The back buttons follow the same path as the system back key: return the partial
                // selection, then finish.
                saveSelectionResult();
                finish();
                break;

            case R.id.ok_text:
                confirmSelection();
                break;

            case R.id.search_linear:
                openSearch();
                break;
        }
    }
}
