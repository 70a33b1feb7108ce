/*
 * Hosts the meeting home screen: a ViewPager with two child pages, arranged meetings and history,
 * under a sliding tab layout. It also offers a full-screen "more" popup holding the meeting action
 * buttons. It is the passive view of MeetingHomePresenter: every click goes to
 * presenter.handleClick, and the presenter answers by calling the open, show and tab methods here,
 * most of which start another activity. onCreateView reads the new-guide flag, builds the views,
 * then creates the presenter and registers its receiver; onDestroyView unregisters it. Titles and
 * pages share one order: index 0 is arranged, index 1 is history.
 */
package com.hospital.webrtcclient.conference.view;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.CurrentFragment;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.MySlidingTabLayout;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.MeetingRoomActivity;
import com.hospital.webrtcclient.conference.adapter.ConferenceFragmentAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.presenter.MeetingHomePresenter;
import com.hospital.webrtcclient.conference.presenter.MeetingHomePresenterImpl;
import com.hospital.webrtcclient.contact.SearchActivity;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewUseGraspActivity;
import com.hospital.webrtcclient.loginhomepage.view.UseGraspActivity;
import com.hospital.webrtcclient.myhomepage.MyHomePageFragment;
import com.hospital.webrtcclient.myhomepage.UserInfoActivity;

import java.util.ArrayList;

/**
 * 会议主界面：安排中/历史会议标签页及更多菜单
 */
