/*
 * Shows the company directory in two views: a department tree loaded one level at a time, and a
 * paged, letter-indexed flat list filled by the presenter. A floating button switches between the
 * two views. Opening a department with no children fetches its sub-departments and members from
 * ContactApi and adds them as tree nodes. In multi-choice mode, taps on a contact or on a
 * department's select-all image update checkedContacts, node flags and checkbox images, and
 * EventBus events keep the tree and list in step. initView creates the presenter and reads the
 * arguments, so the presenter calls in initListener and initData need it to have run first.
 */
package com.hospital.webrtcclient.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.hospital.webrtcclient.LazyLoadFragment;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.sortlistview.SideBar;
import com.hospital.webrtcclient.common.tree.TreeNode;
import com.hospital.webrtcclient.common.tree.TreeView;
import com.hospital.webrtcclient.common.util.AppUtils;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.conference.view.CallActivity;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.ContactDetailActivity;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.model.ContactAccount;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.presenter.CompanyContactPresenter;
import com.hospital.webrtcclient.contact.presenter.CompanyContactPresenterImpl;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.squareup.picasso.Picasso;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：公司通讯录view层
 * 备注：公司通讯录管理状态，业务逻辑等方法
 */

public class CompanyContactFragment extends LazyLoadFragment implements SideBar.OnTouchingLetterChangedListener, ContactActionListener{

    /**
     * Created in initView. It supplies the list objects that replace allContacts, checkedContacts
     * and excludedContacts, and it serves every flat-list page load.
     */
    private CompanyContactPresenter presenter;

    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout mSmartRefresh;

    @BindView(R.id.company_containerview)
    public RelativeLayout companyContainerView; //树列表布局
    @BindView(R.id.company_contact_list)
    public ListView mContactListView;   //搜索展示列表
    @BindView(R.id.letters_sidebar)
    public SideBar mSideBar;
    @BindView(R.id.first_letter_text)
    public TextView mFirstText;
    @BindView(R.id.nodata_text)
    public TextView mNoDataText;
    @BindView(R.id.person_contact_list)
    public SlideAndDragListView contactperson_listview;

    @BindView(R.id.contact_switchbtn)
    public FloatingActionButton switchbtn;
    @BindView(R.id.totop_btn)
    public FloatingActionButton totop_btn;

    private TreeView treeView; //树列表
    private TreeNode rootNode; //树根节点
    /**
     * Reassigned on every createContactNode call, so it only refers to the holder of the contact
     * node created most recently.
     */
    private TreeNodeAdapter nodeAdapter;
    private ContactListAdapter contactAdapter; //联系人列表adapter
    private MyApplication app;
    private AppUtils appUtils;
    private Dialog loadingDialog;
    /**
     * Read from the "defaultHost" argument in initView; the cast accepts a missing value as null.
     */
    private ContactDetail defaultHost; //默认加入会议的与会者，可能为null

    private boolean isSingleChoice = false;// 是否为单选
    private boolean isSelectMode = false; //是否为选择状态
    private boolean isFromChat = false;
    private boolean isShowAll = false; //是否显示所有联系人

    /**
     * Backs the flat list's ContactListAdapter; setContactCheckedInList writes tree selections
     * into it by location.
     */
    private ArrayList<ContactDetail> allContacts = new ArrayList<>(); //当前管理器加载全部数据
    /**
     * Selected contacts, matched everywhere by getLocation() rather than by object, because the
     * tree builds new ContactDetail objects on each department load.
     */
    private ArrayList<ContactDetail> checkedContacts = new ArrayList<>(); //当前联系人选中列表
    /**
     * A loaded member whose location appears here gets setFavorite(true). If every member of a
     * department is listed here, that department's select-all image is greyed and disabled.
     */
    private ArrayList<ContactDetail> excludedContacts = new ArrayList<>(); //当前被排除的联系人列表
    /**
     * One list object, passed as children to every department node, emptied on a department click
     * and refilled by loadDepartments. Every node's children field therefore shows the members of
     * the last department loaded.
     */
    private ArrayList<ContactDetail> companyContacts = new ArrayList<>(); //当前树节点子节点加载数据
    @BindView(R.id.selected_person_num_text)
    public TextView mSelectedNumText;
    /**
     * Toggled after each switch-button click, so it is true while the tree is visible (see
     * onClick).
     */
    private boolean isListMode = false;

    /**
     * Set from several places: deselecting a member, select-all clicks, loading and
     * updateNodeSelection. It reflects the department touched most recently.
     */
    private boolean isAllSelected = false; //当前部门是否全部选中
    private int start = 0;   //开始页
    /**
     * Page counters for the flat list. Pull-to-refresh increments descPage and loads "desc";
     * load-more increments ascPage and loads "asc"; a sidebar letter resets them to 0 and 1.
     */
    private int descPage = 0;
    private int ascPage = 1;
    /**
     * Letter sent to the presenter as the query. initData sets it to "a" and the sidebar replaces
     * it with the touched letter in lower case.
     */
    private String searchKey = "a";


