/*
 * Runs the main home screen: a bottom tab bar whose clicks go to a MeetingHomePresenter, which
 * calls back into this activity to recolor tabs and swap fragments inside a single container.
 * Fragments are created lazily and then hidden or shown, never replaced, so each tab keeps its
 * state; currentFragment and currentTag record the visible one. Call-history broadcasts drive a
 * missed-call badge, and recording state changes drive a per-second timer whose ticks reach the UI
 * thread through a Handler. onCreate wires views before creating the presenter, and onDestroy
 * unregisters receivers, stops presenter work and cancels the timer.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.baozi.Zxing.CaptureActivity;
import com.hospital.webrtcclient.CCIBaseFragmentActivity;
import com.hospital.webrtcclient.MessageBean;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.ViewThemeUtils;
import com.hospital.webrtcclient.common.ui.AppTextView;
import com.hospital.webrtcclient.conference.ConferenceApi2;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceParser2;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.CallHistoryFragment;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.conference.view.SipConferenceFragment;
import com.hospital.webrtcclient.contact.view.NewContactFragment;
import com.hospital.webrtcclient.document.view.DocumentFragment;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.hospital.webrtcclient.loginhomepage.presenter.MeetingHomeContract;
import com.hospital.webrtcclient.loginhomepage.presenter.MeetingHomePresenter;
import com.hospital.webrtcclient.myhomepage.CloudRoomActivity;
import com.hospital.webrtcclient.myhomepage.MyHomePageFragment;
import com.hospital.webrtcclient.p2pcall.CallDirection;
import com.hospital.webrtcclient.p2pcall.CallHistoryDao;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.hospital.webrtcclient.p2pcall.CallStatus;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's view; every tab and record-panel click is forwarded to
 * presenter.onViewClick, so this class holds no click routing of its own.
 */
public class IndexActivity extends CCIBaseFragmentActivity implements View.OnClickListener, MeetingHomeView {
    /**
     * Each tag both names a fragment in the FragmentManager when it is first added and is the
     * value compared against currentTag to skip re-showing the visible tab.
     */
    public static String meetingTag = "MEETING";
    public static String p2pCallTag = "P2PCALL";
    public static String contactTag = "CONTACT";
    public static String settingTag = "SETTING";
    public static String sipCallTag = "SIPCALL";
    public static String documentTag = "DOCUMENT";
    private MeetingHomeContract presenter;
    private RelativeLayout sipCallRelative;
    private ImageView sipCallImage;
    private AppTextView sipCallText;
    private Dialog reloginDialog;
    private RelativeLayout documentRelative;
    private ImageView documentImage;
    private AppTextView documentText;
    private View docUnreadView;
    private com.hospital.webrtcclient.contact.view.NewContactFragment contactFragment;
    private View missView;
    /**
     * Number of unseen missed incoming calls behind the badge; raised and lowered by the history
     * receiver and reset to zero when the contact tab is shown.
     */
    private int missedCount;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver recordReceiver;
    
	/**
	 * Created on the thread that builds the activity, so its messages are handled there; the Timer
	 * thread posts ticks to it instead of touching views directly.
	 */
	private Handler timerHandler = new TimerHandler();
	/**
	 * Seconds shown by the next tick; zeroed by startTimer and incremented after each display.
	 */
	private int callDurationSeconds;
	/**
	 * Guards onRecordStateChanged so repeated "record" states do not start a second timer while
	 * one is running.
	 */
	private boolean timerRunning = false;
	private Timer callTimer;

	private RelativeLayout recordRelative;
    private ImageView recordImage;
    private AppTextView recordText;
    private TextView recordingText;
    private TextView callNoticeText;
	private RelativeLayout background;
	private View circleView;
	private RelativeLayout recordAllRelative;
    private LinearLayout menuLinear;
    private RelativeLayout menuMeetingRelative;
    private ImageView menuMeetingImage;
    private AppTextView menuMeetingText;

