/*
 * Runs one search screen whose behaviour is chosen by the SEARCH_TYPE extra: it searches contacts,
 * groups, group members, favourites, a locally cached phone list, meetings or conference rooms,
 * and can hand picked contacts or rooms back to the caller. Each text edit reaches performSearch,
 * which builds a portal URL for searchPersons, filters the cache, pages through meetings or
 * searches rooms. Replies are parsed into one of four lists, and each list feeds the single
 * adapter that initViews created for the mode. In meeting mode, attendance feedback goes through
 * popups to FeedbackApi. Selections live in selectedList and preselectedList and leave as activity
 * results.
 */
package com.hospital.webrtcclient.contact;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.sortlistview.CharacterParser;
import com.hospital.webrtcclient.common.sortlistview.PinyinComparator;
import com.hospital.webrtcclient.common.util.AppUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceJsonParser;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.ConferenceRoom;
import com.hospital.webrtcclient.conference.ConferenceRoomListApi;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.adapter.AttendOfflineAdapter;
import com.hospital.webrtcclient.conference.adapter.NoticeFeedbackAdapter2;
import com.hospital.webrtcclient.conference.adapter.RoomSelectAdapter;
import com.hospital.webrtcclient.conference.checkin.FeedbackApi;
import com.hospital.webrtcclient.conference.checkin.FeedbackApiClient;
import com.hospital.webrtcclient.conference.checkin.LiveApi;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.MeetingProfile;
import com.hospital.webrtcclient.conference.view.FeedbackReplyPopup;
import com.hospital.webrtcclient.conference.view.LiveActivity;
import com.hospital.webrtcclient.conference.view.LiveOperatePopup;
import com.hospital.webrtcclient.conference.view.MeetingRecorderActivity;
import com.hospital.webrtcclient.conference.view.MyMeetingFragment;
import com.hospital.webrtcclient.conference.view.NewMeetingLoginActivity;
import com.hospital.webrtcclient.conference.view.OtherStreamingLiveActivity;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.contact.adapter.ContactListAdapter;
import com.hospital.webrtcclient.contact.adapter.GroupListAdapter;
import com.hospital.webrtcclient.contact.adapter.SelectedMemberAdapter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.contact.model.ContactGroup;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for the text field, the result list, the meeting adapter,
 * both meeting popups and the chip strip. Views inflated in popups are wired to the same onClick,
 * so that method dispatches on ids from several layouts.
 */