    /**
     * 构造树列表节点
     * @param name  树节点名称
     * @param isDepartment  是否为部门
     * @param iconRes 图标id
     * @param contact 树节点联系人
     * */
    class TreeNodeData{

        /**
         * Holds the data of one tree node. Department nodes fill name, id, count and children;
         * contact nodes fill name, contact, iconRes, isChecked and isDisabled, and createView
         * reads the last two only on contact nodes.
         */
        public String name;
        public Boolean isDepartment;
        public ContactDetail contact; //联系人
        public int iconRes;
        public int count;  //部门人数
        public ArrayList<ContactDetail> children;
        public String id;  //部门id
        public Boolean isChecked;
        public Boolean isDisabled;
    }

    /**
     * 创建联系人节点
     */
    private TreeNode createContactNode(ContactDetail contact, boolean isChecked, boolean isDisabled ){
        // The label is getPhone(), which the comparators also sort by; createView shows it as the
        // name and takes its last two characters for the avatar text.
        TreeNodeData data = new TreeNodeData();
        data.name = contact.getPhone();
        data.isDepartment = false;
        data.iconRes = R.drawable.head_person;
        data.contact = contact;
        data.isChecked = isChecked;
        data.isDisabled = isDisabled;
        // Each node gets its own holder because TreeNodeAdapter keeps per-view state (arrowImg)
        // that must not be shared between rows.
        nodeAdapter = new TreeNodeAdapter(getActivity());
        TreeNode node = new TreeNode(data).setAdapter(nodeAdapter);
        return node;
    }

    /**
     * 创建部門节点
     */
    private TreeNode createDepartmentNode(String name, String id, int count, ArrayList<ContactDetail> children){
        TreeNodeData data = new TreeNodeData();
        data.name = name;
        data.isDepartment = true;
        data.count = count;
        data.id = id;
        data.children = children;
        // Department nodes start with no children, and the first click on one triggers
        // loadDepartments to fill it.
        TreeNode node = new TreeNode(data).setAdapter(new TreeNodeAdapter(getActivity()));
        return node;
    }
    /**
     * A department click loads children only when the node has none yet; later clicks leave expand
     * and collapse to TreeView. A contact click does one of three things: in single choice, it
     * toggles the contact and hands off to the host activity; in multi-choice, it toggles the node
     * and the department's select-all state, then posts an event; outside select mode, it opens
     * the contact's detail.
     */
    private TreeNode.TreeNodeClickListener treeListener = new TreeNode.TreeNodeClickListener(){

        @Override
        public void onNodeClick(TreeNode node, Object value) {
            TreeNodeData data = (TreeNodeData) value;
            if(data.isDepartment){
                if(node.getChildCount() == 0){
                    // Empties the shared member list before the request, so no stale members of
                    // another department remain while this one loads.
                    companyContacts.removeAll(companyContacts);
                    loadDepartments(node, data.id);
                }
            }else{
                // 联系人被点击
                ContactDetail contact = data.contact;
                if(isSelectMode){
                    //有选择功能的点击方法，只有返回值
                    if (isSingleChoice) {
                        ContactUtils.toggleCheckedByLocation(contact, checkedContacts);
                        onContactsChosen(checkedContacts);
                        initAdapter();

                    } else {
                        //增加非单选模式
                        if (!node.isDisabled()) {
                            // The node's view exists here because the user just tapped it; the
                            // parent department's view likewise exists, since its row is on
                            // screen.
                            ImageView selectImg = (ImageView) node.getViewHolder().getView().findViewById(R.id.personal_select_image);
                            if (node.isSelected()) {
                                node.setSelected(false);
                                // Only the first entry with the same location is removed.
                                // Deselecting any member always clears the department's select-all
                                // image and flag, without recounting.
                                for ( int j = 0; j < checkedContacts.size(); j++) {
                                    if (checkedContacts.get(j).getLocation().equals(contact.getLocation())) {
                                        contact.setBlocked(false);
                                        checkedContacts.remove(j);
                                        presenter.setContactSelected(contact.getLocation(), contact.isBlocked2());
                                        ImageView allIamge = (ImageView) node.getParent().getViewHolder().getView().findViewById(R.id.select_all_image);
                                        allIamge.setImageResource(R.drawable.icon_butto_nor);
                                        isAllSelected = false;

                                        selectImg.setImageResource(R.drawable.icon_butto_nor); //联系人checkbox图标
                                        break;
                                    }
                                }
                            } else {
                                contact.setBlocked(true);
                                node.setSelected(true);
                                presenter.setContactSelected(contact.getLocation(), contact.isBlocked2());
                                checkedContacts.add(contact);

                                // This local shadows the field, which is set through
                                // CompanyContactFragment.this. Example: members A, B and C, with C
                                // disabled and A already selected; selecting B leaves no enabled
                                // sibling unselected, so select-all turns checked.
                                boolean isAllSelected = true;
                                //单个节点全都全选时， 全选变为选中
                                for(TreeNode grandNode : node.getParent().getChildren()){
                                    if(!grandNode.isSelected() && !grandNode.isDisabled()){
                                        isAllSelected = false;
                                        break;
                                    }
                                }
                                if(isAllSelected){
                                    ImageView allIamge = (ImageView) node.getParent().getViewHolder().getView().findViewById(R.id.select_all_image);
                                    allIamge.setImageResource(R.drawable.icon_butto_pre);
                                    CompanyContactFragment.this.isAllSelected = true;
                                }

                                selectImg.setImageResource(R.drawable.icon_butto_pre); //联系人checkbox图标
                            }

                            // The event is posted to every subscriber, including this fragment's
                            // own onEvent. onEvent then syncs allContacts and re-applies the same
                            // state to every tree node with this location.
                            onContactsChosen(checkedContacts);
                            //通知选中状态改变
                            onContactStateChanged(contact, contact.isBlocked2() ? Event.EventType.ADD_SELECT_CONTACT : Event.EventType.REMOVE_SELECT_CONTACT);
                        }

                    }

                }else{
                    //无选择的点击方法，展示联系人信息
                    onContactToggled(contact);

                }


            }



        }
    };