public class ConferenceDetailFragment extends CurrentFragment implements View.OnClickListener,
        ConferenceDetailView {

    public static String CONFERENCE_DETAIL_TAG = "CONFERENCE_DETAIL";
    private MySlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    /**
     * Pages for the pager in tab order. Because this field outlives the view, initViews clears it
     * before refilling, so a recreated view again holds exactly two pages instead of four.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ConferenceFragmentAdapter pagerAdapter;
    /**
     * Holds only the most recently created more-popup; showMorePopup replaces it on each call.
     */
    private PopupWindow morePopup;
    private BroadcastReceiver receiver = null;
    private ViewGroup moreLayout;
    /**
     * Cached from CommonUtils.useNewGrasp in onCreateView; openUseGrasp uses it to pick the guide
     * screen.
     */
    private boolean useNewGrasp = false;
    private MeetingHomePresenter presenter;


    private void initViews(View view) {
        ((ViewGroup) view.findViewById(R.id.search_button)).setOnClickListener(this); // 搜索按钮

        // Titles must stay in the same order as the pages added below, so index 0 labels the
        // arranged list and index 1 the history list.
        tabTitles = new String[]{getActivity().getResources().getString(R.string.str_conf_arrangement), getActivity().getResources().getString(R.string.str_history_meeting)}; // 安排中和历史列表
        tabLayout = (MySlidingTabLayout) view.findViewById(R.id.tablayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        fragments.clear();
        fragments.add(new MyMeetingFragment()); // 安排中列表
        fragments.add(new HistoryMeetingFragment()); // 历史列表
        // The child fragment manager makes the two pages nested fragments of this one.
        pagerAdapter = new ConferenceFragmentAdapter(getChildFragmentManager(), fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        moreLayout = (ViewGroup) view.findViewById(R.id.more_relative); // 会议 + 按钮。展示可现在会议、加入会议、预约会议、会议室，设备主叫界面。
        moreLayout.setOnClickListener(this);

        RelativeLayout useGraspLayout = (RelativeLayout) view.findViewById(R.id.use_grasp_relative); // 使用指南
        useGraspLayout.setOnClickListener(this);
        RelativeLayout nameLayout = (RelativeLayout) view.findViewById(R.id.name_relative);// 自己账号相关的入口，始终隐藏
        nameLayout.setOnClickListener(this);
        // The name text is filled from the user info, but its container is always hidden just
        // below.
        TextView nickName = (TextView) view.findViewById(R.id.name_text); // 自己用户名
        nickName.setText(MyApplication.getInstance().getUserInfo().getGender());
        nameLayout.setVisibility(View.GONE);
        TextView useGraspTxt = (TextView) view.findViewById(R.id.use_grasp_text);
        useGraspTxt.setText(getString(R.string.str_use_grasp));
        ImageView backImg = (ImageView) view.findViewById(R.id.back_img); // 返回
        backImg.setOnClickListener(this);
    }


    /**
     * Wires the action buttons inside the more popup, all to this fragment's onClick. view is the
     * popup root, not the fragment's layout.
     */
    private void initMeetingButtons(final View view) {

        ViewGroup commonLayout = (ViewGroup) view.findViewById(R.id.common_meeting_relative); // 预约会议
        commonLayout.setOnClickListener(this);

        ViewGroup immediateLayout = (ViewGroup) view.findViewById(R.id.immediate_meeting_relative); // 现在会议
        immediateLayout.setOnClickListener(this);

        ViewGroup joinLayout = (ViewGroup) view.findViewById(R.id.join_meeting_relative); // 加入会议，受限模式下隐藏
        // The join button is hidden when CommonUtils.useNewGrasp is true. That value is read fresh
        // here rather than taken from the cached field.
        joinLayout.setVisibility(CommonUtils.useNewGrasp(getActivity()) ? View.GONE : View.VISIBLE);
        joinLayout.setOnClickListener(this);

        ViewGroup meetingroom = (ViewGroup) view.findViewById(R.id.meeting_room_relative); // 会议室
        meetingroom.setOnClickListener(this);

        ViewGroup terminalCall = (ViewGroup) view.findViewById(R.id.terminal_call_relative); // 设备主叫入口
        terminalCall.setOnClickListener(this);

        String ia = MyApplication.getInstance().getUserInfo().getNote();
        String theStr = ia.substring(ia.indexOf('@') + 1).trim();
        Log.d("substring", theStr);
    }


    /**
     * 开始新会议
     */
    @Override
    public void startNewMeeting(int model) {
        // Opens the new-meeting screen for the given mode. It always passes an empty, non-null
        // person list and the str_menu_meeting text as the back label.
        Intent m = new Intent(getActivity(), NewMeetingActivity.class);
        m.putExtra(NewMeetingActivity.KEY_MEETING_MODEL, model);
        ArrayList<String> personList = new ArrayList<>();
        m.putExtra(NewMeetingActivity.KEY_PERSON_LIST, personList);
        m.putExtra(NewMeetingActivity.KEY_BACK_TEXT, getResources().getString(R.string.str_menu_meeting));
        startActivityForResult(m, 61);

    }


    @Override
    public void setTabBadge(int index, int number) {
        // A count of zero hides the badge on that tab. Any other count, negative included, is
        // shown with fixed margins 30 and 5; for example, setTabBadge(1, 4) shows 4 on the history
        // tab.
        if (number == 0) {
            tabLayout.hideMsgTip(index);
        } else {
            tabLayout.showMsgTip(index, number);
            tabLayout.setMsgMargin(index, 30, 5);
        }
    }

    @Override
    public void resetToFirstTab() {
        // Page 0 is the arranged-meetings list.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void showMorePopup() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View popupLayout = inflater.inflate(R.layout.popup_meetingfragment_more, null, false);
        // A new full-screen, focusable popup is built on every call and replaces morePopup. It
        // gets a semi-transparent black background and accepts outside touches, and its buttons
        // are wired before it is shown at the bottom.
        morePopup = new PopupWindow(popupLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        morePopup.setBackgroundDrawable(dw);
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(true);
        initMeetingButtons(popupLayout);

        morePopup.showAtLocation(popupLayout, Gravity.BOTTOM, 0, 0);
        // A touch reaching the popup's root layout dismisses it. Returning false leaves the event
        // unconsumed.
        popupLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissMorePopup();
                return false;
            }
        });
    }

    @Override
    public void openMeetingLogin() {
        Intent intent = new Intent(getActivity(), MeetingLoginActivity.class);
        // Sends a freshly constructed, empty Conference under the shared conference-bean extra
        // key.
        Conference bean = new Conference();
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, bean);
        startActivity(intent);
    }

    @Override
    public void openMeetingRoom() {
        startActivity(new Intent(getActivity(),
                MeetingRoomActivity.class));
    }

    @Override
    public void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("SEARCH_TYPE",
                "SEARCH_MEETING");
        // The hint is passed as a string resource id, an int, not as resolved text.
        intent.putExtra("SEARCH_HINT", R.string.str_search_meet_hint);
        startActivity(intent);
    }

    @Override
    public void dismissMorePopup() {
        // Does nothing if no popup has been created or it is already hidden. It only reaches the
        // latest popup built by showMorePopup.
        if (null != morePopup && morePopup.isShowing()) {
            morePopup.dismiss();
        }
    }

    @Override
    public void refreshTabTitles() {
        // Re-reads both titles from resources in the same order as initViews. If called before
        // initViews, only the array is updated. Otherwise the adapter gets the titles and is
        // notified before the tab layout redraws them.
        tabTitles = new String[]{getActivity().getResources().getString(R.string.str_conf_arrangement), getActivity().getResources().getString(R.string.str_history_meeting)}; // 安排中和历史列表
        if (pagerAdapter != null && tabLayout != null) {
            pagerAdapter.setTitles(tabTitles);
            pagerAdapter.notifyDataSetChanged();
            tabLayout.updateTitles();
        }
    }

    @Override
    public void openUseGrasp() {
        Intent intent = new Intent();
        // Uses the flag cached at view creation, so a change in CommonUtils.useNewGrasp is only
        // seen after the view is recreated.
        if (useNewGrasp) {
            intent.setClass(getActivity(), NewUseGraspActivity.class);
        } else {
            intent.setClass(getActivity(), UseGraspActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void openTerminalCall() {
        startActivity(new Intent(getActivity(), TerminalCallActivity.class));
    }

    @Override
    public void openUserInfo() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), UserInfoActivity.class);
        // Passes the current user info object under MyHomePageFragment.CURRENT_USER_KEY.
        intent.putExtra(MyHomePageFragment.CURRENT_USER_KEY, MyApplication.getInstance().getUserInfo());
        startActivity(intent);
    }

    @Override
    public void exitActivity() {
        getActivity().finish();
    }

    /**
     * 单击事件交给presenter处理
     */
    @Override
    public void onClick(View view) {
        presenter.handleClick(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meeting, container, false);

        // The flag is read before initViews. The presenter is created after the widgets are wired,
        // and its receiver is registered against the host activity.
        useNewGrasp = CommonUtils.useNewGrasp(getActivity());

        initViews(view);

        // 初始化presenter
        presenter = new MeetingHomePresenterImpl(this);
        // 注册广播接收器
        presenter.registerReceiver(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregisters from the same host activity the receiver was registered with in
        // onCreateView.
        presenter.unregisterReceiver(getActivity());
        super.onDestroyView();
    }

}