public class SearchActivity extends CCIBaseActivity implements TextWatcher,View.OnClickListener,
        AbsListView.OnScrollListener,AdapterView.OnItemClickListener,NoticeFeedbackAdapter2.AttendListener,
        NoticeFeedbackAdapter2.FeedbackModifyListener,NoticeFeedbackAdapter2.FeedbackReplyListener,
        NoticeFeedbackAdapter2.MeetingPlaybackListener,FeedbackReplyPopup.ReplyCallback,FeedbackReplyPopup.DismissCallback,
        SelectedMemberAdapter.OnItemClickListener,LiveOperatePopup.PopupStateListener,LiveOperatePopup.LiveOperateListener{
    private TextView cancelText,addText,addSuccessText,emailAddText,chooseText,noResultText;
    private ClearEditText searchEditText;
    private ListView resultListView;
    private ContactListAdapter contactAdapter;
    private GroupListAdapter groupAdapter;
    private LinearLayout addLinear;
    private NoticeFeedbackAdapter2<Conference> meetingAdapter;
    /**
     * searchType is read once in readIntentExtras and decides the adapter, the hint, the request
     * performSearch builds and the row handling in onItemClick; requestUrl keeps the last URL that
     * performSearch formatted.
     */
    private String requestUrl = "", searchType = "";
    private String groupId = "";
    private BroadcastReceiver receiver;
    private MyApplication myApplication;
    private Dialog dialog;
    private LocalBroadcastManager localBroadcastManager;
    private RelativeLayout addRelative, whetherAddRelative,noConferenceRoomRelative;
    /**
     * selectMode turns row taps into picking, and selectOneOnly narrows that to a single contact.
     * inviteMode only changes the label of chooseText. isCompanyContact forces the company search
     * type and keeps the add panel hidden.
     */
    private boolean selectMode = false, selectOneOnly = false, showFlag = false, inviteMode = false, isCompanyContact = false;
    private PinyinComparator pinyinComparator = new PinyinComparator();
    private CharacterParser characterParser = CharacterParser.getInstance();
    private SelectedMemberAdapter selectedAdapter;
    private ArrayList<ContactGroup> groupList = new ArrayList<>();
    /**
     * Only preselectedList is created here; selectedList stays null until initSelectedList runs,
     * so nothing that reads it may run earlier. Rows that match preselectedList are marked
     * favourite, and onItemClick ignores taps on favourite rows.
     */
    private ArrayList<ContactDetail> selectedList, preselectedList = new ArrayList<>();
    private ArrayList<ContactDetail> contactList = new ArrayList<>();
    private RecyclerView selectedRecycler;
    private int searchHintRes;
    private LiveOperatePopup liveTypePopup;
    private ArrayList<Conference> meetingList = new ArrayList<>();
    /**
     * The timer is swapped for a new instance by startPolling on every meeting search and
     * cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private FeedbackReplyPopup meetingPopupMenu;
    private View anchorView;
    /**
     * pageNumber is 1-based and is sent to queryMeetings; totalPages comes from the meeting reply
     * and stays 0 in every other mode.
     */
    private int pageNumber = 1;
    private String encodedKeyword = "",keyword="";
    private int totalPages = 0;
    private PopupWindow popupWindow;
    /**
     * firstPage tells queryMeetings whether to clear meetingList before requesting, and whether an
     * empty reply means no results at all.
     */
    private boolean firstPage = true;
    /**
     * Set by onScroll whenever the last row is on screen, and read by onScrollStateChanged to
     * decide on loading another page.
     */
    private boolean atListEnd;
    private RoomSelectAdapter conferenceRoomAdapter ;
    /**
     * Rooms are matched by getPassword(), which searchRooms fills from each room's "id" field. The
     * caller may replace this list with its own through EXTRA_CHOOSED_CONFERENCE_ROOM.
     */
    private ArrayList<ConferenceRoom> selectedRooms = new ArrayList<>();
    private ArrayList<ConferenceRoom> roomList = new ArrayList<>();
    private TextView createConferenceRoomText;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * activity, the main thread. Timer ticks therefore reach meetingList and the adapters on the
     * UI thread, even though the TimerTask itself runs on the timer's background thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message id 1 is posted by the TimerTask from startPolling. Each tick writes
            // getCapacity() minus one into the capacity field of every listed meeting and
            // then redraws. For example, a remaining value of 60 is stored as 59.
            if (msg.what == 1) {
                for (int i = 0; i < meetingList.size(); i++) {
                    meetingList.get(i).setCapacity(meetingList.get(i).getCapacity() - 1);
                }
                notifyAdapters();
            }
        }
    };
    /**
     * Passed to the contact detail screen as EXTRA_IS_GROUP.
     */
    private boolean showDetail = false;
    /**
     * Holds the meeting that the latest adapter or popup callback concerned. Feedback, live-state
     * calls and the video screen all read it, so any callback that starts one of these must set it
     * first.
     */
    private Conference currentMeeting = new Conference();
    /**
     * Replaced by the parsed reply each time loadFeedbackDetail succeeds.
     */
    private MeetingProfile feedbackInfo = new MeetingProfile();
    private FeedbackApi feedbackApi;
    /**
     * Text of the "other reason" note. It is trimmed on every edit, reused to pre-fill the editor
     * when that popup reopens, and emptied once the reply is sent.
     */
    private String feedbackNote = "";

    /**
     * Chooses how "attend" is sent. If the meeting is not auto-join and has exactly one
     * participant, that participant's name is sent at once as an offline attendance with no popup.
     * Any other non-empty participant list opens the picker popup, and an empty list goes to
     * submitAttend. For example, auto-join false with two participants shows the popup; auto-join
     * false with none sends "nonVideo".
     */
    private void routeAttend(){
        if(!currentMeeting.isAutoJoin() && currentMeeting.getParticipants().size()==1){
            submitFeedback(buildFeedbackJson("attending","offline",currentMeeting.getParticipants().get(0).getName()));
            return;
        }

        if(currentMeeting.getParticipants().size()>0)
            showAttendPopup();
        else
            submitAttend();
    }

    /**
     * Fetches the user's feedback status for currentMeeting by subject and display name. The reply
     * is cast straight to JSONObject and parsed into feedbackInfo, and failures are dropped
     * without notice.
     */
    private void loadFeedbackDetail(){
        feedbackApi.getUserFeedbackStatus(currentMeeting.getSubject(),currentMeeting.getDisplayName(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Logger.t("getFeedbackDetailByUserId").d("    "+object.toString());
                JSONObject jsonObject = (JSONObject)object;
                feedbackInfo = ConferenceJsonParser.parseUser(jsonObject);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Builds a full-screen focusable popup over the attend layout and keeps it in the shared
     * popupWindow field, so that submitFeedback can close it once the server answers.
     */
    private void showAttendPopup(){
        View contentView = getLayoutInflater().inflate(R.layout.popup_feedback_attend, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindAttendPopup(contentView,popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        // The root view only receives touches that no child handled, which is the empty backdrop.
        // Returning false does not consume the event.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Auto-join meetings send "online" as the detail; all others send "nonVideo". The note is
     * empty either way.
     */
    private void submitAttend(){
        submitFeedback(buildFeedbackJson("attending",currentMeeting.isAutoJoin()? "online":"nonVideo",""));
    }

    /**
     * Lists the refuse reasons. Each reason and the cancel button route through onClick by id:
     * conflict and leave submit at once, and "other" swaps to the note popup.
     */
    private void showRefusePopup(){
        View contentView = getLayoutInflater().inflate(R.layout.popup_feedback_refuse, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindRefusePopup(contentView,popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Same full-screen popup pattern, but it is made focusable so the note field can take input,
     * and the keyboard is raised right after it shows.
     */
    private void showRefuseNotePopup(){
        View contentView = getLayoutInflater().inflate(R.layout.popup_feedback_refuse_note, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindNoteEditor(contentView);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        showKeyboardDelayed();
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * A zero delay still queues the call after the current message, so it runs once the popup has
     * been attached. toggleSoftInput flips the keyboard, so it opens only if the keyboard is
     * hidden at that moment.
     */
    private void showKeyboardDelayed()        // 弹出键盘内部实现
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);
    }

    /**
     * Offers the edit option. Choosing it in onClick closes this popup and reopens the reply menu
     * at the anchor saved by onModifyClick.
     */
    private void showEditPopup(){
        View contentView = getLayoutInflater().inflate(R.layout.popup_feedback_edit, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindEditPopup(contentView,popupWindow);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Each element must hold "name", "id" and a "userGroupDetails" array, whose length becomes the
     * member count. A JSONException stops the loop: the groups parsed so far are returned and the
     * visibility switch is skipped. For example, three groups with the second lacking "id" yield
     * one group.
     */
    private ArrayList<ContactGroup> parseGroups(JSONArray groupArray){
        ArrayList<ContactGroup> groups = new ArrayList<>();
        try {
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject groupObject = (JSONObject) groupArray.get(i);
                String groupName = groupObject.getString("name");
                // groupCount is a field, not a local, so after parsing it keeps the count of the
                // last group read.
                groupCount = groupObject.getJSONArray("userGroupDetails").length();
                String groupId = groupObject.getString("id");
                groups.add(new ContactGroup(groupName,groupCount, groupId));
            }
            if (groups.size() == 0) {
                resultListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            } else {
                resultListView.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groups;
    }

    /**
     * Builds the body that putUserFeedback sends. The callers use these pairs: attending with
     * offline, online or nonVideo; tentative with tentative; unattending with conflict, leave or
     * other. The contact fields are filled from the user-info getters exactly as written below. A
     * JSONException is logged and the partly filled object is still returned.
     */
    private JSONObject buildFeedbackJson( String status, String detail, String note){
        JSONObject jsonObject = new JSONObject();
        ContactEditForm contactEditForm = myApplication.getUserInfo();
        try {
            jsonObject.put("conferenceUserId",currentMeeting.getDisplayName());
            jsonObject.put("email",contactEditForm.getAddress());
            jsonObject.put("phone",contactEditForm.getBirthday());
            jsonObject.put("wechatId",contactEditForm.getFullName());
            jsonObject.put("status",status);
            jsonObject.put("detail",detail);
            jsonObject.put("note",note);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Opens the group detail screen. In multi-select it passes both the preselected and the
     * selected lists, so that screen can show the same marks. Its answer arrives in
     * onActivityResult under REQUEST_PICK_ONE_CONTACT or REQUEST_PICK_CONTACTS.
     */
    private void openGroupDetail(int postion) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_GROUP_ID, groupList.get(postion).getId());
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, selectMode);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, selectOneOnly);
        if (selectMode) {
            int requestCode;
            if (selectOneOnly) {
                requestCode = BroadcastConstants.REQUEST_PICK_ONE_CONTACT;
            } else {
                intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, preselectedList);
                intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, selectedList);
                requestCode = BroadcastConstants.REQUEST_PICK_CONTACTS;
            }
            startActivityForResult(intent, requestCode);
        } else{
            startActivity(intent);
        }
    }

    /**
     * The list is cleared before the request is sent, not when the reply arrives. Rows from a
     * later page are appended, and a reply with success false shows its "msg" as a toast.
     */
    private void queryMeetings(int pageIndex,String query){
        if(firstPage)
            meetingList.clear();

        ConferenceApi2.queryMeetList(pageIndex, query, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getQueryMeetDatas response", object.toString());
                try {
                    JSONObject root = new JSONObject(object.toString());
                    boolean success = root.getBoolean("success");
                    if (success) {
                        JSONObject data = root.getJSONObject("data");
                        int totalCount = data.getInt("total");
                        // Pages hold ten rows, so a total of 25 gives ceil(2.5) = 3 pages, and a
                        // total of 0 gives 0.
                        totalPages = (int) Math.ceil(totalCount/10f);

                        JSONArray meetingArray = data.getJSONArray("rows");
                        // An empty first page switches to the no-result text and returns. An empty
                        // later page falls through and leaves the rows already shown.
                        if(firstPage && meetingArray.length()==0) {
                            resultListView.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                            return;
                        }

                        if(meetingArray.length()>0) {
                            ArrayList<Conference> meetingResult = ConferenceParser2.parseConferences(meetingArray);
                            meetingList.addAll(meetingResult);

                            notifyAdapters();
                            resultListView.setVisibility(View.VISIBLE);
                            noResultText.setVisibility(View.GONE);
                        }
                    } else {
                        CommonUtils.showToast(SearchActivity.this, root.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                Log.d("getPersonSearchData error", error);
            }
        });
    }

    /**
     * Accepts null or an already dismissed popup, so the shared popupWindow can be passed at any
     * time.
     */
    private void dismissPopup(PopupWindow popup){
        if(popup!=null && popup.isShowing())
            popup.dismiss();
    }

    /**
     * liveType 0 comes from the live option in the live-type chooser and 1 from onModify;
     * LiveActivity reads it under the "type" key.
     */
    private void openLive(Conference conference,int liveType) {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        intent.putExtra("type",liveType);
        startActivity(intent);
    }

    /**
     * Used for single-select. Every selected entry that is currently blocked is unblocked and made
     * visible, then the new contact is blocked and appended. Starting from [A blocked], adding B
     * leaves [A unblocked, B blocked], so only the newest entry carries the flag.
     */
    private void addSelectedContact(ContactDetail contact) {
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).isBlocked2()) {
                selectedList.get(i).setBlocked(false);
                selectedList.get(i).setVisible(true);
            }
        }
        contact.setBlocked(true);
        selectedList.add(contact);
    }

    /**
     * Refreshes the manual-entry panel for the typed term. chooseText is enabled when the term
     * passes the email or the phone check; addText needs a valid email. A term that passes only
     * isValidPhone therefore enables choose but not add. Whether the panel is shown for a
     * non-empty term is decided later by parseContacts.
     */
    private void updateHeader(CharSequence s){
        String term = s.toString();
        if (s.length() > 0) {
            if (!selectMode) {
                chooseText.setVisibility(View.GONE);
            } else {
                if (inviteMode) {
                    chooseText.setText(getResources().getString(R.string.str_invite));
                } else {
                    chooseText.setText(getResources().getString(R.string.str_choose));
                }
            }
            emailAddText.setText(term);
            if (CommonUtils.isValidEmail(term) || CommonUtils.isValidPhone(term)) {
                chooseText.setEnabled(true);
                chooseText.setClickable(true);
                chooseText.setTextColor(getResources().getColor(R.color.cciblue));
            } else {
                chooseText.setEnabled(false);
                chooseText.setClickable(false);
                chooseText.setTextColor(getResources().getColor(R.color.ccidarkgray));
            }

            if (CommonUtils.isValidEmail(term)) {
                addText.setEnabled(true);
                addText.setClickable(true);
                addText.setTextColor(getResources().getColor(R.color.cciblue));
            } else {
                addText.setEnabled(false);
                addText.setClickable(false);
                addText.setTextColor(getResources().getColor(R.color.ccidarkgray));
            }
        } else {
            // An empty term hides the panel. Company searches hide it in every case through the
            // check below.
            addRelative.setVisibility(View.GONE);
        }
        if(isCompanyContact)
            addRelative.setVisibility(View.GONE);
    }

    /**
     * Written by parseGroups.
     */
    private int groupCount = 0;

    /**
     * Used only by SEARCH_PHONE. The cached list is filtered without a server call and shown at
     * once.
     */
    private void filterLocal(String term){
        contactList.clear();
        contactList.addAll(searchLocal(term));
        noResultText.setVisibility(contactList.size()>0?View.GONE:View.VISIBLE);
        notifyAdapters();
    }

    /**
     * Called when a chip is removed. Each list row whose getLocation() equals personId gets its
     * blocked flag set to the opposite of the chip's flag, so removing a blocked chip unblocks the
     * matching row.
     */
    private void updateSelectedFlag(String personId,boolean selected) {
        for (int j = 0; j < contactList.size(); j++) {
            if (contactList.get(j).getLocation().equals(personId)) {
                contactList.get(j).setBlocked(!selected);
                contactAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On a reply with success true, it shows a toast, reloads the feedback status and reloads page
     * 1 with the current keyword. The popup is closed after any reply that reaches onSuccess,
     * including success false. onFailure leaves the popup open.
     */
    private void submitFeedback(JSONObject data){
        feedbackApi.putUserFeedback(currentMeeting.getSubject(),data, new ApiClient.ApiCallback(){
            @Override
            public void onSuccess(Object object) {
                Logger.t("putFeedbackNotice").d("    "+object.toString());
                JSONObject jsonObject = (JSONObject)object;
                try {
                    if(jsonObject.getBoolean("success")){
                        CommonUtils.showToast(getApplicationContext(),getString(R.string.str_feedback_response));
                        loadFeedbackDetail();
                        // The reload starts again from the first page, so the list is replaced
                        // rather than appended to.
                        firstPage = true;
                        pageNumber = 1;
                        queryMeetings(pageNumber,keyword);
                    } else {
                        CommonUtils.showToast(getApplicationContext(),jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dismissPopup(popupWindow);
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Reads the top activity of the first task from getRunningTasks(1). With no task the name
     * stays empty and the result is false.
     */
    private boolean isTopActivity(Context context) {
        Log.i ( "getTopApp", "getTopApp" );
        String cName = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService ( ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks ( 1 );
        if (null != appTask && !appTask.isEmpty ()) {
            cName = appTask.get ( 0 ).topActivity.getClassName ();
        }
        // The full class name is compared with the top activity's full class name.
        return SearchActivity.class.getName ().equals (cName);
    }

    /**
     * Matches the term, case-sensitively, against the pinyin of getPhone(), the raw getPhone() and
     * getDepartment(). A null or empty term returns an empty list. Otherwise the cache must hold a
     * list under EXTRA_CONTACT_PHONE, because it is iterated directly.
     */
    private ArrayList<ContactDetail> searchLocal(String result){
        //get the whole contact list to iterate for searching
        ArrayList<ContactDetail> filteredDataList,
                allDataList = (ArrayList<ContactDetail>) AppUtils.getInstance(this).getAsObject(BroadcastConstants.EXTRA_CONTACT_PHONE);

        if (result == null || result.length() == 0) {
            return new ArrayList<>();
        } else {
            filteredDataList = new ArrayList<>();
            for (ContactDetail contact : allDataList) {
                if (CharacterParser.getInstance().toPinyin(contact.getPhone()).trim().contains(result) ||
                        contact.getPhone().trim().contains(result) ||
                        contact.getDepartment().trim().contains(result) ) {
                    // The inner loop leaves selected set true only after a type-"2" entry with the
                    // same phone, compared without case, ends it with break. The flag is cleared
                    // first, so one saved in the cache does not carry over.
                    contact.setBlocked(false);
                    for(ContactDetail selected:selectedList){
                        if("2".equalsIgnoreCase(selected.getPriority()) && selected.getDepartment().equalsIgnoreCase(contact.getDepartment())){
                            contact.setBlocked(true);
                            break;
                        }else{
                            contact.setBlocked(false);
                        }
                    }
                    filteredDataList.add(contact);
                }
            }
            return filteredDataList;
        }
    }

    /**
     * Turns search rows into contacts. Select-mode marks are copied from the existing selections,
     * and each contact gets a sort letter. The visibility of the list and of the add panel is then
     * set from whether any rows came back. A JSONException in the loop returns the contacts parsed
     * so far and leaves visibility unchanged.
     */
    private ArrayList<ContactDetail> parseContacts(JSONArray personArray){
        Logger.t("getContactList").d(personArray);
        ArrayList<ContactDetail> contacts = new ArrayList<>();
        try {
            if (personArray.length() > 0) {
                for (int i = 0; i < personArray.length(); i++) {
                    JSONObject personObj = (JSONObject) personArray.get(i);
                    ContactDetail contact = new ContactDetail();

                    ContactUtils.parseCompanyContact(contact,personObj);
                    // A "source" of "0" gives priority "0" and any other value gives "1".
                    // openContactDetail later treats only "0" as non-personal.
                    if("0".equalsIgnoreCase(personObj.getString("source"))){
                        contact.setPriority("0");
                    }else{
                        contact.setPriority("1");
                    }

                    String isAct;
                    if(personObj.getString("source").equalsIgnoreCase("0")){
                        isAct = "0";
                    }else{
                        isAct = "1";
                    }
                    contact.setPriority(isAct);
                    // Group-member rows are read by ContactUtils.parseContactWithSource. Other
                    // rows take location from "id" and, when present and non-empty, job from
                    // "userId".
                    if("SEARCH_GROUP_MEMBER".equals(searchType)){
                        ContactUtils.parseContactWithSource(contact,personObj);
                    }else{
                        contact.setLocation(personObj.getString("id"));
                        if (personObj.has("userId")) {
                            String userId = personObj.getString("userId");
                            if (!CommonUtils.isEmpty(userId)) {
                                contact.setJob(userId);
                            }
                        }
                    }

                    // The first selected entry that matches by nickname or by location decides the
                    // marks. A favourite entry passes its favourite flag on in multi-select;
                    // otherwise its blocked flag is copied.
                    if (selectMode) {
                            for (int j = 0; j < selectedList.size(); j++) {
                                ContactDetail existed = selectedList.get(j);
                                // Empty nicknames and the literal "[]" never count as a nickname
                                // match, so such entries can match only by location.
                                if( (!CommonUtils.isEmpty(existed.getNickname()) && !"[]".equalsIgnoreCase(existed.getNickname()) &&
                                        existed.getNickname().equalsIgnoreCase(contact.getNickname()) ) ||
                                        existed.getLocation().equals(contact.getLocation())){
                                    if(existed.isFavorite() && !selectOneOnly){
                                        contact.setFavorite(existed.isFavorite());
                                    } else {
                                        contact.setBlocked(existed.isBlocked2());
                                        contact.setBlocked(existed.isBlocked2());
                                    }
                                    break;
                                }
                            }

                        // Any preselected match marks the contact favourite. onItemClick then
                        // ignores taps on it, so members already present cannot be toggled.
                        for (ContactDetail element : preselectedList) {
                            if(( (!CommonUtils.isEmpty(element.getNickname()) &&
                                    element.getNickname().equalsIgnoreCase(contact.getNickname()) ))
                                    || element.getLocation().equals(contact.getLocation()) ){
                                contact.setFavorite(true);
                                break;
                            }
                        }
                    }

                    // The sort letter is the first character of the pinyin of "firstLetter",
                    // upper-cased, when it is A to Z, and "#" otherwise. For example, pinyin "li"
                    // gives "L", "3d" gives "#" and an empty string gives "#".
                    String firstLetter = characterParser.toPinyin(personObj.getString("firstLetter"));
                    String sortString;

                    if (firstLetter.length() > 0) {
                        sortString = firstLetter.substring(0, 1).toUpperCase();

                        if (sortString.matches("[A-Z]")) {
                            sortString = sortString.toUpperCase();
                        } else {
                            sortString = "#";
                        }
                    } else {
                        sortString = "#";
                    }
                    contact.setRemark(sortString);
                    contacts.add(contact);
                }

                // A non-empty reply shows the list and hides both the no-result text and the add
                // panel.
                resultListView.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                whetherAddRelative.setVisibility(View.GONE);
                addRelative.setVisibility(View.GONE);

            } else if (!selectMode && (searchType.equals("SEARCH_CONTACT") || searchType.equals("SEARCH_PERSONAL_CONTACT"))) {
                whetherAddRelative.setVisibility(View.VISIBLE);
                addRelative.setVisibility(View.VISIBLE);
                chooseText.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            } else if (selectMode && (searchType.equals("SEARCH_CONTACT") || searchType.equals("SEARCH_PERSONAL_CONTACT"))) {
                whetherAddRelative.setVisibility(View.VISIBLE);
                addRelative.setVisibility(View.VISIBLE);
                chooseText.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            } else {
                whetherAddRelative.setVisibility(View.GONE);
                addRelative.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contacts;
    }

    /**
     * Prefixes the generic login-failure text to the message for the code, for example a code with
     * no mapping is shown as its number.
     */
    private void showLoginError(int errCode){
        String txt1 = getResources().getString(R.string.err_LoginFailure);
        String error = errorCodeMessage(errCode);
        txt1 += error;
        CommonUtils.showToast(myApplication, txt1);
    }

    private void bindRefusePopup(View view, final PopupWindow popupWindow){
        view.findViewById(R.id.conflict_text).setOnClickListener(this);
        view.findViewById(R.id.leave_text).setOnClickListener(this);
        view.findViewById(R.id.other_reason_text).setOnClickListener(this);
        view.findViewById(R.id.feedback_cancel_text).setOnClickListener(this);
    }

    /**
     * Starts the meeting login flow. Its outcome comes back as ACTION_LOGIN_SUCCESS or
     * ACTION_LOGIN_FAILURE, which handleLoginBroadcast handles.
     */
    private void openNewMeetingLogin(Conference conference) {
        Intent intent = new Intent(this, NewMeetingLoginActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONFERENCE, true);
        startActivity(intent);
    }

    /**
     * Priority "0" opens the contact as non-personal. Any other value, null included, opens it as
     * personal.
     */
    private void openContactDetail(ContactDetail contact) {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CONTACT_PERSONAL, "0".equals(contact.getPriority()) ? false : true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_GROUP, showDetail);
        intent.putExtra(BroadcastConstants.EXTRA_KEY_CONTACT, contact);
        startActivity(intent);
    }

    /**
     * Code 0 and codes 63001 through 63008 map to string resources. Any other code returns its
     * decimal text, so 12345 yields "12345".
     */
    private String errorCodeMessage(int errCode) {
        int messageID;
        if (errCode == 0) {
            messageID=R.string.err_NoError;
        }
        else switch (errCode) {
            case 63001: 
                messageID = R.string.err_InvalidConference;
                break;
            case 63002: 
                messageID = R.string.err_PinInvalid;
                break;
            case 63003: 
                messageID = R.string.err_PinRequired;
                break;
            case 63004: 
                messageID = R.string.err_GuestOnly;
                break;
            case 63005: 
                messageID = R.string.err_ExtRequired;
                break;
            case 63006: 
                messageID = R.string.err_NotReady;
                break;
            case 63007: 
                messageID = R.string.err_Unknown;
                break;
            case 63008: 
                messageID = R.string.err_DNS;
                break;
            default:
                return String.valueOf(errCode);
        }
        return getString(messageID);
    }

    private void bindEditPopup(View view, PopupWindow popupWindow){
        view.findViewById(R.id.feedback_edit_text).setOnClickListener(this);
        view.findViewById(R.id.feedback_cancel_text).setOnClickListener(this);
    }

    /**
     * Asks before starting a meeting in the ready state. OK calls startAdvanceMeeting, and Cancel
     * only closes the dialog.
     */
    private void confirmStartMeeting(final Conference conference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        String message = getString(R.string.str_OK);
        builder.setMessage(getString(R.string.str_start_meeting_in_advance));

        builder.setPositiveButton(message, new DialogInterface.OnClickListener() { // Add the button
            public void onClick(DialogInterface dialog, int which) {
                startAdvanceMeeting(conference);
            }
        });

        builder.setNegativeButton(getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Pending contact requests are cancelled before the new one is sent. The reply must be a
     * JSONArray: group searches refill groupList, and every other type refills contactList through
     * parseContacts.
     */
    private void searchPersons(String requestUrl) {
        ContactApi.cancelContactRequests();
        ContactApi.searchByUrl(requestUrl, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.d("getPersonSearchData response", object.toString());
                JSONArray list = (JSONArray) object;
                if (searchType.equals("SEARCH_GROUP")) {
                    groupList.clear();
                    groupList.addAll(parseGroups(list));
                } else {
                    contactList.clear();
                    contactList.addAll(parseContacts(list));
                }
                notifyAdapters();
            }

            @Override
            public void onFailure(String error) {
                Log.d("getPersonSearchData error", error);
            }
        });
    }

    /**
     * Compares by getLocation() alone. chooseContact uses it to reject a manual entry that is
     * already selected.
     */
    private boolean containsSelectedContact(ContactDetail contact) {
        for (int i = 0; i < selectedList.size(); i++) {
            if (selectedList.get(i).getLocation().equals(contact.getLocation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success the status is changed locally to going and the list redrawn, without fetching the
     * meeting again. A reply with success false or a failure shows nothing.
     */
    private void startAdvanceMeeting(final Conference conference) {
        ConferenceApi2.startOrEndMeeting(R.string.api_start_meeting, conference.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                JSONObject root = (JSONObject) object;
                try {
                    boolean success = root.getBoolean("success");
                    if (success) {
                        conference.setStatus(Conference.ConferenceStatus.going);
                        notifyAdapters();
                        CommonUtils.showToast(SearchActivity.this, "提前开始会议成功");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorStr) {
            }
        });
    }

    /**
     * The event type follows the contact's blocked flag after the toggle: blocked posts
     * ADD_SELECT_CONTACT and unblocked posts REMOVE_SELECT_CONTACT.
     */
    private void postSelectChange(ContactDetail contact){
        Event event = new Event();
        event.setType(contact.isBlocked2() ? Event.EventType.ADD_SELECT_CONTACT : Event.EventType.REMOVE_SELECT_CONTACT);
        event.setContact(contact);
        EventBus.getDefault().post(event);
    }

    /**
     * Always asks for page 1. roomList is cleared before the rows are parsed. A non-empty reply
     * shows the list, and an empty one shows the no-room panel with the typed text as the room to
     * create.
     */
    private void searchRooms(String keyword){
        ConferenceRoomListApi.getConferenceRoomList(1, keyword, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                try {
                    Log.d("apiGetConferenceRoom response", object.toString());
                    JSONObject jsonObject = new JSONObject(object.toString());
                    boolean success = jsonObject.getBoolean("success");

                    if(success){
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray personArray = data.getJSONArray("rows");
                        roomList.clear();

                        if(personArray.length()>0){
                            ArrayList<ConferenceRoom> rooms = new ArrayList<>();
                            for (int i = 0;i<personArray.length();i++){
                                ConferenceRoom conferenceRoom = new ConferenceRoom();
                                JSONObject personJsonObject = (JSONObject)personArray.get(i);
                                String name = personJsonObject.getString("name");
                                conferenceRoom.setName(name);
                                String id = personJsonObject.getString("id");
                                conferenceRoom.setPassword(id);
                                // When selectedRooms is empty this loop does not run, so the room
                                // keeps the selected value that ConferenceRoom starts with.
                                for(ConferenceRoom existedRoom:selectedRooms){
                                    if(existedRoom.getPassword().equals(conferenceRoom.getPassword())){
                                        conferenceRoom.setSelected(true);
                                        break;
                                    }else {
                                        conferenceRoom.setSelected(false);
                                    }
                                }
                                rooms.add(conferenceRoom);
                            }
                            roomList.addAll(rooms);
                            conferenceRoomAdapter.notifyDataSetChanged();
                            resultListView.setVisibility(View.VISIBLE);
                            noConferenceRoomRelative.setVisibility(View.GONE);

                        }else {
                            resultListView.setVisibility(View.GONE);
                            noResultText.setVisibility(View.VISIBLE);
                            noConferenceRoomRelative.setVisibility(View.VISIBLE);
                            createConferenceRoomText.setText(searchEditText.getText().toString());
                        }
                    } else {
                        if(!CommonUtils.isEmpty(jsonObject.getString("msg")))
                            CommonUtils.showToast(getApplicationContext(),jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorStr) {
                if(!CommonUtils.isEmpty(errorStr))
                    CommonUtils.showToast(getApplicationContext(),errorStr);
            }
        });
    }

    /**
     * Applies the same letter rule as parseContacts: the first A to Z character of the pinyin,
     * otherwise "#".
     */
    private String pinyinInitial(String data){
        String sortString;
        String pinyin = CharacterParser.getInstance().toPinyin(data);
        if (pinyin.length() > 0) {
            sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]"))
                sortString = sortString.toUpperCase();
            else
                sortString = "#";
        } else
            sortString = "#";
        return sortString;
    }

    /**
     * Offers the in-app live or the other-stream live for the given meeting. It uses the shared
     * popupWindow field like the feedback popups.
     */
    private void showLiveTypePopup(final Conference conference) {
        View contentView = getLayoutInflater().inflate(R.layout.popup_live_type_choose, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        bindLiveTypePopup(contentView,popupWindow,conference);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup(popupWindow);
                return false;
            }
        });
    }

    /**
     * Each option dismisses the popup after starting its screen. Cancel only dismisses.
     */
    private void bindLiveTypePopup(View view, final PopupWindow popupWindow, final Conference conference) {
        TextView cancelText = (TextView) view.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        TextView cciLiveText = (TextView) view.findViewById(R.id.cci_live_text);
        cciLiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLive(conference,0);
                popupWindow.dismiss();
            }
        });

        TextView otherLiveText = (TextView) view.findViewById(R.id.other_live_text);
        otherLiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherLive(conference);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Pre-fills the editor with the last note, so text survives closing and reopening the popup.
     * The reply button stays disabled while the trimmed text is empty.
     */
    private void bindNoteEditor(View view){
        final View replyButton = view.findViewById(R.id.reply_btn);
        replyButton.setOnClickListener(this);

        EditText meetingEdit = (EditText) view.findViewById(R.id.feedback_note_edit);
        meetingEdit.setText(feedbackNote);
        updateButtonState(replyButton,feedbackNote);
        meetingEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                feedbackNote = s.toString().trim();
                updateButtonState(replyButton,feedbackNote);
            }
        });
    }
    /**
     * The online option and its divider show only for auto-join meetings. Each participant name
     * becomes a row, and tapping one submits an offline attendance with that name.
     */
    private void bindAttendPopup(View view, final PopupWindow popupWindow){
        TextView onlineText = (TextView)view.findViewById(R.id.attend_online_text);
        View lineView = view.findViewById(R.id.line_view);
        onlineText.setVisibility(currentMeeting.isAutoJoin()?View.VISIBLE:View.GONE);
        lineView.setVisibility(currentMeeting.isAutoJoin()?View.VISIBLE:View.GONE);
        onlineText.setOnClickListener(this);
        ListView participantList = (ListView)view.findViewById(R.id.attend_listview);

        final ArrayList<String> names = new ArrayList<>();
        for(int i=0;i<currentMeeting.getParticipants().size();i++)
            names.add(currentMeeting.getParticipants().get(i).getName());

        participantList.setAdapter(new AttendOfflineAdapter(this,names));
        participantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                submitFeedback(buildFeedbackJson("attending","offline",names.get(position)));
            }
        });
        view.findViewById(R.id.feedback_cancel_text).setOnClickListener(this);
    }

    /**
     * The disabled and enabled states also swap between two drawables, so the look follows the
     * enabled flag.
     */
    private void updateButtonState(View view,String data){
        if( CommonUtils.isEmpty(data) ){
            view.setEnabled(false);
            view.setBackgroundResource(R.drawable.circle_d8_5rad);
        }else {
            view.setEnabled(true);
            view.setBackgroundResource(R.drawable.circle_4a90e2_5rad);
        }
    }

    private void openOtherLive(Conference conference){
        Intent intent = new Intent(this, OtherStreamingLiveActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, conference);
        startActivity(intent);
    }

    /**
     * Called on login success with currentMeeting.getHostAvatar(). onAttendClick compares the
     * cached session id with that same value to decide whether to return to the floating call.
     */
    private void updateUserId(String userId){
        myApplication.setCachedSessionId(userId);
    }

    /**
     * Reads every extra directly, so the intent must carry extras. EXTRA_IS_CONTACT_COMPANY
     * overrides SEARCH_TYPE with SEARCH_COMPANY_CONTACT, and the room list is replaced only when
     * the caller supplied one.
     */
    private void readIntentExtras() {
        Bundle data = getIntent().getExtras();
        searchType = data.getString("SEARCH_TYPE");
        selectMode = data.getBoolean(BroadcastConstants.EXTRA_IS_CHOOSED, false);
        selectOneOnly = data.getBoolean(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        showFlag = data.getBoolean(BroadcastConstants.EXTRA_IS_NEW_GROUP, true);
        inviteMode = data.getBoolean(BroadcastConstants.EXTRA_IS_MEETING, false);
        groupId = data.getString(BroadcastConstants.EXTRA_GROUP_ID, "");
        showDetail = data.getBoolean(BroadcastConstants.EXTRA_IS_GROUP, false);
        searchHintRes = data.getInt("SEARCH_HINT" ,R.string.str_search_hint);
        if(data.get(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM)!= null)
            selectedRooms = (ArrayList<ConferenceRoom>) data.get(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM);
        isCompanyContact = data.getBoolean(BroadcastConstants.EXTRA_IS_CONTACT_COMPANY,false);
        if(isCompanyContact){
            searchType = "SEARCH_COMPANY_CONTACT";
        }
    }

    /**
     * Must run after readIntentExtras, because the hint and the adapter depend on searchType.
     * Exactly one of the four adapters is created; the contact adapter is the fallback for every
     * contact-like type.
     */
    private void initViews() {
        feedbackApi = new FeedbackApiClient();
        cancelText = (TextView) findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(this);

        searchEditText = (ClearEditText) findViewById(R.id.search_edit);
        searchEditText.setHint(searchHintRes);

        // The hint from the extra is replaced for contact, personal-contact and phone searches.
        if (searchType.equals("SEARCH_CONTACT") || searchType.equals("SEARCH_PERSONAL_CONTACT"))
            searchEditText.setHint(getResources().getString(R.string.str_search_hint_contact));
        else if (searchType.equals("SEARCH_PHONE"))
            searchEditText.setHint(getResources().getString(R.string.str_search_hint_phone));
        searchEditText.addTextChangedListener(this);

        noResultText = (TextView) findViewById(R.id.noresult_tv);

        resultListView = (ListView) findViewById(R.id.result_lv);
        resultListView.setOnItemClickListener(this);
        resultListView.setOnScrollListener(this);
        BaseAdapter adapter;
        if (searchType.equals("SEARCH_GROUP")) {
            groupAdapter = new GroupListAdapter(this, groupList);
            adapter = groupAdapter;
        } else if(searchType.equals("SEARCH_MEETING")) {
            // Meeting mode also builds the reply menu and the live-operation popup with their
            // callbacks, so onReplyClick and onPlaybackClick work only in this mode.
            meetingAdapter = new NoticeFeedbackAdapter2<Conference>(this,meetingList);
            meetingAdapter.setAttendListener(this);
            meetingAdapter.setModifyListener(this);
            meetingAdapter.setReplyListener(this);
            meetingAdapter.setPlaybackListener(this);
            meetingPopupMenu = new FeedbackReplyPopup(this);
            meetingPopupMenu.setReplyCallback(this);
            meetingPopupMenu.setDismissCallback(this);
            liveTypePopup = new LiveOperatePopup(this);
            liveTypePopup.setOperateListener(this);
            liveTypePopup.setStateListener(this);
            adapter = meetingAdapter;
        }  else if(searchType.equals("SEARCH_CONFERENCE_ROOM")){
            conferenceRoomAdapter = new RoomSelectAdapter(this,roomList);
            adapter = conferenceRoomAdapter;
        }else{
            contactAdapter = new ContactListAdapter(this, contactList, selectMode, selectOneOnly, false, true);
            adapter = contactAdapter;
        }
        resultListView.setAdapter(adapter);
        addRelative = (RelativeLayout) findViewById(R.id.add_relative);//是否添加为联系人
        whetherAddRelative = (RelativeLayout) findViewById(R.id.whether_add_relative);
        emailAddText = (TextView) findViewById(R.id.email_add_text);
        chooseText = (TextView) findViewById(R.id.choose_text);
        chooseText.setOnClickListener(this);
        addText = (TextView) findViewById(R.id.add_text);
        addText.setOnClickListener(this);
        addSuccessText = (TextView) findViewById(R.id.add_success_text);
        addLinear = (LinearLayout) findViewById(R.id.add_linear);

        noConferenceRoomRelative = (RelativeLayout)findViewById(R.id.noconfenrenroom_relative);
        TextView chooseConferenceRoomText = (TextView)findViewById(R.id.choose_conferenceroom_text);
        chooseConferenceRoomText.setOnClickListener(this);
        createConferenceRoomText = (TextView)findViewById(R.id.create_conferenceroom_text);

    }

    /**
     * Creates selectedList, so it must run before any search or tap reads that list. Chips sit in
     * a one-row horizontal grid. In select mode the caller's lists are copied in, and the strip
     * itself stays hidden.
     */
    private void initSelectedList(){
        selectedList = new ArrayList<>();
        selectedRecycler = (RecyclerView) findViewById(R.id.seleced_member_recycler);
        selectedRecycler.setHasFixedSize(true);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(layoutManager);

        selectedAdapter = new SelectedMemberAdapter(selectedList);
        selectedAdapter.setOnItemClickListener(this);
        selectedRecycler.setAdapter(selectedAdapter);

        TextView okText = (TextView)findViewById(R.id.ok_text);
        okText.setOnClickListener(this);

        if (selectMode) {
            restoreSelected();
        }
        selectedRecycler.setVisibility(View.GONE);
    }

    /**
     * setupActivity runs before super.onCreate, and the order after setContentView matters: extras
     * first, then views, then the selection, then the receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        myApplication = MyApplication.getInstance();
        readIntentExtras();
        initViews();
        initSelectedList();
        registerReceiver();
    }

    /**
     * Cancelling the timer stops the capacity ticks, and the receiver registered in onCreate is
     * removed.
     */
    @Override
    protected void onDestroy() {
        if (dialog != null)
            dialog.dismiss();
        timer.cancel();
        unregisterReceiver();
        super.onDestroy();
    }

    /**
     * Routes a row tap by search type. Contact types either open the detail screen or change the
     * selection. Meeting rows open the detail screen. Room rows toggle membership in selectedRooms
     * and return the list at once.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch(searchType){
            case "SEARCH_GROUP":
                openGroupDetail(position);
                break;
            case "SEARCH_CONTACT":
            case "SEARCH_PERSONAL_CONTACT":
            case "SEARCH_COMPANY_CONTACT":
            case "SEARCH_COMPANY_COMMON":
            case "SEARCH_MY_FAVORITE":
            case "SEARCH_PHONE":
            case "SEARCH_GROUP_MEMBER":
                ContactDetail contact = contactList.get(position);
                if (selectMode) {
                    if (selectOneOnly) {
                        // In single-select the tapped contact goes through
                        // ContactUtils.toggleCheckedByLocation, and the screen closes with the
                        // resultCode of MeetingRecorderActivity.
                        ContactUtils.toggleCheckedByLocation(contact,selectedList);
                        setResultSelected();
                        closeActivity();
                    } else {
                        // Favourite rows, the members already present, are left unchanged and the
                        // screen stays open.
                        if (contact.isFavorite() || contact.isFavorite())
                            return;
                        // A blocked row is removed from selectedList at the first entry with the
                        // same nickname, compared without case, or the same location. An unblocked
                        // row is blocked and appended. Either way the change is posted,
                        // RESULT_CONTACTS_RETURNED is set and the screen finishes.
                        if (contact.isBlocked2()) {
                            for (int i = 0; i < selectedList.size(); i++) {
                                ContactDetail existedContact = selectedList.get(i);
                                if (contact.getNickname().equalsIgnoreCase(existedContact.getNickname()) ||
                                        (existedContact.getLocation().equals(contact.getLocation()))) {
                                    contact.setBlocked(false);
                                    selectedList.remove(i);
                                    contactAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            if (contact.isFavorite()==false) {
                                contact.setBlocked(true);
                                contactAdapter.notifyDataSetChanged();
                                selectedList.add(contact);
                            }
                        }
                        postSelectChange(contact);
                        setResultKeep();
                        finish();
                    }
                } else {
                    openContactDetail(contact);
                }
                break;
            case "SEARCH_MEETING":
                Intent intent = new Intent(this, ConferenceDetailActivity.class);
                intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, meetingList.get(position));
                startActivity(intent);
                break;
            case "SEARCH_CONFERENCE_ROOM":
                // A selected room is removed from selectedRooms by matching getPassword(). An
                // unselected room is marked and appended. The updated list is returned as
                // RESULT_ROOMS_PICKED.
                ConferenceRoom room = roomList.get(position);
                if(room.getSelected()){
                    for(ConferenceRoom choosedRoom : selectedRooms){
                        if (room.getPassword().equals(choosedRoom.getPassword())){
                            selectedRooms.remove(choosedRoom);
                            // removing while iterating must end the loop
                            break;
                        }
                    }
                }else {
                    room.setSelected(!room.getSelected());
                    selectedRooms.add(room);
                }

                Intent intent1 = new Intent();
                intent1.putExtra(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM, selectedRooms);
                setResult(BroadcastConstants.RESULT_ROOMS_PICKED, intent1);
                closeActivity();
                break;
        }
    }

    @Override
    protected void onPause() {
        if(searchEditText!=null)
            CommonUtils.hideKeyboard(this,searchEditText);
        super.onPause();
    }

    /**
     * For example, with first row 5, 6 visible rows and 11 in total, 5 + 6 = 11, so the end has
     * been reached.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    /**
     * Any scroll hides the keyboard. For example, with pageNumber 1 and totalPages 3, page 2 is
     * requested. In non-meeting modes totalPages stays 0, so nothing is requested.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        CommonUtils.hideKeyboard(this,cancelText);
        if (atListEnd && scrollState == SCROLL_STATE_IDLE) {
            // Once firstPage is false, queryMeetings stops clearing meetingList and appends the
            // next page's rows. It stays false until a new meeting search resets it.
            firstPage = false;
            if (pageNumber <= totalPages) {
                pageNumber ++;
                queryMeetings(pageNumber, keyword);
            }
        }
    }

    /**
     * TextWatcher calls this before afterTextChanged, so outstanding contact and meeting requests
     * are cancelled before performSearch sends a new one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateHeader(s);
        ContactApi.cancelContactRequests();
        ConferenceApi2.cancelAllRequests();
    }

    /**
     * Removes a chip: matching rows are updated through updateSelectedFlag first, then the entry
     * leaves selectedList and the chip strip is redrawn.
     */
    @Override
    public void onItemClick2(View view, int postion) {
        String personId = selectedList.get(postion).getLocation();
        boolean selected  = selectedList.get(postion).isBlocked2();
        updateSelectedFlag(personId,selected);
        selectedList.remove(postion);
        refreshSelected();
    }

    /**
     * A going meeting is joined: this is refused while a call is active, and it returns to the
     * floating call when that window shows and the cached session id equals the host avatar. A
     * ready meeting asks to start early. Other statuses do nothing.
     */
    @Override
    public void onAttendClick(Conference conference) {
        if(conference.getStatus()== Conference.ConferenceStatus.going){
            currentMeeting = conference;
            if (myApplication.callActive) {

                CommonUtils.showToast(this, getResources().getString(R.string.str_call_warning));
                return;
            }

            if (FloatVideoWindow.getInstance().isShowing() && MyApplication.getInstance().getCachedSessionId().equals(conference.getHostAvatar())) {
                FloatVideoWindow.getInstance().returnToCall();
            } else
                openNewMeetingLogin(conference);
        } else if (conference.getStatus()== Conference.ConferenceStatus.ready){
            confirmStartMeeting(conference);
        }
    }

    /**
     * The anchor is kept because the edit option later reopens the reply menu at it.
     */
    @Override
    public void onModifyClick(Conference conference, View anchorView) {
        this.anchorView = anchorView;
        currentMeeting = conference;
        showEditPopup();
    }

    /**
     * Called from the reply menu; routeAttend picks the attendance path for currentMeeting.
     */
    @Override
    public void onAttend() {
        routeAttend();
    }

    /**
     * Each edit starts a new search with the whole current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        performSearch();
    }

    @Override
    public void onRefuse() {
        showRefusePopup();
    }

    /**
     * Any open dialog is closed first. On success the session id is stored and the video screen
     * opened for currentMeeting. On failure, codes 63004 and 63003 return silently and every other
     * code shows a toast. The action must not be null.
     */
    protected void handleLoginBroadcast(Intent intent) {
        DialogUtils.dismissDialog(dialog);
        if (intent != null) {
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_SUCCESS)) {
                Log.i("BROADCAST_LOGIN_SUCCESS SearchActivity", "BROADCAST_LOGIN_SUCCESS");
                updateUserId(currentMeeting.getHostAvatar());
                openVideo();
            }
            else if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_LOGIN_FAILURE)) {
                Bundle data = intent.getExtras();
                Log.i("BROADCAST_LOGIN_FAILURE myMeetingFragment", "BROADCAST_LOGIN_FAILURE");
                int errCode = data.getInt("ERRORCODE");
                if (errCode == 63004) 
                    return;    
                if (errCode == 63003) 
                    return;
                showLoginError(errCode);
            }
        }
    }

    /**
     * The menu's attend, tentative and refuse callbacks act on the meeting stored here.
     */
    @Override
    public void onReplyClick(Conference conference, View anchorView) {
        currentMeeting = conference;
        meetingPopupMenu.showAt(anchorView);
    }

    /**
     * Tentative replies send "tentative" as both status and detail, with no note.
     */
    @Override
    public void onProvisional() {
        submitFeedback(buildFeedbackJson("tentative","tentative",""));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Re-runs the search with the current text. This also fires for this screen's own
     * sendContactChanged broadcast.
     */
    protected void handleContactBroadcast(Intent intent) {
        if (intent != null ) {
            if (intent.getAction().equalsIgnoreCase(BroadcastConstants.ACTION_CONTACT_CHANGE)) {
                Log.i("ContactChanged", "ContactChanged SearchActivity");
                performSearch();
            }
        }
    }

    @Override
    public void onPlaybackClick(Conference conference, View anchorView) {

        currentMeeting = conference;
        // Meetings with no check-in, and meetings whose live stream was deleted, open the
        // live-type chooser. Other live states open liveTypePopup with the actions of that state.
        if(!conference.isNeedCheckIn() || conference.getLiveStatus().equals(Conference.LiveStatus.Live_Deleted)){
            showLiveTypePopup(conference);
            return;
        }

        // UnStart and End offer Modify, Living offers Pause and Live_Pause offers Recover. Any
        // other state opens nothing.
        if(conference.isNeedCheckIn() && (conference.getLiveStatus().equals(Conference.LiveStatus.Live_UnStart) ||
                conference.getLiveStatus().equals(Conference.LiveStatus.Live_End))){
            liveTypePopup.showAtAnchor(anchorView,LiveOperatePopup.LiveOperateType.Modify);
        }else if(conference.isNeedCheckIn() && conference.getLiveStatus().equals(Conference.LiveStatus.Living)){
            liveTypePopup.showAtAnchor(anchorView,LiveOperatePopup.LiveOperateType.Pause);
        }else if(conference.isNeedCheckIn() && conference.getLiveStatus().equals(Conference.LiveStatus.Live_Pause)){
            liveTypePopup.showAtAnchor(anchorView, LiveOperatePopup.LiveOperateType.Recover);
        }
    }

    @Override
    public void onShow() {

    }

    @Override
    public void onPopupShow() {
    }

    @Override
    public void onPopupDismiss() {
    }

    /**
     * Cancel is the positive button and does nothing. Only the negative "end live" button calls
     * the end endpoint.
     */
    @Override
    public void onFinishLive() {
        new AlertDialog.Builder(this).setTitle(R.string.str_endlive).setMessage(R.string.str_endlive_confirm3)
                .setPositiveButton(R.string.str_cancel, null)
                .setNegativeButton(R.string.str_endlive, (dialog, which) -> changeLiveState(R.string.api_live_end)).show();
    }

    /**
     * Pausing and resuming call the live-state endpoint straight away, with no confirmation.
     */
    @Override
    public void onPauseLive() {
        changeLiveState(R.string.api_live_suspend);
    }

    @Override
    public void onRecoverLive() {
        changeLiveState(R.string.api_live_start);
    }

    /**
     * Reopens the live setup for currentMeeting in mode 1.
     */
    @Override
    public void onModify() {
        openLive(currentMeeting, 1);
    }

    /**
     * The search has no share card of its own, so sharing is left to the meeting list.
     */
    @Override
    public void onShare() {
    }

    /**
     * Calls the live-state endpoint (a string resource id) for currentMeeting. The polling search
     * then shows the new state.
     */
    private void changeLiveState(int url) {
        // Success shows the reply's "msg", or an empty toast if it has none. Failure is ignored.
        LiveApi.changeLiveStatus(url, currentMeeting.getSubject(), new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                CommonUtils.showToast(SearchActivity.this, ((JSONObject) data).optString("msg"));
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    /**
     * Enter, on both key down and key up, is consumed here and only hides the keyboard, so it
     * never reaches the text field. Searching is driven by text changes alone. A view must hold
     * focus, because its window token is read.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onHide() {

    }
    
    /**
     * Sent through the local broadcast manager, so this screen's receiver hears it too and re-runs
     * its search.
     */
    public void sendContactChanged() {
        Intent intent = new Intent();
        intent.setAction(BroadcastConstants.ACTION_CONTACT_CHANGE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The first check is separate from the later chain. A single pick from group detail is relayed
     * to this screen's caller and the screen finishes. Room creation appends the new room and
     * returns the list inside the received intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BroadcastConstants.REQUEST_PICK_ONE_CONTACT && resultCode == BroadcastConstants.RESULT_CONTACT_PICKED && data != null) {
            ContactDetail contact = (ContactDetail) data.getExtras().get(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
            Intent intent = new Intent();
            intent.putExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT, contact);
            setResult(BroadcastConstants.RESULT_CONTACT_PICKED, intent);
            finish();
        }
        // Both result codes read EXTRA_MEMBER_CHOOSED and replace selectedList entirely.
        if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS) {
            // RESULT_CONTACTS_CONFIRMED replaces the selection and finishes with it.
            // RESULT_CONTACTS_RETURNED only replaces it, so this screen stays open.
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED && data != null) {
                ArrayList<ContactDetail> members = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                selectedList.clear();
                selectedList.addAll(members);
                selectedAdapter.notifyDataSetChanged();
                finishWithResult();
            }
            if (resultCode == BroadcastConstants.RESULT_CONTACTS_RETURNED && data != null) {
                ArrayList<ContactDetail> members = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                selectedList.clear();
                selectedList.addAll(members);
                selectedAdapter.notifyDataSetChanged();

            }
        }else if(requestCode == BroadcastConstants.REQUEST_PICK_ROOMS){
            // data is read without a null check here, so RESULT_ROOM_ADDED must always arrive with
            // an intent.
            if(resultCode == BroadcastConstants.RESULT_ROOM_ADDED){
                ConferenceRoom room = (ConferenceRoom) data.getExtras().get(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM_KEY);
                selectedRooms.add(room);

                data.putExtra(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM,selectedRooms );
                setResult(BroadcastConstants.RESULT_ROOMS_PICKED, data);
                closeActivity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns the selection as RESULT_CONTACTS_RETURNED, even outside select mode.
        setResultKeep();
        super.onBackPressed();
    }

    /**
     * Handles ids from the main layout and from each popup layout, since every popup binds its
     * views to this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conflict_text:
                submitFeedback(buildFeedbackJson("unattending","conflict",""));
                break;
            case R.id.leave_text:
                submitFeedback(buildFeedbackJson("unattending","leave",""));
                break;
            // The payload is built before feedbackNote is cleared, so the sent note is the text
            // typed at the moment of the tap.
            case R.id.reply_btn:
                submitFeedback(buildFeedbackJson("unattending","other",feedbackNote));
                feedbackNote = "";
                break;
            case R.id.other_reason_text:
                dismissPopup(popupWindow);
                showRefuseNotePopup();
                break;
            case R.id.feedback_edit_text:
                dismissPopup(popupWindow);
                if(anchorView!=null) {
                    meetingPopupMenu.showAt(anchorView);
                }
                break;
            case R.id.feedback_cancel_text:
                dismissPopup(popupWindow);
                break;
            case R.id.ok_text:
                finishWithResult();
                break;
            case R.id.choose_text:
                chooseContact();
                break;
            case R.id.add_text:
                // The email is checked again at tap time because the button state may lag behind
                // the text.
                String emailString = searchEditText.getText().toString().trim();
                if (CommonUtils.isValidEmail(emailString)) {
                    addContactAction();
                } else {
                    CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_err_email));
                }
                break;
            case R.id.cancel_text:
                // A cancel in multi-select still returns the current selection as
                // RESULT_CONTACTS_RETURNED.
                if(selectMode && !selectOneOnly)
                    setResultKeep();
                finish();
                break;
            case R.id.choose_conferenceroom_text:
                chooseConferenceRoom();
                break;

        }
    }

    /**
     * Returns the selection under the result code of MeetingRecorderActivity, which is used by the
     * single-select paths.
     */
    private void setResultSelected() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, selectedList);
        setResult(MeetingRecorderActivity.resultCode, intent);
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Creates a room from the typed text, marks it rtAdded, appends it to selectedRooms and
     * returns the whole list as RESULT_ROOMS_PICKED.
     */
    private void chooseConferenceRoom(){
        Intent intent = new Intent();
        ConferenceRoom room = new ConferenceRoom(searchEditText.getText().toString(),true);
        room.setState(ConferenceRoom.RoomState.rtAdded);
        selectedRooms.add(room);

        intent.putExtra(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM, selectedRooms);
        setResult(BroadcastConstants.RESULT_ROOMS_PICKED, intent);
        finish();
    }

    private void addContactAction() {
        addPersonalContact();
    }

    /**
     * The same typed text goes into phone2 and the nickname, and it must pass the email check. On
     * success the reply "msg" is shown, a contact-change broadcast is sent and the add panel is
     * swapped for the success text. A reply without "msg" skips both.
     */
    private void addPersonalContact() {
        ContactDetail contact = new ContactDetail();
        String fullName = searchEditText.getText().toString();
        String emailAdd = searchEditText.getText().toString();

        if (!CommonUtils.isValidEmail(emailAdd)) {
            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_err_email));
            return;
        }

        contact.setPhone2(fullName);
        contact.setNickname(emailAdd);

        ContactApi.addPersonalContact(contact, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object object) {
                Log.i("apiAddPersonalContact", "apiAddPersonalContact Success");
                Log.i("apiAddPersonalContact", object.toString());
                JSONObject jsonObject = (JSONObject) object;
                try {
                    String message = jsonObject.getString("msg");
                    CommonUtils.showToast(getApplicationContext(), message);

                    sendContactChanged();

                    addSuccessText.setVisibility(View.VISIBLE);
                    addLinear.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String errorStr) {
                Log.i("apiAddPersonalContact", "apiAddPersonalContact Fail");
                CommonUtils.showToast(getApplicationContext(), errorStr);
            }
        });
    }

    /**
     * A valid phone is stored as the department and a valid email as the nickname; the raw text
     * always goes to phone2. A location already in the selection is rejected with a toast.
     * Otherwise the screen closes, even outside select mode, where nothing is returned.
     */
    private void chooseContact() {
        ContactDetail contact = new ContactDetail();
        String emailAdd = emailAddText.getText().toString().trim();
        if (CommonUtils.isValidPhone(emailAdd)) {
            contact.setDepartment(emailAdd);
        } else if (CommonUtils.isValidEmail(emailAdd)) {
            contact.setNickname(emailAdd);
        }
        contact.setPhone2(emailAdd);
        contact.setRemark(pinyinInitial(contact.getPhone()));

        if (containsSelectedContact(contact)) {
            CommonUtils.showToast(this, getString(R.string.str_email_exist));
            return;
        }

        if (selectMode) {
            // Single-select adds through addSelectedContact and returns the selection.
            // Multi-select appends a blocked entry and returns RESULT_CONTACTS_RETURNED.
            if (selectOneOnly) {
                addSelectedContact(contact);
                setResultSelected();
            } else {
                contact.setBlocked(true);
                selectedList.add(contact);
                contactAdapter.notifyDataSetChanged();
                setResultKeep();
            }
        }
        closeActivity();
    }
    /**
     * Reads the current text and URL-encodes it as UTF-8; "a b", for example, becomes "a+b". A
     * non-empty result is dispatched by searchType. Empty text clears all four lists and hides the
     * empty-state views instead.
     */
    private void performSearch(){
        if(keyword == null){
            return;
        }
        keyword= searchEditText.getText().toString();
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!encodedKeyword.isEmpty()) {
            switch (searchType) {
                case "SEARCH_COMPANY_COMMON":
                    // These formats take the encoded keyword and then the user's mobile; the
                    // group-member format takes groupId first.
                    requestUrl = String.format(myApplication.buildPortalUrl(R.string.api_company_usually_search), encodedKeyword, myApplication.getUserInfo().getMobile());
                    searchPersons(requestUrl);
                    break;
                case "SEARCH_COMPANY_CONTACT":
                    requestUrl = String.format(myApplication.buildPortalUrl(R.string.api_contact_company_search), encodedKeyword, myApplication.getUserInfo().getMobile());
                    searchPersons(requestUrl);
                    break;
                case "SEARCH_GROUP":
                    requestUrl = String.format(myApplication.buildPortalUrl(R.string.api_group), encodedKeyword, myApplication.getUserInfo().getMobile());
                    searchPersons(requestUrl);
                    break;
                case "SEARCH_GROUP_MEMBER":
                    requestUrl = String.format(myApplication.buildPortalUrl(R.string.api_search_groupbyid), groupId, encodedKeyword, myApplication.getUserInfo().getMobile());
                    searchPersons(requestUrl);
                    break;
                case "SEARCH_MY_FAVORITE":
                    requestUrl = String.format(myApplication.buildPortalUrl(R.string.api_myfavorites), encodedKeyword, myApplication.getUserInfo().getMobile());
                    searchPersons(requestUrl);
                    break;
                case "SEARCH_PERSONAL_CONTACT":
                    requestUrl = String.format(myApplication.buildPortalUrl(R.string.api_curuser_getpersonalcontacts), encodedKeyword, myApplication.getUserInfo().getMobile());
                    searchPersons(requestUrl);
                    break;
                case "SEARCH_CONTACT":
                    requestUrl = String.format(myApplication.buildPortalUrl(R.string.api_usercontact_search), encodedKeyword, myApplication.getUserInfo().getMobile());
                    searchPersons(requestUrl);
                    break;
                case "SEARCH_PHONE":
                    // The local filter uses the raw keyword, not the encoded one.
                    filterLocal(keyword);
                    break;
                case "SEARCH_MEETING":
                    // Polling restarts with a single repeating timer task, and paging starts over.
                    startPolling();
                    firstPage = true;
                    pageNumber = 1;
                    queryMeetings(pageNumber, keyword);
                    break;
                case "SEARCH_CONFERENCE_ROOM":
                    searchRooms(keyword);
                    break;
            }
        } else {
            clearResults();
            if(noConferenceRoomRelative!=null) noConferenceRoomRelative.setVisibility(View.GONE);
            if(noResultText!=null) noResultText.setVisibility(View.GONE);
        }

    }
    private void startPolling(){
        // The task runs on the timer's background thread, so it only posts message 1 and leaves
        // the list to the handler.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        // Each search restart cancels the earlier timer and schedules one repeating task on a
        // new Timer, which posts what=1 once a second. onDestroy cancels the current timer.
        timer.cancel();
        timer = new Timer();
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * Only used in select mode, where the caller must supply both EXTRA_ADDMEMBER_CONTACT and
     * EXTRA_EXISTED_CONTACT, because their sizes are read directly.
     */
    private void restoreSelected(){
        Bundle extras = getIntent().getExtras();
        ArrayList<ContactDetail> selectedMembers = (ArrayList<ContactDetail>) extras.get(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        if(selectedMembers.size()>0)
            selectedList.addAll(selectedMembers);

        ArrayList<ContactDetail> existedContacts = (ArrayList<ContactDetail>) extras.get(BroadcastConstants.EXTRA_EXISTED_CONTACT);
        if (existedContacts.size() > 0)
            preselectedList.addAll(existedContacts);
    }

    private void refreshSelected(){
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every list regardless of mode; notifyAdapters then redraws whichever adapter exists.
     */
    private void clearResults(){
        contactList.clear();
        groupList.clear();
        meetingList.clear();
        roomList.clear();
        notifyAdapters();
    }

    /**
     * Only the adapter that initViews created is non-null, so shared paths can call this in every
     * mode.
     */
    private void notifyAdapters() {
        if (contactAdapter != null) {
            contactAdapter.notifyDataSetChanged();
        }
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
        if(meetingAdapter!=null){
            meetingAdapter.notifyDataSetChanged();
        }
        if(conferenceRoomAdapter!=null){
            conferenceRoomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hands back the selection as RESULT_CONTACTS_RETURNED without finishing; callers that want to
     * close finish afterwards.
     */
    private void setResultKeep() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedList);
        setResult(BroadcastConstants.RESULT_CONTACTS_RETURNED, intent);
    }

    /**
     * Same payload as setResultKeep but under RESULT_CONTACTS_CONFIRMED, and it finishes right
     * away.
     */
    private void  finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, selectedList);
        setResult(BroadcastConstants.RESULT_CONTACTS_CONFIRMED, intent);
        finish();
    }

    private void unregisterReceiver(){
        if (this != null)
            localBroadcastManager.unregisterReceiver(receiver);
    }

    /**
     * The video screen gets currentMeeting and its getScheduleDesc() value under
     * MyMeetingFragment.EXTRA_EXTRACTED_CODE.
     */
    private void openVideo(){
        Context mContext = this;
        if (mContext != null) {
            Intent intent = new Intent(mContext, VideoNewActivity.class);
            intent.putExtra(VideoNewActivity.conferenceBeanKey, currentMeeting);
            intent.putExtra(MyMeetingFragment.EXTRA_EXTRACTED_CODE,currentMeeting.getScheduleDesc());
            startActivity(intent);
        }
    }

    /**
     * Listens for login success, login failure and contact changes on the app's local broadcast
     * manager. onDestroy unregisters this receiver.
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Login results are handled only when this class is the top task activity.
                    // A contact change, and any action while it is not on top, goes to the contact
                    // handler, which reacts only to ACTION_CONTACT_CHANGE. getRunningTasks(1) may
                    // return only the caller's own tasks on newer Android releases.
                    if (isTopActivity (SearchActivity.this)
                            && !BroadcastConstants.ACTION_CONTACT_CHANGE.equals(intent.getAction())){
                        handleLoginBroadcast(intent);
                    }
                    else {
                        handleContactBroadcast(intent);
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastConstants.ACTION_LOGIN_FAILURE);
        filter.addAction(BroadcastConstants.ACTION_LOGIN_SUCCESS);
        filter.addAction(BroadcastConstants.ACTION_CONTACT_CHANGE);
        localBroadcastManager.registerReceiver(receiver, filter);
    }
}
