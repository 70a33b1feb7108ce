/*
 * Lists contact groups in a pull-to-refresh list whose slide menu and item taps are handled by a
 * GroupContactPresenterImpl. A tapped group opens its detail screen, either just to view it or, in
 * select mode, to pick members. initView takes the group list, two contact lists and the mode
 * flags from the presenter and the arguments, and initListener builds the adapter over that group
 * list. When a pick returns, onActivityResult refills memberList in place and tells the host
 * NewChooseContactActivity to confirm. EventBus group events trigger a reload.
 */
package com.hospital.webrtcclient.contact.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;

import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.event.Event.EventType;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.GroupApi;
import com.hospital.webrtcclient.contact.GroupDetailActivity;
import com.hospital.webrtcclient.contact.adapter.GroupListAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactGroup;
import com.hospital.webrtcclient.contact.presenter.GroupContactPresenterImpl;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GroupContactFragment extends LazyLoadFragment implements ContactNavigator, SlideAndDragListView.OnMenuItemClickListener {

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

    private GroupListAdapter adapter;
    private Dialog loadingDialog;
    private GroupContactPresenterImpl presenter;

    /**
     * Filled in initView with the list the presenter returns and handed to the adapter; the
     * presenter's changes show up only through that same list object.
     */
    private ArrayList<ContactGroup> groupList;

    private ArrayList<ContactDetail> selectedList;
    private ArrayList<ContactDetail> memberList;

    private boolean isSelectMode;
    private boolean isMultiSelect;
    private boolean isFromMeeting;
    private boolean isCreateMode;
    private boolean isSingleChoose;


    /*****************************************
     *
     * Methods
     *
     ******************************************/

    private void initRefreshLayout() {
        mSmartrefresh.setEnableAutoLoadMore(false);
        mSmartrefresh.setEnableLoadMore(false);
        // The sidebar is hidden in this list. Pull-down refresh calls loadGroups with an empty
        // string, the same call that initData and the group events make.
        mSideBar.setVisibility(View.GONE);
        mSmartrefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.loadGroups("");
            }
        });
    }

    private void initListView() {
        mContactListView.setMenu(MenuFactory.createMenu(getActivity(),57));
        adapter = new GroupListAdapter(getActivity(), groupList);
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
        // Registered here with a guard against double registration; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        return R.layout.fragment_group_contact;
    }

    /*****************************************
     *
     * Overrides
     *
     ******************************************/
    @Override
    public  void onSectionSelected(final int index){
        // Deletion needs confirmation: only the OK button calls presenter.deleteGroup with the
        // captured index, while cancel just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.str_del_group))
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        presenter.deleteGroup(index);
                    }
                })
                .setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 获取初始化参数
     */
    @Override
    public void initView() {
        presenter = new GroupContactPresenterImpl(this);
        Bundle args = getArguments();
        presenter.readArguments(args);
        groupList = presenter.getGroups();
        selectedList = presenter.getFavoriteContacts();
        memberList = presenter.getSelectedContacts();
        isSelectMode = args.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
        isMultiSelect = args.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        isFromMeeting = args.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
        isCreateMode = args.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
        isSingleChoose = args.getBoolean(BroadcastConstants.EXTRA_IS_MINUS, false);
    }

    @Override
    public void scrollToPosition(int position) {
        // Opens the detail screen for the group at position, which must be a valid index into
        // groupList. All mode flags are forwarded so the detail screen works in the same mode.
        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_GROUP_ID, groupList.get(position).getId());
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, isSelectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isMultiSelect);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP,this.isCreateMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING,this.isFromMeeting);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MINUS, isSingleChoose);
        // In select mode the existing and member lists are sent along and a result is expected.
        // The request code follows isMultiSelect: true gives NewMeetingActivity.REQUEST_RECORDER
        // and false gives REQUEST_PICK_CONTACTS, and onActivityResult matches on these codes.
        // Outside select mode no result is awaited.
        if(isSelectMode){
            intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT,selectedList);
            intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, memberList);
            startActivityForResult(intent, isMultiSelect ? NewMeetingActivity.REQUEST_RECORDER : BroadcastConstants.REQUEST_PICK_CONTACTS);
        }else {
            startActivity(intent);
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void setEmptyVisible(boolean isEmpty) {
        // Here the empty flag only ends the pull-down refresh, passed as the success flag of
        // finishRefresh; the null check covers callbacks that arrive after the views are unbound.
        if(mSmartrefresh != null){
            mSmartrefresh.finishRefresh(isEmpty);
        }
    }

    @Override
    public void initListener() {
        initRefreshLayout();
        initListView();
    }

    @Override
    public void initData() {
        presenter.loadGroups("");
    }

    @Override
    public void finishLoading() {
        // In this fragment finishLoading is the call that opens the loading dialog, storing it so
        // that showProgress can dismiss it; a second call replaces the stored dialog.
        loadingDialog = DialogUtils.showLoadingDialog(getActivity());
    }

    @Override
    public void showProgress() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void hideProgress() {
        // hideProgress redraws the list from groupList and skips the redraw while the adapter is
        // not yet built.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshList() {
        // refreshList closes any row whose slide menu is open.
        mContactListView.closeSlidedItem();
    }

    /**
     * Requires the host activity to be NewChooseContactActivity; otherwise the cast throws
     * ClassCastException.
     */
    public void notifyChooseActivity(){
        ((NewChooseContactActivity)getActivity()).confirmRecorderSelection();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with no data or no extras leaves everything unchanged.
        if(data == null){
            return;
        }

        Bundle bundle = data.getExtras();
        if(data.getExtras() == null){
            return;
        }

        // Contact picks arrive under EXTRA_MEMBER_CHOOSED and recorder picks under
        // EXTRA_SELECTED_PERSONS. In both cases the extra must be present, since addAll on a null
        // list throws.
        if(requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS && resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED){
            ArrayList<ContactDetail> list = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
            // memberList is cleared and refilled rather than reassigned, so every holder of that
            // list object, including the one returned by presenter.getSelectedContacts, sees the
            // new members.
            memberList.clear();
            memberList.addAll(list);
            ((NewChooseContactActivity)getActivity()).confirmSelection();
        }else if(requestCode == NewMeetingActivity.REQUEST_RECORDER && resultCode == MeetingRecorderActivity.resultCode){
            ArrayList<ContactDetail> selectedPersons = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_SELECTED_PERSONS);
            memberList.clear();
            memberList.addAll(selectedPersons);
            // Recorder picks end in confirmRecorderSelection on the host, whereas the contact
            // picks above call confirmSelection.
            notifyChooseActivity();
        }
    }

    @Override
    public void onDestroy() {
        // Stops EventBus delivery and cancels outstanding group requests through GroupApi before
        // the fragment is destroyed.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        GroupApi.cancelAll();
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Event event) {
        // Creating, deleting or updating a group anywhere triggers a full reload of the list.
        if (event.getType() == EventType.CREATE_GROUP || event.getType() == EventType.DELETE_GROUP || event.getType() == EventType.UPDATE_GROUP) {
            presenter.loadGroups("");
        }
    }

    @Override
    public int onMenuItemClick(View view, int itemPosition, int buttonPosition, int direction) {
        // Slide menu taps go to the presenter, whose return value is handed back to
        // SlideAndDragListView.
        return presenter.onItemAction(view,itemPosition,buttonPosition,direction);
    }
}
