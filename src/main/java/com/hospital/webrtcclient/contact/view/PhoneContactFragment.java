/*
 * Shows the device's phone-book numbers in an indexed list and, in select mode, lets the user mark
 * entries for a selection shared with the host activity. Contacts come from an AppUtils cache or,
 * after READ_CONTACTS is granted, from the ContactsContract phone table, which then refills the
 * cache. Every loaded entry is marked by applyCheckedState against the selected and existing lists
 * that initView takes from the arguments, so those lists must be set before data loads. Taps
 * update mSelectedContacts, notify the host and post an EventBus Event, and incoming Events resync
 * matching entries.
 */
package com.hospital.webrtcclient.contact.view;

import android.Manifest;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.util.AppUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.contact.adapter.PhoneContactAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PhoneContactFragment extends LazyLoadFragment implements SideBar.OnTouchingLetterChangedListener{

    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mSmartrefresh;
    @BindView(R.id.company_contact_list)
    public ListView mContactListView;
    @BindView(R.id.person_contact_list)
    public SlideAndDragListView contactperson_listview;
    @BindView(R.id.letters_sidebar)
    public SideBar mSideBar;
    @BindView(R.id.first_letter_text)
    public TextView mFirstText;
    @BindView(R.id.nodata_text)
    public TextView mNoDataText;
    @BindView(R.id.selected_person_num_text)
    public TextView mSelectedNumText;
    /**
     * Latest loading dialog; showProgress overwrites it on each call and hideProgress dismisses
     * whatever it holds.
     */
    private Dialog mLoadingDialog;
    /**
     * Cache read and written under EXTRA_CONTACT_PHONE; it is assigned in initData, so
     * loadContactsFromProvider needs initData to have run first.
     */
    private AppUtils mDataCache;
    private PhoneContactAdapter mContactAdapter;
    /**
     * Set from EXTRA_IS_SINGLE_CHOOSED; when true, taps toggle the checked flag and confirm at
     * once, otherwise they toggle the blocked flag.
     */
    private boolean mMultiSelect = false;
    /**
     * Set from EXTRA_IS_CHOOSED; when false, taps and incoming Events leave the list unchanged.
     */
    private boolean mSelectMode = false;
    private boolean mShowSelected = false;
    private boolean mAllowEdit = false;
    private boolean mShowCheckedOnly;
    /**
     * Backing list handed to the adapter; it is only cleared and refilled, never reassigned, so
     * the adapter keeps the same instance the fragment updates.
     */
    private ArrayList<ContactDetail> mContacts = new ArrayList<>();
    /**
     * Entries the user has picked; replaced by the argument list in initView and edited in place
     * by taps.
     */
    private ArrayList<ContactDetail> mSelectedContacts = new ArrayList<>();
    /**
     * Entries from EXTRA_EXISTED_CONTACT; those with priority "1" mark matching rows as favorite,
     * and favorite rows ignore taps.
     */
    private ArrayList<ContactDetail> mAssignedContacts = new ArrayList<>();
    private String mLogTag = "PhoneContactFragment";

    /**
     * Drops entries whose department repeats, keeping the first one added, and returns them
     * ordered by department. An entry with an empty department compares as smaller than anything,
     * so it is never merged. E.g. rows "13800001111", "13900002222", "13800001111" give two
     * entries, "13800001111" then "13900002222".
     */
    private ArrayList<ContactDetail> uniqueContacts(ArrayList<ContactDetail> list) {
        Set<ContactDetail> set = new TreeSet<>(new Comparator<ContactDetail>() {
            @Override
            public int compare(ContactDetail o1, ContactDetail o2) {
                if (!CommonUtils.isEmpty(o1.getDepartment())) {
                    return o1.getDepartment().compareTo(o2.getDepartment());
                }
                return -1;
            }
        });
        set.addAll(list);

        final ArrayList newList = new ArrayList(set);

        return newList;
    }

    /**
     * Recomputes an entry's marks from the current lists. In multi-select mode checked is cleared,
     * then copied from the first selected entry with the same department. Otherwise blocked and
     * favorite start false; blocked is set when a selected entry with priority "2" shares the
     * department, and favorite when an existing entry with priority "1" does.
     */
    private void applyCheckedState(ContactDetail detail) {
        if (mMultiSelect) {
            detail.setChecked(false);
        }
        else {
            detail.setBlocked(false);
            detail.setFavorite(false);
        }
        for (ContactDetail item : mSelectedContacts) {
            if (mMultiSelect) {
                if (item.getDepartment().equals(detail.getDepartment())) {
                    detail.setChecked(item.isChecked());
                    break;
                }
            }
            else {
                if ("2".equalsIgnoreCase(item.getPriority()) && item.getDepartment().equals(detail.getDepartment())) {
                    detail.setBlocked(true);
                    break;
                }
                else {
                    detail.setBlocked(false);
                }
            }
        }
        // Existing entries mark nothing in multi-select mode.
        for (ContactDetail item : mAssignedContacts) {
            if (!mMultiSelect ) {
                if ("1".equalsIgnoreCase(item.getPriority()) && item.getDepartment().equals(detail.getDepartment()))
                {
                    detail.setFavorite(true);
                    break;
                }
                else {
                    detail.setFavorite(false);
                }
            }
        }
        return;
    }

    /**
     * Pull-to-refresh asks for READ_CONTACTS again and, once granted, reloads from the provider,
     * bypassing the cache; load-more is turned off.
     */
    private void setupListeners() {
        mSmartrefresh.setEnableLoadMore(false);
        // The sidebar shows the touched letter in mFirstText and reports it to
        // onTouchingLetterChanged.
        mSideBar.setTextView(mFirstText);
        mSideBar.setOnTouchingLetterChangedListener(this);
        mSmartrefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                PermissionActivity.launchForPermission(getActivity(), getResources().getString(R.string.str_permission_contact), Manifest.permission.READ_CONTACTS, new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions) {
                        loadContactsFromProvider();
                    }
                });
            }
        });
    }

    /**
     * Needs mSelectMode and mMultiSelect from initView, as the adapter receives their values at
     * construction.
     */
    private void setupAdapter() {
        mContactAdapter = new PhoneContactAdapter(getActivity(), mContacts, mSelectMode, mMultiSelect);
        mContactListView.setAdapter(mContactAdapter);
    }

    private void setupExtras() {

    }

    @Override
    protected int getLayoutId() {
        // The isRegistered check matters because EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return R.layout.fragment_phone_contact;
    }

    /**
     * Tells other subscribers whether this entry was added to or removed from the selection, based
     * on isBlocked2 after the tap changed it.
     */
    public void postSelectionEvent(ContactDetail detail) {
        Event event = new Event();
        event.setType(detail.isBlocked2() ? Event.EventType.ADD_SELECT_CONTACT : Event.EventType.REMOVE_SELECT_CONTACT);
        event.setContact(detail);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        int position = mContactAdapter
                .getPositionForSection(s.charAt(0));
        if (position != -1) {
            mContactListView.setSelection(position);
        }
    }

    /**
     * Notifies the host activity, which must be a NewChooseContactActivity or the cast throws
     * ClassCastException.
     */
    public void onSelectionChanged(ArrayList<ContactDetail> selectedContacts) {
        ((NewChooseContactActivity)getActivity()).updateSelectionState();
    }

    @Override
    public void initView() {
        // Requires arguments; each flag defaults to false when its key is absent, and the two
        // lists become null when their keys are missing.
        Bundle data = getArguments();
        mSelectMode = data.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
        mMultiSelect = data.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        mAllowEdit = data.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
        mShowSelected = data.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
        mShowCheckedOnly = data.getBoolean(BroadcastConstants.EXTRA_IS_MINUS, false);

        mSelectedContacts = (ArrayList<ContactDetail>) data.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        mAssignedContacts = (ArrayList<ContactDetail>) data.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
    }

    /**
     * The slide-and-drag list is hidden in both cases; only the plain list and sidebar switch
     * against the no-data text.
     */
    public void showEmptyState(boolean isEmpty) {
        contactperson_listview.setVisibility(View.GONE);
        if (isEmpty) {
            mNoDataText.setVisibility(View.VISIBLE);
            mSideBar.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
        }
        else {
            mNoDataText.setVisibility(View.GONE);
            mSideBar.setVisibility(View.VISIBLE);
            mContactListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        setupListeners();
        setupAdapter();
        setupExtras();
    }

    /**
     * Ends the pull-to-refresh animation with enabled as its success flag; skipped when the layout
     * is not bound.
     */
    public void setLoadingEnabled(boolean enabled) {
        if (mSmartrefresh != null) {
            mSmartrefresh.finishRefresh(enabled);
        }
    }

    @Override
    public void initData() {
        // A cached list is used when present; otherwise the device table is read once
        // READ_CONTACTS is granted, and nothing loads without the grant.
        mDataCache = AppUtils.getInstance(getActivity());
        if (mDataCache.getAsObject(BroadcastConstants.EXTRA_CONTACT_PHONE) == null) {
            PermissionActivity.launchForPermission(getActivity(), getResources().getString(R.string.str_permission_contact), Manifest.permission.READ_CONTACTS, new PermissionActivity.PermissionCallbackAdapter() {
                @Override
                public void onGranted(String... permissions) {
                    loadContactsFromProvider();
                }
            });
        }
        else {
            ArrayList<ContactDetail> contactDetails = (ArrayList<ContactDetail>) mDataCache.getAsObject(BroadcastConstants.EXTRA_CONTACT_PHONE);
            // Cached entries are re-marked against the current selection before display, since
            // they carry the marks they had when saved.
            for (ContactDetail detail : contactDetails) {
                applyCheckedState(detail);
            }
            mContacts.clear();
            mContacts.addAll(contactDetails);
            showEmptyState(mContacts.size() == 0);
            refreshList();
        }
    }

    /**
     * Shows the loading dialog around a full query of the phone table on the calling thread. Each
     * row is one number, so a person with two numbers yields two entries. When the query returns
     * null, the list and cache stay unchanged and the dialog is just closed.
     */
    public void loadContactsFromProvider() {
        showProgress();
        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);

        if (cursor != null) {
            ArrayList<ContactDetail> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                ContactDetail item = new ContactDetail();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Number column with spaces stripped, e.g. "138 0000 1111" becomes "13800001111".
                // A null number becomes empty and the row is skipped below.
                String number = cursor.getString(cursor.getColumnIndex("data1"));
                number = number == null ? "" : number.replace(" ", "");
                // The display name goes to setPhone2 and the number to setDepartment; department
                // is the key every match in this class compares.
                item.setPhone2(name);
                item.setDepartment(number);
                ContactUtils.updateSortLetter(item);
                // Priority "2" marks a phone-book entry; applyCheckedState, onEvent and
                // onItemClick only match selected entries carrying it.
                item.setPriority("2");

                // Rows whose number is empty are dropped before marking.
                if (!CommonUtils.isEmpty(item.getDepartment())) {
                    applyCheckedState(item);
                    result.add(item);
                }
            }
            cursor.close();
            // Duplicates are removed first and the list is then sorted by PinyinComparator, so the
            // final order is Pinyin order, not the department order uniqueContacts returns.
            ArrayList<ContactDetail> uniqueList = uniqueContacts(result);
            mContacts.clear();
            mContacts.addAll(uniqueList);
            showEmptyState(mContacts.size() == 0);

            Logger.t("mPhoneContacts").d("size   " + mContacts.size());
            PinyinComparator comparator = new PinyinComparator();
            Collections.sort(mContacts, comparator);
            refreshList();
            // Caches the sorted list with 24 * 3600 = 86400, the seconds in a day; initData uses
            // it instead of querying while it is present.
            mDataCache.put(BroadcastConstants.EXTRA_CONTACT_PHONE, mContacts, 24 * 3600);
            setLoadingEnabled(true);
        }
        hideProgress();
    }

    public void showProgress() {
        mLoadingDialog = DialogUtils.showLoadingDialog(getActivity());
    }

    public void hideProgress() {
        DialogUtils.dismissDialog(mLoadingDialog);
    }

    /**
     * Skips the adapter notify when setupAdapter has not run yet.
     */
    public void refreshList() {
        showEmptyState(mContacts.size() == 0);
        if (mContactAdapter != null) {
            mContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands the selection to the host activity, which must be a NewChooseContactActivity.
     */
    public void confirmSelection() {
        ((NewChooseContactActivity)getActivity()).confirmRecorderSelection();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in getLayoutId.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Event event) {
        if (!mSelectMode) {
        }
        else {
            if (mMultiSelect)  {
            }
            else {
                if (event.getType() == Event.EventType.ADD_SELECT_CONTACT || event.getType() == Event.EventType.REMOVE_SELECT_CONTACT) {
                    ContactDetail detail = event.getContact();
                    for (ContactDetail p1: mContacts) {
                        if ("2".equalsIgnoreCase(p1.getPriority()) && detail.getDepartment().equals(p1.getDepartment())) {
                            p1.setBlocked(detail.isBlocked2());
                            break;
                        }
                    }
                    refreshList();
                }
            }
        }
    }

    @Override
    public void onResume() {
        Logger.t(mLogTag).d("onResume()");
        super.onResume();
    }

    @OnItemClick(R.id.company_contact_list)
    public void onItemClick(AdapterView<?> view, View item, int position, long id) {
        ContactDetail contact = mContacts.get(position);
        if (!mSelectMode) {
            return;
        }
        if (!mMultiSelect) {
            // Existing (favorite) and deleted entries cannot be toggled.
            if (contact.isFavorite() || contact.isDeleted()) {
                return;
            }
            else if (contact.isBlocked2()) {
                for (int j = 0; j < mSelectedContacts.size(); j++) {
                    ContactDetail listItem = mSelectedContacts.get(j);
                    if ("2".equalsIgnoreCase(listItem.getPriority()) && listItem.getDepartment().equals(contact.getDepartment())) {
                        contact.setBlocked(false);
                        mSelectedContacts.remove(j);
                        refreshList();
                        break;
                    }
                }
            }
            else {
                // Selects: marks blocked and appends the tapped entry itself to mSelectedContacts.
                contact.setBlocked(true);
                refreshList();
                mSelectedContacts.add(contact);
            }
            // Both single-select branches then notify the host and post an Event whose type
            // follows isBlocked2.
            onSelectionChanged(mSelectedContacts);
            postSelectionEvent(contact);
        }
        else {
            // Multi-select toggles through ContactUtils by department and calls confirmSelection
            // right after each tap.
            ContactUtils.toggleCheckedByDepartment(contact, mSelectedContacts);
            onSelectionChanged(mSelectedContacts);

            confirmSelection();
        }
    }
}
