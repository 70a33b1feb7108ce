/*
 * Shows the user's contact groups from GroupApi and lets them open, search, add or swipe-delete a
 * group; in select mode it is one step in a contact-picking flow. Intent flags read in onCreate
 * decide which controls are visible and are passed on to GroupDetailActivity and SearchActivity.
 * The selectedMembers list is the shared state. It is filled from the incoming intent, replaced by
 * child activities' results in onActivityResult, and sent back to the caller through setResult,
 * where the result code tells confirm, return, single pick and recorder pick apart. A local
 * ACTION_GROUP_CHANGE broadcast reloads the list; its receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.hospital.webrtcclient.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.contact.adapter.GroupListAdapter;
import com.hospital.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactGroup;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人 - 群组
 */
public class GroupActivity extends CCIBaseActivity implements View.OnClickListener,SelectedMemberAdapter.OnItemClickListener{
    /*** 群成员数量*/
    private int groupMemberCount =0;

    /**
     * 已选成员
     */
    private RecyclerView selectedMemberRecycler;
    /**
     * 群列表
     */
    private SlideAndDragListView groupsList;
    /**
     * 添加群
     */
    private ImageView addImage;
    /**
     * 群数据
     */
    private ArrayList<ContactGroup> groups = new ArrayList<>();
    /**
     * 单击的位置
     */
    private int selectedPosition = -1;

