/*
 * Lets the user pick contacts from six tabbed contact lists and either hands the picks back to the
 * caller or shares selected documents with them. onCreate reads the launch extras into mode flags
 * and two contact lists. initViews then builds one fragment per tab, each from a Bundle carrying
 * those same flags and lists. selectedContacts holds the current picks, and the search and
 * selected-detail screens return replacement lists through onActivityResult, which refills it and
 * refreshes the counter. The OK button either returns resultContacts plus selectedContacts in a
 * result intent and finishes, or, in document-share mode, sends the share request and reacts to
 * its callback.
 */
package com.hospital.webrtcclient.contact.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.ui.MyViewPager;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.adapter.ConferenceFragmentAdapter;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.SearchActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.document.api.DocumentApi;
import com.hospital.webrtcclient.document.model.DocMethodUtils;
import com.hospital.webrtcclient.document.model.DocumentItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 选择成员Activity
 */
public class NewChooseContactActivity extends FragmentActivity {
    /**
     * Set in onCreate and released in onDestroy, which detaches the bound views and their click
     * listeners.
     */
    private Unbinder unbinder;
    @BindView(R.id.contact_tablayour)
    public TabLayout mTablayout;
    @BindView(R.id.contact_viewpager)
    public MyViewPager mViewPager;
    @BindView(R.id.selected_person_num_text)
    public TextView select_num_textview;
    @BindView(R.id.ok_text)
    public TextView ok_text;
    @BindView(R.id.title_view)
    public View mTitleView;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Read from EXTRA_IS_SINGLE_CHOOSED. When true, the counter and OK button are hidden, and
     * search results come back under NewMeetingActivity.REQUEST_RECORDER instead of
     * REQUEST_PICK_CONTACTS.
     */
    private boolean isMeeting = false;//是否单选
    private boolean needResult = false;//是否需要返回结果
    /**
     * Read from EXTRA_IS_NEW_GROUP and defaults to true. It picks which result code
     * confirmSelection sends back.
     */
    private boolean returnResultOnOk = false;
    /**
     * Read from EXTRA_IS_MEETING. Here it is only forwarded to the tab fragments and the search
     * screen.
     */
    private boolean isSpecialMode = false;
    /**
     * When true, the counter shows one fewer than the number of picks.
     */
    private boolean isMinus = false;//减
    private boolean showSearch = false;//是否群聊时进行的搜索
    private boolean isShareDocument = false;// 是否分享文档

    private ContactDetail defaultHost;// 默认主持人
    /**
     * Only forwarded to the fragments, the search screen and the selected-detail screen.
     */
    private boolean hasDefaultHost;// 是否已存在默认主持人

