/*
 * Runs an Android contact picker that shows recent contacts and a company directory. The directory
 * appears either as a department tree that loads one level per tap or as a flat pinyin-sorted list
 * with a letter side bar. Intent flags read in onCreate decide what a tap does: open the contact's
 * detail page, return one contact at once, toggle the contact in a multi-pick set, or pick a
 * recorder. Picks live in selectedContacts, and preset members live in initialSelected, where they
 * are drawn fixed. Changes to a pick are copied, by matching the contact's location, into the
 * blocked flag of entries in companyContacts and lastContacts and into the tree nodes. Sub-screens
 * are started with the current picks, and their results are merged back in onActivityResult before
 * the screen reports its picks through setResult.
 */
package com.hospital.webrtcclient.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.sortlistview.CharacterParser;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.common.tree.TreeNode;
import com.hospital.webrtcclient.common.tree.TreeView;
import com.hospital.webrtcclient.common.util.AppUtils;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.hospital.webrtcclient.contact.model.ContactAccount;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens three ways: onClick for the header and entry buttons, onItemClick for both ListViews
 * (recent and flat company list), and onItemClick2 from SelectedMemberAdapter to drop a pick by
 * its index in selectedContacts.
 */
public class ChooseFromContactActivity extends CCIBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SelectedMemberAdapter.OnItemClickListener {

	private SmartRefreshLayout refreshLayout;
	private FloatingActionButton floatButton;
	private View companyDetailView;
	private TextView lastContactText;
	private View lastContactLine;
	private ListView lastContactListView;
	private ContactListAdapter lastContactAdapter;
	private TextView companyText;
	private View companyLine;
	private RelativeLayout companyContainer;
	private ListView contactListView;
	private ContactListAdapter personAdapter;
	private TextView selectedNumText;
	private FrameLayout contactFrame;
	private SideBar letterSideBar;
	private ImageView switchImage;
	private AppUtils localCache;
	private MyApplication app;

	/**
	 * Read from EXTRA_IS_CHOOSED; when false, taps on a contact open its detail page instead of
	 * picking it.
	 */
	private boolean multiSelect = false;
	/**
	 * Matters only when multiSelect is also true: a tap then returns that one contact with
	 * RESULT_CONTACT_PICKED and finishes.
	 */
	private boolean singleSelect = false;
	/**
	 * Picks the result code in confirmSelection and is forwarded to sub-screens as
	 * EXTRA_IS_NEW_GROUP.
	 */
	private boolean confirmOnFinish = true;
	/**
	 * From EXTRA_IS_MEETING; the phone-contacts entry is hidden in initViews unless this is true,
	 * and the value is forwarded to sub-screens.
	 */
	private boolean showPhoneButton = false;
	/**
	 * Only forwarded to the search screen, as EXTRA_IS_GROUP.
	 */
	private boolean searchEnabled = false;
	/**
	 * Backs personAdapter. onCreate reassigns it to the list returned by
	 * MyApplication.getContactList() before the adapter is built, so loadPersonList must clear and
	 * refill this object in place rather than assign a new list.
	 */
	private ArrayList<ContactDetail> companyContacts = new ArrayList<ContactDetail>();
	/**
	 * Chooses the branch the next toggleListMode call takes and is flipped afterwards: true shows
	 * the flat list, false shows the tree. It starts false, so the first tap takes the tree
	 * branch.
	 */
	private boolean listMode = false;
	private boolean lastContactVisible;
	private boolean selectAllChecked = false;
	private boolean textClickable = false;
	/**
	 * Recorder mode: the count and OK button are hidden, and a list tap checks a single recorder,
	 * returns the picks and finishes.
	 */
	private boolean selectRecorder = false;
	/**
	 * When true the shown count is one less than the number of picks.
	 */
	private boolean minusSelf = false;
	private boolean haveDefaultHost = false;
	/**
	 * From the defaultHost extra; the directory entry with the same location is drawn fixed in the
	 * tree and marked favorite in the flat list, so it cannot be toggled.
	 */
	private ContactDetail defaultHost;
	/**
	 * Backs lastContactAdapter, so loadRemoteContacts clears and refills it in place.
	 */
	private ArrayList<ContactDetail> lastContacts = new ArrayList<ContactDetail>();

	/**
	 * Builds a leaf tree node. Its NodeData carries the contact plus the selected and fixed flags
	 * that createView reads to choose the check icon. The title shown on the row comes from
	 * getPhone().
	 */
	private TreeNode newContactNode(ContactDetail contact, boolean selected, boolean disabled) {
		NodeData data = new NodeData();
		data.title = contact.getPhone();
		data.isDepartment = false;
		data.iconRes = R.drawable.head_person;
		data.contact = contact;
		data.selected = selected;
		data.fixed = disabled;

		// The field is overwritten on each call, so it only holds the factory of the most recently
		// built contact node; each node keeps its own factory.
		nodeViewFactory = new NodeViewFactory(this);
		return new TreeNode(data).setAdapter(nodeViewFactory);
	}

	/**
	 * In loadCompanyContacts the title argument is the JSON name (stored by setCode) and the code
	 * argument is the JSON id (stored by setName). So the node displays the department name, and
	 * the tree click listener sends the id when it loads the department's children.
	 */
	private TreeNode newDeptNode(String title, String code, int count, ArrayList<ContactDetail> members) {
		NodeData data = new NodeData();
		data.title = title;
		data.count = count;
		data.code = code;
		data.isDepartment = true;
		data.members = members;
		return new TreeNode(data).setAdapter(new NodeViewFactory(this));
	}

	/**
	 * Needs the intent flags already read, because lastContactAdapter is built here from
	 * multiSelect, singleSelect and selectRecorder, and the phone entry is hidden from
	 * showPhoneButton. personAdapter does not exist yet; the side-bar listener reads it only when
	 * a letter is touched.
	 */
	private void initViews() {
		floatButton = findViewById(R.id.float_btn);
		floatButton.setOnClickListener(this);
		companyDetailView = findViewById(R.id.company_detail_view);
		findViewById(R.id.last_contact_view).setOnClickListener(this);
		findViewById(R.id.company_view).setOnClickListener(this);

		lastContactText = findViewById(R.id.last_contact_text);
		lastContactLine = findViewById(R.id.last_contact_line);

		lastContactListView = findViewById(R.id.last_contact_listview);
		lastContactAdapter = new ContactListAdapter(this, lastContacts, multiSelect, singleSelect, true, false, selectRecorder);
		lastContactListView.setAdapter(lastContactAdapter);
		lastContactListView.setOnItemClickListener(this);

		refreshLayout = findViewById(R.id.smartrefresh);
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(false);

		companyText = findViewById(R.id.company_text);
		companyLine = findViewById(R.id.company_line);

		selectedNumText = findViewById(R.id.selected_person_num_text);
		selectedNumText.setOnClickListener(this);

		findViewById(R.id.my_group_relative).setOnClickListener(this);
		findViewById(R.id.my_favorite_relative).setOnClickListener(this);
		findViewById(R.id.personal_relative).setOnClickListener(this);
		RelativeLayout phoneRelative = findViewById(R.id.phone_relative);
		phoneRelative.setOnClickListener(this);
		// The phone-contacts entry stays visible only when the caller passed EXTRA_IS_MEETING as
		// true.
		if (!showPhoneButton) {
			phoneRelative.setVisibility(View.GONE);
		}
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.back_text).setOnClickListener(this);
		companyContainer = findViewById(R.id.company_containerview);