    /**
     * 广播管理器
     */
    private LocalBroadcastManager broadcastManager = null;
    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * 是否为选择联系人模式
     */
    private boolean isSelectMode = false;
    /**
     * 是否为单选模式
     */
    private boolean isSingleSelect = false;
    /**
     * 是否添加、删除联系人
     */
    private boolean canEdit = false;
    /**
     * 是否为预置会议
     */
    private boolean isFixed = false;
    /**
     * 选择录制者
     */
    private boolean isSelectRecorder = false;
     /**
     * 选择人员页面是否显示数量减一
     */
    private boolean isMinus = false;
     /**
     * 选择人员页面是否有主持人
     */
    private boolean isHaveDefaultHost = false;
    /**
     * 预置会议已选择的人员
     */
    private ArrayList<ContactDetail> preselectedMembers;
    /**
     * After onCreate this list is never reassigned, only changed in place with clear, addAll and
     * remove. The same object is given to selectedMemberAdapter and put into every outgoing intent
     * and result.
     */
    private ArrayList<ContactDetail> selectedMembers;
    private SelectedMemberAdapter selectedMemberAdapter;
    private TextView noDataText;
    private TextView selectedNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so whatever it configures is in place before the base
        // activity initialises.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // initViews must run before setupMenu, because setupMenu calls groupsList, which initViews
        // assigns.
        initViews();
        setupMenu();
        Intent intent1 = getIntent();
        // Mode flags are read here, before initSelectedMembers, which picks its visibility from
        // them; canEdit defaults to true when the extra is absent.
        if (intent1 != null) {
            //添加成员事件
            isSelectMode = intent1.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
            //单选模式
            isSingleSelect = intent1.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
            //是否添加、删除联系人
            canEdit = intent1.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
            //是否为预置会议
            isFixed = intent1.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
            //选择录制者
            isSelectRecorder = intent1.getExtras().getBoolean("isSelectRecorder",false);
            //选择人员页面是否显示数量减一
            isMinus = intent1.getExtras().getBoolean("isMinus",false);
            //选择人员页面是否有主持人
            isHaveDefaultHost = intent1.getExtras().getBoolean("isHaveDefaultHost",false);
        }
        // Starts the group request; groups stays empty until the request's success callback parses
        // the response and calls refreshGroupList.
        loadGroups("");
        // Both lists must exist before initSelectedMembers, which hands selectedMembers to the
        // adapter and may call readIntentData to fill both.
        preselectedMembers = new ArrayList<>();
        selectedMembers = new ArrayList<>();
        initSelectedMembers();
        groupAdapter = new GroupListAdapter(this, groups);
        groupsList.setAdapter(groupAdapter);
        // Registered last; the matching unregister happens in onDestroy.
        registerReceiver();
    }

    private void initViews() {
        selectedNumText = (TextView) findViewById(R.id.selected_person_num_text);
        selectedNumText.setOnClickListener(this);
        ImageView backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setOnClickListener(this);
        addImage = (ImageView) findViewById(R.id.add_text);
        addImage.setOnClickListener(this);

        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_linear);
        searchLayout.setOnClickListener(this);
        noDataText = (TextView) findViewById(R.id.nodata_text);
        groupsList = (SlideAndDragListView) findViewById(R.id.groups_list);
        // The tapped position indexes straight into groups, so the adapter and the list must stay
        // in the same order.
        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGroupDetail(position);
            }
        });
        groupsList.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {

                // A position of -1 opens no dialog, but the swiped row is closed in either case,
                // so it never stays open behind the confirmation dialog.
                if (itemPosition != -1) {
                    confirmDeleteGroup(itemPosition);
                }

                groupsList.closeSlidedItem();
                return 0;
            }
        });
    }

    /**
     * Nothing is deleted until the positive button is pressed; cancel only dismisses the dialog.
     */
    private void confirmDeleteGroup(final int position) {
        final AlertDialog.Builder p = new AlertDialog.Builder(GroupActivity.this);
        p.setTitle(getResources().getString(R.string.str_del_group));
        p.setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteGroup(position);
            }
        });
        p.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        p.show();
    }

    private GroupListAdapter groupAdapter;
    /**
     * Kept as a separate entry point; all it does is forward the search text to requestGroups.
     */
    private void loadGroups(String search) {
        requestGroups(search);
    }

    private void initSelectedMembers() {
        selectedMemberRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
        selectedMemberRecycler.setHasFixedSize(true);
        // A horizontal GridLayoutManager with span 1 lays the selected members out as a single
        // scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(LinearLayout.HORIZONTAL);
        selectedMemberRecycler.setLayoutManager(gridLayoutManager);
        selectedMemberAdapter = new SelectedMemberAdapter(selectedMembers);
        selectedMemberAdapter.setOnItemClickListener(this);
        selectedMemberRecycler.setAdapter(selectedMemberAdapter);
        TextView okText = (TextView) findViewById(R.id.ok_text);
        okText.setOnClickListener(this);
        // 选择联系人
        if (this.isSelectMode && !this.isSingleSelect) {
            readIntentData();
            if (isSelectRecorder){
                selectedNumText.setVisibility(View.GONE);
                okText.setVisibility(View.GONE);
            }else{
                selectedNumText.setVisibility(View.VISIBLE);
                okText.setVisibility(View.VISIBLE);
            }
            addImage.setVisibility(View.GONE);
        } else {
            selectedNumText.setVisibility(View.GONE);
            okText.setVisibility(View.GONE);
            addImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除群
     */
    private void deleteGroup(final int position) {
        // On success, the group is removed locally instead of reloading the whole list.
        final ContactGroup group = groups.get(position);
        // The group object is captured before the request, so the success callback removes that
        // object instead of whatever sits at the position after an intervening reload. If it is no
        // longer in the list, remove does nothing.
        GroupApi.deleteGroup(group.getId(),new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                Log.i("callApiDeleteGroup", "callApiDeleteGroup Success");
                Log.i("callApiDeleteGroup", data.toString());
                // The server's success payload is shown to the user as a toast.
                CommonUtils.showToast(getApplicationContext(), data.toString());
                groups.remove(group);
                refreshGroupList();

            }

            @Override
            public void onFailure(String message) {
                Log.i("callApiDeleteGroup","callApiDeleteGroup Fail"+message);
                // Failures are always logged, but a toast is only shown when the message is
                // non-empty.
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                }
            }
        });
    }

    /**
     * 查询群列表
     *
     * @param search 查询语句
     */
    private void requestGroups(String search) {
        GroupApi.getGroupContacts(search,new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {

                Log.i("apiGetGroup", "apiGetGroup Success");
                Log.i("apiGetGroup", data.toString());

                // Each element must carry name, id and a userGroupDetails array; the member count
                // is that array's length, so a group with three detail entries shows 3.
                JSONArray array = (JSONArray) data;
                try {
                    ArrayList<ContactGroup> items= new ArrayList<>();
                    ContactGroup item = null;
                    for (int index = 0; index < array.length(); index++) {
                        JSONObject obj = (JSONObject) array.get(index);
                        String name = obj.getString("name");
                        // This field is overwritten on each pass, so after the loop it holds the
                        // count of the last group parsed.
                        groupMemberCount = obj.getJSONArray("userGroupDetails").length();
                        String groupId = obj.getString("id");
                        item = new ContactGroup(name, groupMemberCount, groupId);
                        items.add(item);
                    }
                    // Items are parsed into a temporary list first, so a JSONException partway
                    // through leaves the shown groups unchanged and skips the refresh.
                    groups.clear();
                    groups.addAll(items);
                    refreshGroupList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("apiGetGroup","apiGetGroup Fail"+message);
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getApplicationContext(), message);
                }
            }
        });
    }

    /**
     * Both extras are read as ArrayLists: EXTRA_ADDMEMBER_CONTACT seeds selectedMembers,
     * EXTRA_EXISTED_CONTACT seeds preselectedMembers, and then the count label is updated.
     */
    private void readIntentData() {
        Intent intent1 = getIntent();
        Bundle bundle = intent1.getExtras();
        ArrayList<ContactDetail> detailArrayList = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        if (detailArrayList.size() > 0) {
            selectedMembers.addAll(detailArrayList);
        }
        ArrayList<ContactDetail> detailPreselectedList = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
        if (detailPreselectedList.size() > 0) {
            preselectedMembers.addAll(detailPreselectedList);
        }

        updateSelectedCount();
    }

    private void openGroupDetail(int position) {
        // Records the row that was opened.
        selectedPosition = position;
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_GROUP_ID, groups.get(position).getId());
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, isSelectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isSingleSelect);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, canEdit);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, isFixed);
         // Every mode flag is passed on, so the detail page runs in the same mode as this one.
         intent.putExtra("isSelectRecorder", this.isSelectRecorder);
          intent.putExtra(BroadcastConstants.EXTRA_IS_MINUS, this.isMinus);
           intent.putExtra("isHaveDefaultHost", this.isHaveDefaultHost);

        // 选择联系人
        if (this.isSelectMode) {
            // Passing both lists lets the detail page start from the current selection; its answer
            // comes back in onActivityResult.
            intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, preselectedMembers);
            intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedMembers);
            // The request code decides which branch of onActivityResult handles the answer.
            // Recorder picking comes first, then single-select uses REQUEST_PICK_ONE_CONTACT, and multi-select uses
            // REQUEST_PICK_CONTACTS.
            int requestCode = this.isSelectRecorder?NewMeetingActivity.REQUEST_RECORDER : (isSingleSelect ? BroadcastConstants.REQUEST_PICK_ONE_CONTACT:BroadcastConstants.REQUEST_PICK_CONTACTS);
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    private void refreshMemberList() {
        selectedMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the result only and does not finish; the recorder branch of onActivityResult calls
     * closeActivity right after.
     */
    private void returnRecorderResult(){
        Intent intentselected = new Intent();
        intentselected.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, selectedMembers);

        setResult(MeetingRecorderActivity.resultCode,intentselected);
    }
    private void closeActivity(){
        this.finish();
    }


    private void setupMenu() {
        groupsList.setMenu(MenuFactory.createMenu(this));
    }

    /**
     * Returns early if the views are not yet bound. An empty list shows one of two messages
     * depending on select mode and hides the list view. In both cases the adapter is notified so
     * the rows match groups.
     */
    private void refreshGroupList() {
        if (groups != null) {
            if (noDataText == null) {
                return;
            }
            if (groups.size() == 0) {
                if (isSelectMode) {
                    noDataText.setText(getResources().getString(R.string.str_nodata_group2));
                } else {
                    noDataText.setText(getResources().getString(R.string.str_nodata_group));
                }
                noDataText.setVisibility(View.VISIBLE);
                groupsList.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                groupsList.setVisibility(View.VISIBLE);
            }
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * OK sends the full current selection back under RESULT_CONTACTS_CONFIRMED and closes this page.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedMembers);
        setResult(BroadcastConstants.RESULT_CONTACTS_CONFIRMED, intent);
        GroupActivity.this.finish();
    }

    /**
     * Sets a RESULT_CONTACTS_RETURNED result carrying the current selection but does not finish. Callers either
     * call finish or let onBackPressed do so, and the parent keeps the edits without confirming
     * them.
     */
    private void cancelSelection() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedMembers);
        GroupActivity.this.setResult(BroadcastConstants.RESULT_CONTACTS_RETURNED, intent);
    }

    /**
     * No result is expected; the list changes only when requestGroups runs again, for example on
     * ACTION_GROUP_CHANGE.
     */
    private void openAddGroup() {
        Intent intent = new Intent(this, AddGroupActivity.class);
        startActivity(intent);
    }

    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, this.isSelectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isSingleSelect);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, canEdit);
        intent.putExtra("SEARCH_TYPE", "SEARCH_GROUP");
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, isFixed);
        // 选择联系人
        if (this.isSelectMode) {
            // Unlike openGroupDetail there is no recorder request code, so a search result arrives
            // through the pick-one or pick-contacts branch of onActivityResult.
            int requestSearchCode = BroadcastConstants.REQUEST_PICK_CONTACTS;
            // Single-select search gets no member lists; only multi-select passes the preselected
            // and selected members down.
            if (isSingleSelect) {
                requestSearchCode = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
            } else {
                intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, preselectedMembers);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedMembers);
            }
            startActivityForResult(intent, requestSearchCode);
        } else {
            startActivity(intent);
        }
    }

    private void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Null intents are ignored; any ACTION_GROUP_CHANGE reloads the full list with an
                // empty search string.
                if (intent == null) {
                    return;
                }
                String action = intent.getAction();
                if (action.equals(BroadcastConstants.ACTION_GROUP_CHANGE)) {
                    requestGroups("");
                }
            }
        };
        // The filter holds only ACTION_GROUP_CHANGE, so that is the only action onReceive ever
        // sees.
        IntentFilter dynamic_filter = new IntentFilter();
        dynamic_filter.addAction(BroadcastConstants.ACTION_GROUP_CHANGE);
        broadcastManager.registerReceiver(broadcastReceiver, dynamic_filter);
    }

    private void unregisterReceiver() {
        if (this != null) {
            broadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * When isMinus is set, the label shows one less than the list size, so four selected members
     * show as 3. The number goes into the str_selected_num format as a string.
     */
    private void updateSelectedCount() {
        if(isMinus){
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + (selectedMembers.size()-1)));

        }else{
            selectedNumText.setText(String.format(getString(R.string.str_selected_num), "" + selectedMembers.size()));
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Tapping a member in the selected strip removes it by adapter position and redraws the strip.
     */
    @Override
    public void onItemClick2(View view, int position) {

        selectedMembers.remove(position);
        refreshMemberList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A single contact chosen further down is passed straight up under RESULT_CONTACT_PICKED, and this page
        // closes.
        if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT && resultCode == BroadcastConstants.RESULT_CONTACT_PICKED) {
            if (data!=null) {
                Bundle bundle = data.getExtras();
                // The picked contact is copied into a new result intent under the same key before
                // being passed up.
                ContactDetail contactDetail = (ContactDetail) bundle.get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);

                Intent intent = new Intent();
                intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contactDetail);
                setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
                finish();
            }
        }

        // On a multi-pick, CONFIRMED replaces the selection and then confirms it to this page's
        // caller at once, so a confirmation deeper down closes this page too. RETURNED only
        // replaces the selection and stays here.
        if(requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS){
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED && data != null) {
                Bundle bundle = data.getExtras();
                ArrayList<ContactDetail> detailArrayList = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                // The list is cleared and refilled in place rather than replaced, so the adapter
                // and later intents see the new contents.
                selectedMembers.clear();
                selectedMembers.addAll(detailArrayList);
                updateSelectedCount();
                // 选中提交
                confirmSelection();
            }
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED && data != null) {
                Bundle bundle = data.getExtras();
                ArrayList<ContactDetail> detailArrayList = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                selectedMembers.clear();
                selectedMembers.addAll(detailArrayList);
                // Only the RETURNED branch redraws the strip, because the CONFIRMED branch
                // finishes the page straight away.
                refreshMemberList();
                updateSelectedCount();
            }
        }

        // A recorder pick replaces the selection, returns it with the recorder result code and
        // closes this page.
        if(requestCode == NewMeetingActivity.REQUEST_RECORDER){
            if (resultCode == MeetingRecorderActivity.resultCode) {
                Bundle bundle = data.getExtras();
                ArrayList<ContactDetail> detailArrayList  = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_SELECTED_PERSONS);

                selectedMembers.clear();
                selectedMembers.addAll(detailArrayList);
                // 选中提交
                returnRecorderResult();
                closeActivity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the returned selection.
        cancelSelection();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        final Intent intent;
        switch (view.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                // The back arrow and back text act like the system back key: the RETURNED result
                // is set first, then the page finishes.
                cancelSelection();
                finish();
                break;
            case R.id.add_text:
                openAddGroup();
                break;
            case R.id.search_linear:
                openSearch();
                break;
            case R.id.ok_text:
                // OK returns the selection under RESULT_CONTACTS_CONFIRMED and finishes inside
                // confirmSelection, so no separate finish call is needed here.
                confirmSelection();
                break;
            case R.id.selected_person_num_text:
                // Opens the full list of selected members for review, passing the selection and
                // the default-host flag; it is started with ChooseFromContactActivity's request
                // code.
                intent = new Intent(GroupActivity.this, PersonSelectedDetailActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedMembers);
                intent.putExtra("isHaveDefaultHost", this.isHaveDefaultHost);
                startActivityForResult(intent, ChooseFromContactActivity.selectedDetailRequestCode);
                break;
        }
    }
}
