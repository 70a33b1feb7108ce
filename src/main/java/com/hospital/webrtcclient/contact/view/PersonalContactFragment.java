/*
 * Shows the personal contact list fetched through ContactApi, sorted with PinyinComparator, with a
 * letter side bar for jumping, pull-to-refresh, and a swipe menu whose first button deletes a
 * contact. initView reads the mode flags and selection lists from the fragment arguments,
 * initListener wires the refresh layout, list and a local broadcast receiver, and initData starts
 * the first loadContacts. That order matters, because the adapter and loadContacts both read the
 * flags and lists that initView sets. In select mode, taps change the selection and report it to
 * the hosting NewChooseContactActivity; in multi-select they are also posted on EventBus so other
 * lists stay in step. onDestroy undoes the broadcast and EventBus registrations and cancels
 * pending requests.
 */
package com.hospital.webrtcclient.contact.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.ContactDetailActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 个人联系人列表
 */

public class PersonalContactFragment extends LazyLoadFragment implements
		SideBar.OnTouchingLetterChangedListener,SlideAndDragListView.OnMenuItemClickListener {

	@BindView(R.id.refreshLayout)
	public SmartRefreshLayout mSmartrefresh;
	@BindView(R.id.person_contact_list)
	public SlideAndDragListView mContactListView;
	@BindView(R.id.letters_sidebar)
	public SideBar mSideBar;
	@BindView(R.id.first_letter_text)
	public TextView mFirstText;
	@BindView(R.id.nodata_text)
	public TextView mNoDataText;
	@BindView(R.id.selected_person_num_text)
	public TextView mSelectedNumText;

	/**
	 * When true, taps and loads use ContactUtils' checked state; when false, they use the
	 * setBlocked/isBlocked2 flag together with the deleted and favorite syncs.
	 */
	private boolean mIsSingleSelect = false;
	/**
	 * When false, a tap opens ContactDetailActivity and no selection state changes.
	 */
	private boolean mIsSelectMode = false;
	private boolean mIsShowAll = false;
	private boolean mIsCreateOnly = false;
	private boolean mIsMultiSelect = false;
	/**
	 * The same instance is handed to mAdapter, so loads clear and refill it in place instead of
	 * assigning a new list.
	 */
	private ArrayList<ContactDetail> mContactList = new ArrayList<ContactDetail>();
	private ContactListAdapter mAdapter;
	private BroadcastReceiver mContactReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private boolean mIsFromChat;
	/**
	 * Replaced in initView by the list from the arguments; each loaded contact is synced against
	 * it, and multi-select taps add to it or remove from it, matching by location.
	 */
	private ArrayList<ContactDetail> mSelectedContacts = new ArrayList<ContactDetail>();
	/**
	 * Replaced in initView from the arguments; in multi-select, every loaded contact is passed to
	 * syncFavoriteFromList with this list.
	 */
	private ArrayList<ContactDetail> mInitialSelectedContacts = new ArrayList<ContactDetail>();
	private ContactDetail mDefaultHost;	//邀请列表需要置顶的host

	/**
	 * EventBus registration happens here, and the isRegistered check keeps a repeated call from
	 * registering twice; onDestroy unregisters.
	 */
	@Override
	protected int getLayoutId() {
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return R.layout.fragment_personal_contact;
	}

	/**
	 * Cancels outstanding contact requests first, then deletes the contact at this list position
	 * on the server using its location. On success the same object is removed from mContactList
	 * and the view refreshed; on failure a non-empty error is shown as a toast.
	 */
	private void deleteContact(final int position) {
		ContactApi.cancelContactRequests();
		final ContactDetail contact = mContactList.get(position);
		ContactApi.deletePersonalContact(contact.getLocation(), new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object result) {
				Log.i("apiDeletePersonalContact", "apiDeletePersonalContact Success");
				Log.i("apiDeletePersonalContact", result.toString());
				mContactList.remove(contact);
				refreshListView();
			}

			@Override
			public void onFailure(String error) {
				Log.i("apiDeletePersonalContact", "apiDeletePersonalContact Fail" + error);
				if (!CommonUtils.isEmpty(error)){
					showToast(error);
				}
			}

		});
	}

	private void openContactDetail(ContactDetail contact) {
		Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
		intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, true);
		intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contact);
		startActivity(intent);
	}

	/**
	 * The two states are exact opposites: either the no-data text alone, or the list with its side
	 * bar.
	 */
	private void showEmptyView(boolean show) {
		if (show){
			mNoDataText.setVisibility(View.VISIBLE);
			mSideBar.setVisibility(View.GONE);
			mContactListView.setVisibility(View.GONE);
		}else{
			mNoDataText.setVisibility(View.GONE);
			mSideBar.setVisibility(View.VISIBLE);
			mContactListView.setVisibility(View.VISIBLE);
		}
	}

	private void setRefreshComplete(boolean success){
		if(mSmartrefresh != null){
			mSmartrefresh.finishRefresh(success);
		}
	}

	/**
	 * Only pull-to-refresh is used; load-more is off, and each refresh calls loadContacts, which
	 * ends the refresh with its outcome.
	 */
	private void initRefreshLayout(){
		mSmartrefresh.setEnableAutoLoadMore(false);
		mSmartrefresh.setEnableLoadMore(false);

		//初始化右侧索引栏TextView，此TextView用来显示点击和滑动时在屏幕中央展示当前选择的分类
		mSideBar.setTextView(mFirstText);
		mSideBar.setOnTouchingLetterChangedListener(this);
		mSmartrefresh.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadContacts();    //获取联系人信息
			}
		});
	}

	private void initListView(){
		mContactListView.setMenu(MenuFactory.createMenu(getActivity()));
		// The adapter captures mIsSelectMode and mIsSingleSelect at creation, so initView must
		// already have run.
		mAdapter = new ContactListAdapter(getActivity(), mContactList, mIsSelectMode, mIsSingleSelect,false,false);
		mContactListView.setAdapter(mAdapter);
		mContactListView.setOnMenuItemClickListener(this);
		mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactDetail detail = mContactList.get(position);
				if (mIsSelectMode){
					// Single select: toggleCheckedByLocation flips the contact in
					// mSelectedContacts, and then the activity updates both its selection state
					// and its confirm count.
					if (mIsSingleSelect){
						ContactUtils.toggleCheckedByLocation(detail, mSelectedContacts);
						notifySelectChanged(mSelectedContacts);
						updateSelectedCount();
					}else {
						// In multi-select, contacts flagged favorite or deleted cannot be toggled.
						if (detail.isFavorite() || detail.isDeleted()) {
							return;
						}
						// isBlocked2 true means the row is selected here. The search matches by
						// location, because the object in mSelectedContacts can differ from the
						// row object, e.g. one that came in through the arguments.
						if (detail.isBlocked2()) {
							for (int i = 0; i < mSelectedContacts.size(); i++) {
								//取消选中，并从选中列表中移除
								ContactDetail item = mSelectedContacts.get(i);
								if (item.getLocation().equals(detail.getLocation())) {
									detail.setBlocked(false);
									mSelectedContacts.remove(i);
									refreshListView();
									break;
								}
							}
						} else {
							//选中，并放入选中列表，同时刷新当前列表
							detail.setBlocked(true);
							// Selecting sets the flag, redraws, then appends the row object itself
							// to mSelectedContacts.
							refreshListView();
							mSelectedContacts.add(detail);
						}
						// postContactEvent reads isBlocked2 after the toggle, so it posts
						// ADD_SELECT_CONTACT for a new selection and REMOVE_SELECT_CONTACT for a
						// cleared one.
						notifySelectChanged(mSelectedContacts);
						//发送选中状态变化事件
						postContactEvent(detail);
					}
				}else{
					openContactDetail(detail);
				}
			}
		});
	}

	public void postContactEvent(ContactDetail detail){
		Event data = new Event();
		data.setType(detail.isBlocked2() ? Event.EventType.ADD_SELECT_CONTACT
				: Event.EventType.REMOVE_SELECT_CONTACT);
		data.setContact(detail);
		EventBus.getDefault().post(data);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		//该字母首次出现的位置
		int position = mAdapter.getPositionForSection(s.charAt(0));
		// getPositionForSection returns -1 when no row matches the first character of the touched
		// letter, and then the list stays where it is.
		if (position != -1) {
			mContactListView.setSelection(position);
		}
	}

	/**
	 * Any ACTION_CONTACT_CHANGE sent through the local broadcast manager reloads the whole list;
	 * the receiver is kept in a field so onDestroy can unregister it.
	 */
	private void registerContactReceiver(){
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		mContactReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (null != intent) {
					if (intent.getAction().equals(BroadcastConstants.ACTION_CONTACT_CHANGE)) {
						//如果通讯录发生变化,刷新
						Log.i("ContactChanged", "ContactChanged ContactFragment");
						loadContacts();
					}
				}
			}
		};

		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastConstants.ACTION_CONTACT_CHANGE);
		mLocalBroadcastManager.registerReceiver(mContactReceiver, filter);
	}

	private void unregisterContactReceiver(){
		if (null != this) {
			// The receiver is null if initListener never ran, and then nothing is unregistered.
			if (null != mContactReceiver) {
				mLocalBroadcastManager.unregisterReceiver(mContactReceiver);
			}
		}
	}

	private void refreshListView(){
		Log.i("ContactChanged", "refreshListView ContactChanged   " + mContactList.size());

		// The empty view is driven by the current size, e.g. 0 contacts hides the list and side
		// bar; the adapter check covers calls made before initListView.
		showEmptyView((mContactList.size() == 0));
		if (null != this.mAdapter) {
			this.mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The list is replaced with the server's contacts; an empty reply shows the empty view and
	 * clears mContactList.
	 */
	private void loadContacts() {
		ContactApi.getPersonalContact("", new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object result) {
				// The refresh indicator is closed before parsing, so a parse failure still ends
				// the spinner.
				setRefreshComplete(true);
				Logger.t("apiGetPersonalContact").json(result.toString());
				try {
					// The result is cast to a JSONArray of contact objects. mContactList is
					// changed only after the whole loop, so a JSONException on any element is
					// logged and leaves the previous list in place.
					JSONArray array = (JSONArray) result;
					showEmptyView(array.length() == 0);
					if (array.length() > 0) {
						PinyinComparator pinyinComparator = new PinyinComparator();
						ArrayList<ContactDetail> contacts = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = (JSONObject) array.get(i);
							ContactDetail detail = new ContactDetail();
							detail = ContactUtils.parsePersonContact(detail, json);
							//根据已选列表同步选中状态
							if (mIsSingleSelect){
								ContactUtils.syncCheckedFromList(detail, mSelectedContacts);
							}else {
								ContactUtils.syncDeletedFromList(detail, mSelectedContacts);
							}
							//多选时根据初始选中列表标记
							if (!mIsSingleSelect) {
								ContactUtils.syncFavoriteFromList(detail, mInitialSelectedContacts);
							}
							contacts.add(detail);
						}
						// Sorting by pinyin groups rows by first letter, which is what
						// getPositionForSection relies on for side-bar jumps.
						Collections.sort(contacts, pinyinComparator);
						mContactList.clear();
						mContactList.addAll(contacts);
						Log.i("apiGetPersonalContact", "myPersonalList  " + mContactList.size());
						refreshListView();
					} else {
						mContactList.clear();
						refreshListView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error) {
				Log.i("apiGetPersonalContact", "apiGetPersonalContact Fail" + error);
				setRefreshComplete(false);
				if (!CommonUtils.isEmpty(error)){
					showToast(error);
				}
			}

		});
	}

	/**
	 * The hosting activity must be a NewChooseContactActivity; any other host makes this cast
	 * throw ClassCastException.
	 */
	public void notifySelectChanged(ArrayList<ContactDetail> selectedContacts) {
		((NewChooseContactActivity)getActivity()).updateSelectionState();
	}

	@Override
	public void initView() {
		// Arguments must be set before this runs. Both list fields are overwritten with whatever
		// the bundle holds under their keys.
		Bundle bundle = getArguments();

		mIsSelectMode = bundle.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
		mIsSingleSelect = bundle.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
		mIsCreateOnly = bundle.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
		mIsShowAll = bundle.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
		mIsMultiSelect = bundle.getBoolean(BroadcastConstants.EXTRA_IS_MINUS, false);

		mIsFromChat = bundle.getBoolean(BroadcastConstants.EXTRA_IS_HAVE_DEFAULT_HOST,false);
		mDefaultHost = (ContactDetail) bundle.get("defaultHost");
		//已选列表赋值
		mSelectedContacts =(ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
		//初始选中列表赋值
		mInitialSelectedContacts =(ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
	}

	@Override
	public void initListener() {
		initRefreshLayout();
		initListView();
		registerContactReceiver();
	}

	@Override
	public void initData() {
		// This is the first load; later loads come from pull-to-refresh, contact-change broadcasts
		// and CREATE_CONTACTPERSON events.
		loadContacts();
	}

	/**
	 * Same cast requirement as notifySelectChanged: the host must be a NewChooseContactActivity.
	 */
	public void updateSelectedCount(){
		((NewChooseContactActivity)getActivity()).confirmRecorderSelection();
	}

	@Override
	public void onDestroy() {
		// Listeners and requests are torn down before super.onDestroy, so no callback refreshes
		// views of a destroyed fragment through these paths.
		unregisterContactReceiver();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		ContactApi.cancelContactRequests();
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(Event event) {
		//多选模式下同步其他列表的选中状态，更新列表
		if (mIsSelectMode && (!mIsSingleSelect) && ((event.getType() == Event.EventType.ADD_SELECT_CONTACT)
				|| (event.getType() == Event.EventType.REMOVE_SELECT_CONTACT))) {
			ContactUtils.syncPhoneFromList(event.getContact(), mContactList);
			refreshListView();
		}
		if (event.getType() == Event.EventType.CREATE_CONTACTPERSON) {
			loadContacts();
		}
	}

	@Override
	public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
		// itemPosition -1 means no row. Only button 0 acts, deleting that row, and the slid item
		// is closed in every case before returning 0.
		if (itemPosition != -1) {
			switch (buttonPosition) {
				case 0:
					deleteContact(itemPosition);
					break;
			}
		}
		mContactListView.closeSlidedItem();
		return 0;
	}
}
