/*
 * Shows a refreshable list of recent contacts, driven by a LastContactPresenter that loads the
 * data and reports back through this fragment's ContactSelectionCallback methods. initView creates
 * the presenter, reads the fragment arguments and takes the presenter's list as contactList.
 * initAdapter hands contactList to the adapter, so once initView has run, fragment and adapter
 * share the list the presenter returned. Loading starts from initData and from pull-to-refresh,
 * and hideProgress then chooses between the empty text and the list and redraws it. Selection
 * changes travel as EventBus events: onContactRemoved posts them and onEvent handles them in
 * multi-choice mode.
 */
package com.hospital.webrtcclient.contact.view;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.ContactDetailActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.presenter.ContactListPresenter;
import com.hospital.webrtcclient.contact.presenter.LastContactPresenter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.squareup.picasso.Picasso;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LastContactFragment extends LazyLoadFragment implements SideBar.OnTouchingLetterChangedListener, ContactSelectionCallback {

    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mSmartrefresh;
    @BindView(R.id.company_contact_list)
    public ListView mContactListView;
    /**
     * Bound but always hidden by setEmptyVisible; company_contact_list is the list that shows
     * data.
     */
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

    private Dialog loadingDialog;
    private ContactListPresenter presenter;
    /**
     * Starts empty from the constructor and is replaced in initView by the presenter's list;
     * hideProgress uses its size to choose between the empty text and the list.
     */
    private ArrayList<ContactDetail> contactList;

    private ArrayList<ContactDetail> selectedContacts;
    private ContactListAdapter contactAdapter;
    private ArrayList<ContactDetail> tempContacts;
    /**
     * Set from the arguments in initView; chooseMode and singleChoice go to the adapter, and
     * together they decide whether onEvent reacts.
     */
    private boolean singleChoice = false;
    private boolean chooseMode = false;
    private boolean filterEnabled = false;
    private boolean selectAllEnabled = false;

    /**
     * Creating the lists here keeps them non-null before initView replaces contactList.
     */
    public LastContactFragment() {
        contactList = new ArrayList<>();
        selectedContacts = new ArrayList<>();
        tempContacts = new ArrayList<>();
    }

    /**
     * Load-more is off, so only pull-to-refresh triggers a reload through the presenter, which
     * must already exist. The side bar writes the touched letter into mFirstText but starts
     * hidden, and setEmptyVisible keeps it hidden.
     */
    private void initRefresh() {
        mSmartrefresh.setEnableLoadMore(false);
        mSideBar.setTextView(mFirstText);
        mSideBar.setVisibility(View.GONE);
        mSideBar.setOnTouchingLetterChangedListener(this);
        mSmartrefresh.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.loadContacts();
            }
        });
    }

    /**
     * Uses the current values of contactList, chooseMode and singleChoice, so it sees the
     * arguments and the presenter's list only if initView ran before it.
     */
    private void initAdapter() {
        contactAdapter = new ContactListAdapter(getActivity(), contactList, chooseMode, singleChoice, false, true);
        mContactListView.setAdapter(contactAdapter);
    }

    private void initEmpty() {
    }

    /**
     * The isRegistered guard keeps a repeated call from registering the same subscriber twice,
     * which EventBus rejects with an exception.
     */
    @Override
    protected int getLayoutId() {
        //把当前的fragment注册到EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return R.layout.fragment_last_contant;
    }

    /**
     * Clicks on the company list go unchanged to the presenter, which decides what a tap does.
     */
    @OnItemClick(R.id.company_contact_list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    /**
     * Opens the detail screen for the contact, with the personal-contact extra set to false.
     */
    @Override
    public void onContactAdded(ContactDetail contact) {
        Intent intent = new Intent(getActivity(),ContactDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, false);
        intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contact);
        startActivity(intent);
    }

    /**
     * Only the first character of the section is matched; getPositionForSection gives -1 when no
     * entry starts with it, so touching Z with no Z names leaves the list where it is. An empty
     * section string would throw at charAt(0).
     */
    @Override
    public void onTouchingLetterChanged(String section) {
        int position = contactAdapter.getPositionForSection(section.charAt(0));
        if (position != -1) {
            this.mContactListView.setSelection(position);
        }
    }

    /**
     * Assumes the host activity is a NewChooseContactActivity; any other host makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onContactsLoaded(ArrayList<ContactDetail> array) {
        ((NewChooseContactActivity) getActivity()).updateSelectionState();
    }

    @Override
    public void initView() {
        // While the list moves, Picasso pauses requests tagged EXTRA_TAG_HEAD, so avatar loads
        // wait, and it resumes them once scrolling is idle.
        mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Picasso.get().resumeTag(BroadcastConstants.EXTRA_TAG_HEAD);
                } else {
                    Picasso.get().pauseTag((Object) BroadcastConstants.EXTRA_TAG_HEAD);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // The presenter must exist before initData or a refresh calls loadContacts.
        presenter = new LastContactPresenter(this);
        // The getBoolean calls below dereference the arguments, so the fragment must be created
        // with an arguments bundle.
        Bundle arguments = getArguments();
        presenter.readArguments(arguments);
        // From here on contactList is the presenter's list object, not the one made in the
        // constructor.
        contactList = presenter.getContacts();
        chooseMode = arguments.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
        singleChoice = arguments.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        selectAllEnabled = arguments.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
        filterEnabled = arguments.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
    }

    /**
     * Posts ADD_SELECT_CONTACT when isBlocked2() is true and REMOVE_SELECT_CONTACT otherwise; this
     * fragment's own onEvent is among the subscribers.
     */
    @Override
    public void onContactRemoved(ContactDetail contactDetail) {
        Event event = new Event();
        event.setType(contactDetail.isBlocked2() ? Event.EventType.ADD_SELECT_CONTACT : Event.EventType.REMOVE_SELECT_CONTACT);
        event.setContact(contactDetail);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    /**
     * The person list and the side bar are hidden in both branches; only the no-data text and the
     * company list swap, so an empty contactList shows just mNoDataText.
     */
    @Override
    public void setEmptyVisible(boolean visible) {
        contactperson_listview.setVisibility(View.GONE);
        if (visible) {
            mNoDataText.setVisibility(View.VISIBLE);
            mSideBar.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
        } else {
            mNoDataText.setVisibility(View.GONE);
            mSideBar.setVisibility(View.GONE);
            mContactListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListener() {
        initRefresh();
        initAdapter();
        initEmpty();
    }

    /**
     * The null check covers calls after the views are unbound; enabled is passed to finishRefresh
     * as its success flag.
     */
    @Override
    public void setLoadingEnabled(boolean enabled) {
        if (mSmartrefresh != null) {
            mSmartrefresh.finishRefresh(enabled);
        }
    }

    /**
     * First load of the list; results come back through the callback methods.
     */
    @Override
    public void initData() {
        presenter.loadContacts();
    }

    @Override
    public void finishLoading() {
        loadingDialog = DialogUtils.showLoadingDialog(getActivity());
    }

    @Override
    public void showProgress() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * Redraws from contactList: its size picks the empty text or the list, then the adapter is
     * notified if initAdapter has created it.
     */
    @Override
    public void hideProgress() {
        Log.d("ccc","rrrrr     refreshListView");
        setEmptyVisible(contactList.size() == 0);
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same host-activity cast as onContactsLoaded.
     */
    @Override
    public void refreshList() {
        ((NewChooseContactActivity) getActivity()).confirmRecorderSelection();
    }

    /**
     * Unregistering here stops EventBus from keeping a reference to the fragment or delivering
     * events to it after destruction.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ContactApi.cancelContactRequests();
        super.onDestroy();
    }

    /**
     * Only multi-choice selection mode reacts, and only to add or remove selection events; the
     * event's contact is synced into contactList and hideProgress redraws the list. In
     * single-choice or browse mode every event is ignored.
     */
    @Subscribe
    public void onEvent(Event event) {
        if (chooseMode && !this.singleChoice && (event.getType() == Event.EventType.ADD_SELECT_CONTACT || event.getType() == Event.EventType.REMOVE_SELECT_CONTACT)) {
            ContactUtils.syncPhoneFromList(event.getContact(), contactList);
            hideProgress();
        }
    }
}
