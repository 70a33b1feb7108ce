/*
 * Shows one contact group's members, fetched from the server by groupId, as a pinyin-sorted list
 * with a letter sidebar, and works either as a group manager or as a member picker depending on
 * the intent extras. In browse mode, tapping a member opens their details, and the overflow popup
 * starts meetings, renames the group or deletes it. Adding members goes through a chooser whose
 * confirmed result replaces members, is submitted to the server and then reloaded. In select mode,
 * taps move members into selectedMembers, which is shown as a horizontal strip with a count, and
 * the selection goes back to the caller through setResult on OK or on back. Successful rename,
 * group deletion and member submission send a local ACTION_GROUP_CHANGE broadcast, and the first
 * two also post an EventBus event.
 */
package com.hospital.webrtcclient.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.squareup.picasso.Picasso;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends CCIBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, SelectedMemberAdapter.OnItemClickListener {
    private SlideAndDragListView memberListView;
    private ImageView moreImage;

    /**
     * Group members parsed from the server and kept in PinyinComparator order. The list is cleared
     * and refilled in place, never reassigned, so the reference handed to ContactListAdapter in
     * onCreate stays the one being filled.
     */
    private ArrayList<ContactDetail> members = new ArrayList<>();
    /**
     * Sent to the add-member chooser as its preselected contacts.
     */
    private ArrayList<ContactDetail> preselectedMembers = new ArrayList<>();
    /**
     * Holds the EXTRA_EXISTED_CONTACT list in select mode, or a snapshot of members taken just
     * before a confirmed member change. bindGroupDetail copies favorite flags from it when it
     * reloads the group.
     */
    private ArrayList<ContactDetail> previousMembers = new ArrayList<>();
    /**
     * Created in onCreate before initSelectedView, because that method builds
     * SelectedMemberAdapter from it and may fill it from the intent. Entries are matched against
     * members mostly by getLocation.
     */
    private ArrayList<ContactDetail> selectedMembers;
    private String groupId = "";
    private TextView groupNameText;
    private SideBar letterSideBar;

    private RecyclerView selectedMemberRecycler;
    private SelectedMemberAdapter selectedMemberAdapter;
    /**
     * True when the caller wants a selection back (EXTRA_IS_CHOOSED). It hides add-member and the
     * overflow button.
     */
    private boolean isSelectMode = false;
    /**
     * With isSelectMode, a single tap returns one selection at once, and the count and OK controls
     * are hidden.
     */
    private boolean isSelectOnly = false;
    /**
     * Only forwarded to the search screen as EXTRA_IS_NEW_GROUP. It defaults to true when the
     * extra is absent.
     */
    private boolean isMemberEditable = false;
    private ContactListAdapter memberAdapter;
    private TextView selectedPersonNumText;
    private PopupWindow morePopup;
    private ImageView selectAllImage;
    private TextView personsText;
    /**
     * Recomputed by updateSelectAllState. toggleSelectAll reads it to decide whether to select or
     * clear everything.
     */
    private boolean allSelected;
    private boolean isFromMeeting = false;
    private LocalBroadcastManager broadcastManager = null;
    /**
     * When set, the shown count is one less than selectedMembers.size(), for example 4 for five
     * entries.
     */
    private boolean excludeSelf = false;
    /**
     * Forwarded unchanged to PersonSelectedDetailActivity as isHaveDefaultHost.
     */
    private boolean hasDefaultHost = false;

    /**
     * Passes the whole group to the meeting screen as its person list, with the group name as back
     * text. setBlocked(true) is applied to the same objects held in members, so the flags remain
     * set on this screen after the call.
     */
    private void startNewMeeting(int meetingModel) {
        Intent intent = new Intent(this, NewMeetingActivity.class);
        intent.putExtra(NewMeetingActivity.KEY_MEETING_MODEL, meetingModel);
        for (ContactDetail detail : members) {
            detail.setBlocked(true);
        }
        intent.putExtra(NewMeetingActivity.KEY_PERSON_LIST, members);
        intent.putExtra(BroadcastConstants.EXTRA_IS_GROUP, true);
        intent.putExtra(NewMeetingActivity.KEY_BACK_TEXT, groupNameText.getText().toString());
        startActivity(intent);
    }

    /**
     * Posts a bare Event carrying only its type on the default EventBus, for example UPDATE_GROUP
     * after a rename.
     */
    private void postEvent(Event.EventType eventtype) {
        Event event = new Event();
        event.setType(eventtype);
        EventBus.getDefault().post(event);
    }

    /**
     * Walks selectedMembers and compares by getLocation. A matching entry that isVisible is
     * unchecked, and a matching one that is not visible is checked. Every other visible entry is
     * unchecked. If nothing matched, the member is checked and appended. With selected
     * [A(visible)] and a tap on B, A is unchecked and B is added checked.
     */
    private void selectMember(ContactDetail member) {
        boolean contain = false;
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getLocation().equals(member.getLocation())) {
                contain = true;
                if (selectedMembers.get(i).isVisible()) {
                    selectedMembers.get(i).setChecked(false);
                    selectedMembers.get(i).setVisible(true);
                } else {
                    selectedMembers.get(i).setChecked(true);
                }
            } else {
                if (selectedMembers.get(i).isVisible()) {
                    selectedMembers.get(i).setChecked(false);
                    selectedMembers.get(i).setVisible(true);
                }
            }
        }
        if (!contain) {
            member.setChecked(true);
            selectedMembers.add(member);
        }
    }

    /**
     * Fetches the group asynchronously. On success the JSONObject goes to bindGroupDetail. On
     * failure a non-empty error is shown as a toast and the list is left as it was.
     */
    private void loadGroupDetail(String groupId) {
        GroupApi.callApiGetGroupById(groupId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t("callApiGetGroupById").json(result.toString());
                JSONObject json = (JSONObject) result;
                bindGroupDetail(json);
            }

            @Override
            public void onFailure(String error) {
                Log.i("callApiGetGroupById", "callApiGetGroupById Fail" + error);
                if (!CommonUtils.isEmpty(error))
                    CommonUtils.showToast(getApplicationContext(), error);
            }
        });
    }

    /**
     * A member matches when its non-empty getHospital equals empNo, or when its getJob equals
     * userId. Each match gets setBlocked(isSelected), and the list refreshes once per match.
     */
    private void updateMemberSelected(String userId, String empNo, boolean isSelected) {
        for (int i = 0; i < members.size(); i++) {
            if ((!CommonUtils.isEmpty(members.get(i).getHospital())) && members.get(i).getHospital().equals(empNo)||members.get(i).getJob().equals(userId)) {
                members.get(i).setBlocked(isSelected);
                refreshMemberList();
            }
        }
    }

    /**
     * Updates the member's sort letter before adding it, so the comparator sees it. The whole list
     * is then re-sorted, which costs one full sort per inserted contact.
     */
    private void insertSortedMember(ArrayList<ContactDetail> members, ContactDetail member) {
        ContactUtils.updateSortLetter(member);
        PinyinComparator comparator = new PinyinComparator();
        members.add(member);
        Collections.sort(members, comparator);
    }

    /**
     * Reads name and userGroupDetails from the response and builds a separate list. members is
     * only replaced once every entry has parsed, so a JSONException leaves the previous members in
     * place, though the group name may already have been updated.
     */
    private void bindGroupDetail(JSONObject group) {
        try {
            groupNameText.setText(group.getString("name"));
            JSONArray array = group.getJSONArray("userGroupDetails");
            ArrayList<ContactDetail> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = (JSONObject) array.get(i);
                ContactDetail contact = ContactUtils.parsePersonContact(new ContactDetail(), json);
                // In single-select mode the checked state is copied from selectedMembers.
                // Otherwise the deleted state is copied from it and the favorite state from
                // previousMembers.
                if (isSelectOnly) {
                    ContactUtils.syncCheckedFromList(contact, selectedMembers);
                } else {
                    ContactUtils.syncDeletedFromList(contact, selectedMembers);
                }
                if (!isSelectOnly) {
                    ContactUtils.syncFavoriteFromList(contact, previousMembers);
                }
                list.add(contact);
            }
            // Sorting before the swap keeps members ordered for the adapter's
            // getPositionForSection lookups used by the sidebar.
            PinyinComparator comparator = new PinyinComparator();
            Collections.sort(list, comparator);
            members.clear();
            members.addAll(list);
            // The person count is the string resource followed directly by the number, for example
            // the prefix then 12 for twelve members.
            personsText.setText(getResources().getString(R.string.str_persons) + members.size());
            refreshMemberList();
            updateSelectAllState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs moreImage, so it must run after initViews. In select mode it loads the intent's lists
     * first, which also sets the count text, then shows count and OK only for multi-select.
     * Outside select mode only the overflow button is visible.
     */
    private void initSelectedView() {
        selectedPersonNumText = findViewById(R.id.selected_person_num_text);
        selectedPersonNumText.setOnClickListener(this);
        selectedMemberRecycler = findViewById(R.id.seleced_member_recycler);
        selectedMemberRecycler.setHasFixedSize(true);
        // A one-span grid turned horizontal lays the selected members out as a single scrolling
        // row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 1);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedMemberRecycler.setLayoutManager(linearLayoutManager);
        selectedMemberAdapter = new SelectedMemberAdapter(selectedMembers);
        selectedMemberAdapter.setOnItemClickListener(this);
        selectedMemberRecycler.setAdapter(selectedMemberAdapter);
        TextView okText = findViewById(R.id.ok_text);
        okText.setOnClickListener(this);
        if (isSelectMode) {
            loadIntentMembers();
            if (isSelectOnly) {
                selectedPersonNumText.setVisibility(View.GONE);
                okText.setVisibility(View.GONE);
            } else {
                selectedPersonNumText.setVisibility(View.VISIBLE);
                okText.setVisibility(View.VISIBLE);
            }
            moreImage.setVisibility(View.GONE);
        } else {
            selectedPersonNumText.setVisibility(View.GONE);
            okText.setVisibility(View.GONE);
            moreImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks before removing. The message is the contact's getPhone text followed by the removal
     * prompt, and only the positive button calls deleteMember.
     */
    private void confirmRemoveMember(final ContactDetail contact) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(contact.getPhone() + getResources().getString(R.string.str_remove_group_member))
                .setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMember(contact);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Sends the new name for groupId. The on-screen name changes only after the server accepts it,
     * and the server's reply text is shown as the toast.
     */
    private void updateGroupName(final String groupName) {
        GroupApi.callApiModifyGroupName(groupName, groupId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                postEvent(Event.EventType.UPDATE_GROUP);
                String message = result.toString();
                CommonUtils.showToast(getApplicationContext(), message);
                groupNameText.setText(groupName);
                sendRefreshBroadcast();
            }

            @Override
            public void onFailure(String error) {
                if (!CommonUtils.isEmpty(error))
                    CommonUtils.showToast(getApplicationContext(), error);
            }
        });
    }

    /**
     * Copies EXTRA_ADDMEMBER_CONTACT into selectedMembers and EXTRA_EXISTED_CONTACT into
     * previousMembers, skipping whichever is empty. selectedPersonNumText is already assigned when
     * this runs from initSelectedView, so the count update can use it.
     */
    private void loadIntentMembers() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            ArrayList<ContactDetail> contacts = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
            if (contacts.size() > 0) {
                selectedMembers.addAll(contacts);
            }
            ArrayList<ContactDetail> previous = (ArrayList<ContactDetail>) bundle.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
            if (previous.size() > 0) {
                previousMembers.addAll(previous);
            }
            updateSelectedCount();
        }
    }

    /**
     * Marks the contact and appends it to the strip. Callers refresh the member list and the
     * counts themselves.
     */
    private void addSelectedMember(final ContactDetail contact) {
        contact.setBlocked(true);
        selectedMembers.add(contact);
        selectedMemberAdapter.notifyDataSetChanged();
    }

    /**
     * memberAdapter is created in onCreate after loadGroupDetail starts, so a refresh that arrives
     * before it exists is skipped.
     */
    private void refreshMemberList() {
        if (memberAdapter != null) {
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes only the first entry whose getHospital or getLocation equals the contact's, clears
     * the flag on the passed contact, and then stops.
     */
    private void removeSelectedMember(ContactDetail contact) {
        for (int i = 0; i < selectedMembers.size(); i++) {
            if (selectedMembers.get(i).getHospital().equals(contact.getHospital())
                    || selectedMembers.get(i).getLocation().equals(contact.getLocation())) {
                contact.setBlocked(false);
                selectedMembers.remove(i);
                selectedMemberAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Installs the swipe menu from MenuFactory. Its button clicks arrive in the
     * OnMenuItemClickListener set in initViews.
     */
    private void initMenu() {
        memberListView.setMenu(MenuFactory.createMenu(this));
    }

    /**
     * Deletes by the contact's getJob value. On success the same object is removed from members by
     * reference, the popup is closed and the server's reply is shown.
     */
    private void deleteMember(final ContactDetail contact) {
        String userId = contact.getJob();
        GroupApi.deleteGroupMember(groupId, userId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                members.remove(contact);
                refreshMemberList();
                dismissMorePopup();
                CommonUtils.showToast(getApplicationContext(), result.toString());
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * Wires every clickable view in the main layout to this activity's onClick and sets up the
     * list's tap, swipe-menu and sidebar handlers. It must run before initSelectedView and before
     * any updateSelectAllState call, because those use moreImage and selectAllImage, which are
     * assigned here.
     */
    private void initViews() {
        ViewGroup searchItem = findViewById(R.id.search_linear);
        searchItem.setOnClickListener(this);
        ImageView backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        TextView backText = findViewById(R.id.back_text);
        backText.setOnClickListener(this);
        moreImage = findViewById(R.id.more_relative);
        moreImage.setOnClickListener(this);
        groupNameText = findViewById(R.id.group_name_text);
        letterSideBar = findViewById(R.id.letters_sidebar);

        RelativeLayout addMember = findViewById(R.id.add_member_relative);
        addMember.setOnClickListener(this);

        RelativeLayout selectAll = findViewById(R.id.select_all_relative);
        memberListView = findViewById(R.id.groupmember_sdlv);

        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes members directly, so members must stay in the same order as
                // the adapter's rows.
                ContactDetail contact = members.get(position);
                if (isSelectMode) {
                    // Single-select: the tapped member is merged into selectedMembers, the list is
                    // returned as the result, and the screen closes on the same tap.
                    if (isSelectOnly) {
                        selectMember(contact);
                        returnSelectedMembers();
                        closeScreen();
                    } else if (!contact.isFavorite() && !contact.isDeleted()) {
                        if (contact.isBlocked2()) {
                            removeSelectedMember(contact);
                        } else {
                            addSelectedMember(contact);
                        }
                        updateSelectAllState();
                        updateSelectedCount();
                    }
                    // The row refresh runs for every select-mode tap, including ignored ones, and
                    // the return skips the detail screen.
                    refreshMemberList();
                    return;
                } else {
                    openContactDetail(members.get(position));
                }
            }
        });

        // Swipe-menu clicks ask for confirmation before removing the row's member. Position -1
        // means no row, and the slid row is closed either way.
        memberListView.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                if (itemPosition != -1) {
                    confirmRemoveMember(members.get(itemPosition));
                }
                memberListView.closeSlidedItem();
                return 0;
            }
        });

        TextView firstSelectLetter = findViewById(R.id.first_letter_text);
        letterSideBar.setTextView(firstSelectLetter);
        letterSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps the list to the first member in the touched letter's section. When the
                // adapter reports -1 for a letter with no members, the list stays where it is.
                int position = memberAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    memberListView.setSelection(position);
                }
            }
        });
        // Adding members is hidden in both select modes, and select-all only appears in
        // multi-select.
        if (isSelectMode) {
            addMember.setVisibility(View.GONE);
        }
        if (isSelectMode) {
            if (isSelectOnly) {
                selectAll.setVisibility(View.GONE);
            } else {
                selectAll.setVisibility(View.VISIBLE);
            }
        }
        selectAllImage = findViewById(R.id.select_all_image);
        selectAllImage.setOnClickListener(this);
        personsText = findViewById(R.id.persons_text);
    }

    /**
     * Opens the member's details. A getStatus of exactly "0" marks the contact as non-personal,
     * and any other value, including null, marks it as personal.
     */
    private void openContactDetail(ContactDetail contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        if ("0".equals(contact.getStatus())) {
            intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, false);
        } else {
            intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, true);
        }
        intent.putExtra(BroadcastConstants.EXTRA_IS_GROUP, true);
        intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contact);
        startActivity(intent);
    }

    /**
     * Sets the result with MeetingRecorderActivity.resultCode but does not finish. The
     * single-select tap handler calls closeScreen right after it.
     */
    private void returnSelectedMembers() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, selectedMembers);
        setResult(MeetingRecorderActivity.resultCode, intent);
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Deletes the whole group. On success it posts DELETE_GROUP, broadcasts the change and closes
     * the screen. On failure the screen stays open and shows the error.
     */
    private void deleteGroup() {
        GroupApi.deleteGroup(groupId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                postEvent(Event.EventType.DELETE_GROUP);
                Log.i("callApiDeleteGroup", "callApiDeleteGroup Success");
                Log.i("callApiDeleteGroup", result.toString());
                CommonUtils.showToast(getApplicationContext(), result.toString());
                sendRefreshBroadcast();
                finish();
            }

            @Override
            public void onFailure(String error) {
                Log.i("callApiDeleteGroup", "callApiDeleteGroup Fail" + error);
                if (!CommonUtils.isEmpty(error))
                    CommonUtils.showToast(getApplicationContext(), error);
            }
        });
    }

    /**
     * Recomputes allSelected first, so the direction is fixed for the whole loop. If everything is
     * selected, selected members are removed, otherwise unselected ones are added. Favorite and
     * deleted members are never touched.
     */
    private void toggleSelectAll() {
        updateSelectAllState();

        for (ContactDetail member : members) {
            if (!member.isFavorite() && !member.isDeleted()) {
                // The icon is set inside the loop, so it ends in the state matching the last
                // member changed. After a full pass it agrees with the new selection.
                if (allSelected && member.isBlocked2()) {
                    removeSelectedMember(member);
                    selectAllImage.setImageResource(R.drawable.icon_butto_nor);

                } else if (!allSelected && !member.isBlocked2()) {
                    addSelectedMember(member);
                    selectAllImage.setImageResource(R.drawable.icon_butto_pre);
                }
            }
            refreshMemberList();
            updateSelectedCount();
        }
    }

    /**
     * allSelected is true unless some member is neither isBlocked2 nor isFavorite. An empty group,
     * or one where every member is already in the group, therefore counts as all selected.
     */
    private void updateSelectAllState() {
        allSelected = true;
        for (ContactDetail contact : members) {
            if (!contact.isBlocked2() && !contact.isFavorite()) {
                allSelected = false;
                break;
            }
        }
        if (allSelected) {
            selectAllImage.setImageResource(R.drawable.icon_butto_pre);
        } else {
            selectAllImage.setImageResource(R.drawable.icon_butto_nor);
        }
    }

    /**
     * Clicking the positive button only starts the server deletion. The screen closes later, in
     * deleteGroup's success callback.
     */
    private void showDeleteGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("确认删除这个群组吗？")
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup();
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Sets favorite on every current member before passing members as the existing contacts. The
     * chooser's confirmed list replaces the group in onActivityResult. The flags also stay on this
     * screen's objects, so multi-select taps skip these rows.
     */
    private void openAddMember() {
        for (ContactDetail contact : members) {
            contact.setFavorite(true);
        }
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
        intent.putExtra(BroadcastConstants.EXTRA_IS_GROUP, true);
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, preselectedMembers);
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, members);
        intent.putExtra("defaultHost", new ContactDetail());
        // The chooser's result comes back through REQUEST_PICK_CONTACTS in onActivityResult. RESULT_GROUP_MEMBERS_CONFIRMED there
        // replaces members and submits the change.
        startActivityForResult(intent, BroadcastConstants.REQUEST_PICK_CONTACTS);

    }

    /**
     * Pre-fills the dialog with the current name and places the cursor at its end. OK sends the
     * edited text as typed, and cancel only dismisses.
     */
    private void showRenameDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);

        View rootView = inflater.inflate(R.layout.dialog_edit, null);
        final ClearEditText editText = rootView.findViewById(R.id.dialog_edit);
        editText.setText(groupNameText.getText());
        editText.setSelection(groupNameText.getText().length());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(rootView);

        builder.setMessage(getResources().getString(R.string.str_change_group_name));
        builder.setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateGroupName(editText.getText().toString());
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Returns selectedMembers with RESULT_CONTACTS_CONFIRMED and finishes. This is the result
     * callers treat as a final confirmation.
     */
    private void confirmSelection() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedMembers);
        setResult(BroadcastConstants.RESULT_CONTACTS_CONFIRMED, intent);
        finish();
    }

    /**
     * Sets a RESULT_CONTACTS_RETURNED result without finishing. Back navigation uses it so the caller still
     * receives the current selection.
     */
    private void notifySelectionChanged() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedMembers);
        setResult(BroadcastConstants.RESULT_CONTACTS_RETURNED, intent);
    }

    /**
     * Does nothing while the popup is already showing, so repeated taps do not stack windows. Each
     * call inflates a new full-screen popup whose rows route through onClick.
     */
    private void showMorePopup() {

        if (morePopup != null && morePopup.isShowing()) {
            return;
        }
        View popview = getLayoutInflater().inflate(R.layout.popup_group_detail_more, null, false);
        // The last argument false makes the popup non-focusable.
        morePopup = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        RelativeLayout initiateMeetingRelative = popview.findViewById(R.id.initiate_meeting_relative);
        initiateMeetingRelative.setOnClickListener(this);
        RelativeLayout commonMeetingRelative = popview.findViewById(R.id.common_meeting_relative);
        commonMeetingRelative.setOnClickListener(this);
        RelativeLayout modifyNameRelative = popview.findViewById(R.id.modify_name_relative);
        modifyNameRelative.setOnClickListener(this);
        RelativeLayout deleteGroupRelative = popview.findViewById(R.id.delete_group_relative);
        deleteGroupRelative.setOnClickListener(this);
        // Any touch reaching the popup's root view dismisses it. Returning false leaves the event
        // unconsumed.
        popview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissMorePopup();
                return false;
            }
        });
        // Offsets the popup 60dp upward from the overflow button, converted to pixels for the
        // current density.
        int yOff = CommonUtils.dpToPx(this, -60);
        morePopup.showAsDropDown(moreImage, 0, yOff);

    }

    private void dismissMorePopup() {
        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }


    /**
     * Passes this screen's mode flags, group id and meeting flag to the member search. Outside
     * select mode it is started without expecting a result.
     */
    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, isSelectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isSelectOnly);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, isMemberEditable);
        intent.putExtra(BroadcastConstants.EXTRA_IS_GROUP, true);
        intent.putExtra("SEARCH_TYPE", "SEARCH_GROUP_MEMBER");
        intent.putExtra(BroadcastConstants.EXTRA_GROUP_ID, groupId);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, isFromMeeting);
        // Multi-select search gets the existing and selected lists and answers on REQUEST_PICK_CONTACTS, the
        // same path the add-member chooser uses.
        if (isSelectMode) {
            // Single-select search answers on REQUEST_PICK_ONE_CONTACT, and onActivityResult
            // forwards its pick straight to this screen's caller.
            int requesetCode;
            if (isSelectOnly) {
                requesetCode = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
            } else {
                intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, members);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedMembers);
                requesetCode = BroadcastConstants.REQUEST_PICK_CONTACTS;
            }
            startActivityForResult(intent, requesetCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * The result must be set before super.onBackPressed finishes the activity, or the caller would
     * not receive the current selection.
     */
    @Override
    public void onBackPressed() {
        notifySelectionChanged();
        super.onBackPressed();
    }

    /**
     * Serializes every member into a JSON array for the add-or-modify call, together with the
     * shown group name and groupId. Each member becomes either an id entry or an entry built from
     * its detail fields.
     */
    private void submitMemberChanges() {
        JSONArray memberArray = new JSONArray();
        for (ContactDetail member : members) {
            JSONObject contactJson = new JSONObject();
            try {
                // Members whose getLocation is empty or the literal text "null", or whose
                // getStatus is empty, send name, email, phone and deptName taken from getPhone,
                // getNickname, getDepartment and getHeadImage.
                if (CommonUtils.isEmpty(member.getLocation()) || "null".equals(member.getLocation())) {
                    contactJson.put("name", member.getPhone());
                    contactJson.put("email", member.getNickname());
                    contactJson.put("phone", member.getDepartment());
                    contactJson.put("deptName", member.getHeadImage());
                } else {
                    if (CommonUtils.isEmpty(member.getStatus())) {
                        contactJson.put("name", member.getPhone());
                        contactJson.put("email", member.getNickname());
                        contactJson.put("phone", member.getDepartment());
                        contactJson.put("deptName", member.getHeadImage());
                    } else {
                        // Otherwise only userId (getLocation) and source (getStatus) are sent.
                        contactJson.put("userId", member.getLocation());
                        contactJson.put("source", member.getStatus());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            memberArray.put(contactJson);
        }
        GroupApi.addOrModifyGroup(groupNameText.getText().toString(), memberArray, groupId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                Logger.t("ApiAddGroupMember").d(result.toString());
                JSONObject responseJson = (JSONObject) result;
                sendRefreshBroadcast();
                // After success the group is fetched again, so members ends up matching what the
                // server stored rather than the locally built list.
                loadGroupDetail(groupId);
            }

            @Override
            public void onFailure(String error) {
                Log.i("ApiAddGroupMember", "ApiAddGroupMember Fail" + error);
                if (!CommonUtils.isEmpty(error))
                    CommonUtils.showToast(getApplicationContext(), error);
            }
        });
    }

    /**
     * Formats the selected-count string with the size as text. With excludeSelf set, one entry is
     * not counted.
     */
    private void updateSelectedCount() {
        if (excludeSelf) {
            selectedPersonNumText.setText(String.format(getString(R.string.str_selected_num), "" + (selectedMembers.size() - 1)));
        } else {
            selectedPersonNumText.setText(String.format(getString(R.string.str_selected_num), "" + selectedMembers.size()));
        }
    }

    /**
     * Handles clicks from the main layout, the overflow popup and the count text. Popup actions
     * dismiss the popup after starting their action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_linear:
                openSearch();
                break;
            case R.id.more_relative:
                showMorePopup();
                break;
            case R.id.back_image:
            case R.id.back_text:
                // Same path as onBackPressed: the current selection is set as
                // RESULT_CONTACTS_RETURNED before finishing.
                notifySelectionChanged();
                finish();
                break;
            case R.id.add_member_relative:
                openAddMember();
                dismissMorePopup();
                break;
            case R.id.modify_name_relative:
                showRenameDialog();
                dismissMorePopup();
                break;
            case R.id.delete_group_relative:
                showDeleteGroupDialog();
                dismissMorePopup();
                break;
            case R.id.ok_text:
                confirmSelection();
                break;
            case R.id.select_all_image:
                toggleSelectAll();
                break;
            case R.id.cancel_relative:
                dismissMorePopup();
                break;
            case R.id.selected_person_num_text:
                Intent intent = new Intent(this, PersonSelectedDetailActivity.class);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedMembers);
                intent.putExtra("isHaveDefaultHost", hasDefaultHost);
                // The detail screen edits selectedMembers, and its answer is merged in the last
                // branch of onActivityResult.
                startActivityForResult(intent,
                        ChooseFromContactActivity.selectedDetailRequestCode);
                break;
            case R.id.initiate_meeting_relative:
                // The two meeting actions differ only in the meeting model value: 3 for initiate
                // and 2 for common.
                startNewMeeting(3);
                dismissMorePopup();
                break;
            case R.id.common_meeting_relative:
                startNewMeeting(2);
                dismissMorePopup();
                break;
        }
    }

    /**
     * Reads the mode flags and groupId from the intent extras, then builds views in a fixed order:
     * initViews, initMenu, initSelectedView. The adapter is attached after loading has already
     * started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        Intent intent = getIntent();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        if (intent != null) {
            isSelectMode = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
            isSelectOnly = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
            isMemberEditable = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
            groupId = intent.getStringExtra(BroadcastConstants.EXTRA_GROUP_ID);
            isFromMeeting = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
            excludeSelf = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_MINUS, false);
            hasDefaultHost = intent.getExtras().getBoolean("isHaveDefaultHost", false);
        }
        // Must exist before initSelectedView, which wraps it in the strip adapter and may fill it.
        selectedMembers = new ArrayList<>();
        initViews();
        initMenu();
        initSelectedView();
        // Starts the asynchronous fetch. Its callback fills members and tolerates memberAdapter
        // not being set yet.
        loadGroupDetail(groupId);
        // The adapter receives members itself, and bindGroupDetail fills that same list in place.
        memberAdapter = new ContactListAdapter(this, members, isSelectMode, isSelectOnly, false, false);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnScrollListener(this);
        // The registration check avoids registering twice. onDestroy unregisters with the same
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Avatar loading is paused while the list scrolls and resumed when it stops
        if (scrollState == SCROLL_STATE_IDLE) {
            Picasso.get().resumeTag(BroadcastConstants.EXTRA_TAG_HEAD);
        } else {
            Picasso.get().pauseTag((Object) BroadcastConstants.EXTRA_TAG_HEAD);
        }
    }

    /**
     * Sends a local broadcast with ACTION_GROUP_CHANGE and no extras. Receivers must refetch
     * whatever they show.
     */
    public void sendRefreshBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION_GROUP_CHANGE);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 这里不需要作任何操作
    }

    /**
     * Tapping a chip in the selected strip removes it. The member list is updated first, while
     * position still points at that entry.
     */
    @Override
    public void onItemClick2(View v, int position) {
        // Passes getLocation as the userId and getHospital as the empNo, with the negated flag, so
        // a marked entry's matching member rows are unmarked.
        updateMemberSelected(selectedMembers.get(position).getLocation(), selectedMembers.get(position).getHospital(), !selectedMembers.get(position).isBlocked2());
        selectedMembers.remove(position);
        selectedMemberAdapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    /**
     * Dispatches on request and result code. A single pick is forwarded to the caller. Chooser or
     * search results either confirm, merge or replace the group. Edits from the selected-detail
     * screen are merged into the strip and list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A contact picked in single-select search becomes this screen's result under the same key
        // and code, and the screen finishes.
        if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT && resultCode == BroadcastConstants.RESULT_CONTACT_PICKED && data != null) {
            Bundle b = data.getExtras();
            Object obj = b.get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
            ContactDetail contact = (ContactDetail) obj;
            Intent intent = new Intent();
            intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contact);
            setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
            finish();
        }

        if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS) {
            // A confirmed multi-selection replaces selectedMembers with a pinyin-sorted copy and
            // then finishes through confirmSelection.
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED && data != null) {
                Bundle b = data.getExtras();
                ArrayList<ContactDetail> choosedContacts = (ArrayList<ContactDetail>) b.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                selectedMembers.clear();
                ArrayList<ContactDetail> result = new ArrayList<>();
                for (ContactDetail contact : choosedContacts) {
                    insertSortedMember(result, contact);
                }
                selectedMembers.addAll(result);
                selectedMemberAdapter.notifyDataSetChanged();
                confirmSelection();
            }

            // Merges a returned selection. temp holds the old entries plus new ones, matched by
            // getLocation and marked. Old entries missing from the returned list are unmarked in
            // temp. The member list is updated from temp, and the strip then becomes the returned
            // list. With old [A,B] and returned [B,C], C is marked, A is unmarked, and the strip
            // shows B and C.
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED && data != null) {
                Bundle b = data.getExtras();
                ArrayList<ContactDetail> selected = (ArrayList<ContactDetail>) b.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                ArrayList<ContactDetail> temp = new ArrayList<>();
                temp.addAll(selectedMembers);
                for (ContactDetail selectedone : selected) {
                    boolean contain = false;
                    for (ContactDetail exist : selectedMembers) {
                        if (selectedone.getLocation().equals(exist.getLocation())) {
                            contain = true;
                            break;
                        }
                    }
                    if (!contain) {
                        selectedone.setBlocked(true);
                        temp.add(selectedone);
                    }
                }
                for (ContactDetail selectedone : selectedMembers) {
                    boolean unselected = true;
                    for (ContactDetail canceled : selected) {
                        if (selectedone.getLocation().equals(canceled.getLocation())) {
                            unselected = false;
                            break;
                        }
                    }
                    if (unselected) {
                        for (ContactDetail exist : temp) {
                            if (selectedone.getLocation().equals(exist.getLocation())) {
                                exist.setBlocked(false);
                                break;
                            }
                        }

                    }
                }
                for (ContactDetail each : temp) {
                    updateMemberSelected(each.getLocation(), each.getHospital(), each.isBlocked2());
                }
                selectedMembers.clear();
                selectedMembers.addAll(selected);
                selectedMemberAdapter.notifyDataSetChanged();
            }
            // A confirmed group edit snapshots the current members into previousMembers, rebuilds
            // members sorted from the chooser's list, and submits it to the server.
            if (resultCode == BroadcastConstants.RESULT_GROUP_MEMBERS_CONFIRMED && data != null) {
                Bundle b = data.getExtras();
                ArrayList<ContactDetail> contacts = (ArrayList<ContactDetail>) b.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                previousMembers.clear();
                previousMembers.addAll(members);
                members.clear();
                for (ContactDetail contact : contacts) {
                    insertSortedMember(members, contact);
                }
                refreshMemberList();
                submitMemberChanges();
            }

        }

        // Merges edits from PersonSelectedDetailActivity. temp is the old strip followed by the
        // returned list, so entries can repeat. Each temp entry is marked exactly when its
        // getLocation appears in the returned list.
        if (requestCode == ChooseFromContactActivity.selectedDetailRequestCode &&
                resultCode == PersonSelectedDetailActivity.resultCode) {
            Bundle b = data.getExtras();
            ArrayList<ContactDetail> selected = (ArrayList<ContactDetail>) b.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
            ArrayList<ContactDetail> temp = new ArrayList<>();
            temp.addAll(selectedMembers);
            for (ContactDetail contactDetail :
                    selected) {
                temp.add(contactDetail);
            }
            for (ContactDetail temp1 : temp) {
                boolean contain = false;
                for (ContactDetail selected1 : selected) {
                    if (temp1.getLocation().equals(selected1.getLocation())) {
                        temp1.setBlocked(true);
                        contain = true;
                        break;
                    }
                }
                if (!contain) {
                    temp1.setBlocked(false);
                }
            }
            // Here members are matched by getJob and getHospital. The strip and the count are then
            // replaced by the returned list.
            for (ContactDetail each : temp) {
                updateMemberSelected(each.getJob(), each.getHospital(), each.isBlocked2());
            }
            selectedMembers.clear();
            selectedMembers.addAll(selected);
            selectedMemberAdapter.notifyDataSetChanged();
            updateSelectedCount();
        }
    }
}
