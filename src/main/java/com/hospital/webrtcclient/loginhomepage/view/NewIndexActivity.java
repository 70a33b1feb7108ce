/*
 * Home screen showing the user's name, avatar and tenant line, a conference list with a count, and
 * buttons for meetings, scanning, contacts and documents. Every click and list tap is forwarded to
 * a NewIndexPresenter, which calls back through the HomeView methods here to open screens, show
 * toasts and loading dialogs, and push conference lists. onCreate binds the views with
 * ButterKnife, creates the presenter, wires the listeners and registers on EventBus. onDestroy
 * undoes the binding, the registration and the ActivityStack entry, and both pull-to-refresh and
 * each resume go through presenter.onResumeState.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.a.a.a.d.a_2;
import com.orhanobut.logger.Logger;
import com.baozi.Zxing.CaptureActivity;
import com.hospital.webrtcclient.CCIBaseFragmentActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;
import com.hospital.webrtcclient.common.ui.CircleImageView;
import com.hospital.webrtcclient.common.ui.MyListView;
import com.hospital.webrtcclient.common.util.AvatarColors;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.adapter.ConferenceEventAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.conference.view.HardwareTerminalInfoActivity;
import com.hospital.webrtcclient.conference.view.MeetingActivity;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.contact.view.ContactActivity;
import com.hospital.webrtcclient.document.view.DocumentActivity;
import com.hospital.webrtcclient.loginhomepage.presenter.LoginViewListener;
import com.hospital.webrtcclient.loginhomepage.presenter.NewIndexPresenter;
import com.hospital.webrtcclient.myhomepage.CloudRoomActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

public class NewIndexActivity extends CCIBaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HomeView {
	private static String TAG = "NewIndexActivity";

	/**
	 * Request code for the scanner started by openScanner; onActivityResult acts only on results
	 * that carry it.
	 */
	public static int REQUEST_CODE_SCAN = 10000;

	/**
	 * Created in onCreate after binding; the click, item-click, refresh and lifecycle paths all
	 * expect it to be set.
	 */
	private LoginViewListener presenter;

	@BindView(R.id.v_meeting_list)
	public View v_meeting_list;
	@BindView(R.id.v_scan)
	public ImageView v_scan;
	@BindView(R.id.scan_viewgroup)
	public View scan_viewgroup;
	@BindView(R.id.name_text)
	public TextView name_text;
	@BindView(R.id.portable_meeting_btn)
	public View portable_meeting_btn;
	@BindView(R.id.immediately_meeting_btn)
	public View immediately_meeting_btn;
	@BindView(R.id.date_meeting_btn)
	public View date_meeting_btn;
	@BindView(R.id.doc_btn)
	public View doc_btn;
	@BindView(R.id.phone_book_btn)
	public View phone_book_btn;
	@BindView(R.id.join_meeting_btn)
	public View join_meeting_btn;
	@BindView(R.id.refreshLayout)
	public SmartRefreshLayout refreshLayout;
	@BindView(R.id.head_image)
	public CircleImageView head_image;
	@BindView(R.id.head_text)
	public TextView head_text;
	@BindView(R.id.conf_num_text)
	public TextView conf_num_text;
	@BindView(R.id.no_event_image)
	public ImageView no_event_image;
	@BindView(R.id.no_event_text)
	public TextView no_event_text;
	@BindView(R.id.all_text)
	public TextView all_text;
	@BindView(R.id.arrow_image)
	public ImageView arrow_image;
	@BindView(R.id.float_btn)
	public FloatingActionButton float_btn;
	// 租户名称
	@BindView(R.id.v_tenantname)
	public TextView v_tenantname;
	/**
	 * Bound under the id event_lv and shows confList through confAdapter.
	 */
	@BindView(R.id.event_lv)
	public MyListView conf_lv;

	private ConferenceEventAdapter confAdapter;

	/**
	 * The same list object is handed to confAdapter, so updateConferenceList refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<Conference> confList = new ArrayList<Conference>();

	private Dialog loadingDialog;

	private Unbinder unbinder;

	/**
	 * Opens the terminal info screen and passes the scanned address as an extra.
	 */
	private void startHardwareTerminalInfo(String url){
		Intent intent=new Intent();
		intent.setClass(NewIndexActivity.this, HardwareTerminalInfoActivity.class);
		intent.putExtra(BroadcastConstants.EXTRA_TERMINAL_ADDRESS, url);
		startActivity(intent);
	}

	/**
	 * Maps login error codes to string resources; any code not listed is shown as its decimal
	 * text, e.g. 42 becomes "42".
	 */
	private String getErrorMessage(int errorCode) {
		switch (errorCode) {
			case 0 : return getString(R.string.err_NoError);
			case 63001 : return getString(R.string.err_InvalidConference);
			case 63002 : return getString(R.string.err_PinInvalid);
			case 63003 : return getString(R.string.err_PinRequired);
			case 63004 : return getString(R.string.err_GuestOnly);
			case 63005 : return getString(R.string.err_ExtRequired);
			case 63006 : return getString(R.string.err_NotReady);
			case 63007 : return getString(R.string.err_Unknown);
			case 63008 : return getString(R.string.err_DNS);
			default: return String.valueOf(errorCode);
		}
	}

	private void showScanGuide() {
		// Runs the guide chain under the key "scan" for scan_viewgroup, with the
		// layout_guide_scan_text layout and the cci_bg_guide colour; onCreate calls this on every
		// creation.
		com.a.a.a.a_2.a(this).a("scan")
				.a(a_2.a().a(scan_viewgroup, com.a.a.a.d.b_2.a_2.ROUND_RECTANGLE, 10, -CommonUtils.dpToPx(this, 8.0f), null)
				.a(R.layout.layout_guide_scan_text, new int[0]).a(getResources().getColor(R.color.cci_bg_guide))).a();
	}

	private void openCloudRoom() {
		startActivity(new Intent(this, CloudRoomActivity.class));
	}

	/**
	 * 初始化视图组件
	 */
	private void initViews() {
		// The tenant line shows the user info's idCard value, and the name line further down shows
		// its officePhone value.
		v_tenantname.setText(MyApplication.getInstance().getUserInfo().getIdCard());

		//扫描
		scan_viewgroup.setOnClickListener(this);

		//会议
		v_meeting_list.setOnClickListener(this);

		//扫描
		v_scan.setOnClickListener(this);

		//便携会议
		portable_meeting_btn.setOnClickListener(this);

		//即时会议
		immediately_meeting_btn.setOnClickListener(this);

		//预约会议
		date_meeting_btn.setOnClickListener(this);

		//加入会议
		join_meeting_btn.setOnClickListener(this);

		//通讯录
		phone_book_btn.setOnClickListener(this);

		//头像
		head_image.setOnClickListener(this);
		// The avatar image and its initials text share one handler, so a tap on either goes to the
		// same presenter path.
		head_text.setOnClickListener(this);

		//文档中心
		doc_btn.setOnClickListener(this);

		//会议
		conf_lv.setOnItemClickListener(this);

		// The adapter wraps confList itself, which is why updateConferenceList only needs to
		// notify it after refilling the list.
		confAdapter = new ConferenceEventAdapter(this, confList);
		conf_lv.setAdapter(confAdapter);

		float_btn.setOnClickListener(this);

		all_text.setOnClickListener(this);

		arrow_image.setOnClickListener(this);

		// Only pull-down refresh is used; load-more is switched off.
		refreshLayout.setEnableLoadMore(false);

		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// A pull first redraws the avatar and initials, then asks the presenter for new
				// data; finishRefresh later ends the spinner.
				refreshUserInfo();
				//刷新数据
				presenter.onResumeState();
			}
		});

		name_text.setText(MyApplication.getInstance().getUserInfo().getOfficePhone());

		// Called once here so the avatar appears before any event or refresh arrives.
		refreshUserInfo();
	}


	/**
	 * 将程序放置到后台运行
	 */
	private void goToHome() {
		// Starting the home category with NEW_TASK sends the app to the background without
		// finishing this activity.
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		home.addCategory(Intent.CATEGORY_HOME);
		startActivity(home);
	}

	public void refreshUserInfo(){
		if (head_text != null && head_image != null) {
			// Only this background call is guarded; the avatar colour is chosen from the user's
			// email.
			head_text.setBackgroundResource(AvatarColors.getBackgroundRes(MyApplication.getInstance().getUserInfo().getEmail()));
		}

		String headname= MyApplication.getInstance().getUserInfo().getOfficePhone();

		// Keeps the last two characters as initials, e.g. "13800001234" gives "34"; shorter values
		// are shown whole, and an empty one gives empty text.
		if (headname.length() >= 2) {
			headname = headname.substring(headname.length() - 2);
		}

		head_text.setText(headname);

		// 下载图片
		String headUrl = String.format(MyApplication.getInstance().buildH5Url(R.string.head_url), MyApplication.getInstance().getUserInfo().getRemark());
		CommonUtils.loadHeadImage(headUrl, BroadcastConstants.EXTRA_TAG_HEAD, head_image, head_text);
	}

	@Override
	public void openMeeting(int layoutType) {
		Intent intent = new Intent(NewIndexActivity.this, NewMeetingActivity.class);
		intent.putExtra(NewMeetingActivity.KEY_MEETING_MODEL, layoutType);
		// An empty person list is passed along with the chosen layout type.
		intent.putExtra(NewMeetingActivity.KEY_PERSON_LIST, new ArrayList());
		intent.putExtra(NewMeetingActivity.KEY_BACK_TEXT, getResources().getString(R.string.str_menu_meeting));
		startActivity(intent);
	}

	@Override
	public void showConferenceDetail(Conference conf) {
		Intent intent = new Intent(this, ConferenceDetailActivity.class);
		intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, conf);
		startActivity(intent);
	}

	@Override
	public void showToast(String msg) {
		CommonUtils.showToast(this, msg);
	}

	@Override
	public void updateConferenceList(ArrayList<Conference> confList) {
		// Copies into the adapter's own list; clearing it first drops conferences that are not in
		// the new list.
		this.confList.clear();
		this.confList.addAll(confList);
		if (confAdapter != null) {
			confAdapter.notifyDataSetChanged();
		}

		if (this.confList.size() > 0) {
			// An empty list hides the list view entirely (GONE), so it takes no space next to the
			// empty-state views.
			conf_lv.setVisibility(View.VISIBLE);
		} else {
			conf_lv.setVisibility(View.GONE);
		}
		// The empty-state views show when the list is empty.
		no_event_image.setVisibility(this.confList.size() > 0 ? View.GONE : View.VISIBLE);
		no_event_text.setVisibility(this.confList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void finishRefresh(boolean success) {
		// 加载完成
		if (refreshLayout != null && refreshLayout.isRefreshing()) {
			// Only an active refresh is ended, so a call made while no pull is in progress does
			// nothing.
			refreshLayout.finishRefresh(success);
		}
	}

	@Override
	public void closePage() {
		finish();
	}

	@Override
	public void showLoginError(int errorCode) {
		// The toast shows the generic login-failure text followed by the mapped reason.
		showToast(getString(R.string.err_LoginFailure) + getErrorMessage(errorCode));
	}

	@Override
	public void openVideo(Conference conf) {
		Intent intent = new Intent(this, VideoNewActivity.class);
		// MUTEVIDEO is set to true on every launch from this screen.
		intent.putExtra("MUTEVIDEO", true);
		intent.putExtra(VideoNewActivity.conferenceBeanKey, conf);
		startActivity(intent);
	}

	@Override
	public void openContacts() {
		startActivity(new Intent(this, ContactActivity.class));
	}

	@Override
	public void openDocuments() {
		startActivity(new Intent(this, DocumentActivity.class));
	}

	@Override
	public void openMeetingLogin() {
		startActivity(new Intent(this, MeetingLoginFixedActivity.class));
	}

	@Override
	public void openHomePage() {
		startActivity(new Intent(this, NewHomePageActivity.class));
	}

	@Override
	public void onPlaceholder() {

	}

	@Override
	public void updateConfCount() {
		if (conf_num_text != null) {
			// presenter.getLayoutId() is used as the count: e.g. 3 fills str_conf_num with "3",
			// while 0 or less shows str_no_conf_today.
			conf_num_text.setText(presenter.getLayoutId() > 0 ? String.format(getString(R.string.str_conf_num), "" + presenter.getLayoutId()) : getString(R.string.str_no_conf_today));
		}
	}

	@Override
	public void openMeetingActivity() {
		startActivity(new Intent(this, MeetingActivity.class));
	}

	@Override
	public void openUserLogin() {
		Logger.t(TAG).d("goToUserLoginActivity");
		startActivity(new Intent(this, UserLoginActivity.class));
	}

	@Override
	public void openScanner() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_CODE_SCAN);
	}

	@Override
	public void showLoading() {
		// Each call replaces the stored dialog, so hideLoading reaches only the most recent one.
		loadingDialog = DialogUtils.showLoadingDialog(this);
	}

	@Override
	public void hideLoading() {
		if (loadingDialog != null) {
			DialogUtils.dismissDialog(loadingDialog);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_SCAN) {
			//处理扫描结果
			if (resultCode == 3) {
				// This branch runs only for result code 3; the text is read from the ScanResult
				// extra, and a valid address opens the terminal info screen, while anything else
				// gets a toast.
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("ScanResult");
				if(CommonUtils.isValidAddress(scanResult)){
					startHardwareTerminalInfo(scanResult);
					return;
				}
				CommonUtils.showToast(this, "请扫描正确的终端二维码");
				return;
			} else {
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every view click wired in initViews lands here, and the presenter decides what it does.
		presenter.onClick2(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup runs before super.onCreate, as in the other activities of this package.
		CommonUtils.setupActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_index);
		// Binding must follow setContentView, so the @BindView fields resolve before initViews
		// uses them.
		unbinder = ButterKnife.bind(this);

		presenter = new NewIndexPresenter(this, this);

		initViews();
		// The isRegistered check avoids a second registration, which EventBus rejects by throwing.
		if(!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
			org.greenrobot.eventbus.EventBus.getDefault().register(this);
		}

		presenter.onPauseState();

        SharedPreferences remember = getSharedPreferences(getString(R.string.PREF_NAME), MODE_PRIVATE);
        boolean isRememberMe = remember.getBoolean(getString(R.string.PREF_WEBRTC_REMEMBER_ME), false);
        // When remember-me is saved as true in PREF_NAME, the presenter's onDestroyState also
        // runs; an unset value counts as false.
        if(isRememberMe) {
            presenter.onDestroyState();
		}

		// A launch extra isGoToCloudRoom set to true opens the cloud room right after this screen
		// is created.
		if (getIntent().getBooleanExtra("isGoToCloudRoom", false)){
			openCloudRoom();
		}


		getSharedPreferences(getString(R.string.PREF_FIRST_USE), MODE_PRIVATE);

		showScanGuide();
		// Added here and removed in onDestroy, so the stack holds this screen only while it is
		// alive.
		com.hospital.webrtcclient.common.util.ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {

		if (unbinder != null){
			// Unbinding nulls the bound view fields; it runs before super.onDestroy.
			unbinder.unbind();
		}

		if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
			org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		}
		com.hospital.webrtcclient.common.util.ActivityStack.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@org.greenrobot.eventbus.Subscribe
	public void onEvent (Event event) {
		// Only USER_INFO_CHANGE events are handled, and they redraw the avatar and initials.
		if (event.getType() == Event.EventType.USER_INFO_CHANGE) {
			refreshUserInfo();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		presenter.onItemClick(parent, view, position, id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and moves the task to the home screen, so this screen stays alive
		// instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goToHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Each pause asks the presenter to run its initData.
		presenter.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume runs presenter.initViews and then onResumeState, the same call that
		// pull-to-refresh makes.
		presenter.initViews();
		presenter.onResumeState();
	}

}