    /**
     * Request code for PersonSelectedDetailActivity, matched again in onActivityResult together
     * with that activity's resultCode.
     */
    public static int personDetailRequestCode = 36;
    /**
     * Counted by the counter and replaced wholesale whenever a child screen returns a new
     * selection.
     */
    private ArrayList<ContactDetail> selectedContacts = new ArrayList<>();//已选择联系人缓存
    /**
     * Starts with the contacts passed as EXTRA_EXISTED_CONTACT. On confirm, selectedContacts is
     * appended to it, so existing members are returned without being counted.
     */
    private ArrayList<ContactDetail> resultContacts = new ArrayList<>();//最终选中联系人结果
    private ArrayList<DocumentItem> documents = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_choose_contact);
        unbinder = ButterKnife.bind(this);
        // Must run before initViews, because the view setup and buildFragmentArgs read the flags
        // and lists filled here.
        readExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Extra keys and field names do not line up one to one, e.g. EXTRA_IS_CHOOSED feeds
            // needResult and EXTRA_IS_MEETING feeds isSpecialMode. Every flag defaults to false
            // except returnResultOnOk.
            needResult = bundle.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
            isMeeting = bundle.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
            isSpecialMode = bundle.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
            returnResultOnOk = bundle.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
            isMinus = bundle.getBoolean(BroadcastConstants.EXTRA_IS_MINUS, false);
            showSearch = bundle.getBoolean(BroadcastConstants.EXTRA_IS_GROUP, false);
            hasDefaultHost = bundle.getBoolean(BroadcastConstants.EXTRA_IS_HAVE_DEFAULT_HOST, false);
            // Bundle.get returns null when the key is absent, and that null is passed on to the
            // fragments unchanged.
            defaultHost = (ContactDetail) bundle.get("defaultHost");

            // size() is called on both lists without a null check, so callers are expected to
            // supply both extras, even as empty lists.
            ArrayList<ContactDetail> cacheSelected = (ArrayList<ContactDetail>) bundle
                    .get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
            if (cacheSelected.size() > 0) {
                selectedContacts.addAll(cacheSelected);
            }
            ArrayList<ContactDetail> existed = (ArrayList<ContactDetail>) bundle
                    .get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
            if (existed.size() > 0) {
                resultContacts.addAll(existed);
            }
            isShareDocument = bundle.getBoolean(BroadcastConstants.EXTRA_IS_SHARE_DOC, false);
            if (isShareDocument) {
                // Outside share mode, documents stays the empty list created with the field.
                documents = (ArrayList<DocumentItem>) bundle.get(BroadcastConstants.EXTRA_SELECTED_DOCS);
            }
        }
    }

    private void initViews() {
        // The argument means single-pick mode, so passing true hides the bottom counter and OK
        // button.
        setBottomVisible(isMeeting);
        // Shows the count of cached picks before any tab loads.
        updateSelectionState();
        // Must stay in the same order as the fragments added below: recent, company, favorite,
        // outside, phone, group.
        String[] mTitles = {
                getString(R.string.str_recently),
                getString(R.string.str_company2),
                getString(R.string.str_favorite),
                getString(R.string.str_outside),
                getString(R.string.str_phone),
                getString(R.string.str_group)};

        // Each fragment gets its own Bundle from buildFragmentArgs, but all of them hold the
        // activity's current list objects.
        Fragment lastContactFragment = new LastContactFragment();
        lastContactFragment.setArguments(buildFragmentArgs());
        fragments.add(lastContactFragment);
        Fragment companyContactFragment = new CompanyContactFragment();
        companyContactFragment.setArguments(buildFragmentArgs());
        fragments.add(companyContactFragment);
        Fragment favoriteContactFragment = new FavoriteContactFragment();
        favoriteContactFragment.setArguments(buildFragmentArgs());
        fragments.add(favoriteContactFragment);
        Fragment outSideContactFragment = new PersonalContactFragment();// 外部联系人
        outSideContactFragment.setArguments(buildFragmentArgs());
        fragments.add(outSideContactFragment);
        Fragment mobileContactFragment = new PhoneContactFragment();// 手机联系人
        mobileContactFragment.setArguments(buildFragmentArgs());
        fragments.add(mobileContactFragment);
        Fragment groupContactFragment = new GroupContactFragment();
        groupContactFragment.setArguments(buildFragmentArgs());
        fragments.add(groupContactFragment);
        ConferenceFragmentAdapter fm = new ConferenceFragmentAdapter(getSupportFragmentManager(), fragments);
        fm.setTitles(mTitles);
        mViewPager.setAdapter(fm);
        // A limit equal to the page count (6) keeps every tab's page inside the retained range.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mTablayout.setupWithViewPager(mViewPager);
        if (isShareDocument) {
            ok_text.setText(getResources().getString(R.string.str_invite_share));
        }
        // Share mode hides the tab strip and selects index 1, leaving the company list as the
        // shown page.
        if (isShareDocument) {
            if (mTablayout != null) {
                mTablayout.setVisibility(View.GONE);
                mTablayout.getTabAt(1).select();
            }
        }
    }

    /**
     * Repeats the mode extras read in readExtras except EXTRA_IS_GROUP and the share flag, and
     * adds the activity's defaultHost and both contact lists.
     */
    private Bundle buildFragmentArgs() {
        Bundle args = new Bundle();
        args.putBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, needResult);
        args.putBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isMeeting);
        args.putBoolean(BroadcastConstants.EXTRA_IS_MEETING, isSpecialMode);
        args.putBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, returnResultOnOk);
        args.putBoolean(BroadcastConstants.EXTRA_IS_MINUS, isMinus);
        args.putBoolean(BroadcastConstants.EXTRA_IS_HAVE_DEFAULT_HOST, hasDefaultHost);
        args.putSerializable("defaultHost", defaultHost);
        args.putSerializable(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
        args.putSerializable(BroadcastConstants.EXTRA_EXISTED_CONTACT, resultContacts);
        return args;
    }

    private void setBottomVisible(boolean visible) {
        select_num_textview.setVisibility(visible ? View.GONE : View.VISIBLE);
        ok_text.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @OnClick({R.id.back_image, R.id.search_linear, R.id.write_relative, R.id.ok_text,
            R.id.selected_person_num_text})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
                closeActivity();
                break;
            case R.id.search_linear:
            case R.id.write_relative:
                openSearch();
                break;
            case R.id.ok_text:
                // With nothing picked, OK just finishes without calling setResult.
                if (selectedContacts.size() == 0) {
                    closeActivity();
                    break;
                }
                // Share mode sends the ids of the documents passed in at launch.
                if (isShareDocument)
                    shareDocument(DocMethodUtils.toIdJsonArray(documents));
                else {
                    confirmSelection();
                }
                break;
            case R.id.selected_person_num_text:
                openSelectedDetail();
                break;
            default:
                break;
        }
    }

    /**
     * Forwards the mode flags to the search screen. The contact lists go along, and a result is
     * requested, only when needResult is set.
     */
    private void openSearch() {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, needResult);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, isMeeting);
        intent.putExtra(BroadcastConstants.EXTRA_IS_NEW_GROUP, returnResultOnOk);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, isSpecialMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_GROUP, showSearch);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SHARE_DOC, isShareDocument);
        intent.putExtra("SEARCH_TYPE", "SEARCH_CONTACT");
        // These two use literal keys, not the BroadcastConstants keys this activity reads at
        // launch.
        intent.putExtra("isMinus", isMinus);
        intent.putExtra("isHaveDefaultHost", hasDefaultHost);
        if (needResult) {
            intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, resultContacts);
            intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
            // For example, with isMeeting true the result returns under REQUEST_RECORDER and is
            // confirmed at once in onActivityResult; otherwise REQUEST_PICK_CONTACTS replaces the
            // selection.
            startActivityForResult(intent, isMeeting ? NewMeetingActivity.REQUEST_RECORDER : BroadcastConstants.REQUEST_PICK_CONTACTS);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Lets the user review and drop picks. The list that comes back replaces selectedContacts in
     * onActivityResult.
     */
    private void openSelectedDetail() {
        Intent intent = new Intent(this, PersonSelectedDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedContacts);
        intent.putExtra("isHaveDefaultHost", hasDefaultHost);
        startActivityForResult(intent, personDetailRequestCode);
    }

    /**
     * Every exit path in this screen goes through here.
     */
    private void closeActivity() {
        finish();
    }

    /**
     * Returns existing plus new members: e.g. 2 existing and 3 picked give 5 contacts under
     * EXTRA_MEMBER_CHOOSED, with RESULT_CONTACTS_CONFIRMED if returnResultOnOk is true, otherwise
     * RESULT_GROUP_MEMBERS_CONFIRMED.
     */
    public void confirmSelection() {
        Intent intent = new Intent();
        resultContacts.addAll(selectedContacts);
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, resultContacts);
        setResult(returnResultOnOk ?
                BroadcastConstants.RESULT_CONTACTS_CONFIRMED : BroadcastConstants.RESULT_GROUP_MEMBERS_CONFIRMED, intent);
        closeActivity();
    }

    /**
     * 录音专用确认
     */
    public void confirmRecorderSelection() {
        // Same merge as confirmSelection, but with MeetingRecorderActivity.resultCode. It is
        // reached from the REQUEST_RECORDER branch of onActivityResult.
        Intent intent = new Intent();
        resultContacts.addAll(selectedContacts);
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, resultContacts);
        setResult(MeetingRecorderActivity.resultCode, intent);
        closeActivity();
    }

    public void updateSelectionState() {
        // With isMinus set, 4 picks display as 3.
        select_num_textview.setText(isMinus ? String.format(getString(R.string.str_selected_num), (selectedContacts.size() - 1) + "") :
                String.format(getString(R.string.str_selected_num), selectedContacts.size() + ""));
        // The OK button is enabled or disabled here only in share mode.
        if (!isShareDocument) {
            return;
        }
        // One or more picks makes OK clickable and blue. An empty list makes it unclickable and
        // gray.
        if (selectedContacts != null && selectedContacts.size() > 0) {
            if (ok_text == null) {
                return;
            }
            ok_text.setClickable(true);
            ok_text.setTextColor(getResources().getColor(R.color.cciblue));
        } else if (selectedContacts != null) {
            if (ok_text == null) {
                return;
            }
            ok_text.setClickable(false);
            ok_text.setTextColor(getResources().getColor(R.color.ccitextgray9));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A single pick from a child screen is passed straight through to this screen's
            // caller, which then closes.
            if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT && resultCode == BroadcastConstants.RESULT_CONTACT_PICKED) {
                ContactDetail contact = (ContactDetail) data.getExtras().get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
                Intent intent = new Intent();
                intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contact);
                setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
                closeActivity();
            }
            // Both the confirmed and returned result codes replace the selection the same way.
            if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS) {
                if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED) {
                    ArrayList<ContactDetail> contacts = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                    selectedContacts.clear();//重新选择结果
                    selectedContacts.addAll(contacts);
                    updateSelectionState();
                }
                // The outer check already matched REQUEST_PICK_CONTACTS, so only the result code matters here.
                if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS && resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED) {
                    ArrayList<ContactDetail> contacts = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                    selectedContacts.clear();//重新选择结果
                    selectedContacts.addAll(contacts);
                    updateSelectionState();
                }
            }
            // The detail screen returns the contacts still kept. Each contact in the old picks and
            // in the returned list is marked blocked if its location matches one in the returned
            // list. For example, old A, B, C with A and C returned leaves A and C blocked and B
            // unblocked, then selectedContacts becomes A, C.
            if (requestCode == personDetailRequestCode && resultCode == PersonSelectedDetailActivity.resultCode) {
                ArrayList<ContactDetail> selectedArray = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
                ArrayList<ContactDetail> allArray = new ArrayList<>();
                allArray.addAll(selectedContacts);
                for (ContactDetail c : selectedArray) {
                    allArray.add(c);
                }
                for (ContactDetail contact01 : allArray) {
                    boolean isSelected = false;
                    for (ContactDetail contact02 : selectedArray) {
                        // getLocation serves as the contact identity for this match.
                        if (contact01.getLocation().equals(contact02.getLocation())) {
                            isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected) {
                        contact01.setBlocked(false);
                    } else {
                        contact01.setBlocked(true);
                    }
                }
                selectedContacts.clear();//重新选择结果
                selectedContacts.addAll(selectedArray);
                updateSelectionState();
            }
            // Results from the recorder path replace the picks and immediately return them with
            // the recorder result code.
            if (requestCode == NewMeetingActivity.REQUEST_RECORDER) {
                if (resultCode == MeetingRecorderActivity.resultCode) {
                    ArrayList<ContactDetail> selectedArray = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_SELECTED_PERSONS);
                    selectedContacts.clear();//重新选择结果
                    selectedContacts.addAll(selectedArray);
                    confirmRecorderSelection();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    // 分享文档给已选联系人
    private void shareDocument(JSONArray recordJSONArray) {
        // Every outcome posts CANCEL_DOC_SELECTED. Only a response whose success field is true
        // shows the success toast and finishes; otherwise the message is toasted and the screen
        // stays open.
        ApiClient.ApiCallback mUserApiCallback = new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                Logger.t("apiShareDocumentToUsers").json(o.toString());
                // The success payload is expected to be a JSONObject with a boolean success and,
                // on failure, a msg string.
                JSONObject jsonObject = (JSONObject) o;
                try {
                    if (jsonObject.getBoolean("success")) {
                        postEvent(Event.EventType.CANCEL_DOC_SELECTED);
                        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_share_success));
                        finish();
                    } else {
                        postEvent(Event.EventType.CANCEL_DOC_SELECTED);
                        CommonUtils.showToast(getApplicationContext(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                postEvent(Event.EventType.CANCEL_DOC_SELECTED);
                CommonUtils.showToast(getApplicationContext(), s.toString());
            }
        };
        // Sends the document id array and the picked contacts converted to a JSON array.
        DocumentApi.shareDocumentToUsers(recordJSONArray, DocMethodUtils.toContactJsonArray(selectedContacts), mUserApiCallback);
    }

    /**
     * Broadcasts the event on the default EventBus for any registered subscriber.
     */
    private void postEvent(Event.EventType type) {
        Event info = new Event();
        info.setType(type);
        org.greenrobot.eventbus.EventBus.getDefault().post(info);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics pause and resume calls are kept paired with the activity lifecycle.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