		findViewById(R.id.search_linear).setOnClickListener(this);
		switchImage = findViewById(R.id.switch_image);
		switchImage.setOnClickListener(this);
		contactFrame = findViewById(R.id.contactcompany_frame);
		TextView letterDialogText = findViewById(R.id.first_letter_text);
		letterSideBar = findViewById(R.id.letters_sidebar);
		letterSideBar.setTextView(letterDialogText);
		letterSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// getPositionForSection gives -1 when no contact is filed under the touched
				// letter; the list is then left where it is.
				int position = personAdapter.getPositionForSection(letter
						.charAt(0));
				if (position != -1) {
					contactListView.setSelection(position);
				}
			}
		});
		contactListView = findViewById(R.id.contact_company_list);

		contactListView.setOnItemClickListener(this);

		findViewById(R.id.write_relative).setOnClickListener(this);
	}

	/**
	 * Fetches one level of the directory under deptCode, which is empty for the top level
	 * requested by setupTree. Users in the response become contact nodes and entries in depts
	 * become department nodes, all added under parentNode. The rows reach the screen only through
	 * the tree adapter, not through the flat list.
	 */
	private void loadCompanyContacts(TreeNode parentNode, String deptCode) {
		ContactApi.cancelContactRequests();

		ContactApi.getCompanyContact(deptCode, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object object) {
				Log.i("apiGetCompanyContact", "apiGetCompanyContact Success");
				Log.i("apiGetCompanyContact", object.toString());
				ArrayList<ContactAccount> deptList = new ArrayList<>();
				try {
					JSONObject jsonObject = ((JSONObject) object);

					// Missing users or depts keys raise JSONException; the outer catch then drops
					// the rest of the response, so no later nodes are added.
					JSONArray jsonArray = jsonObject.getJSONArray("users");

					for (int i = 0; i < jsonArray.length(); i++) {

						// 未被邀请成员才显示在对话框，被邀请成员要禁用

						ContactDetail contactAccount = new ContactDetail();
						JSONObject contactJsonObject = ((JSONObject) jsonArray
								.get(i));
						// Field mapping used throughout this class: name goes to phone2,
						// positionName to pinyin and id to location. Location is the key that
						// every selection match compares.
						contactAccount.setPhone2(contactJsonObject.getString("name"));
						contactAccount.setPinyin(contactJsonObject
								.getString("positionName"));
						contactAccount.setLocation(contactJsonObject.getString("id"));
						if (contactJsonObject.has("userId")) {
							String userId = contactJsonObject
									.getString("userId");
							if (!CommonUtils.isEmpty(userId)) {
								contactAccount.setJob(userId);
							}
						}
						String
								headImageUrl = contactJsonObject
								.getString("headImageUrl");
						// The avatar address is the template from R.string.head_url, built by
						// buildH5Url, with headImageUrl put in by String.format.
						String imageUrl = String.format(
								MyApplication.getInstance().buildH5Url(R.string.head_url),
								headImageUrl);
						contactAccount.setAvatarUrl(imageUrl);
						contactAccount.setNickname(contactJsonObject
								.getString("email"));
						if (contactJsonObject.has("phone")) {
							contactAccount.setDepartment(contactJsonObject
									.getString("phone"));
						}

						String firstLetter = contactJsonObject
								.getString("firstLetter");
						firstLetter = CharacterParser.getInstance().toPinyin(firstLetter);

						contactAccount.setPriority("0");
						contactAccount.setOnlineState("0");
						if (contactJsonObject.has("accounts")) {
							JSONArray array = contactJsonObject
									.getJSONArray("accounts");
							if (array.length() > 0) {
								JSONObject account = (JSONObject) array
										.get(0);
								contactAccount.setHospital(account.getString("address"));
								if (account.has("status")) {
									contactAccount.setStatus(account
											.getString("status"));
								}
							}
							// When the first account gave no address, the whole accounts value is
							// stored as text instead.
							if (contactAccount.getHospital().isEmpty()
									|| CommonUtils.isEmpty(contactAccount
									.getHospital())) {
								contactAccount.setHospital(contactJsonObject
										.getString("accounts"));
							}
						}

						// 分组的时候的第一个字母
						String nameFirstLetter = "";
						// Section letter from the pinyin of firstLetter. For example "zhang" gives
						// "Z"; an empty value or one starting with a digit such as "1a" gives "#".
						if (firstLetter.length() > 0) {
							nameFirstLetter = firstLetter.substring(0, 1)
									.toUpperCase();
							if (nameFirstLetter.matches("[A-Z]")) {
								nameFirstLetter = nameFirstLetter.toUpperCase();
							} else {
								nameFirstLetter = "#";
							}
						} else {
							nameFirstLetter = "#";
						}
						contactAccount.setRemark(nameFirstLetter);

						// A user already in selectedContacts starts selected with blocked true.
						// With an empty selectedContacts the loop never runs, so blocked keeps
						// whatever default ContactDetail has.
						Boolean selected = false;
						for (ContactDetail contact : selectedContacts) {
							if (contact.getLocation().equals(
									contactAccount.getLocation())) {
								contactAccount.setBlocked(true);
								selected = true;
								break;
							} else {
								contactAccount.setBlocked(false);
							}
						}

						// Users in initialSelected are marked favorite and become fixed: the node
						// is disabled and drawn with the grey check, so taps and select-all skip
						// it.
						Boolean fixed = false;
						for (ContactDetail contact : initialSelected) {
							if (contact.getLocation().equals(
									contactAccount.getLocation())) {
								contactAccount.setFavorite(true);
								fixed = true;
								break;
							} else {
								contactAccount.setFavorite(false);
							}
						}

						// The default host is fixed the same way even when it is not in
						// initialSelected.
						if (contactAccount.getLocation().equals(defaultHost.getLocation())) {
							contactAccount.setFavorite(true);
							fixed = true;
						}

						// companyUsers collects users of the loaded departments; the select-all
						// check below compares against it, and the tree listener empties it before
						// loading another department.
						companyUsers.add(contactAccount);

						// A failure building one node is logged and the loop moves on to the next
						// user.
						try {
							TreeNode contactNode = newContactNode(contactAccount, selected, fixed);
							contactNode.setSelected(selected);
							contactNode.setDisabled(fixed);
							contactNode.setContact(contactAccount);
							treeAdapter.addNode(parentNode, contactNode);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					JSONArray deptJsonArray = jsonObject.getJSONArray("depts");

					// Department fields are stored crosswise: name holds the id, code holds the
					// display name and level holds num, which the node shows as its member count.
					ContactAccount deptNode = new ContactAccount();
					for (int i = 0; i < deptJsonArray.length(); i++) {
						deptNode = new ContactAccount();
						JSONObject deptJsonObject = ((JSONObject) deptJsonArray.get(i));

						deptNode.setName(deptJsonObject.getString("id"));
						deptNode.setCode(deptJsonObject.getString("name"));
						deptNode.setLevel(deptJsonObject.getInt("num"));
						deptList.add(deptNode);

						try {
							TreeNode contactNode = newDeptNode(deptNode.getCode(), deptNode.getName(), deptNode.getLevel(), companyUsers);
							treeAdapter.addNode(parentNode, contactNode);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					// The select-all icon is shown only in plain multi-select and only for a
					// response with users but no sub-departments. For example, 3 users and 0 depts
					// shows it, and 3 users with 1 dept does not.
					if (multiSelect && !singleSelect && deptJsonArray.length() == 0 && jsonArray.length() > 0) {
						ImageView selectAllImage = (ImageView) parentNode.getViewHolder().getView().findViewById(R.id.select_all_image);
						if (selectAllImage != null) {
							selectAllImage.setVisibility(View.VISIBLE);

							// Icon state by location sets. If initialSelected alone covers every
							// user, the icon is grey and inert. Otherwise selectedContacts is
							// added, and full coverage shows it checked. For example, users
							// {A,B,C} with initial {A} and picks {B,C} give checked; with picks
							// {B} only it is unchecked.
							ArrayList<String> everyone = new ArrayList<>();
							for (ContactDetail contact : companyUsers) {
								everyone.add(contact.getLocation());
							}

							ArrayList<String> contacts = new ArrayList<>();
							for (ContactDetail contact : initialSelected) {
								contacts.add(contact.getLocation());
							}

							if (contacts.containsAll(everyone)) {
								selectAllImage.setImageResource(R.drawable.icon_butto_pre_grey);
								selectAllImage.setEnabled(false);
								selectAllImage.setClickable(false);
							} else {
								for (ContactDetail contact : selectedContacts) {
									contacts.add(contact.getLocation());
								}
								if (contacts.containsAll(everyone)) {
									selectAllChecked = true;
									selectAllImage.setImageResource(R.drawable.icon_butto_pre);
								} else {
									selectAllImage.setImageResource(R.drawable.icon_butto_nor);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errorResult) {
				Log.i("apiGetCompanyContact", "apiGetCompanyContact Fail" + errorResult);
				if (!CommonUtils.isEmpty(errorResult)) {
					CommonUtils.showToast(getApplicationContext(),
							errorResult);
				}
			}
		});
	}

	/**
	 * Copies selection state onto one contact by location: blocked when it is in selectedContacts,
	 * favorite when it is in initialSelected. A non-matching entry clears the flag only if the
	 * list has entries, so with an empty list the flag is left unchanged.
	 */
	private void markSelection(ContactDetail contact) {
		for (ContactDetail selectedContact : selectedContacts) {
			if (selectedContact.getLocation().equals(contact.getLocation())) {
				contact.setBlocked(true);
				break;
			} else {
				contact.setBlocked(false);
			}
		}

		for (ContactDetail selectedContact : initialSelected) {
			if (selectedContact.getLocation().equals(contact.getLocation())) {
				contact.setFavorite(true);
				break;
			} else {
				contact.setFavorite(false);
			}
		}
	}

	private void showToast(String message) {
		CommonUtils.showToast(this, message);
	}

	/**
	 * Root of the department tree; updateNodeSelection searches down from here when a pick changes
	 * elsewhere.
	 */
	private TreeNode rootNode;
	private NodeViewFactory nodeViewFactory;
	/**
	 * Picks of this session plus those handed in through EXTRA_ADDMEMBER_CONTACT; it is created in
	 * onCreate after initViews, so nothing may read it before then.
	 */
	private ArrayList<ContactDetail> selectedContacts;
	/**
	 * Members handed in through EXTRA_EXISTED_CONTACT, drawn fixed and not toggled;
	 * confirmSelection appends the picks to it and returns the combined list.
	 */
	private ArrayList<ContactDetail> initialSelected;
	/**
	 * Users of loaded departments; each department node's members field refers to this same list
	 * object.
	 */
	private ArrayList<ContactDetail> companyUsers;

	/**
	 * A department with no children fetches its level. One already loaded is not fetched again, so
	 * tapping it twice does not add duplicate children.
	 */
	private TreeNode.TreeNodeClickListener treeClickListener = new TreeNode.TreeNodeClickListener() {
		@Override
		public void onNodeClick(TreeNode node, Object value) {
			NodeData nodeData = (NodeData) value;
			if (nodeData.isDepartment) {
				if (node.getChildCount() == 0) {
					// Empties the list in place, so the members list of every department node,
					// which is this same object, becomes empty too.
					companyUsers.removeAll(companyUsers);
					loadCompanyContacts(node, nodeData.code);
				}
			} else {
				ContactDetail contact = nodeData.contact;

				if (multiSelect) {
					if (singleSelect) {
						Intent intent = new Intent();
						intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contact);
						setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
						finish();
					} else {
						// Disabled nodes, from initialSelected or the default host, ignore taps.
						if (!node.isDisabled()) {
							ImageView selectImage = (ImageView) node.getViewHolder().getView().findViewById(R.id.personal_select_image);

							int drawableId;

							if (node.isSelected()) {
								node.setSelected(false);

								// Deselect path: the matching entry is removed from
								// selectedContacts and cleared in the flat lists, and the
								// department's select-all icon goes back to unchecked. If no entry
								// matches, only the count is refreshed and the row icon is not
								// changed.
								boolean removed = false;
								for (int i = 0; i < selectedContacts.size(); i++) {
									ContactDetail item = selectedContacts.get(i);
									if (item.getLocation().equals(contact.getLocation())) {
										contact.setBlocked(false);

										selectedContacts.remove(i);
										updateSelectionByKey(contact.getLocation(), contact.isBlocked2());

										ImageView selectAllImage = (ImageView) node.getParent().getViewHolder().getView().findViewById(R.id.select_all_image);
										selectAllImage.setImageResource(R.drawable.icon_butto_nor);
										selectAllChecked = false;
										removed = true;
										break;
									}
								}
								if (!removed) {
									updateSelectedCount();
									return;
								}
								drawableId = R.drawable.icon_butto_nor;
							} else {
								// Blocked is set before updateSelectionByKey so that isBlocked2
								// passes true to the flat lists.
								contact.setBlocked(true);
								drawableId = R.drawable.icon_butto_pre;
								node.setSelected(true);

								updateSelectionByKey(contact.getLocation(), contact.isBlocked2());

								selectedContacts.add(contact);

								// The department counts as all checked when every sibling is
								// selected or disabled. For example, A selected, B disabled and C
								// just tapped shows the select-all icon checked.
								boolean allChecked = true;
								for (TreeNode item : node.getParent().getChildren()) {
									if (!item.isSelected() && !item.isDisabled()) {
										allChecked = false;
										break;
									}
								}
								if (allChecked) {
									ImageView selectAllImage = (ImageView) node.getParent().getViewHolder().getView().findViewById(R.id.select_all_image);
									selectAllImage.setImageResource(R.drawable.icon_butto_pre);
									selectAllChecked = true;
								}
							}

							selectImage.setImageResource(drawableId);

							updateSelectedCount();
						}
					}
				} else {
					//此处是因为点头像本页面不会处理选人，所以只要跳转就可以
					openContactDetail(contact);
				}
			}
		}
	};

	private void initTree() {
		setupTree();
	}

	/**
	 * Must run after initViews, because the tree view is added to companyContainer. The top-level
	 * request then reads selectedContacts and initialSelected when it answers.
	 */
	private void setupTree() {
		rootNode = TreeNode.getRoot();

		treeAdapter = new TreeView(this, rootNode);
		treeAdapter.setDefaultStyle(R.style.TreeNodeStyle);
		treeAdapter.setViewHolderClass(NodeViewFactory.class);
		companyContainer.addView(treeAdapter.getView());
		treeAdapter.setOnNodeClickListener(treeClickListener);

		loadCompanyContacts(rootNode, "");
	}

	/**
	 * Shows the recent-contacts tab and hides the company views and the list/tree switch.
	 */
	private void showLastContactTab() {
		lastContactVisible = true;
		lastContactText.setTextColor(getResources().getColor(
				R.color.ccitextblack));
		lastContactLine.setVisibility(View.VISIBLE);
		companyText
				.setTextColor(getResources().getColor(R.color.ccitextgray9));
		companyLine.setVisibility(View.GONE);

		switchImage.setVisibility(View.GONE);
		companyDetailView.setVisibility(View.GONE);
		lastContactListView.setVisibility(View.VISIBLE);
	}

	private TreeView treeAdapter;

	/**
	 * Shows the company tab with its switch icon and hides the recent list.
	 */
	private void showCompanyTab() {
		lastContactVisible = false;
		lastContactText
				.setTextColor(getResources().getColor(R.color.ccitextgray9));
		lastContactLine.setVisibility(View.GONE);
		companyText.setTextColor(getResources().getColor(R.color.ccitextblack));
		companyLine.setVisibility(View.VISIBLE);

		switchImage.setVisibility(View.VISIBLE);
		companyDetailView.setVisibility(View.VISIBLE);
		lastContactListView.setVisibility(View.GONE);
	}

	/**
	 * The letter side bar is shown only with the flat list, because it scrolls contactListView.
	 */
	private void toggleListMode() {
		if (listMode) {
			contactListView.setVisibility(View.VISIBLE);
			switchImage.setImageResource(R.drawable.qiyejiegou);
			companyContainer.setVisibility(View.GONE);
			letterSideBar.setVisibility(View.VISIBLE);
		} else {
			contactListView.setVisibility(View.GONE);
			switchImage.setImageResource(R.drawable.liebiao);
			companyContainer.setVisibility(View.VISIBLE);
			letterSideBar.setVisibility(View.GONE);
		}
		listMode = !listMode;
	}

	/**
	 * Forwards every launch flag so the phone screen behaves like this one.
	 */
	private void openPhoneContacts() {
		Intent jumpIntent = new Intent(this,
				PhoneContactActivity.class);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, multiSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, singleSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, confirmOnFinish);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, showPhoneButton);
		jumpIntent.putExtra("isSelectRecorder", selectRecorder);
		jumpIntent.putExtra("isMinus", minusSelf);
		jumpIntent.putExtra("isHaveDefaultHost", haveDefaultHost);

		// Only in multi-select mode are the current picks handed over and a result expected. The
		// request code is REQUEST_RECORDER when choosing a recorder, REQUEST_PICK_ONE_CONTACT in single-select mode
		// and REQUEST_PICK_CONTACTS otherwise, and onActivityResult branches on these codes.
		if (multiSelect) {
			jumpIntent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, initialSelected);
			jumpIntent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
			int flag;
			if (selectRecorder) {
				flag = NewMeetingActivity.REQUEST_RECORDER;
			} else if (singleSelect) {
				flag = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
			} else {
				flag = BroadcastConstants.REQUEST_PICK_CONTACTS;
			}
			startActivityForResult(jumpIntent, flag);
		} else {
			startActivity(jumpIntent);
		}
	}

	/**
	 * Same extras and request-code choice as openPhoneContacts, aimed at MyFavoriteActivity.
	 */
	private void openFavorites() {
		Intent jumpIntent = new Intent(this,
				MyFavoriteActivity.class);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, multiSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, singleSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, confirmOnFinish);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, showPhoneButton);
		jumpIntent.putExtra("isSelectRecorder", selectRecorder);
		jumpIntent.putExtra("isMinus", minusSelf);
		jumpIntent.putExtra("isHaveDefaultHost", haveDefaultHost);

		if (multiSelect) {
			jumpIntent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, initialSelected);
			jumpIntent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
			int flag;
			if (selectRecorder) {
				flag = NewMeetingActivity.REQUEST_RECORDER;
			} else if (singleSelect) {
				flag = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
			} else {
				flag = BroadcastConstants.REQUEST_PICK_CONTACTS;
			}
			startActivityForResult(jumpIntent, flag);
		} else {
			startActivity(jumpIntent);
		}
	}

	/**
	 * Same extras and request-code choice as openPhoneContacts, aimed at ContactPersonalActivity.
	 */
	private void openPersonal() {
		Intent jumpIntent = new Intent(this,
				ContactPersonalActivity.class);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, multiSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, singleSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, confirmOnFinish);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, showPhoneButton);
		jumpIntent.putExtra("isSelectRecorder", selectRecorder);
		jumpIntent.putExtra("isMinus", minusSelf);
		jumpIntent.putExtra("isHaveDefaultHost", haveDefaultHost);

		if (multiSelect) {
			jumpIntent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, initialSelected);
			jumpIntent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
			int flag;
			if (selectRecorder) {
				flag = NewMeetingActivity.REQUEST_RECORDER;
			} else if (singleSelect) {
				flag = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
			} else {
				flag = BroadcastConstants.REQUEST_PICK_CONTACTS;
			}
			startActivityForResult(jumpIntent, flag);
		} else {
			startActivity(jumpIntent);
		}
	}

	/**
	 * Same extras and request-code choice as openPhoneContacts, aimed at GroupActivity.
	 */
	private void openGroups() {
		Intent jumpIntent = new Intent(this, GroupActivity.class);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, multiSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, singleSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, confirmOnFinish);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, showPhoneButton);
		jumpIntent.putExtra("isSelectRecorder", selectRecorder);
		jumpIntent.putExtra("isMinus", minusSelf);
		jumpIntent.putExtra("isHaveDefaultHost", haveDefaultHost);

		if (multiSelect) {
			jumpIntent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, initialSelected);
			jumpIntent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
			int flag;
			if (selectRecorder) {
				flag = NewMeetingActivity.REQUEST_RECORDER;
			} else if (singleSelect) {
				flag = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
			} else {
				flag = BroadcastConstants.REQUEST_PICK_CONTACTS;
			}
			startActivityForResult(jumpIntent, flag);
		} else {
			startActivity(jumpIntent);
		}
	}

	/**
	 * Same pattern as openPhoneContacts, plus EXTRA_IS_GROUP and a SEARCH_TYPE of SEARCH_CONTACT
	 * for the search screen.
	 */
	private void openSearch() {
		Intent jumpIntent = new Intent(this, SearchActivity.class);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, multiSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, singleSelect);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, confirmOnFinish);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, showPhoneButton);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_GROUP, searchEnabled);
		jumpIntent.putExtra("SEARCH_TYPE", "SEARCH_CONTACT");
		jumpIntent.putExtra("isSelectRecorder", selectRecorder);
		jumpIntent.putExtra("isMinus", minusSelf);
		jumpIntent.putExtra("isHaveDefaultHost", haveDefaultHost);

		if (multiSelect) {
			jumpIntent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, initialSelected);
			jumpIntent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
			int flag;
			if (selectRecorder) {
				flag = NewMeetingActivity.REQUEST_RECORDER;
			} else if (singleSelect) {
				flag = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
			} else {
				flag = BroadcastConstants.REQUEST_PICK_CONTACTS;
			}
			startActivityForResult(jumpIntent, flag);
		} else {
			startActivity(jumpIntent);
		}
	}

	/**
	 * Fetches the flat company list with an empty argument and hands the array to loadPersonList;
	 * a non-empty failure message is toasted.
	 */
	private void loadCompanies() {
		ContactApi.getCompanyPersonList("", new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object object) {
				Log.i("apiGetContactCompany", "callApiCompanyCommon Success");
				Logger.t("apiGetContactCompany").d(object.toString());
				try {
					JSONArray jsonArray = (JSONArray) object;
					loadPersonList(jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorResult) {
				Log.i("callApiCompanyCommon", "callApiCompanyCommon Fail" + errorResult);
				if (!CommonUtils.isEmpty(errorResult)) {
					CommonUtils.showToast(getApplicationContext(),
							errorResult);
				}
			}
		});
	}

	/**
	 * Fetches recent contacts. The server's success flag must be true, otherwise its msg is
	 * toasted and the list is left unchanged.
	 */
	private void loadRemoteContacts() {
		ContactApi.getLastContacts(new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object object) {
				// Refresh is turned off in initViews; finishRefresh just ends any refresh state
				// the layout may hold.
				if (refreshLayout != null) {
					refreshLayout.finishRefresh(true);
				}

				JSONObject jsonObject = ((JSONObject) object);
				try {
					if (jsonObject.getBoolean("success")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						ArrayList<ContactDetail> lastContactAccounts = new ArrayList<>();

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject contactJsonObject = ((JSONObject) jsonArray.get(i));

							ContactDetail contactAccount = new ContactDetail();
							contactAccount.setLocation(contactJsonObject.getString("id"));
							contactAccount.setPhone2(contactJsonObject.getString("name"));
							contactAccount.setDepartment(contactJsonObject.getString("phone"));
							contactAccount.setNickname(contactJsonObject.getString("email"));
							contactAccount.setCode(contactJsonObject.getString("wholePut"));
							contactAccount.setRemark(contactJsonObject.getString("firstLetter"));

							if (!CommonUtils.isEmpty(contactJsonObject.get("headImageUrl").toString())) {
								contactAccount.setAvatarUrl(contactJsonObject.getString("headImageUrl"));
							}

							// An empty contactId gives a personal entry with priority "1" that
							// keeps the id as location. Otherwise it is a company entry with
							// priority "0", its location is replaced by contactId and its sort
							// letter is recomputed, so selection matching then uses contactId.
							if (CommonUtils.isEmpty(contactJsonObject.get("contactId").toString())) {
								contactAccount.setPriority("1");
								contactAccount.setType(ContactDetail.ContactType.ptPerson);
							} else {
								contactAccount.setPriority("0");
								contactAccount.setLocation(contactJsonObject.getString("contactId"));
								contactAccount.setType(ContactDetail.ContactType.ptCompany);
								ContactUtils.updateSortLetter(contactAccount);
							}

							// Marks the entry against current picks before it is shown.
							markSelection(contactAccount);

							lastContactAccounts.add(contactAccount);
						}
						// Refilled in place because lastContactAdapter holds this list object; it
						// is then sorted with PinyinComparator before the adapters are refreshed.
						lastContacts.clear();
						lastContacts.addAll(lastContactAccounts);

						PinyinComparator comparator = new PinyinComparator();
						Collections.sort(lastContacts, comparator);
						notifyAdapters();
					} else {
						showToast(jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorResult) {
				if (refreshLayout != null) {
					refreshLayout.finishRefresh(false);
				}
			}
		});
	}

	/**
	 * Both adapters are null-checked because network answers and loadPersonList can arrive before
	 * personAdapter is built in onCreate.
	 */
	private void notifyAdapters() {
		if (personAdapter != null) {
			personAdapter.notifyDataSetChanged();
		}
		if (lastContactAdapter != null) {
			lastContactAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The count uses the number of picks, minus one when minusSelf is set; for example 4 picks
	 * with minusSelf show 3.
	 */
	private void updateSelectedCount() {
		if (minusSelf) {
			selectedNumText.setText(String.format(this.getString(R.string.str_selected_num), "" + (selectedContacts.size() - 1)));
		} else {
			selectedNumText.setText(String.format(this.getString(R.string.str_selected_num), "" + selectedContacts.size()));
		}
	}

	@Override
	public void onItemClick2(View view, int position) {
		String location = selectedContacts.get(position).getLocation();
		updateNodeSelection(location, rootNode, false);
		updateSelectionByKey(location, false);
		selectedContacts.remove(position);

		updateSelectedCount();
	}

	/**
	 * Depth-first over loaded nodes, matching contact locations without regard to case. A match
	 * sets the row icon, the node's selected flag and its contact's blocked flag, then recomputes
	 * the parent's select-all icon. Department nodes have no contact, so they are not matched but
	 * are still searched.
	 */
	private void updateNodeSelection(String searchKey, TreeNode node, boolean selected) {
		boolean checked = selected;
		for (TreeNode treeNode : node.getChildren()) {

			ImageView selectImage = (ImageView) treeNode.getViewHolder().getView().findViewById(R.id.personal_select_image);

			NodeData data = (NodeData) treeNode.getData();

			if (data.contact != null && data.contact.getLocation() != null) {
				if (data.contact.getLocation().equalsIgnoreCase(searchKey)) {
					if (selected) {
						selectImage.setImageResource(R.drawable.icon_butto_pre);
						treeNode.setSelected(true);
						treeNode.getContact().setBlocked(true);
					} else {
						selectImage.setImageResource(R.drawable.icon_butto_nor);
						treeNode.setSelected(false);
						treeNode.getContact().setBlocked(false);
					}

					boolean allChecked = true;
					for (TreeNode item : treeNode.getParent().getChildren()) {
						if (!item.isSelected() && !item.isDisabled()) {
							allChecked = false;
							break;
						}
					}
					ImageView selectAllImage = (ImageView) treeNode.getParent().getViewHolder().getView().findViewById(R.id.select_all_image);
					if (allChecked) {
						selectAllImage.setImageResource(R.drawable.icon_butto_pre);
						selectAllChecked = true;
					} else {
						selectAllImage.setImageResource(R.drawable.icon_butto_nor);
						selectAllChecked = false;
					}
				}
			}
			// Only loaded departments have children, so contacts in unloaded departments are not
			// reached.
			if (treeNode.getChildren().size() > 0) {
				updateNodeSelection(searchKey, treeNode, checked);
			}
		}
	}

	/**
	 * Despite its name, number is a location: callers pass the contact's location, and it is also
	 * the key for the tree search. Only the first flat-list match from ContactUtils.matchContact
	 * is updated.
	 */
	private void updateSelection(String number, String searchKey, String department, boolean selected) {
		for (int i = 0; i < companyContacts.size(); i++) {
			if (ContactUtils.matchContact(number, searchKey, department, companyContacts.get(i))) {
				companyContacts.get(i).setBlocked(selected);
				break;
			}
		}

		updateNodeSelection(number, rootNode, selected);
		notifyAdapters();
	}

	/**
	 * Every matching entry in both flat lists is updated, since the loops do not stop at the first
	 * match.
	 */
	private void updateSelectionByKey(String location, boolean selected) {
		// 此处没有修改tree里面联系人的状态，再次获取此联系人时状态还是未选中
		for (int i = 0; i < companyContacts.size(); i++) {
			ContactDetail contact = companyContacts.get(i);
			if (contact.getLocation().equals(location)) {
				companyContacts.get(i).setBlocked(selected);
			}
		}
		for (int i = 0; i < lastContacts.size(); i++) {
			ContactDetail contact = lastContacts.get(i);
			if (contact.getLocation().equals(location)) {
				contact.setBlocked(selected);
			}
		}
		notifyAdapters();
	}

	/**
	 * Request code for PersonSelectedDetailActivity, matched in onActivityResult.
	 */
	public static int selectedDetailRequestCode = 36;

	/**
	 * An empty array returns at once and keeps the current list. Otherwise the list is rebuilt
	 * from the array, each entry is marked against the picks, sorted by pinyin, and the default
	 * host is marked favorite.
	 */
	private void loadPersonList(JSONArray array) throws JSONException {
		if (array.length() <= 0) {
			return;
		}

		companyContacts.clear();
		notifyAdapters();

		PinyinComparator pinyinComparator = new PinyinComparator();
		for (int j = 0; j < array.length(); j++) {
			JSONObject personJsonObject = (JSONObject) array.get(j);
			ContactDetail contactAccount = new ContactDetail();
			contactAccount.setLocation(personJsonObject.getString("id"));
			contactAccount.setPhone2(personJsonObject.getString("name"));
			contactAccount.setNickname(personJsonObject.getString("email"));
			// deptName is kept through setHeadImage.
			contactAccount.setHeadImage(personJsonObject.getString("deptName"));

			if (personJsonObject.has("phone")) {
				contactAccount.setDepartment(personJsonObject.getString("phone"));
			}

			if (personJsonObject.has("userId")) {
				String userId = personJsonObject.getString("userId");
				if (!CommonUtils.isEmpty(userId)) {
					contactAccount.setJob(userId);
				}
			}

			contactAccount.setPriority("0");
			contactAccount.setOnlineState("0");

			// This parser reads the key accouts and the account field of its first entry, while
			// loadCompanyContacts reads accounts and address.
			if (personJsonObject.has("accouts")) {
				JSONArray array1 = personJsonObject.getJSONArray("accouts");

				if (array1.length() > 0) {
					JSONObject account = (JSONObject) array1.get(0);
					contactAccount.setHospital(account.getString("account"));
					if (account.has("status")) {
						contactAccount.setStatus(account.getString("status"));
					}
				}

				if (contactAccount.getHospital().isEmpty()
						|| CommonUtils.isEmpty(contactAccount
						.getHospital())) {
					contactAccount.setHospital(personJsonObject
							.getString("accouts"));
				}
			}

			markSelection(contactAccount);

			ContactUtils.updateSortLetter(contactAccount);

			// Copies the checked flag from the matching pick, so the recorder mark survives a
			// reload.
			for (ContactDetail item : selectedContacts) {
				if (contactAccount.getLocation().equals(item.getLocation())) {
					contactAccount.setChecked(item.isChecked());
					break;
				}
			}

			companyContacts.add(contactAccount);
		}
		Collections.sort(companyContacts, pinyinComparator);

		// Only the first entry whose location equals the default host's is marked.
		for (ContactDetail contact : companyContacts) {
			if (contact.getLocation().equals(defaultHost.getLocation())) {
				contact.setFavorite(true);
				break;
			}
		}

		personAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets the recorder result with the picks in EXTRA_SELECTED_PERSONS; the caller still has to
	 * finish the screen.
	 */
	private void returnSelectedResult() {
		Intent intent = new Intent();
		intent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, selectedContacts);
		setResult(MeetingRecorderActivity.resultCode, intent);
	}

	/**
	 * Leaves at most the tapped contact checked. A tapped entry already in the picks toggles; any
	 * other checked pick is unchecked and flagged as previous recorder; a contact not yet picked
	 * is added checked. For example, picks [A checked, B] and a tap on B leave A unchecked and
	 * flagged and B checked.
	 */
	private void toggleSingleSelection(ContactDetail selectedAll) {
		boolean contains = false;
		for (int i = 0; i < selectedContacts.size(); i++) {
			if (selectedContacts.get(i).getLocation()
					.equals(selectedAll.getLocation())) {
				if (selectedContacts.get(i).isChecked()) {
					selectedContacts.get(i).setChecked(false);
					selectedContacts.get(i).setPreviousRecorder(true);
				} else {
					selectedContacts.get(i).setChecked(true);
				}
				contains = true;
				continue;
			} else {
				if (selectedContacts.get(i).isChecked()) {
					selectedContacts.get(i).setChecked(false);
					selectedContacts.get(i).setPreviousRecorder(true);
				}
			}
		}
		if (!contains) {
			selectedAll.setChecked(true);
			selectedContacts.add(selectedAll);
		}
	}

	private void finishActivity() {
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch needs the returned Intent, so a result without data is ignored.
		if (data != null) {
			// Passes the single pick straight to this screen's caller and closes.
			if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT
					&& resultCode == BroadcastConstants.RESULT_CONTACT_PICKED) {
				if (data != null) {
					Intent intent = new Intent();
					ContactDetail selectedAll = (ContactDetail) data
							.getExtras().get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
					intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, selectedAll);
					setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
					finish();
				}
			}

			// A confirmed multi-pick replaces the picks and confirms at once, closing this screen
			// as well.
			if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS) {
				if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED && data != null) {
					// 确定
					ArrayList<ContactDetail> backContact = (ArrayList<ContactDetail>) data
							.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
					selectedContacts.clear();
					selectedContacts.addAll(backContact);
					updateSelectedCount();

					confirmSelection();
				}

				// Merges the returned picks with the old ones. Old {A,B} and returned {B,C} give
				// [A,B,C]: C is set blocked, A is cleared and B keeps its flag. Each is applied to
				// the lists and tree, and the picks then become {B,C}.
				if (resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED && data != null) {
					// 取消
					// 合并两次回来的list

					ArrayList<ContactDetail> backContact = (ArrayList<ContactDetail>) data
							.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);

					ArrayList<ContactDetail> lastSelectedList = new ArrayList<>();

					// 复制上次已经选择的联系人
					lastSelectedList.addAll(selectedContacts);

					// 将上次回来的数据存入list
					for (ContactDetail account : backContact) {
						boolean exist = false;

						for (ContactDetail lastAccount : selectedContacts) {
							if (account.getLocation().equals(lastAccount.getLocation())) {
								exist = true;
								break;
							}
						}

						if (!exist) {
							account.setBlocked(true);
							lastSelectedList.add(account);
						}
					}

					for (ContactDetail lastAccount : selectedContacts) {
						boolean exist = false;

						for (ContactDetail account : backContact) {
							if (lastAccount.getLocation().equals(account.getLocation())) {
								exist = true;
								break;
							}
						}

						if (!exist) {
							for (ContactDetail account : lastSelectedList) {
								if (lastAccount.getLocation().equals(account.getLocation())) {
									account.setBlocked(false);
									break;
								}
							}
						}
					}

					for (ContactDetail account : lastSelectedList) {
						updateSelectionByKey(account.getLocation(), account.isBlocked2());
						updateNodeSelection(account.getLocation(), rootNode, account.isBlocked2());
					}

					selectedContacts.clear();
					selectedContacts.addAll(backContact);

					updateSelectedCount();
				}
			}

			// Returned picks replace the old ones. The merged list is old plus returned, so it can
			// hold duplicates, and each entry is blocked exactly when its location is in the
			// returned list. For example, old {A,B} and returned {B} clear A and keep B.
			if (requestCode == selectedDetailRequestCode
					&& resultCode == PersonSelectedDetailActivity.resultCode) {
				// 查看已经选中的人员并回来

				// 刷上次返回的选人列表
				ArrayList<ContactDetail> backContact = (ArrayList<ContactDetail>) data
						.getExtras().get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);

				ArrayList<ContactDetail> lastSelectedList = new ArrayList<>();

				// 复制上次已经选择的联系人
				lastSelectedList.addAll(selectedContacts);

				// 将上次回来的数据存入list
				for (ContactDetail account : backContact) {
					lastSelectedList.add(account);
				}

				for (ContactDetail account : lastSelectedList) {
					boolean exist = false;

					for (ContactDetail backAccount : backContact) {
						if (account.getLocation().equals(
								backAccount.getLocation())) {
							account.setBlocked(true);
							exist = true;
							break;
						}
					}

					if (!exist) {
						account.setBlocked(false);
					}
				}

				for (ContactDetail account : lastSelectedList) {
					updateSelectionByKey(account.getLocation(),
							account.isBlocked2());
					updateNodeSelection(account.getLocation(), rootNode,
							account.isBlocked2());
				}

				selectedContacts.clear();
				selectedContacts.addAll(backContact);

				updateSelectedCount();
			}

			// After a recorder is chosen elsewhere, its picks are passed up unchanged and this
			// screen closes.
			if (requestCode == NewMeetingActivity.REQUEST_RECORDER
					&& resultCode == MeetingRecorderActivity.resultCode) {
				// 选择选择录演者返回
				// 刷上次返回的选人列表
				ArrayList<ContactDetail> backContact = (ArrayList<ContactDetail>) data
						.getExtras().get(BroadcastConstants.EXTRA_SELECTED_PERSONS);

				selectedContacts.clear();
				selectedContacts.addAll(backContact);

				returnSelectedResult();

				finishActivity();
			}
		}
	}

	/**
	 * The result is set before super.onBackPressed finishes the activity, so the caller receives
	 * the picks.
	 */
	@Override
	public void onBackPressed() {
		cancelWithSelection();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.write_relative:
				openSearch();
				break;
			case R.id.search_linear:
				openSearch();
				break;
			case R.id.my_group_relative:
				openGroups();
				break;
			case R.id.my_favorite_relative:
				openFavorites();
				break;
			case R.id.personal_relative:
				openPersonal();
				break;
			case R.id.switch_image:
				toggleListMode();
				break;
			case R.id.selected_person_num_text:
				intent = new Intent(this, PersonSelectedDetailActivity.class);
				intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
				intent.putExtra("isHaveDefaultHost", haveDefaultHost);
				startActivityForResult(intent, selectedDetailRequestCode);
				break;
			// Its listener is attached in updateOkVisibility, not in initViews.
			case R.id.ok_text:
				// 点击确定
				confirmSelection();
				break;
			case R.id.phone_relative:
				openPhoneContacts();
				break;
			// Scrolls only the recent-contacts list, whatever tab is showing.
			case R.id.float_btn:
				lastContactListView.smoothScrollToPosition(0);
				break;
			case R.id.last_contact_view:
				//最近联系人
				showLastContactTab();
				break;
			case R.id.company_view:
				// 公司联系人
				showCompanyTab();
				break;
			// Falls through, so the back image and back text both return the picks and close.
			case R.id.back_image:
				// 点击返回按钮
			case R.id.back_text:
				cancelWithSelection();
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Only plain multi-select loads the preset picks, and in recorder mode it still hides the
	 * count and OK. Other modes hide both.
	 */
	private void updateOkVisibility() {
		TextView okText = findViewById(R.id.ok_text);
		okText.setOnClickListener(this);

		if (multiSelect && !singleSelect) {
			loadInitialSelection();
			if (selectRecorder) {
				selectedNumText.setVisibility(View.GONE);
				okText.setVisibility(View.GONE);
			} else {
				selectedNumText.setVisibility(View.VISIBLE);
				okText.setVisibility(View.VISIBLE);
			}
		} else {
			selectedNumText.setVisibility(View.GONE);
			okText.setVisibility(View.GONE);
		}
	}

	/**
	 * In this mode both EXTRA_ADDMEMBER_CONTACT and EXTRA_EXISTED_CONTACT are expected, since
	 * their sizes are read directly.
	 */
	private void loadInitialSelection() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle1 = intent.getExtras();
			ArrayList<ContactDetail> initialContacts = (ArrayList<ContactDetail>) bundle1.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
			if (initialContacts.size() > 0) {
				selectedContacts.addAll(initialContacts);
			}

			ArrayList<ContactDetail> existedCandidates = (ArrayList<ContactDetail>) bundle1.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
			if (existedCandidates.size() > 0) {
				initialSelected.addAll(existedCandidates);
			}

			updateSelectedCount();
		}
	}

	/**
	 * Mutates initialSelected by appending the picks. For example, preset {A} with picks {B,C}
	 * return [A,B,C].
	 */
	private void confirmSelection() {
		// 点击确定
		Intent jumpIntent = new Intent();

		initialSelected.addAll(selectedContacts);

		jumpIntent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, initialSelected);
		// confirmOnFinish defaults to true when the extra is absent, so callers that never pass
		// EXTRA_IS_NEW_GROUP receive RESULT_CONTACTS_CONFIRMED rather than RESULT_GROUP_MEMBERS_CONFIRMED.
		setResult(confirmOnFinish ? BroadcastConstants.RESULT_CONTACTS_CONFIRMED : BroadcastConstants.RESULT_GROUP_MEMBERS_CONFIRMED, jumpIntent);
		finish();
	}

	/**
	 * Returns only this session's picks under RESULT_CONTACTS_RETURNED and does not finish; the
	 * callers finish afterwards.
	 */
	private void cancelWithSelection() {
		// 点击返回按钮
		Intent jumpIntent = new Intent();
		jumpIntent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedContacts);
		setResult(BroadcastConstants.RESULT_CONTACTS_RETURNED, jumpIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The activity setup helper runs before super.onCreate.
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_from_contact);
		com.hospital.webrtcclient.AppUtils.prepareRequest();

		app = MyApplication.getInstance();

		Intent intent = getIntent();
		// The intent is expected to carry extras, as getExtras() is used without a null check.
		if (intent != null) {
			multiSelect = intent.getExtras().getBoolean(
					BroadcastConstants.EXTRA_IS_CHOOSED, false);
			singleSelect = intent.getExtras().getBoolean(
					BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
			confirmOnFinish = intent.getExtras().getBoolean(
					BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
			showPhoneButton = intent.getExtras().getBoolean(
					BroadcastConstants.EXTRA_IS_MEETING, false);
			searchEnabled = intent.getExtras().getBoolean(
					BroadcastConstants.EXTRA_IS_GROUP, false);
			defaultHost = (ContactDetail) intent.getExtras().get("defaultHost");
			textClickable = intent.getExtras().getBoolean("isSelectTextClickable", false);
			selectRecorder = intent.getExtras().getBoolean("isSelectRecorder", false);
			minusSelf = intent.getExtras().getBoolean("isMinus", false);
			haveDefaultHost = intent.getExtras().getBoolean("isHaveDefaultHost", false);
		}

		// Order matters here. Flags are read before initViews, the pick lists are created before
		// any request can answer, and personAdapter is built only after companyContacts is
		// reassigned.
		initViews();

		initialSelected = new ArrayList<>();
		selectedContacts = new ArrayList<>();
		companyUsers = new ArrayList<>();

		loadRemoteContacts();

		initTree();

		companyContacts = MyApplication.getInstance().getContactList();

		updateOkVisibility();

		personAdapter = new ContactListAdapter(this, companyContacts,
				multiSelect, singleSelect, true, false, selectRecorder);
		contactListView.setAdapter(personAdapter);

		localCache = AppUtils.getInstance(this);
		try {
			// The cached company array is looked up under the user's email plus
			// EXTRA_CONTACT_COMPANY; without a cache entry the list is fetched from the network.
			if (localCache.getJsonArray(app.getUserInfo().getEmail()
					+ BroadcastConstants.EXTRA_CONTACT_COMPANY) == null) {
				loadCompanies();
			} else {
				loadPersonList(localCache
						.getJsonArray(app.getUserInfo().getEmail()
								+ BroadcastConstants.EXTRA_CONTACT_COMPANY));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty list after the cache step triggers a network fetch; otherwise each existing
		// entry is marked against the picks.
		if (companyContacts == null || companyContacts.size() == 0) {
			loadCompanies();
		} else {
			for (ContactDetail account : companyContacts) {
				// 标记已经选中的联系人
				markSelection(account);
				notifyAdapters();
			}
		}
	}

	/**
	 * Position indexes the list of whichever ListView fired, recent or company. Plain multi-select
	 * ignores favorite entries, which are the fixed ones. A blocked entry is a current pick and is
	 * removed; any other entry is added and marked.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
		// This empty placeholder is used only if the event came from neither list.
		ContactDetail contactDetail = new ContactDetail();
		if (parent.getId() == contactListView.getId()) {
			contactDetail = companyContacts.get(position);
		} else if (parent.getId() == lastContactListView.getId()) {
			contactDetail = lastContacts.get(position);
		}

		if (multiSelect) {
			if (singleSelect) {
				Intent intent = new Intent();
				intent.putExtra(
						BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT,
						contactDetail);
				setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
				finish();
			} else {
				if (selectRecorder) {
					//选择录演者
					toggleSingleSelection(contactDetail);
					returnSelectedResult();
					finishActivity();
				} else {
					if (!contactDetail.isFavorite()) {
						if (contactDetail.isBlocked2()) {
							for (int i = 0; i < selectedContacts.size(); i++) {
								ContactDetail item = selectedContacts.get(i);
								if (item.getLocation().equals(contactDetail.getLocation())) {
									selectedContacts.remove(i);
									updateSelection(contactDetail.getLocation(),
											contactDetail.getNickname(),
											contactDetail.getDepartment(), false);
									break;
								}
							}
						} else {
							updateSelection(contactDetail.getLocation(),
									contactDetail.getNickname(),
									contactDetail.getDepartment(), true);
							selectedContacts.add(contactDetail);
						}
						updateSelectedCount();
					}
				}
			}
		} else {
			// 打开联系人详情页面
			openContactDetail(contactDetail);
		}
	}

	/**
	 * Opens the detail page for a directory contact, with the personal flag false.
	 */
	private void openContactDetail(ContactDetail contactDetail) {
		Intent jumpIntent = new Intent(this,
				ContactDetailActivity.class);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL,
				false);
		jumpIntent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contactDetail);
		startActivity(jumpIntent);
	}

	/**
	 * Builds row views for both node kinds. levelImage is set only for department rows, so
	 * setExpanded changes the arrow only on those; each node gets its own factory, so the field is
	 * per node.
	 */
	class NodeViewFactory extends TreeNode.TreeNodeViewHolder<NodeData> {

		private ImageView levelImage;

		public NodeViewFactory(Context context) {
			super(context);
		}

		/**
		 * Asks before dialing; the number comes from the contact's department field, which holds
		 * the JSON phone.
		 */
		private void callPhone(final String phone) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					ChooseFromContactActivity.this);
			dialog.setTitle(phone)
					.setPositiveButton(R.string.str_call,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CommonUtils.callPhone(phone,
											ChooseFromContactActivity.this);

								}
							})
					.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).show();
		}

		@Override
		public View createView(final TreeNode node, NodeData value) {
			if (this == null) {
				return null;
			}

			final NodeData nodeData = value;

			LayoutInflater inflater = LayoutInflater.from(ChooseFromContactActivity.this);

			if (nodeData.isDepartment) {
				View view = inflater.inflate(R.layout.layout_company_node_item, null, false);
				TextView nameText = view.findViewById(R.id.departtreenode_name_text);
				nameText.setText(nodeData.title);

				// If any child is neither selected nor disabled, every such child is selected;
				// otherwise every selected, non-disabled child is deselected. Disabled children
				// never change. The tree update is searched from this department rather than the
				// root.
				final ImageView selectAllImage = view.findViewById(R.id.select_all_image);
				selectAllImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean checked;
						boolean deptAllChecked = true;
						for (TreeNode child : node.getChildren()) {
							if (!child.isSelected() && !child.isDisabled()) {
								deptAllChecked = false;
								break;
							}
						}
						if (!deptAllChecked) {
							selectAllImage.setImageResource(R.drawable.icon_butto_pre);
							checked = true;
							// 全选
							for (TreeNode item : node.getChildren()) {
								// 如果是已邀请人员不选中
								if (!item.isDisabled() && !item.isSelected()) {
									item.setSelected(true);
									item.getContact().setBlocked(true);
									selectedContacts.add(item.getContact());
									updateNodeSelection(item.getContact().getLocation(), node, item.isSelected());
									updateSelectionByKey(item.getContact().getLocation(), item.isSelected());
								}
							}
						} else {
							selectAllImage.setImageResource(R.drawable.icon_butto_nor);
							checked = false;
							// 全不选
							for (TreeNode item : node.getChildren()) {
								// 如果是已邀请人员不选中
								if (!item.isDisabled() && item.isSelected()) {
									for (int i = 0; i < selectedContacts.size(); i++) {
										ContactDetail itemContact = selectedContacts.get(i);
										if (itemContact.getLocation().equals(item.getContact().getLocation())) {
											selectedContacts.remove(i);
										}
									}

									item.setSelected(false);
									item.getContact().setBlocked(false);

									updateNodeSelection(item.getContact().getLocation(), node, item.isSelected());

									updateSelectionByKey(item.getContact().getLocation(), item.isSelected());
								}
							}
						}

						selectAllChecked = checked;

						updateSelectedCount();
					}
				});

				levelImage = view.findViewById(R.id.departtreenode_image);

				TextView personNumText = view.findViewById(R.id.departtreenode_number_text);
				personNumText.setText("" + nodeData.count);

				return view;
			} else {
				View view = inflater.inflate(R.layout.layout_company_contact_item, null, false);
				TextView nameText = view.findViewById(R.id.contact_name_text);
				nameText.setText(nodeData.title);

				ImageView imageView = view.findViewById(R.id.contact_head_img);
				final TextView avatarText = view.findViewById(R.id.tv_user_photo);
				// The background is chosen from the location, so a contact keeps the same colour.
				avatarText.setBackgroundResource(AvatarColors.getBackgroundRes(nodeData.contact.getLocation()));
				//取联系人后两位
				String sub = nodeData.title;
				// A title shorter than two characters is shown whole.
				if (sub.length() >= 2) {
					sub = sub.substring(sub.length() - 2);
				}
				avatarText.setText(sub);

				CommonUtils.loadHeadImage(nodeData.contact.getAvatarUrl(), BroadcastConstants.EXTRA_TAG_HEAD, imageView, avatarText);

				ImageView companyPhoneImage = view.findViewById(R.id.company_phone_image);
				ImageView videoCallImage = view.findViewById(R.id.video_call_image);
				ImageView voiceCallImage = view.findViewById(R.id.voice_call_image);

				ImageView selectImage = view.findViewById(R.id.personal_select_image);

				// In plain multi-select the check icon shows grey when fixed, otherwise checked or
				// empty by selected, and the call icons are hidden; other modes show the call
				// icons.
				if (multiSelect && !singleSelect) {
					selectImage.setVisibility(View.VISIBLE);
					companyPhoneImage.setVisibility(View.GONE);

					int imageId;
					if (nodeData.fixed) {
						imageId = R.drawable.icon_butto_pre_grey;
					} else if (nodeData.selected) {
						imageId = R.drawable.icon_butto_pre;
					} else {
						imageId = R.drawable.icon_butto_nor;
					}
					selectImage.setImageResource(imageId);

					videoCallImage.setVisibility(View.GONE);
					voiceCallImage.setVisibility(View.GONE);
				} else {
					selectImage.setVisibility(View.GONE);
					videoCallImage.setVisibility(View.VISIBLE);
					voiceCallImage.setVisibility(View.VISIBLE);
				}

				companyPhoneImage
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								callPhone(nodeData.contact.getDepartment());
							}
						});
				return view;
			}
		}

		/**
		 * Shows a down arrow when expanded and a right arrow when collapsed.
		 */
		@Override
		public void setExpanded(boolean expanded) {
			if (levelImage != null) {
				levelImage.setBackgroundColor(-1);
				levelImage.setImageResource(expanded ? com.hospital.webrtcclient.R.drawable.level_down : com.hospital.webrtcclient.R.drawable.level_right);
			}
		}
	}

	/**
	 * Payload for both node kinds. Department nodes fill title, code, count and members; contact
	 * nodes fill title, contact, selected and fixed. The Boolean fields stay null on department
	 * nodes, and createView reads them only for contact nodes.
	 */
	class NodeData {
		public String title;
		public String code;
		public int count;
		public Boolean isDepartment;
		public int iconRes;
		public ContactDetail contact;
		public ArrayList<ContactDetail> members;
		public Boolean selected;
		public Boolean fixed;
	}
}
