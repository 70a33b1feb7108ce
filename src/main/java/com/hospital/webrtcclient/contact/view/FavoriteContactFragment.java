/*
 * Shows the user's favorite contacts in a pull-to-refresh list with a letter index, and acts as
 * the view side of a presenter that loads those contacts and acts on them. initView builds the
 * presenter from the fragment arguments and takes the contact list and mode flags from it.
 * initListener then builds the adapter over that same list, so initView has to run first. The
 * presenter drives the screen through the ContactSelectionView callbacks. EventBus events from
 * other screens either sync the single-selection state or trigger a reload of favorites.
 */
package com.hospital.webrtcclient.contact.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.event.Event.EventType;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.ContactDetailActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.presenter.FavoriteContactPresenter;
import com.hospital.webrtcclient.contact.presenter.FavoriteContactPresenterImpl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FavoriteContactFragment extends LazyLoadFragment implements SideBar.OnTouchingLetterChangedListener,
        ContactSelectionView,SlideAndDragListView.OnMenuItemClickListener {

    /*****************************************
     *
     * Properties
     *
     ******************************************/

    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mSmartrefresh;
    // listview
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

    private ContactListAdapter adapter;

    private Dialog loadingDialog;

    /**
     * These are read from the fragment arguments in initView; the defaults hold only until then.
     */
    private boolean isMultiSelect = false;
    private boolean isSelectMode = false;
    private boolean isCreateMode = false;    // 创建面板
    private boolean isFromMeeting = false;    // 会议界面

    /**
     * Replaced in initView by the list the presenter returns. The adapter and refreshList read
     * this field, so later changes show up only if they are made to that same list object.
     */
    private ArrayList<ContactDetail> contactList = new ArrayList();
    private ArrayList<ContactDetail> selectedList = new ArrayList<>();
    private ArrayList<ContactDetail> tempList = new ArrayList<>();
    private FavoriteContactPresenter presenter;


    /*****************************************
     *
     * Methods
     *
     ******************************************/

    private void initRefreshLayout() {
        // Only pull-down refresh is used and load-more is off. A refresh asks the presenter to
        // fetch favorites again, which relies on initView having set presenter.
        mSmartrefresh.setEnableAutoLoadMore(false);
        mSmartrefresh.setEnableLoadMore(false);
        // The sidebar shows the touched letter in mFirstText and reports it to
        // onTouchingLetterChanged.
        mSideBar.setTextView(mFirstText);
        mSideBar.setOnTouchingLetterChangedListener(this);
        mSmartrefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.loadFavorites();
            }
        });
    }

    private void initListView() {
        mContactListView.setMenu(MenuFactory.createMenu(getActivity()));
        // 创建适配器
        adapter = new ContactListAdapter(getActivity(), contactList, isSelectMode, isMultiSelect, false,false);
        mContactListView.setAdapter(adapter);
        mContactListView.setOnMenuItemClickListener(this);
        mContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                   presenter.onItemClick(adapterView,view,i,l);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        // Registration happens here, with a guard so that a repeated call does not register twice;
        // onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return R.layout.fragment_focus_contact;
    }

    /**
     * 联系人详情界面
     */
    @Override
    public void onContactAdded(ContactDetail detail){
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL,false);
        intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, detail);
        startActivity(intent);
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The first character of the letter is looked up as a section. For example, touching B
        // passes 'B'. A result of -1, meaning no contact under that letter, leaves the list where
        // it is. An empty string would make charAt throw.
        int position = adapter.getPositionForSection(s.charAt(0));
        if (position != -1) {
            mContactListView.setSelection(position);        }
    }

    /**
     * Works only when the host activity is NewChooseContactActivity; any other host makes the cast
     * throw ClassCastException.
     */
    @Override
    public void onContactsLoaded(ArrayList<ContactDetail> arrayList){
        ((NewChooseContactActivity)getActivity()).updateSelectionState();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        if (isVisible) {
            if(isSelectMode){
            }
        }
    }

    /**
     * 获取初始化参数
     */
    @Override
    public void initView() {
        // The presenter reads the arguments first, and the flags are then read again from the same
        // bundle, so getArguments must not return null.
        presenter = new FavoriteContactPresenterImpl(this);
        Bundle args = getArguments();
        presenter.readArguments(args);
        contactList = presenter.getContacts();
        isSelectMode = args.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
        isMultiSelect = args.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        isFromMeeting = args.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
        isCreateMode = args.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
    }

    @Override
    public void onContactRemoved(ContactDetail detail){
        // Posts ADD_SELECT_CONTACT when detail.isBlocked2() is true and REMOVE_SELECT_CONTACT
        // otherwise, so other screens listening on EventBus can update their selection.
        Event event = new Event();
        event.setType(detail.isBlocked2() ? EventType.ADD_SELECT_CONTACT : EventType.REMOVE_SELECT_CONTACT);
        event.setContact(detail);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void setEmptyVisible(boolean isEmpty) {
        if (isEmpty) {
            mNoDataText.setVisibility(View.VISIBLE);
            mSideBar.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
        } else {
            mNoDataText.setVisibility(View.GONE);
            mSideBar.setVisibility(View.VISIBLE);
            mContactListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        initRefreshLayout();
        initListView();
    }

    @Override
    public void setLoadingEnabled(boolean isEnable) {
        // Checked for null because the presenter may call back after the views have been unbound.
        // finishRefresh ends the pull-down animation, with isEnable passed as its success flag.
        if(mSmartrefresh!= null){
            mSmartrefresh.finishRefresh(isEnable);
        }
    }

    @Override
    public void initData() {
        presenter.loadFavorites();
    }

    @Override
    public void finishLoading() {
        mContactListView.closeSlidedItem();
    }

    @Override
    public void showProgress() {
        // Each call replaces the stored dialog, so only the most recent one is reachable from
        // hideProgress; calls should come in show and hide pairs.
        loadingDialog = DialogUtils.showLoadingDialog(getActivity());
    }

    @Override
    public void hideProgress() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void refreshList() {
        // Toggles the empty-state views from the current size of contactList, then redraws the
        // adapter if initListView has already built it.
        setEmptyVisible(contactList.size() == 0);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void confirmSelection() {
        ((NewChooseContactActivity)getActivity()).confirmRecorderSelection();
    }



    /*****************************************
     *
     * Overrides
     *
     ******************************************/

    @Override
    public void onDestroy() {
        // Stops EventBus from delivering events to this fragment and cancels outstanding requests
        // through ContactApi before the fragment is destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        ContactApi.cancelContactRequests();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(Event event) {
        // Selection events are applied only in single-select mode, that is with isSelectMode true
        // and isMultiSelect false. In that mode the event's contact is synced into contactList and
        // the list is redrawn. For example, with isMultiSelect true the event is ignored here.
        if(isSelectMode && !isMultiSelect
                && (event.getType() == EventType.ADD_SELECT_CONTACT
                    || event.getType() == EventType.REMOVE_SELECT_CONTACT)){
            ContactUtils.syncPhoneFromList(event.getContact(),contactList);
            refreshList();
        }
        // A favorite added or removed anywhere triggers a full reload from the presenter rather
        // than a local edit.
        if(event.getType() == EventType.ADD_FAVORITE_CONTACT
                || event.getType() == EventType.REMOVE_FAVORITE_CONTACT){
            presenter.loadFavorites();
        }
    }

    @Override
    public int onMenuItemClick(View view, int itemPosition, int buttonPosition, int direction) {
        // The presenter decides what the slide menu button does, and its return value goes
        // straight back to SlideAndDragListView.
        return presenter.onItemAction(view,itemPosition,buttonPosition,direction);
    }
}
