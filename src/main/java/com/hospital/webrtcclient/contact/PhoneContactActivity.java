/*
 * Shows the device's phone contacts in a letter-indexed list, either for browsing or for picking
 * people. Picking has three modes: single select returns one tapped contact, recorder mode returns
 * after one toggle, and multi-select builds selectedContacts, which is shown in a horizontal strip
 * and returned on confirm or back. The list comes from a cached copy if one exists; otherwise it
 * is read from the contacts provider once READ_CONTACTS is granted, and pull-to-refresh reloads it
 * the same way. A row's blocked flag marks it as selected and its favorite flag marks a default
 * member that taps cannot toggle; rows are matched to selections by getDepartment(), which holds
 * the phone number. Lists coming back from the search and selected-detail screens are merged into
 * this state.
 */
package com.hospital.webrtcclient.contact;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.CharacterParser;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.common.util.AppUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.contact.adapter.PhoneContactAdapter;
import com.hospital.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * 手机通讯录
 */
public class PhoneContactActivity extends CCIBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SelectedMemberAdapter.OnItemClickListener {

    /**
     * Pull-to-refresh container. A refresh re-runs the permission check and reload, and
     * loadPhoneContacts or a permission denial stops the spinner.
     */
    private SmartRefreshLayout refreshLayout;
    /**
     * 联系人列表
     */
    private ListView contactListView;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * Letter index beside the list. While a letter is touched, it shows that letter in
     * firstLetterText.
     */
    private SideBar sideBar;
    private TextView firstLetterText;


    /**
     * Created in onCreate around contactList. It maps section letters to list positions for the
     * side bar.
     */
    private PhoneContactAdapter contactAdapter;
    /**
     * The same instance is held by contactAdapter, so it is only changed in place with
     * clear/addAll and never reassigned. Positions passed to onItemClick index into it.
     */
    private ArrayList<ContactDetail> contactList;
    /**
     * Current picks. The same list backs selectedMemberAdapter and is sent back in every result
     * Intent.
     */
    private ArrayList<ContactDetail> selectedContacts;
    private ArrayList<ContactDetail> defaultSelectedContacts;//默认的，不能取消的已选人员
    /**
     * Cache holding the last loaded contact list under EXTRA_CONTACT_PHONE. onCreate reads it and
     * loadPhoneContacts writes it.
     */
    private AppUtils dataCache;

    //已选择的人员
    private RecyclerView selectedMemberRecycler;
    private SelectedMemberAdapter selectedMemberAdapter;
    //已选择人员数量
    private TextView selectedNumText;

    private boolean selectMode = false;//选人模式
    private boolean singleSelect = false;//单选模式
    /**
     * Forwarded to the search screen as EXTRA_IS_NEW_GROUP.
     */
    private boolean showSearch = true;
    /**
     * Forwarded to the search screen as EXTRA_IS_MEETING.
     */
    private boolean showAll = false;
    private boolean selectRecorder = false;//是否为会议选择记录人
    private boolean minusMode = false;// 已选数量是否排除自身
    /**
     * Only passed on to PersonSelectedDetailActivity.
     */
    private boolean haveDefaultHost = false;// 为默认主持人是否已选


    /**
     * Kept in a field so onDestroy can dismiss it if the activity goes away while it is still
     * showing.
     */
    private Dialog loadingDialog;

    //控件
    private FrameLayout contactFrame;
    private TextView noDataText;