    /**
     * 从服务器加载部门信息
     * @param thisLvlNode 部门树节点
     * @param departmentId 部门id
     */
    private void loadDepartments(final TreeNode thisLvlNode, String departmentId){

        // Reads "users" for the department's members. With an empty departmentId, only the company
        // node is created from the top-level "id" and "name". Otherwise, sub-department nodes come
        // from "depts", or from "subDepts" when "depts" is absent, and member nodes follow them.
        // Any JSONException ends the callback after the nodes already added.
        ContactApi.getCompanyContact(departmentId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("apiGetCompanyContact", "apiGetCompanyContact Success");
                Log.i("apiGetCompanyContact", object.toString());
                JSONObject jsonObj;
                try {
                    jsonObj = (JSONObject)object;
                    JSONArray resultArray = new JSONArray();
                    // Read before the branch. If "users" is missing, getJSONArray throws and no
                    // node is added, not even the company node.
                    JSONArray contactResultArray = jsonObj.getJSONArray("users");

                    if(CommonUtils.isEmpty(departmentId)){
                        //无部门id，创建公司根节点，公司为一级部门
                        ContactAccount account = new ContactAccount();
                        if(CommonUtils.hasKey(jsonObj, "id")){
                            // The id is stored with setName and the name with setCode.
                            // createDepartmentNode receives getCode() as the label and getName()
                            // as the id.
                            account.setName(jsonObj.getString("id"));  //部门id
                        }
                        if(CommonUtils.hasKey(jsonObj, "name")){
                            account.setCode(jsonObj.getString("name")); //部门名称
                        }
                        try{
                            // The company node's count comes from getLevel(), which is never set
                            // in this branch.
                            TreeNode firlastNode = CompanyContactFragment.this.createDepartmentNode(account.getCode(), account.getName(), account.getLevel(), companyContacts);
                            treeView.addNode(thisLvlNode, firlastNode);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        //有部门id，生成子节点部门
                        String key = "";
                        if(CommonUtils.hasKey(jsonObj, "depts")){
                            //含有子部门
                            key = "depts";
                            resultArray = jsonObj.getJSONArray(key);

                        }else if(CommonUtils.hasKey(jsonObj, "subDepts")){
                            //含有下属成员
                            key = "subDepts";
                            resultArray = jsonObj.getJSONArray(key);
                        }

                        //循环下属部门时创建部门节点
                        for (int i = 0; i < resultArray.length(); i++) {
                            ContactAccount account = new ContactAccount();
                            jsonObj = (JSONObject) resultArray.get(i);
                            if(CommonUtils.hasKey(jsonObj, "id")){
                                account.setName(jsonObj.getString("id"));  //部门id
                            }
                            if(CommonUtils.hasKey(jsonObj, "name")){
                                account.setCode(jsonObj.getString("name")); //部门名称
                            }
                            if(CommonUtils.hasKey(jsonObj, "num")){
                                // The "num" value becomes the department count that createView
                                // shows beside the department name.
                                account.setLevel(jsonObj.getInt("num")); //部门人数
                            }
                            try{
                                TreeNode firlastNode = CompanyContactFragment.this.createDepartmentNode(account.getCode(), account.getName(), account.getLevel(), companyContacts);
                                treeView.addNode(thisLvlNode, firlastNode);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        JSONObject userObj;
                        // Cleared again after the sub-department nodes were given this same list
                        // as children, then refilled with this department's members.
                        companyContacts.clear();
                        //循环本部门联系人时创建联系人节点
                        for (int j = 0; j < contactResultArray.length(); j++) {
                            ContactDetail contact = new ContactDetail();
                            userObj = (JSONObject) contactResultArray.get(j);
                            ContactUtils.parseCompanyContact(contact, userObj);
                            // The checked-list match is by location: a hit sets blocked and copies
                            // favorite from isDeleted(), and a miss sets blocked false. With an
                            // empty list the loop does not run, so the flags keep whatever
                            // parseCompanyContact set.
                            for ( ContactDetail checked: checkedContacts) { //被选中人
                                if(checked.getLocation().equals(contact.getLocation())){
                                    contact.setBlocked(true);
                                    contact.setFavorite(checked.isDeleted());
                                    break;
                                }else{
                                    contact.setBlocked(false);
                                }
                            }
                            // Runs after the checked loop, so an excluded match overrides the
                            // favorite value copied there. Example: a contact in both lists ends
                            // with blocked true and favorite true.
                            for ( ContactDetail exclude: excludedContacts) { //被排除的人
                                if(exclude.getLocation().equals(contact.getLocation())){
                                    contact.setFavorite(true);
                                    break;
                                }else{
                                    contact.setFavorite(false);
                                }
                            }

                            companyContacts.add(contact);
                        }

                        // Both comparators order by getPhone() with String.compareTo, which is
                        // case-sensitive, so "Zoe" sorts before "adam".
                        Collections.sort(companyContacts, new NameComparator());
                        Collections.sort(companyContacts, new SortLetterComparator());

                        for(int j = 0; j < companyContacts.size(); j++){
                            try{
                                // isBlocked2() becomes the node's checked and selected state, and
                                // isMuted() becomes its disabled and favorite state. The
                                // select-all checks read these node flags.
                                TreeNode personNode = CompanyContactFragment.this.createContactNode(companyContacts.get(j),
                                        companyContacts.get(j).isBlocked2(), companyContacts.get(j).isMuted());
                                personNode.setSelected(companyContacts.get(j).isBlocked2());
                                personNode.setFavorite(companyContacts.get(j).isMuted());
                                personNode.setContact(companyContacts.get(j));
                                treeView.addNode(thisLvlNode, personNode);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

                    // The select-all image is shown only in multi-choice mode, for a non-root
                    // department that has members but an empty resultArray. resultArray is empty
                    // when the response has neither "depts" nor "subDepts", or when that array is
                    // empty.
                    if(isSelectMode && !isSingleChoice && resultArray.length() == 0 && contactResultArray.length() > 0 && !CommonUtils.isEmpty(departmentId)){
                        //有选择功能，非单选模式，无子部门，有子联系人显示全选按钮
                        ImageView selectAllImage = (ImageView)thisLvlNode.getViewHolder().getView().findViewById(R.id.select_all_image);
                        if(selectAllImage != null){
                            selectAllImage.setVisibility(View.VISIBLE);
                            //检验是否是全选状态
                            ArrayList<String> comparedList = new ArrayList<String>();
                            for(ContactDetail contact : CompanyContactFragment.this.companyContacts){
                                comparedList.add(contact.getLocation());
                            }

                            ArrayList<String> contactPhoneList = new ArrayList<String>();
                            for(ContactDetail fedContact : CompanyContactFragment.this.excludedContacts){
                                contactPhoneList.add(fedContact.getLocation());
                            }
                            if(contactPhoneList.containsAll(comparedList)){
                                // 若部门下联系人全被排除，则为置灰状态
                                selectAllImage.setImageResource(R.drawable.icon_butto_pre_grey);
                                selectAllImage.setEnabled(false);
                                selectAllImage.setClickable(false);
                                return;
                            }else{
                                // Checked locations are appended to the excluded ones, so excluded
                                // members count as covered when deciding the checked state.
                                for(ContactDetail fedContact : CompanyContactFragment.this.checkedContacts){
                                    contactPhoneList.add(fedContact.getLocation());
                                }
                            }
                            if(contactPhoneList.containsAll(comparedList)){
                                // 若部门下联系人全选，则为选中状态
                                CompanyContactFragment.this.isAllSelected = true;
                                selectAllImage.setImageResource(R.drawable.icon_butto_pre);
                            }else{
                                selectAllImage.setImageResource(R.drawable.icon_butto_nor);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                Log.i("apiGetCompanyContact", "apiGetCompanyContact Fail" + message);
                // An empty failure message produces only the log line, with no toast.
                if (!CommonUtils.isEmpty(message)) {
                    CommonUtils.showToast(getActivity(), message);
                }
            }
        });
    }
    /**
     *通过递归调用更新树层次结构选择状态
     *@param contact   一个需要更新的联系人
     *@param node     正在被遍历的节点
     *@param isAdd  删除，添加状态
     */
    private void updateNodeSelection(String contact , TreeNode node, boolean isAdd){
        // A depth-first walk over every descendant of the given node. Each contact whose location
        // matches case-insensitively gets its checkbox image, node flag and blocked flag set from
        // isAdd, and its department's select-all image is recomputed. A person listed in two
        // departments is updated in both. Every visited child must already have a view.
        for (TreeNode grandNode : node.getChildren()) {
            ImageView grandImage = (ImageView) grandNode.getViewHolder().getView().findViewById(R.id.personal_select_image);
            TreeNodeData data = (TreeNodeData) grandNode.getData();
            if (data.contact != null && data.contact.getLocation() != null
                    && data.contact.getLocation().equalsIgnoreCase(contact)) {  //若已被选过状态
                if(isAdd){
                    grandImage.setImageResource(R.drawable.icon_butto_pre); //联系人checkbox图标
                    grandNode.setSelected(true);
                    grandNode.getContact().setBlocked(true);
                    // 若选中部门全选按钮也要全选，只能是子节点恰好全被选中时才允许，即该部门子节点无未选中状态，或者无子节点
                }else{
                    grandImage.setImageResource(R.drawable.icon_butto_nor); //联系人checkbox图标
                    grandNode.setSelected(false);
                    grandNode.getContact().setBlocked(false);
                }
                // Disabled siblings are ignored. Example: with siblings A selected, B disabled and
                // C selected, select-all shows checked; deselecting A turns it back to unchecked.
                boolean isAllSelected = true;
                for(TreeNode brotherNode : grandNode.getParent().getChildren()){
                    if(!brotherNode.isSelected() && !brotherNode.isDisabled()){
                        isAllSelected = false;
                        break;
                    }
                }
                if(isAllSelected){
                    ImageView allIamge = (ImageView) grandNode.getParent().getViewHolder().getView().findViewById(R.id.select_all_image);
                    allIamge.setImageResource(R.drawable.icon_butto_pre);
                    CompanyContactFragment.this.isAllSelected = true;
                }else{
                    ImageView allIamge = (ImageView) grandNode.getParent().getViewHolder().getView().findViewById(R.id.select_all_image);
                    allIamge.setImageResource(R.drawable.icon_butto_nor);
                    CompanyContactFragment.this.isAllSelected = false;
                }

            }
            if(grandNode.getChildren().size() > 0){
                updateNodeSelection(contact, grandNode, isAdd);
            }
        }
    }



    class TreeNodeAdapter extends TreeNode.TreeNodeViewHolder<TreeNodeData>{

        private ImageView arrowImg;

        public TreeNodeAdapter(Context context){
            super(context);
        }

        /**
         * Writes a tree selection into every allContacts entry with the same location, then
         * refreshes the flat list's adapter so both views agree.
         */
        private void setContactCheckedInList(String contact, boolean isAdd){
            for (int i = 0; i < CompanyContactFragment.this.allContacts.size(); i++) {
                if (CompanyContactFragment.this.allContacts.get(i).getLocation().equals(contact)) {
                    CompanyContactFragment.this.allContacts.get(i).setBlocked(isAdd);
                }
            }
            CompanyContactFragment.this.initViews();
        }

        @Override
        public View createView(TreeNode node, TreeNodeData value) {
            // Returns no view once the fragment has detached, since inflating needs the activity.
            if(CompanyContactFragment.this.getActivity() == null){
                return null;
            }
            LayoutInflater layoutInflater = LayoutInflater.from(CompanyContactFragment.this.getActivity());
            View view;
            if(value.isDepartment){
                view = layoutInflater.inflate(R.layout.layout_company_node_item, null, false);
                TextView departName = (TextView) view.findViewById(R.id.departtreenode_name_text);
                departName.setText(value.name);

                // The select-all click listener is attached only in multi-choice mode. The image
                // itself stays hidden until loadDepartments makes it visible.
                if(isSelectMode && !isSingleChoice){
                    //非单选模式显示全选选框

                    ImageView selectAllImage = (ImageView)view.findViewById(R.id.select_all_image);
                    selectAllImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click selects when any enabled child is unselected, and
                            // otherwise deselects. Example: A selected, B unselected and C
                            // disabled; the first click selects and adds only B. A second click
                            // finds every enabled child selected, so it removes both A and B.
                            boolean isAdd; //删除，添加状态
                            // The branch depends on whether every enabled child of the clicked
                            // department is already selected.
                            boolean deptAllSelected = true;
                            for(TreeNode child : node.getChildren()){
                                if(!child.isDisabled() && !child.isSelected()){
                                    deptAllSelected = false;
                                    break;
                                }
                            }
                            if (!deptAllSelected) {
                                isAdd = true;
                                selectAllImage.setImageResource(R.drawable.icon_butto_pre); //全选checkbox图标
                                for(TreeNode grandNode : node.getChildren()){
                                    if(!grandNode.isDisabled() && !grandNode.isSelected()){
                                        grandNode.setSelected(isAdd);
                                        grandNode.getContact().setBlocked(isAdd);
                                        CompanyContactFragment.this.checkedContacts.add(grandNode.getContact());
                                        // Passing the department as the start node refreshes this
                                        // child's checkbox and recomputes the select-all image
                                        // after each child. This path updates allContacts directly
                                        // and posts no EventBus event.
                                        updateNodeSelection(grandNode.getContact().getLocation(), node, grandNode.isSelected());
                                        setContactCheckedInList(grandNode.getContact().getLocation(), grandNode.isSelected());

                                    }

                                }
                            } else {
                                isAdd = false;
                                selectAllImage.setImageResource(R.drawable.icon_butto_nor); //联系人checkbox图标
                                for(TreeNode grandNode : node.getChildren()){
                                    //只更新要改变的节点的状态
                                    if(!grandNode.isDisabled() && grandNode.isSelected()){
                                        // Removes entries whose location equals the child's, the
                                        // same matching the tree uses everywhere.
                                        for (int i = 0; i < CompanyContactFragment.this.checkedContacts.size(); i++) {
                                            if (CompanyContactFragment.this.checkedContacts.get(i).getLocation().equals(grandNode.getContact().getLocation())) {
                                                CompanyContactFragment.this.checkedContacts.remove(i);
                                            }
                                        }
                                        grandNode.setSelected(false);
                                        grandNode.getContact().setBlocked(false);
                                        updateNodeSelection(grandNode.getContact().getLocation(), node, grandNode.isSelected());
                                        setContactCheckedInList(grandNode.getContact().getLocation(), grandNode.isSelected());
                                    }

                                }
                            }
                            // After a select-all click the field follows the click's direction,
                            // not a recount.
                            CompanyContactFragment.this.isAllSelected = isAdd;
                            onContactsChosen(checkedContacts);

                        }
                    });

                }

                arrowImg = (ImageView)view.findViewById(R.id.departtreenode_image);
                TextView numText = (TextView)view.findViewById(R.id.departtreenode_number_text);
                numText.setText("" + value.count);
            }
            else{
                view = layoutInflater.inflate(R.layout.layout_company_contact_item, null, false);
                TextView contactName = (TextView) view.findViewById(R.id.contact_name_text);
                contactName.setText(value.name);
                ImageView headView = (ImageView) view.findViewById(R.id.contact_head_img);
                TextView textImg =  (TextView) view.findViewById(R.id.tv_user_photo);
                // The avatar background is chosen from the location. The text is the label's last
                // two characters, so "abcd" shows "cd", and labels shorter than two characters are
                // shown whole. loadHeadImage is then given both views along with the avatar URL.
                int res = AvatarColors.getBackgroundRes(value.contact.getLocation());
                textImg.setBackgroundResource(res);
                String phone = value.name;
                if(phone.length()>=2)
                    phone = phone.substring(phone.length()-2, phone.length());
                textImg.setText(phone);
                CommonUtils.loadHeadImage(value.contact.getAvatarUrl(),BroadcastConstants.EXTRA_TAG_HEAD,headView,textImg);


                final ImageView selectImg = (ImageView) view.findViewById(R.id.personal_select_image);
                // Built once per row and shared by both call buttons. CallActivity receives it
                // with calltype "video" or "audio" and the call type "OUTCOMING".
                final CallLogEntry contactItem = new CallLogEntry();
                contactItem.setJcid(value.contact.getLocation());
                contactItem.setRemark(CommonUtils.formatUserId(value.contact.getLocation()));
                contactItem.setDisplayName(value.contact.getPhone());

                ImageView videoImg = (ImageView) view.findViewById(R.id.video_call_image);
                videoImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CompanyContactFragment.this.getActivity(), CallActivity.class);
                        intent.putExtra(BroadcastConstants.EXTRA_CALL_LOG, contactItem);
                        intent.putExtra("calltype", "video");
                        intent.putExtra(BroadcastConstants.EXTRA_CALL_TYPE, "OUTCOMING");
                        CompanyContactFragment.this.startActivity(intent);
                    }
                });

                ImageView audioImg = (ImageView) view.findViewById(R.id.voice_call_image);
                audioImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(CompanyContactFragment.this.getActivity(), CallActivity.class);
                        i.putExtra(BroadcastConstants.EXTRA_CALL_LOG, contactItem);
                        i.putExtra("calltype", "audio");
                        i.putExtra(BroadcastConstants.EXTRA_CALL_TYPE, "OUTCOMING");
                        CompanyContactFragment.this.startActivity(i);
                    }
                });

                // In select mode the call buttons are hidden. A disabled contact shows the grey
                // image whatever its checked state.
                if(isSelectMode){
                    selectImg.setVisibility(View.VISIBLE);
                    videoImg.setVisibility(View.GONE);
                    audioImg.setVisibility(View.GONE);

                    if(value.isDisabled){
                        selectImg.setImageResource(R.drawable.icon_butto_pre_grey);
                    } else {
                        selectImg.setImageResource(value.isChecked ? R.drawable.icon_butto_pre :R.drawable.icon_butto_nor); //联系人checkbox图标
                    }


                }else{
                    selectImg.setVisibility(View.GONE);
                    videoImg.setVisibility(View.VISIBLE);
                    audioImg.setVisibility(View.VISIBLE);
                }



            }
            return view;
        }

        @Override
        public void setExpanded(boolean expand) {
            // arrowImg is assigned only when a department view is created, so contact holders do
            // nothing here. -1 is the ARGB int for opaque white.
            if(arrowImg != null){
                arrowImg.setBackgroundColor(-1);
                arrowImg.setImageResource(expand ? R.drawable.level_down : R.drawable.level_right);
            }
        }
    }



    /**
     * 联系人列表名字排序
     */
    class NameComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ContactDetail item0 = (ContactDetail) arg0;
            ContactDetail item1 = (ContactDetail) arg1;
            int flag = item0.getPhone().compareTo(item1.getPhone());
            return flag;
        }
    }

    /**
     * 联系人列表收藏排序
     */
    class SortLetterComparator implements Comparator {
        public int compare(Object arg0, Object arg1) {
            ContactDetail item0 = (ContactDetail) arg0;
            ContactDetail item1 = (ContactDetail) arg1;
            int flag = item0.getPhone().compareTo(item1.getPhone());
            return flag;
        }

    }




    /**
     * 创建联系人列表
     */
    private void initContactAdapter(){
        // The adapter reads the select-mode flags when it is built, which is why initView must
        // have set them first.
        contactAdapter = new ContactListAdapter(getActivity(), allContacts, isSelectMode, isSingleChoice, false, false);
        mContactListView.setAdapter(contactAdapter);
    }

    /**
     * 创建树列表状态
     */
    private void initTree(){
        initTreeView();
    }

    /**
     * 创建树列表状态
     */
    private void initTreeView(){
        // loadDepartments on this root with an empty id adds the company node as the tree's only
        // first-level entry.
        rootNode = TreeNode.getRoot();  //根节点
        treeView = new TreeView(getActivity(), rootNode);
        treeView.setDefaultStyle(R.style.TreeNodeStyle);  //树的样式
        treeView.setViewHolderClass(TreeNodeAdapter.class);  //节点样式

        companyContainerView.addView(treeView.getView());

        treeView.setOnNodeClickListener(treeListener);

        //树条目数量较多时滚动时加入返回顶部

        NestedScrollView scrollView = (NestedScrollView) companyContainerView.getChildAt(0);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The back-to-top button appears after scrolling 800 px. It is checked only on
                // touch events, so scrolling that continues after release does not update it.
                if (scrollView.getScrollY() > 800) {
                    totop_btn.setVisibility(View.VISIBLE);
                } else {
                    totop_btn.setVisibility(View.GONE);
                }
                return false;
            }
        });

        loadDepartments(rootNode, "");
    }

    /**
     * 初始化头部
     */
    private void initHeader(){

    }

    @Override
    protected int getLayoutId() {
        // Registers for EventBus here and unregisters in onDestroy. The isRegistered check avoids
        // EventBus's error on a second registration when this runs again.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        return R.layout.fragment_company_contact;
    }

    @Override
    public void onSectionSelected(int sectionIndex) {
        if(mContactListView != null){
            mContactListView.setSelection(sectionIndex);
        }
    }

    @Override
    public void onContactToggled(ContactDetail contact) {

        //跳转至联系人详情
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, false);
        intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contact);
        startActivity(intent);

    }

    @Override
    public void onContactStateChanged(ContactDetail contact, Event.EventType eventType) {
        Event event = new Event();
        event.setType(eventType);
        event.setContact(contact);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onTouchingLetterChanged(String content) {
        // After the reset, the next load-more requests ascending page 2 and the next
        // pull-to-refresh requests descending page 1 for the new letter.
        searchKey = content.toString().toLowerCase();
        descPage = 0;
        ascPage = 1;
        presenter.loadContacts(searchKey, 1, "asc");
    }

    @Override
    public void onTagChanged(String tag, boolean isChecked) {
        // Walks the whole tree from the root, so every loaded node for that person is updated.
        updateNodeSelection(tag, rootNode, isChecked);
    }

    @Override
    public void onContactsChosen(ArrayList<ContactDetail> contacts) {
        ((NewChooseContactActivity)getActivity()).updateSelectionState();
    }

    @Override
    public void initView() {
        // Picasso requests tagged with the head tag pause while the list moves and resume when it
        // is idle. The back-to-top button appears once the first visible row is past index 11.
        mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    Picasso.get().resumeTag(BroadcastConstants.EXTRA_TAG_HEAD);
                }else{
                    Picasso.get().pauseTag((Object)BroadcastConstants.EXTRA_TAG_HEAD);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem > 11){
                    totop_btn.setVisibility(View.VISIBLE);
                }else{
                    totop_btn.setVisibility(View.GONE);
                }
            }
        });

        appUtils = AppUtils.getInstance(getActivity());
        app = MyApplication.getInstance();
        presenter = new CompanyContactPresenterImpl(this); // 初始化presenter层
        // getBoolean is called on the arguments directly, so the fragment needs an arguments
        // bundle.
        Bundle bundle = getArguments();
        presenter.readArguments(bundle); //初始化数据
        allContacts = presenter.getContacts();
        checkedContacts = presenter.getSelectedContacts();
        excludedContacts = presenter.getFavoriteContacts();
        isSelectMode = bundle.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
        isSingleChoice = bundle.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        isShowAll = bundle.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
        isFromChat = bundle.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, false);
        defaultHost = (ContactDetail)bundle.get("defaultHost");

    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (mSmartRefresh != null) {
            mSmartRefresh.finishRefresh(visible);
            mSmartRefresh.finishLoadMore(visible);
        }
    }

    @Override
    public void initListener() {
        initRefresh(); //下拉刷新，上拉加载，sidebar索引初始化
        initContactAdapter(); //联系人列表初始化
        initTree(); //树列表初始化
        initHeader();
    }

    /**切换列表状态
     *
     */
    public void switchLayout(boolean isChangeToList){
        // true shows the flat list with the sidebar and enables pull-to-refresh and load-more;
        // false shows the tree and disables both, since paging applies only to the list.
        if(isChangeToList){
            switchbtn.setImageResource(R.drawable.qiyejiegou);
            companyContainerView.setVisibility(View.GONE);
            mSideBar.setVisibility(View.VISIBLE);
            mContactListView.setVisibility(View.VISIBLE);
            mSmartRefresh.setEnableRefresh(true);
            mSmartRefresh.setEnableLoadMore(true);
        }else{
            switchbtn.setImageResource(R.drawable.liebiao);
            companyContainerView.setVisibility(View.VISIBLE);
            mSideBar.setVisibility(View.GONE);
            mContactListView.setVisibility(View.GONE);
            mSmartRefresh.setEnableRefresh(false);
            mSmartRefresh.setEnableLoadMore(false);
        }
    }

    @Override
    public void initData() {
        searchKey = "a";
        presenter.loadContacts(searchKey, 1, "ASC");
    }

    @Override
    public int getSelectedCount() {
        return descPage;
    }

    @Override
    public int getTotalCount() {
        return ascPage;
    }

    /**
     * 返回树列表顶部
     */
    public void scrollToTop(){
        // Relies on the same NestedScrollView assumption as initTreeView.
        NestedScrollView scrollView = (NestedScrollView) companyContainerView.getChildAt(0);
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * 初始化刷新
     */
    private void initRefresh(){
        contactperson_listview.setVisibility(View.GONE);
        mContactListView.setVisibility(View.VISIBLE);
        // Load-more and refresh both reuse the current searchKey, each advancing its own page
        // counter before calling the presenter.
        mSmartRefresh.setEnableLoadMore(true);
        //绑定SideBar跟ListView
        mSideBar.setTextView(mFirstText);
        //设置SideBar的字母改变监听
        mSideBar.setOnTouchingLetterChangedListener(this);
        mSmartRefresh.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                ascPage = ascPage + 1;
                presenter.loadContacts(searchKey, ascPage, "asc");

            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                descPage = descPage + 1;
                presenter.loadContacts(searchKey, descPage, "desc");
            }
        });
    }

    @Override
    public void refreshList() {
        // Opens a new loading dialog only when none is showing, so repeated calls do not stack
        // dialogs; confirmSelection dismisses it.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = DialogUtils.showLoadingDialog(getActivity());
        }
    }
    @Override
    public void confirmSelection() {
        DialogUtils.dismissDialog(loadingDialog);
        // mFirstText can be null once the views are unbound, so only the dialog dismissal runs
        // then.
        if (mFirstText == null){
            return;
        }
        mFirstText.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initAdapter() {
        ((NewChooseContactActivity) getActivity()).confirmRecorderSelection();
    }



    @OnClick({R.id.contact_switchbtn, R.id.totop_btn})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.contact_switchbtn: //切换状态

                // Passes the value before toggling. The first click calls switchLayout(false),
                // which shows the tree and sets isListMode to true. scrollToTopOrFirst relies on
                // this: true scrolls the tree, false scrolls the list.
                switchLayout(isListMode);
                isListMode = !isListMode;

                break;

            case R.id.totop_btn: //返回顶部
                scrollToTopOrFirst();
                break;

        }
    }

    private void scrollToTopOrFirst(){
        if(isListMode){
            scrollToTop();
        } else {
            mContactListView.setSelection(0);
        }
        totop_btn.setVisibility(View.GONE);
    }


    @Override
    public void onDestroy() {
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels outstanding ContactApi requests before the tree and list views are released.
        ContactApi.cancelContactRequests();
        super.onDestroyView();
    }

    @Subscribe
    public void onEvent(Event event) {
        //多选模式下同步联系人选中状态
        if (isSelectMode && !isSingleChoice && (event.getType() == Event.EventType.ADD_SELECT_CONTACT || event.getType() == Event.EventType.REMOVE_SELECT_CONTACT)) {
            ContactDetail targetContact = event.getContact();
            // ContactUtils.syncPhoneFromList runs first, then the tree is updated from the event
            // contact's location and isBlocked2(), and the list adapter is refreshed last.
            ContactUtils.syncPhoneFromList(targetContact, allContacts);
            onTagChanged(targetContact.getLocation(), targetContact.isBlocked2());

            initViews();
        }
    }

    @OnItemClick(R.id.company_contact_list)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The flat list's click handling belongs to the presenter, which gets the same arguments.
        presenter.onItemClick(parent, view, position, id);
    }




}