	private ConferenceDetailFragment meetingFragment = null;
	private com.hospital.webrtcclient.conference.view.CallHistoryFragment p2pCallFragment = null;
	private MyHomePageFragment settingFragment = null;
	private SipConferenceFragment sipCallFragment = null;
	private DocumentFragment documentFragment = null;
    /**
     * Starts empty so the first show*Fragment call never matches and always performs a
     * transaction.
     */
    private String currentTag = "";
    /**
     * Starts as a fresh instance rather than the meetingFragment field; the first transaction
     * hides this object before switching to a lazily created tab fragment.
     */
    private Fragment currentFragment = new ConferenceDetailFragment();
    private RelativeLayout menuCallRelative;
    private ImageView menuCallImage;
    private AppTextView menuCallText;
	private RelativeLayout menuDirectoriesRelative;
	private ImageView menuDirectoriesImage;
	private AppTextView menuDirectoriesText;
    private RelativeLayout menuSetupRelative;
	private ImageView menuSetupImage;
	private AppTextView menuSetupText;
	/**
	 * True only while the contact tab is visible; updateMissedBadge keeps the badge hidden in that
	 * state even when missedCount is positive.
	 */
	private boolean contactTabActive = false;
	//异步任务，当前页的定时器改用到该任务
	
	private class TimerHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (recordText != null) {
						// Example: 3725 seconds gives 3725000 ms, formatted as "01:02:05"; the
						// value shown is read before the increment, so the first tick shows
						// "00:00:00".
						long totalTime = callDurationSeconds * 1000L; //总的毫秒数
						SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
						// Formatting a duration as a time of day is only correct in a zero-offset
						// zone; a local zone would add its UTC offset. HH also wraps after 24
						// hours, so 90000 seconds shows "01:00:00".
						formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
						String hms = formatter.format(totalTime);
						recordText.setText(hms);
					}
					// The counter is reset by startTimer, so each new recording starts from zero.
					callDurationSeconds++;
					break;

			}
		}
	}

    private boolean isTablet = false;
	/**
	 * Looks up every tab and record-panel view and registers this activity as their click
	 * listener; it must run after setContentView and after isTablet is set, because
	 * updateMenuVisibility reads that flag.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI()
	{
		missView = findViewById(R.id.miss_view);
		sipCallRelative = (RelativeLayout) findViewById(R.id.sip_call_relative);
		sipCallRelative.setOnClickListener(this);
		sipCallImage = (ImageView) findViewById(R.id.sip_call_image);
		sipCallText = (AppTextView) findViewById(R.id.sip_call_text);

        menuLinear = (LinearLayout) findViewById(R.id.menu_linear);

        menuMeetingRelative = (RelativeLayout) findViewById(R.id.menu_meeting_relative);
        menuMeetingRelative.setOnClickListener(this);
        menuMeetingImage = (ImageView) findViewById(R.id.menu_meeting_image);
        menuMeetingText = (AppTextView) findViewById(R.id.menu_meeting_text);

        menuCallRelative = (RelativeLayout) findViewById(R.id.menu_call_relative);
        menuCallRelative.setOnClickListener(this);
        menuCallImage = (ImageView) findViewById(R.id.menu_call_image);
        menuCallText =(AppTextView) findViewById(R.id.menu_call_text);

		menuDirectoriesRelative = (RelativeLayout) findViewById(R.id.menu_directories_relative);
		menuDirectoriesRelative.setOnClickListener(this);
		menuDirectoriesImage = (ImageView) findViewById(R.id.menu_directories_image);
		menuDirectoriesText = (AppTextView) findViewById(R.id.menu_directories_text);

        menuSetupRelative = (RelativeLayout) findViewById(R.id.menu_setup_relative);
        menuSetupRelative.setOnClickListener(this);
        menuSetupImage = (ImageView) findViewById(R.id.menu_setup_image);
        menuSetupText = (AppTextView) findViewById(R.id.menu_setup_text);

		documentRelative = (RelativeLayout) findViewById(R.id.menu_document_relative);
		documentRelative.setOnClickListener(this);
		documentImage = (ImageView) findViewById(R.id.menu_document_image);
		documentText = (AppTextView) findViewById(R.id.menu_document_text);
		docUnreadView = findViewById(R.id.doc_unread_view);

		recordRelative = (RelativeLayout) findViewById(R.id.record_relative);
        recordRelative.setOnClickListener(this);
		recordImage = (ImageView) findViewById(R.id.record_img);
		recordText = (AppTextView) findViewById(R.id.record_text);
		recordingText = (TextView) findViewById(R.id.recording_text);
		callNoticeText = (TextView) findViewById(R.id.call_notice_text);
		background = (RelativeLayout) findViewById(R.id.background);
		background.setOnClickListener(this);
		circleView = findViewById(R.id.circle_view);
		recordAllRelative = (RelativeLayout) findViewById(R.id.record_all_relative);
		updateMenuVisibility(true);
    }

    /**
     * Listens on the app-wide local broadcast manager for call-history changes and adjusts the
     * missed-call badge from the entry at index 0 of the current user's call log.
     */
    private void registerReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(MyApplication.getInstance().getApplicationContext());
        recordReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction().equals(BroadcastConstants.ACTION_HISTORYLOG_CHANGED)) {
                    CallHistoryDao callHistoryDao = new CallHistoryDao(IndexActivity.this);
                    ArrayList<CallLogEntry> mList = callHistoryDao.listByUser(MyApplication.getInstance().getUserInfo().getEmail());
                    // An empty log leaves the count unchanged.
                    if (mList.size() == 0) return;
                    // Only incoming calls affect the badge: a missed one adds one, any other
                    // status subtracts one, but the count never goes below zero.
                    if (mList.get(0).getDirection().equals(CallDirection.Incoming)) {
                        if (mList.get(0).getStatus().equals(CallStatus.Missed)) {
                            missedCount++;
                            updateMissedBadge(missedCount);
                        } else {
                            if (missedCount > 0) missedCount--;
                            updateMissedBadge(missedCount);
                        }
                    }
                }
            }
        };
        // Only the history-changed action is registered, so the action check inside onReceive
        // filters nothing else in practice.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstants.ACTION_HISTORYLOG_CHANGED);
        localBroadcastManager.registerReceiver(recordReceiver, intentFilter);
    }

    /**
     * The null check covers onDestroy running when registerReceiver was never reached.
     */
    private void unregisterReceiver() {
        if (localBroadcastManager != null) localBroadcastManager.unregisterReceiver(recordReceiver);
    }



    public void openCloudRoom() {
        Intent intent = new Intent(this,CloudRoomActivity.class);
        startActivity(intent);
    }

    /**
     * Example: two missed calls while the meeting tab is visible show the badge; switching to
     * contacts sets contactTabActive, which hides it even before the count is reset.
     */
    public void updateMissedBadge(int numberOfMissedCalls) {
        if (numberOfMissedCalls > 0 && !contactTabActive) {
            missView.setVisibility(View.VISIBLE);
        } else {
            missView.setVisibility(View.GONE);
        }
    }

    @Override
    public void goToUserLogin() {
        Logger.t("IndexActivity").d("goToUserLoginActivity");
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void setRecordClickable(boolean clickable) {
        if(recordRelative!=null){
            recordRelative.setClickable(clickable);
        }
    }

    @Override
    public void onRecordStateChanged(String state) {
        // State names match case-insensitively; a null or unknown state falls to the final branch
        // and resets the panel to idle.
        if ("record".equalsIgnoreCase(state)) {
            if (timerRunning == false)
                startTimer();
            if (callNoticeText != null) callNoticeText.setVisibility(View.GONE);
            if (background != null) background.setVisibility(View.GONE);
            if (recordingText != null) recordingText.setVisibility(View.VISIBLE);
            if (recordImage != null) recordImage.setImageDrawable(getResources().getDrawable(R.drawable.record_ing));
            if (recordText != null) {
                recordText.setTextColor(getResources().getColor(R.color.ccired));
            }
        } else if ("connecting".equalsIgnoreCase(state) || "connected".equalsIgnoreCase(state)) {
            // Waiting for the recording to start: the timer stops, the notice and dimming
            // background appear, and the label turns into a cancel action.
            stopTimer();
            if (callNoticeText != null) callNoticeText.setVisibility(View.VISIBLE);
            if (background != null) background.setVisibility(View.VISIBLE);
            if (callTimer != null) callTimer.cancel();
            if (recordingText != null) recordingText.setVisibility(View.GONE);
            if (recordImage != null) recordImage.setImageDrawable(getResources().getDrawable(R.drawable.record_wait));
            if (recordText != null) {
                recordText.setTextColor(getResources().getColor(R.color.ccitextblack));
                recordText.setText(this.getResources().getString(R.string.str_cancel_record));
            }
        } else {
            // Idle branch: the timer stops and the panel shows the start-recording icon and label
            // again.
            stopTimer();
            if (callNoticeText != null) callNoticeText.setVisibility(View.GONE);
            if (background != null) background.setVisibility(View.GONE);
            if (recordingText != null) recordingText.setVisibility(View.GONE);
            if (recordImage != null) recordImage.setImageDrawable(getResources().getDrawable(R.drawable.record_start));
            if (recordText != null) {
                recordText.setTextColor(getResources().getColor(R.color.ccitextblack));
                recordText.setText(this.getResources().getString(R.string.str_local_record));
            }
        }
    }

    @Override
    public void onJsonMessage(JSONObject json) {
        // JSON can arrive off the main thread, and the presenter's handling updates views, so it
        // is posted to the UI thread; parse errors are only printed.
        runOnUiThread(()-> {
            try {
                presenter.handleMeetingJson(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

	/**
	 * Passing false hides the whole menu. Passing true shows it; on tablets the record panel and
	 * circle also appear, and the call tab is INVISIBLE so it keeps its layout space, while phones
	 * hide all three.
	 */
	public void updateMenuVisibility(boolean show)
	{
		if (!show) {
			menuLinear.setVisibility(View.GONE);
			circleView.setVisibility(View.GONE);
			recordAllRelative.setVisibility(View.GONE);
			menuCallRelative.setVisibility(View.GONE);
		}
		else {
			if (isTablet) {
				menuLinear.setVisibility(View.VISIBLE);
				circleView.setVisibility(View.VISIBLE);
				recordAllRelative.setVisibility(View.VISIBLE);
				menuCallRelative.setVisibility(View.INVISIBLE);
			} else {
				menuLinear.setVisibility(View.VISIBLE);
				circleView.setVisibility(View.GONE);
				recordAllRelative.setVisibility(View.GONE);
				menuCallRelative.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sends the user to the launcher instead of finishing, so this activity and its fragments stay
	 * alive in the back stack.
	 */
	public void goHome(){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Greys every tab; the select methods only recolor their own tab, so an earlier highlight
	 * stays unless this runs first. It also re-shows the menu row.
	 */
	@Override
	public void resetTabColors() {
		menuMeetingImage.setImageResource(R.drawable.tabble_hy_nor);
		menuMeetingText.setTextColor(getResources().getColor(R.color.ccigray6));

		menuCallImage.setImageResource(R.drawable.sip_call_grey);
		menuCallText.setTextColor(getResources().getColor(R.color.ccigray6));

		sipCallImage.setImageResource(R.drawable.sip_call_grey);
		sipCallText.setTextColor(getResources().getColor(R.color.ccigray6));

		menuDirectoriesImage.setImageResource(R.drawable.tabble_lxr_nor);
		menuDirectoriesText.setTextColor(getResources().getColor(R.color.ccigray6));

		menuSetupImage.setImageResource(R.drawable.tabble_wd_nor);
		menuSetupText.setTextColor(getResources().getColor(R.color.ccigray6));

		menuLinear.setVisibility(View.VISIBLE);

		documentImage.setImageResource(R.drawable.tabble_document_nor);
		documentText.setTextColor(getResources().getColor(R.color.ccigray6));
	}

	@Override
	public void selectMeetingTab() {
		menuMeetingImage.setImageResource(R.drawable.tabble_hy_sel);
		menuMeetingText.setTextColor(getResources().getColor(R.color.cciblue));
	}

	@Override
	public void selectDirectoriesTab() {
		menuDirectoriesImage.setImageResource(R.drawable.tabble_lxr_sel);
		menuDirectoriesText.setTextColor(getResources().getColor(R.color.cciblue));
	}

	@Override
	public void selectCallTab() {
		menuCallImage.setImageResource(R.drawable.sip_call_blue);
		menuCallText.setTextColor(getResources().getColor(R.color.cciblue));
	}

	@Override
	public void selectSetupTab() {
		menuSetupImage.setImageResource(R.drawable.tabble_wd_sel);
		menuSetupText.setTextColor(getResources().getColor(R.color.cciblue));
	}

	@Override
	public void selectSipCallTab() {
		sipCallImage.setImageResource(R.drawable.sip_call_blue);
		sipCallText.setTextColor(getResources().getColor(R.color.cciblue));
	}

	@Override
	public void selectDocumentTab() {
		documentImage.setImageResource(R.drawable.tabble_document_sel);
		documentText.setTextColor(getResources().getColor(R.color.cciblue));
	}

	//show the fragment
	@Override
	public void showMeetingFragment() {
		// Clears the contact flag before the early return, so the badge rule is updated even when
		// this tab is already visible.
		contactTabActive = false;
		if (currentTag.equalsIgnoreCase(meetingTag)) {
			return;
		}
		// Lazy creation plus hide/show keeps one instance per tab; isAdded chooses between showing
		// the existing fragment and adding it to main_frame under its tag.
		if (meetingFragment == null )
		{
			meetingFragment = new  ConferenceDetailFragment();
		}
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (meetingFragment.isAdded()) {
			beginTransaction.hide(currentFragment).show(meetingFragment)
					.commit();
		} else {
			beginTransaction.hide(currentFragment)
					.add(R.id.main_frame, meetingFragment,meetingTag).commit();
		}
		// Must follow the commit so the next switch hides this fragment.
		currentFragment = meetingFragment;
		currentTag = meetingTag;
		
	}

	@Override
	public void showContactFragment() {
		// Set before the early return so the badge stays hidden while contacts are visible.
		contactTabActive = true;
		if (currentTag.equalsIgnoreCase(contactTag)) {
			return;
		}
		// A new contact fragment is created only when none exists yet; the existing one is reused
		// otherwise.
		if (null != contactFragment){
		}else {
			contactFragment = new com.hospital.webrtcclient.contact.view.NewContactFragment();
		}
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (contactFragment.isAdded()) {
			beginTransaction.hide(currentFragment).show(contactFragment).commit();
		} else {
			beginTransaction.hide(currentFragment).add(R.id.main_frame, contactFragment,contactTag).commit();
		}

		//清楚红点
		missedCount = 0;
		updateMissedBadge(missedCount);

		// Same bookkeeping as the other tabs; the badge reset above happens on every switch to
		// contacts, not only on first creation.
		currentFragment = contactFragment;
		currentTag = contactTag;
		
	}

	@Override
	public void showP2pCallFragment() {
		// Clears the contact flag so later missed calls can show the badge again.
		contactTabActive = false;
		if (currentTag.equalsIgnoreCase(p2pCallTag)) {
			return;
		}
		if (p2pCallFragment == null) p2pCallFragment = new com.hospital.webrtcclient.conference.view.CallHistoryFragment();
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (p2pCallFragment.isAdded()) {
			beginTransaction.hide(currentFragment).show(p2pCallFragment)
					.commit();
		} else {
			beginTransaction.hide(currentFragment)
					.add(R.id.main_frame, p2pCallFragment,p2pCallTag).commit();
		}
		currentFragment = p2pCallFragment;
		currentTag = p2pCallTag;
	}

	@Override
	public void showSettingFragment() {
		// Clears the contact flag so later missed calls can show the badge again.
		contactTabActive = false;
		if (currentTag.equalsIgnoreCase(settingTag)) {
			return;
		}
		
		if (settingFragment == null ) settingFragment = new com.hospital.webrtcclient.myhomepage.MyHomePageFragment();
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (settingFragment.isAdded()) {
			beginTransaction.hide(currentFragment).show(settingFragment)
					.commit();
		} else {
			beginTransaction.hide(currentFragment)
					.add(R.id.main_frame, settingFragment,settingTag).commit();
		}
		currentFragment = settingFragment;
		currentTag = settingTag;	
	}
	
	@Override
	public void showSipCallFragment() {
		// Follows the same lazy create, hide and show pattern as the meeting tab; this method does
		// not change contactTabActive.
		if (currentTag.equalsIgnoreCase(sipCallTag)) {
			return;
		}
		
		if (sipCallFragment == null )
		{
			sipCallFragment = new SipConferenceFragment();
		}
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (sipCallFragment.isAdded()) {
			beginTransaction.hide(currentFragment).show(sipCallFragment)
					.commit();
		} else {
			beginTransaction.hide(currentFragment)
					.add(R.id.main_frame, sipCallFragment,sipCallTag).commit();
		}
		currentFragment = sipCallFragment;
		currentTag = sipCallTag;
	}

	@Override
	public void onClick(View v) {
		// All clicks, including the record panel and dimming background, go to the presenter,
		// which decides which tab or record action applies.
		presenter.onViewClick(v);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}



	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so any window setup it applies is in place before the base
		// activity initializes.
		CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_meeting_index);

        // Read before initUI because updateMenuVisibility inside initUI depends on it.
        isTablet = CommonUtils.isTablet(this);

        initUI();

        // Created after initUI because the presenter calls back into view methods that use the
        // looked-up views, such as tab recoloring and fragment switching.
        presenter = new MeetingHomePresenter(this, this);
        presenter.checkUserInfo();
        presenter.showMeetingMenu();

        Intent intent = getIntent();
		// Both extras default to false when the launching intent does not set them.
		boolean isAutoLogin = intent.getBooleanExtra("isAutoLogin", false);
		boolean isGoToCloudRoom = intent.getBooleanExtra("isGoToCloudRoom", false);
		// Switches to the setup tab and then opens the cloud room on top of it.
		if (isGoToCloudRoom) {
			presenter.showSetupMenu();
			openCloudRoom();
		}
		if (isAutoLogin) {
			presenter.showNetworkDialog();
		}

        registerReceiver();

		// Registration already happened earlier in onCreate, so this check finds it registered and
		// skips it.
		if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

		// Asks the presenter for the current recording state so the record panel is set without
		// waiting for a change.
		presenter.queryRecordState();

        presenter.startRefresh();
    }
	
	@Override
	protected void onDestroy() {

        // Teardown mirrors onCreate: receivers and the event bus first, then presenter refresh,
        // polling and socket work, then the timer.
        unregisterReceiver();

		if (EventBus.getDefault().isRegistered(this)) {
        	EventBus.getDefault().unregister(this);
		}

		presenter.stopRefresh();
		presenter.cancelPolling();
		presenter.disconnectStomp();

		stopTimer();
		// Cancelling the Timer does not remove ticks it already posted, so pending messages are
		// cleared to keep them from updating views after destroy.
		timerHandler.removeMessages(1);

		super.onDestroy();
	}

	/**
	 * Without a thread mode the handler runs on the posting thread; RELOGIN stores the dialog in
	 * the same field used by showLoadingDialog, so whichever ran last is the one dismissed.
	 */
	@Subscribe
	public void onEvent(final com.hospital.webrtcclient.common.event.Event msg) {
		Log.d("test", "CCIBaseActivity got message:" + msg);


		if (msg.getType() == com.hospital.webrtcclient.common.event.Event.EventType.RELOGIN) {
			reloginDialog = DialogUtils.showLoadingDialog(this);
		} else if (msg.getType() == com.hospital.webrtcclient.common.event.Event.EventType.RELOGIN_FINISH) {
			DialogUtils.dismissDialog(reloginDialog);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and sends the app home instead of finishing this activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) ) {
			goHome();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a conference id stored by a push is handled whether the
		// activity was just created or brought back.
		checkPendingMeeting();

        MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onStringEvent(MessageBean message) {
		Log.d("test", "IndexActivity got message:" + message);
        // Re-themes the whole content tree whenever a MessageBean is posted; the subscription is
        // delivered on the main thread, which view changes require.
        View contentView = findViewById(android.R.id.content);
		ViewThemeUtils.applyTheme(contentView);
	}


	/**
	 * Exposed to page JavaScript; starts the scanner for a result with its history view turned
	 * off.
	 */
	@JavascriptInterface
	public void openScanner() {
		Intent intent = new Intent(IndexActivity.this, CaptureActivity.class);
		intent.putExtra("ScanIsShowHistory", false);
		startActivityForResult(intent, 3);
	}

	
	@JavascriptInterface
	public void openWebRtc() {
		Intent intent = new Intent(this, MeetingLoginActivity.class);
		// Passes an empty Conference to the meeting login screen.
		intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, new Conference());
		startActivity(intent);
	}

	@Override
	public void showDocumentFragment() {
		// Same lazy create, hide and show pattern as the other tabs; contactTabActive is left
		// unchanged here.
		if (currentTag.equalsIgnoreCase(documentTag)) {
			return;
		}
		if (documentFragment == null )
		{
			documentFragment = new DocumentFragment();
		}
		FragmentTransaction beginTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (documentFragment.isAdded()) {
			beginTransaction.hide(currentFragment).show(documentFragment)
					.commit();
		} else {
			beginTransaction.hide(currentFragment)
					.add(R.id.main_frame, documentFragment,documentTag).commit();
		}
		currentFragment = documentFragment;
		currentTag = documentTag;
	}

	@Override
	public void showDocUnreadBadge() {
		if (docUnreadView != null) {
			docUnreadView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideDocUnreadBadge() {
		if (docUnreadView != null) {
			docUnreadView.setVisibility(View.GONE);
		}
	}

	@Override
	public void closeActivity() {
		this.finish();
	}

	@Override
	public void showLoadingDialog() {
		// Shares reloginDialog with the RELOGIN event, so opening one dialog replaces the stored
		// reference to the other.
		reloginDialog = DialogUtils.showLoadingDialog(this);
	}

	@Override
	public void hideLoadingDialog() {
		if (reloginDialog != null) {
            DialogUtils.dismissDialog(reloginDialog);
		}
	}

    private void checkPendingMeeting() {
        String confId = MyApplication.getInstance().getPushConferenceId();
        // The id is cleared right after the query starts, not after it succeeds, so each pushed
        // meeting is looked up once; a failed lookup is not retried.
        if (!CommonUtils.isEmpty(confId)) {
            queryMeetingById(confId);
            MyApplication.getInstance().setPushConferenceId("");
        }
    }

    private void queryMeetingById(String meetId) {
        ConferenceApi2.queryMeetById(meetId, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(String errMsg) {
            }

            @Override
            public void onSuccess(Object payload) {
                Log.d("queryMeetingById", "  payload      " + payload);

                JSONObject result = (JSONObject) payload;
                try {
                    // Only a response with success true opens the detail screen; a missing
                    // "success" or "data" key throws JSONException, which is caught and printed,
                    // and nothing opens.
                    if (result.getBoolean("success")) {
                        JSONObject data = result.getJSONObject("data");
                        Conference conference = ConferenceParser2.parseConference(data);
                        openConferenceDetail(conference);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void openConferenceDetail(Conference conference) {
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, conference);
        startActivity(intent);
    }

    //定时器的功能
    public void startTimer() {
		Logger.t("IndexActivity").d("startTimerTask...");
		// A cancelled Timer cannot be scheduled again, so each start creates a new one.
		callTimer = new Timer();
		timerRunning = true;
		// Reset here, so every recording's display starts from 00:00:00.
		callDurationSeconds = 0;
		// The task runs on the Timer's own thread and only posts message 1; TimerHandler formats
		// and sets the text on the handler's thread.
		callTimer.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				timerHandler.sendMessage(msg);
			}
		}, 0, 1000);  // 延迟要执行的run()0毫秒，每隔1000毫秒执行一次run()
	}

	private void stopTimer() {
		// Clearing the flag lets the next "record" state start a fresh timer; the null check
		// covers a stop before any start.
		timerRunning = false;
		if (callTimer != null) callTimer.cancel();
	}
}