    /**
     * Drops entries whose phone number (getDepartment) repeats, and returns them ordered by that
     * number. The caller re-sorts the result by pinyin.
     */
    private ArrayList<ContactDetail> deduplicateContacts(ArrayList<ContactDetail> contacts) {
        // A TreeSet keeps the first element it sees when the comparator reports 0, so for numbers
        // "123", "123", "456" the second "123" is dropped. An empty number compares as -1 and is
        // never treated as equal to anything.
        Set<ContactDetail> removeDuplicateSet = new TreeSet<>(new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail o1, ContactDetail o2) {
                if (!CommonUtils.isEmpty(o1.getDepartment()))
                    return o1.getDepartment().compareTo(o2.getDepartment());
                else
                    return -1;
            }
        });
        // Entries are compared by getDepartment on both sides, so every entry is expected to carry
        // a number. loadPhoneContacts only adds rows whose number is non-empty.
        removeDuplicateSet.addAll(contacts);
        ArrayList<ContactDetail> removeDuplicateList = new ArrayList<>(removeDuplicateSet);
        return removeDuplicateList;
    }

    /**
     * 选择联系人
     */

    private void toggleSelection(ContactDetail selectedContact) {
        boolean isChosen = false;
        for (int i = 0; i < selectedContacts.size(); i++) {
            // The matching number flips its checked state. Every other checked entry is unchecked,
            // so for a list [A checked, B] a tap on B gives [A unchecked, B checked].
            if (selectedContacts.get(i).getDepartment().equals(selectedContact.getDepartment())) {
                if (selectedContacts.get(i).isChecked()) {
                    selectedContacts.get(i).setChecked(false);
                    selectedContacts.get(i).setVisible(true);
                } else {
                    selectedContacts.get(i).setChecked(true);
                }
                isChosen = true;
            } else {
                if (selectedContacts.get(i).isChecked()) {
                    selectedContacts.get(i).setChecked(false);
                    selectedContacts.get(i).setVisible(true);
                }
            }
        }
        // No entry shares the number, so the tapped contact is added already checked. With an
        // empty list it becomes the only pick.
        if (!isChosen) {
            selectedContact.setChecked(true);
            selectedContacts.add(selectedContact);
        }
    }

    /**
     * Sets the blocked (selected) flag on every row whose number equals phone and redraws the list
     * for each match. Numbers with no matching row change nothing.
     */
    private void updateContactSelection(String phone, boolean isblocked) {

        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getDepartment().equals(phone)) {
                contactList.get(i).setBlocked(isblocked);

                refreshContactAdapter();
            }
        }
    }

    /**
     * Binds the header, list, side bar and search views and sets their listeners. It must run
     * before initSelectedRecycler, which writes to selectedNumText.
     */
    private void initViews() {

        selectedNumText = findViewById(R.id.selected_person_num_text);
        selectedNumText.setOnClickListener(this);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                checkPermissionAndLoad();
            }
        });

        ImageView backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(this);

        TextView backText = findViewById(R.id.back_text);
        backText.setOnClickListener(this);

        characterParser = CharacterParser.getInstance();

        sideBar = findViewById(R.id.letters_sidebar);
        firstLetterText = findViewById(R.id.first_letter_text);
        contactListView = findViewById(R.id.phone_contact_list);
        sideBar.setTextView(firstLetterText);
        sideBar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {

                        // The adapter returns -1 when no row starts with the touched letter. In
                        // that case the list keeps its scroll position.
                        int position = contactAdapter.getPositionForSection(s
                                .charAt(0));
                        if (position != -1) {
                            contactListView.setSelection(position);
                        }

                    }
                });
        contactListView.setOnItemClickListener(this);

        LinearLayout searchLayout = findViewById(R.id.search_linear);
        searchLayout.setOnClickListener(this);

        //控件
        noDataText = findViewById(R.id.nodata_text);
        contactFrame = findViewById(R.id.phone_contact_frame);
    }

    /**
     * Copies the current selection state onto a freshly loaded or cached row. With an empty
     * selectedContacts, the row's flags stay as they are.
     */
    private void restoreSelection(ContactDetail detail) {

        for (ContactDetail selectedContact : selectedContacts) {
            // Recorder mode matches on number alone and copies the checked flag, stopping at the
            // first match.
            if (selectRecorder) {
                if (selectedContact.getDepartment().equals(detail.getDepartment())) {

                    detail.setChecked(selectedContact.isChecked());
                    break;
                }
            } else {
                // Only entries with priority "2" count here, the value loadPhoneContacts gives
                // every phone contact. After the break, a match leaves blocked true; if nothing
                // matches, the last pass leaves it false.
                if ("2".equalsIgnoreCase(selectedContact.getPriority()) && selectedContact.getDepartment().equals(detail.getDepartment())) {
                    detail.setBlocked(true);
                    break;
                } else {
                    detail.setBlocked(false);
                }
            }
        }

        // Same rule as above against the default members. A match makes the row favorite, and
        // onItemClick then ignores taps on it.
        for (ContactDetail selectedContact : defaultSelectedContacts) {
            if (!selectRecorder) {
                if ("2".equalsIgnoreCase(selectedContact.getPriority()) && selectedContact.getDepartment().equals(detail.getDepartment())) {
                    detail.setFavorite(true);
                    break;
                } else {
                    detail.setFavorite(false);
                }
            }

        }
    }


    /**
     * 进入搜索
     */
    private void openSearch() {
        // All four mode flags are forwarded so the search screen opens in the same mode.
        Intent intent = new Intent(PhoneContactActivity.this, SearchActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, selectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, singleSelect);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, showSearch);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, showAll);
        intent.putExtra("SEARCH_TYPE", "SEARCH_PHONE");
        // In multi-select, both the default and the current picks go along, and the answer comes
        // back under REQUEST_PICK_CONTACTS in onActivityResult.
        if (selectMode) {
            int requestCode;
            if (singleSelect) {
                requestCode = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
            } else {
                intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, defaultSelectedContacts);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
                requestCode = BroadcastConstants.REQUEST_PICK_CONTACTS;
            }
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * 初始化已选人员列表
     */
    private void initSelectedRecycler() {
        // One span laid out horizontally gives a single scrolling row of selected members.
        selectedMemberRecycler = findViewById(R.id.seleced_member_recycler);
        selectedMemberRecycler.setHasFixedSize(true);
        selectedMemberRecycler.setVisibility(selectRecorder ? View.GONE : View.VISIBLE);
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedMemberRecycler.setLayoutManager(manager);

        // The adapter shares selectedContacts, so every change to that list below is followed by
        // notifyDataSetChanged.
        selectedMemberAdapter = new SelectedMemberAdapter(selectedContacts);
        selectedMemberAdapter.setOnItemClickListener(this);
        selectedMemberRecycler.setAdapter(selectedMemberAdapter);

        TextView OKText = findViewById(R.id.ok_text);
        OKText.setOnClickListener(this);

        // The counter and OK button only make sense in multi-select. Preselected members from the
        // Intent are only loaded in that mode.
        if (selectMode && !singleSelect) {
            loadSelectedFromIntent();
            selectedNumText.setVisibility(View.VISIBLE);
            OKText.setVisibility(View.VISIBLE);
        } else {
            selectedNumText.setVisibility(View.GONE);
            OKText.setVisibility(View.GONE);
        }
    }

    /**
     * 确认已选人员并返回
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedContacts);
        setResult(BroadcastConstants.RESULT_CONTACTS_CONFIRMED, intent);
        finish();
    }


    /**
     * 返回已选联系人
     */

    private void returnSelectedResult() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedContacts);
        setResult(BroadcastConstants.RESULT_CONTACTS_RETURNED, intent);
    }


    /**
     * Recorder mode sends selectedContacts, whose checked flag marks the chosen recorder, under
     * MeetingRecorderActivity.resultCode.
     */
    private void returnRecorderResult() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, selectedContacts);
        setResult(MeetingRecorderActivity.resultCode, intent);
    }

    private void closeActivity() {
        finish();
    }




    /**
     * Skipped while contactList has not been created yet.
     */
    private void refreshContactAdapter() {
        if (contactList == null) {
            return;
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Expects both EXTRA_ADDMEMBER_CONTACT and EXTRA_EXISTED_CONTACT in the extras. The first
     * fills the current picks and the second fills the fixed default members.
     */
    private void loadSelectedFromIntent() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<ContactDetail> dafaultChoosedContacts = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        if (dafaultChoosedContacts.size() > 0) {
            selectedContacts.addAll(dafaultChoosedContacts);
        }
        ArrayList<ContactDetail> dafaultExistedContacts = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
        if (dafaultExistedContacts.size() > 0) {
            defaultSelectedContacts.addAll(dafaultExistedContacts);
        }

        updateSelectedCount();
    }

    private void checkPermissionAndLoad() {

        // Request code 1 must match the check in onRequestPermissionsResult. With the permission
        // already granted, the contacts load straight away.
        int result = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        if (result != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    1);

        } else {

            loadPhoneContacts();
        }
    }

    /**
     * Shows the list frame when there is at least one contact. Otherwise it shows the no-data
     * text.
     */
    private void updateEmptyView() {

        if (contactList != null && contactList.size() > 0) {
            contactFrame.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
        } else {
            contactFrame.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In minus mode, one entry is left out of the count, so three picks show as 2.
     */
    private void updateSelectedCount() {
        if (minusMode) {
            selectedNumText.setText(String.format(
                    getString(R.string.str_selected_num), selectedContacts.size() - 1 + ""));
        } else {
            selectedNumText.setText(String.format(
                    getString(R.string.str_selected_num), selectedContacts.size() + ""));
        }
    }

    /**
     * Rebuilds contactList from the contacts provider, keeping the same list instance. It applies
     * the current selection, removes duplicate numbers, sorts by pinyin, and caches the result. If
     * the query returns null, the list is left unchanged and only the loading dialog is closed.
     */
    public void loadPhoneContacts() {

        loadingDialog = DialogUtils.showLoadingDialog(this);

        Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null, null);

        if (phone != null) {
            ArrayList<ContactDetail> oldContact = new ArrayList<>();
            oldContact.addAll(contactList);
            contactList.clear();
            while (phone.moveToNext()) {
                ContactDetail contact = new ContactDetail();
                String name = phone.getString(phone.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                // 电话号码
                String phoneNumber = phone.getString(phone.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.NUMBER));
                // The display name goes into phone2 and the number into department. Later matching
                // and deduplication use the number.
                contact.setPhone2(name);
                contact.setDepartment(phoneNumber);

                // The index letter is the first pinyin character upper-cased. For example, "zhang"
                // gives "Z", while "123" or an empty result gives "#", so the side bar can group
                // the row.
                String pinyin = characterParser.toPinyin(contact.getPhone());
                String sortString;
                if (pinyin.length() > 0) {
                    sortString = pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {

                        sortString = sortString.toUpperCase();
                    } else {

                        sortString = "#";

                    }
                } else {

                    sortString = "#";
                }
                contact.setRemark(sortString);
                // Priority "2" tags the row as a phone contact. restoreSelection and the deselect
                // paths check for this value.
                contact.setPriority("2");

                // Rows without a number are dropped, so deduplicateContacts never sees an empty
                // number.
                if (!CommonUtils.isEmpty(contact.getDepartment())) {

                    contactList.add(contact);

                    restoreSelection(contact);
                }
            }

            // Called before deduplication. The list is empty after deduplication only if it was
            // empty before, so the visibility it sets still holds.
            updateEmptyView();

            ArrayList<ContactDetail> removeDuplicateList = deduplicateContacts(contactList);

            contactList.clear();
            contactList.addAll(removeDuplicateList);
            Logger.t("mPhoneContacts").d(contactList);
            PinyinComparator pinyinComparator = new PinyinComparator();
            Collections.sort(contactList, pinyinComparator);
            phone.close();

            if (contactAdapter != null) {

                contactAdapter.notifyDataSetChanged();
            }
            // Stores the sorted list so the next onCreate can skip the provider query. The
            // lifetime argument is 3600 × 24 = 86400.
            dataCache.put(BroadcastConstants.EXTRA_CONTACT_PHONE, contactList, 3600 * 24);
            refreshLayout.finishRefresh();
        }
        DialogUtils.dismissDialog(loadingDialog);
    }


    @Override
    public void onItemClick2(View v, int index) {

        String currentItem = selectedContacts.get(index).getDepartment();

        if ("2".equalsIgnoreCase(selectedContacts.get(index).getPriority())) {
            updateContactSelection(currentItem, !selectedContacts.get(index).isBlocked2());
        }

        selectedContacts.remove(index);
        selectedMemberAdapter.notifyDataSetChanged();

        updateSelectedCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回调获取选择的用户列表
        if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS) {
            // The search screen confirmed, so its list replaces the picks and this screen also
            // returns them and finishes.
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED && data != null) {
                ArrayList<ContactDetail> returnData = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                selectedContacts.clear();
                selectedContacts.addAll(returnData);
                selectedMemberAdapter.notifyDataSetChanged();
                confirmSelection();
            }

            // The search screen returned without confirming. Rows are updated from the difference
            // between the old and new lists, matched by getLocation. For example, old {A, B} and
            // new {B, C}: C is marked, A is unmarked, B keeps its flag, and the picks become {B,
            // C}.
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED && data != null) {
                ArrayList<ContactDetail> returnData = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                ArrayList<ContactDetail> mergeList = new ArrayList<>();
                mergeList.addAll(selectedContacts);
                for (ContactDetail returnItem : returnData) {
                    boolean isold = false;
                    for (ContactDetail detail : selectedContacts) {
                        if (returnItem.getLocation().equals(detail.getLocation())) {
                            isold = true;
                            break;

                        }
                    }
                    // Entries new to the selection are marked selected before being merged.
                    if (!isold) {
                        returnItem.setBlocked(true);
                        mergeList.add(returnItem);
                    }
                }

                // Old picks missing from the returned list are unmarked. mergeList starts with
                // those same objects, so the first match by location is the old entry itself.
                for (ContactDetail detail : selectedContacts) {
                    boolean isold = false;
                    for (ContactDetail returnItem : returnData) {
                        if (detail.getLocation().equals(returnItem.getLocation())) {
                            isold = true;
                            break;

                        }
                    }
                    if (!isold) {
                        for (ContactDetail detail1 : mergeList) {
                            if (detail.getLocation().equals(detail1.getLocation())) {
                                detail1.setBlocked(false);
                                break;
                            }
                        }
                    }
                }
                for (ContactDetail contactDetail : mergeList) {
                    updateContactSelection(contactDetail.getDepartment(), contactDetail.isBlocked2());
                }
                selectedContacts.clear();
                selectedContacts.addAll(returnData);
                selectedMemberAdapter.notifyDataSetChanged();
            }
        }
        // Result from the selected-detail screen: its list becomes the new selection.
        if (requestCode == ChooseFromContactActivity.selectedDetailRequestCode
                && resultCode == PersonSelectedDetailActivity.resultCode) {
            ArrayList<ContactDetail> returnData = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
            ArrayList<ContactDetail> mergeList = new ArrayList<>();
            mergeList.addAll(selectedContacts);
            for (ContactDetail returnItem : returnData) {
                mergeList.add(returnItem);
            }
            // Every merged entry present in the returned list is marked and every other one is
            // unmarked. This way members removed on the detail screen lose their mark in
            // contactList.
            for (ContactDetail detail : mergeList) {
                boolean isold = false;
                for (ContactDetail returnItem : returnData) {
                    if (detail.getLocation().equals(returnItem.getLocation())) {
                        isold = true;
                        detail.setBlocked(true);
                        break;

                    }
                }
                if (!isold) {
                    detail.setBlocked(false);
                }
            }
            for (ContactDetail detail : mergeList) {

                // Rows are updated by getDepartment(), the phone number, as in the other paths.
                updateContactSelection(detail.getDepartment(), detail.isBlocked2());
            }

            selectedContacts.clear();
            selectedContacts.addAll(returnData);
            selectedMemberAdapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                // Back returns the current picks without confirming, so the caller receives
                // RESULT_CONTACTS_RETURNED.
                returnSelectedResult();
                finish();
                break;
            case R.id.ok_text:
                confirmSelection();
                break;
            case R.id.search_linear:
                openSearch();
                break;
            case R.id.selected_person_num_text: {
                // 查看已选列表
                Intent intents = new Intent(PhoneContactActivity.this, PersonSelectedDetailActivity.class);
                intents.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
                intents.putExtra("isHaveDefaultHost", haveDefaultHost);
                // The detail screen's answer is handled in onActivityResult under
                // ChooseFromContactActivity.selectedDetailRequestCode.
                startActivityForResult(intents, ChooseFromContactActivity.selectedDetailRequestCode);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contact);

        Intent intent = getIntent();
        if (intent != null) {
            // Expects the launching Intent to carry extras, since getExtras() is used directly.
            selectMode = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
            singleSelect = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
            showSearch = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
            showAll = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
            selectRecorder = intent.getExtras().getBoolean("isSelectRecorder", false);
            minusMode = intent.getExtras().getBoolean("isMinus", false);
            haveDefaultHost = intent.getExtras().getBoolean("isHaveDefaultHost", false);
        }

        // Both lists must exist before initSelectedRecycler, which hands selectedContacts to its
        // adapter and may fill both from the Intent.
        defaultSelectedContacts = new ArrayList<>();
        selectedContacts = new ArrayList<>();

        initViews();
        initSelectedRecycler();

        contactList = new ArrayList<>();
        contactAdapter = new PhoneContactAdapter(this, contactList, selectRecorder);
        contactListView.setAdapter(contactAdapter);

        //有缓存时直接使用缓存，否则读取手机通讯录
        dataCache = AppUtils.getInstance(this);
        // With nothing cached, this checks the permission and loads from the provider. Otherwise
        // the cached rows are reused after their flags are reset and the current selection is
        // applied again.
        if (dataCache.getAsObject(BroadcastConstants.EXTRA_CONTACT_PHONE) == null) {
            checkPermissionAndLoad();
        } else {
            contactList.clear();
            ArrayList<ContactDetail> cachedContacts = (ArrayList<ContactDetail>) dataCache.getAsObject(BroadcastConstants.EXTRA_CONTACT_PHONE);
            for (ContactDetail detail : cachedContacts) {
                // Outside recorder mode, leftover selected and default marks from the cached copy
                // are cleared first, so only the current selection is shown.
                if (!selectRecorder) {
                    detail.setBlocked(false);
                    detail.setFavorite(false);
                }
                restoreSelection(detail);
            }
            contactList.addAll(cachedContacts);
            contactAdapter.notifyDataSetChanged();
        }

        updateEmptyView();


    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // closed here.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // The position indexes contactList directly, the same list the adapter shows.
        ContactDetail contactDetail = contactList.get(position);
        if (selectMode) {

            // Single select returns the tapped contact with RESULT_CONTACT_PICKED and closes at
            // once.
            if (singleSelect) {

                Intent intent = new Intent();
                intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contactDetail);
                setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
                finish();
                return;
            }

            // Recorder mode toggles the pick, returns the whole selection and closes after this
            // one tap.
            if (selectRecorder) {
                toggleSelection(contactDetail);
                returnRecorderResult();
                closeActivity();
                return;
            }

            // Rows marked favorite are default members and ignore taps.
            if (!contactDetail.isFavorite()) {

                // A selected row is deselected by removing the first priority-"2" pick with the
                // same number. If no pick matches, the row stays marked.
                if (contactDetail.isBlocked2()) {
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        ContactDetail selectedDetial = selectedContacts.get(i);
                        if ("2".equalsIgnoreCase(selectedDetial.getPriority())
                                && selectedDetial.getDepartment().equals(contactDetail.getDepartment())) {

                            contactDetail.setBlocked(false);
                            selectedContacts.remove(i);
                            selectedMemberAdapter.notifyDataSetChanged();
                            refreshContactAdapter();
                            break;
                        }
                    }
                } else {

                    // The row object itself is added to the selection, so its blocked flag and the
                    // strip entry stay in step.
                    contactDetail.setBlocked(true);
                    refreshContactAdapter();
                    selectedContacts.add(contactDetail);
                    selectedMemberAdapter.notifyDataSetChanged();
                }
                updateSelectedCount();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the request sent by checkPermissionAndLoad.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhoneContacts();
            } else {
                Logger.t("getPhoneContact").d("getPhoneContactFail");
                CommonUtils.showToast(getApplicationContext(), "获取联系人失败，未打开相应权限");
                // On denial, the refresh spinner is stopped so it does not keep running after the
                // toast.
                if (refreshLayout != null) {

                    refreshLayout.finishRefresh();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
