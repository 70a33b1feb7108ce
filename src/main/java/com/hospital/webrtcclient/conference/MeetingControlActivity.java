/*
 * Drives the in-meeting control screen. It loads the conference state from the server and renders
 * the counters, member lists and control buttons. It sends host commands such as mute, lock,
 * record, speaker, host, screen layout, call, invite and extend. State arrives either from a
 * 5-second REST poll, which queries only while the STOMP socket is down, or from STOMP topic
 * pushes; both paths end in parseConferenceState, which rebuilds every member list and then
 * redraws. Nearly every command has a token-based twin used when noAccountMode is set.
 * Push-to-talk voice commands go through an AIUI agent, and its parsed intents are dispatched to
 * the same command methods.
 */
package com.hospital.webrtcclient.conference;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.common.sortlistview.CharacterParser;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.DurationDialog;
import com.hospital.webrtcclient.common.ui.DurationTimePicker;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.conference.adapter.ApplicantControlAdapter;
import com.hospital.webrtcclient.conference.adapter.McTerminalAdapter;
import com.hospital.webrtcclient.conference.model.CallAccount;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.model.ParticipantInfo;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.contact.ContactApi;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIListener;
import com.iflytek.aiui.AIUIMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import websocket.stomp.client.StompClientFactory;
import websocket.stomp.client.connection.StompConnection;

/**
 * The activity is its own click, touch, list-item and drawer listener. onClick and onItemClick
 * therefore switch on view ids and positions for every button, including buttons inside the popups
 * this activity inflates.
 */
public class MeetingControlActivity extends CCIBaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	/**
	 * Position in onlineList just tapped in the speaker popup, or -1 when none. It is public
	 * static so it can be read without a reference to this activity. It is reset to -1 one second
	 * after the tap, when the popup closes.
	 */
	public static int pendingSpeakerIndex = -1;
	private TextView durationText;//meeting duration
	private TextView onlineNumText;//在线人数
	private TextView offlineNumText;//离线人数
	private TextView startTimeText;//会议起始时间
	private TextView durationAllText;//会议总时长
	private TextView meetingNameText; //会议名
	private TextView recordText;//是否在录制文字
	/**
	 * Replaced on every onResume. It posts message 1 to uiHandler, so the duration label is
	 * redrawn on the main thread rather than on the Timer thread.
	 */
	private TimerTask durationTimerTask;
	private ImageView recordImage;//是否在录制
	private ImageView ringImage;//是否在录制圆环
	private TextView identifyText;//语音识别结果
	private ImageView vcontrolImage;
	private TextView hint2Text;
	private TextView operationText;
	private ImageView vcontrolBtnImage;
	private LinearLayout mcLinear;
	private TextView titleText;
	private TextView addText;
	private TextView vcontrolText;
	private TextView vcontrolHint;
	private TextView speakerText;
	private View vcontrolView;
	private View vcontrolOperationView;
	private View vcontrolHintView;
	private View vchintView;
	private View vcontrol;
	private View titleView;
	private ImageView hintImage;

	private DrawerLayout drawerLayout;  //menu
	private ListView memberListView;    //会议(全部)成员显示列表
	private McTerminalAdapter onlineAdapter;
	private TextView allStateText;
	private TextView onlineStateText;
	private TextView offlineStateText;
	private TextView callFailStateText;
	private ImageView allStateImage;
	private ImageView onlineStateImage;
	private ImageView offlineStateImage;
	private ImageView callFailStateImage;
	private ToggleButton autoToggle;//自动静音
	private RelativeLayout warnRelative;

	private ImageView lockImage;//锁定
	private TextView lockText;
	private ImageView muteImage;    //静音
	private TextView muteAllText;
	private ImageView hostImage;
	private TextView hostText;
	private ImageView screenModeImage; //画面管理
	private TextView screenModeText;
	private ImageView screenMode1Image;
	private ImageView screenMode2Image;
	private ImageView screenMode3Image;
	private ImageView screenMode4Image;
	private ImageView screenMode5Image;
	private Dialog loadingDialog;

	private McTerminalAdapter callMoreAdapter;
	private ImageView chooseAllImage;
	private static MeetingControlActivity instance;
	/**
	 * Replaced on every onResume by connectStomp. refreshRunnable and the apply handlers check
	 * whether it is connected to decide whether polling is needed.
	 */
	private StompConnection stompClient;
	/**
	 * Conference passed in by the launching intent. getSubject serves as the conference id in
	 * almost every API call, getMaxMembers holds the total duration that an extension adds to, and
	 * isMute mirrors the server's auto-mute flag after each parse.
	 */
	private Conference conferenceInfo = new Conference();
	/**
	 * One Timer carries the duration task; it is cancelled only in onDestroy, and a cancelled
	 * Timer cannot schedule again.
	 */
	private Timer timer = new Timer();
	/**
	 * Counts STOMP reconnect attempts since the last OPENED event; connectStomp caps it at 3.
	 */
	private int reconnectCount = 0;
	/**
	 * Self-rescheduling poll that runs every 5000 ms. It sends a state query only when no STOMP
	 * client exists or the client is not connected, because pushes cover the connected case. It
	 * reposts itself even when it skips the query, so the loop keeps going until removeCallbacks
	 * is called from onStop or from a selection popup.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (stompClient == null || !stompClient.isConnected()) {
				refreshMeetingState();
			}
			uiHandler.postDelayed(refreshRunnable, 5000);
		}
	};
	/**
	 * Main-thread handler that runs refreshRunnable and receives the 1-second tick from
	 * durationTimerTask. Elapsed time is counted from the scheduled start in conferenceInfo, not
	 * from the server's startTime. For example, a start 90,500 ms ago gives 90 seconds, and a
	 * start still in the future is clamped to 0.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long currentTime = System.currentTimeMillis();
			long timeSpend = (currentTime - conferenceInfo.getScheduledStart());
			int durationSeconds = (int) (timeSpend / 1000);

			switch (msg.what) {
			case 1:
				// Nothing is drawn until a positive scheduled start is known, so a conference
				// without a start time keeps whatever label is already shown.
				if (conferenceInfo.getScheduledStart() > 0) {
					if (durationSeconds <= 0) {
						durationSeconds = 0;
					}
					durationText.setText(DateTimeUtils
							.formatDurationHms(durationSeconds));
				}
				break;
			}
		}
	};
	/**
	 * Latest parsed server state, replaced whole by parseConferenceState. Its setters are reused
	 * for other meanings: isHost holds the lock flag, isConnected the all-muted flag, isMicOn
	 * recording, isSelected whether an online speaker exists, getAvatar the screen mode, and
	 * getSeatIndex and getNetworkQuality the online and offline counts.
	 */
	private ParticipantInfo conferenceState = new ParticipantInfo();
	private AlertDialog extendTimeDialog;
	/**
	 * True until the duration label has been drawn once, either by initViews or by the first state
	 * update for a going meeting. After that only the 1-second tick updates the label.
	 */
	private boolean durationPending = true;
	/**
	 * Backing list of memberAdapter. It always holds a copy of one of the four filtered lists,
	 * chosen by memberFilter, so it is refilled rather than replaced.
	 */
	private ArrayList<CallAccount> memberList = new ArrayList<CallAccount>();
	/**
	 * Accounts whose host role was switched locally. Each carries the guest flag expected after
	 * the switch and the switch time in registerTime, and parseConferenceState prefers these
	 * values over the server's for 8 seconds.
	 */
	private ArrayList<CallAccount> hostChangeList = new ArrayList<>();
	private int memberFilter = 0; // 0:all, 1:online, 2:offline 3:callfail
	private ArrayList<CallAccount> onlineList = new ArrayList<CallAccount>();
	private ArrayList<CallAccount> allMemberList = new ArrayList<CallAccount>();
	private ArrayList<CallAccount> offlineList = new ArrayList<CallAccount>();
	private ArrayList<CallAccount> failedList = new ArrayList<CallAccount>();
	private MemberAdapter memberAdapter;
	private MyApplication app = MyApplication.getInstance();
	/**
	 * Local all-muted flag. It flips only after a successful mute-all call, and server state may
	 * overwrite it only once muteChangedTime is more than 8 seconds old.
	 */
	private boolean allMuted = false;
	/**
	 * Zero until the first switch, so the first parse always takes the server's guestsMuted value.
	 */
	private long muteChangedTime = 0;//全员静音的时间
	private PopupWindow popupWindow;
	/**
	 * Set when the batch-call popup is bound; its row clicks act only while the value is 1.
	 */
	private int callMoreMode = 0;//1:多方呼叫
	/**
	 * Members that are not connected and whose protocol is not webrtc, rebuilt on each state
	 * parse. The srtp flag on each entry serves as its checkmark in the batch-call popup and is
	 * kept in step with selectedCallList.
	 */
	private ArrayList<CallAccount> callableList = new ArrayList<>();
	private ArrayList<CallAccount> selectedCallList = new ArrayList<>();
	/**
	 * Decides whether setting or cancelling a speaker shows a success toast. The host-mode button
	 * sets it, and tapping a member row clears it.
	 */
	private boolean speakerToastEnabled = false;
	private ApplicantControlAdapter speakControlAdapter;
	/**
	 * Applicants to speak: speakControlItems holds all of them for the adapter, undoSpeakItems
	 * only those with status undo, and previousSpeakItems the undo list from the prior parse, used
	 * to carry checkmarks over.
	 */
	private ArrayList<ConferenceApplicant> speakControlItems = new ArrayList<>();
	private ArrayList<ConferenceApplicant> undoSpeakItems = new ArrayList<>();
	private ArrayList<ConferenceApplicant> previousSpeakItems = new ArrayList<>();
	private TextView speakControlTitleText;
	private RelativeLayout speakBtnControlLayout;
	/**
	 * Read from the intent. When true, every command goes through the ConferenceApi variant that
	 * carries noAccountToken instead of the account-based API classes.
	 */
	private boolean noAccountMode = false;
	private String noAccountToken = "";
	/**
	 * Starts from the chairman flag and is recomputed from this device's own terminal on each
	 * state update. It matters only together with noAccountMode: there, false hides the control
	 * panel and makes row taps do nothing.
	 */
	private boolean canControl = true;
	private String tag = MeetingControlActivity.class.getSimpleName();
	private AIUIAgent aiuiAgent;
	/**
	 * Last device state reported by the AIUI agent through its state event.
	 */
	private int aiuiState = 1;
	/**
	 * Whether the hint list in the voice popup is collapsed; it is reset to expanded each time the
	 * popup opens.
	 */
	private boolean hintCollapsed = false;
	/* 自动隐藏操作提示 */
	private CountDownTimer hideHintTimer = new CountDownTimer(3000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {

		}

		// Fires 3000 ms after start to hide the voice-command feedback. showOperation restarts it,
		// and a new button press cancels it.
		@Override
		public void onFinish() {
			vcontrolOperationView.setVisibility(View.GONE);
		}
	};
	/**
	 * Receives AIUI events, and only the result event does real work. It takes the first data
	 * item, reads its content bytes by cnt_id as UTF-8 JSON, and, for an nlp sub-result whose
	 * intent has rc 0, dispatches on the first semantic intent name. Any parse failure lands in
	 * the Throwable catch, so a malformed result is dropped and the screen is left as it was.
	 */
	private AIUIListener aiuiListener = new AIUIListener() {
		@Override
		public void onEvent(AIUIEvent event) {
			Log.i(tag, "on event: " + event.eventType);
			switch (event.eventType) {
			case 13: // 已连接服务器
				Log.d("mAIUIListener", "  已连接服务器 ");
				break;
			case 14: // 与服务器断连
				Log.d("mAIUIListener", "  与服务器断连 ");
				break;
			case 4: // 唤醒
				Log.d("mAIUIListener", "  进入识别状态 ");
				break;
			case 1: // 结果
				try {
					JSONObject bizParamJson = new JSONObject(event.info);
					JSONObject data = bizParamJson.getJSONArray("data").getJSONObject(0);
					JSONObject params = data.getJSONObject("params");
					JSONObject content = data.getJSONArray("content").getJSONObject(0);

					if (content.has("cnt_id")) {
						String cnt_id = content.getString("cnt_id");
						JSONObject cntJson = new JSONObject(new String(event.data.getByteArray(cnt_id), "utf-8"));

						String sub = params.optString("sub");
						JSONObject result = cntJson.optJSONObject("intent");
						// An intent object with two or fewer keys is skipped without feedback.
						if ("nlp".equals(sub) && result.length() > 2) {
							// 解析得到语义结果
							if (result.optInt("rc") == 0) {
								JSONArray asrSemanticsArray = result.optJSONArray("semantic");
								if (asrSemanticsArray.length() > 0) {
									JSONObject asrSemantics = (JSONObject) asrSemanticsArray.get(0);
									String textX = asrSemantics.optString("intent");

									// Intents that name a person are first resolved through a
									// contact search. Meeting-wide intents act at once on the
									// current local state.
									switch (textX) {
									case "vcall":
									case "vmute":
									case "vkick":
									case "vunmute":
									case "vsetmainscreen":
									case "vcanclemainscreen":
									case "vsethost":
									case "vcancelhost":
										// The first slot's normValue is the spoken name. It is
										// converted to pinyin and URL-encoded, then placed in the
										// search URL together with the user's mobile number. An
										// encoding failure searches with an empty string instead.
										JSONArray asrSemanticslots = asrSemantics.optJSONArray("slots");
										if (asrSemanticslots.length() > 0) {
											String asrChinese = ((JSONObject) asrSemanticslots.get(0)).optString("normValue");
											asrChinese = CharacterParser.getInstance().toPinyin(asrChinese);
											try {
												asrChinese = URLEncoder.encode(asrChinese, "UTF-8");
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
												asrChinese = "";
											}
											String url = String.format(app.buildPortalUrl(
													R.string.api_contact_company_search),
													asrChinese,
													app.getUserInfo().getMobile());
											searchContactAndCall(url, textX);
										}
										break;

									// Uses the same rule as the batch-call button: the popup opens
									// only when some member can be called.
									case "vbatchcall":
										if (callableList != null && callableList.size() > 0) {
											showCallMorePopup();
										} else {
											CommonUtils.showToast(MeetingControlActivity.this, getResources().getString(R.string.str_no_could_call));
										}
										break;

									// Mute-all is a toggle, so each branch checks allMuted first
									// and switches only when that would reach the requested state.
									case "vunmuteall":
										if (allMuted) {
											if (noAccountMode) {
												switchMuteAllNoAccount();
											} else {
												switchMuteAll();
											}
										}
										break;
									case "vmuteall":
										if (!allMuted) {
											if (noAccountMode) {
												switchMuteAllNoAccount();
											} else {
												switchMuteAll();
											}
										}
										break;
									// isHost holds the meeting's lock flag here. Unlock therefore
									// needs a locked meeting and lock needs an unlocked one;
									// otherwise a toast explains why nothing happens.
									case "vunlockmeeting":
										if (!conferenceState.isHost()) {
											showCenterToast(getString(R.string.str_lock_meeting_hint2));
										} else {
											toggleLock();
										}
										break;
									case "vlockmeeting":
										if (conferenceState.isHost()) {
											showCenterToast(getString(R.string.str_lock_meeting_hint));
										} else {
											toggleLock();
										}
										break;
									case "vendmeeting":
										showEndMeetingDialog();
										break;
									// isMicOn holds the recording flag, so start and stop each
									// refuse when recording is already in the requested state.
									case "vrecordmeeting":
										if (conferenceState.isMicOn()) {
											showCenterToast(getString(R.string.str_record_meeting_hint));
										} else {
											toggleRecord();
										}
										break;
									case "vstoprecordmeeting":
										if (!conferenceState.isMicOn()) {
											showCenterToast(getString(R.string.str_record_meeting_hint2));
										} else {
											toggleRecord();
										}
										break;
									// The toggle is moved right away. A reply with success false
									// later puts it back through handleSwitchSilenceResult.
									case "vautomaticmute":
										if (noAccountMode) {
											switchSilenceNoAccount(true);
										} else {
											switchSilence(true);
										}
										setAutoMuteToggle(true);
										break;
									case "vcancelautomaticmute":
										if (noAccountMode) {
											switchSilenceNoAccount(false);
										} else {
											switchSilence(false);
										}
										setAutoMuteToggle(false);
										break;
									case "vcontroltalk":
										showSpeakControlPopup();
										break;
									case "vextended":
										showExtendTimeDialog();
										break;
									case "vsplitscreen":
										showScreenModePopup();
										break;

									case "vdisconnect":
										break;
									default:
										break;
									}
								}
							} else if (result.optInt("rc") == 4) {
								showOperation("能再说一遍吗，我没听清楚");
							}
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;
			case 2: // 错误
				break;

			case 6: // VAD
				break;

			case 11: // 开始录音
				Log.d("mAIUIListener", "  开始录音 ");
				break;

			case 12: // 停止录音
				Log.d("mAIUIListener", "  停止录音 ");
				break;

			// The device state is stored without further use in this listener.
			case 3:
				// 设备状态
				aiuiState = event.arg1;
				break;

			case 8:
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The order matters. Intent extras must be read before initViews, which formats the start time
	 * and duration from conferenceInfo, and the first state query is sent at once rather than
	 * waiting for the poll. memberAdapter wraps memberList, which parseConferenceState later
	 * fills.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.setupActivity(this);
		Logger.t(tag).i("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_control);

		instance = this;
		readIntentExtras();
		initViews();
		refreshMeetingState();
		memberAdapter = new MemberAdapter(this, memberList);
		memberListView.setAdapter(memberAdapter);
	}

	/**
	 * Without extras, conferenceInfo stays the empty Conference created at field init,
	 * noAccountMode stays false and the token stays empty.
	 */
	private void readIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			conferenceInfo = (Conference) extras
					.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
			noAccountMode = extras.getBoolean(BroadcastConstants.EXTRA_IS_VIDEO, false);
			noAccountToken = extras.getString(BroadcastConstants.EXTRA_VIDEO_TOKEN, "");
		}
	}

	//视图初始化
	private void initViews() {
		// Binds every view, registers this activity as listener and fills static labels from
		// conferenceInfo. The voice-control bar shows only on tablets, the meeting name label
		// shows getHostId, and the total-duration label formats getMaxMembers.
		operationText = ((TextView) findViewById(R.id.operation_text));
		vcontrolOperationView = findViewById(R.id.vcontrol_operation_view);
		vcontrolOperationView.setOnClickListener(this);
		vcontrolOperationView.setVisibility(View.GONE);
		vcontrolView = findViewById(R.id.vcontrol_view);
		vcontrolView.setVisibility(CommonUtils.isTablet(this) ? View.VISIBLE : View.GONE);
		vcontrol = findViewById(R.id.vcontrol);
		vcontrol.setOnClickListener(this);
		vcontrolBtnImage = ((ImageView) findViewById(R.id.vcontrol_btn_img));
		vcontrolBtnImage.setOnTouchListener(this);
		vcontrolHint = ((TextView) findViewById(R.id.vcontrol_hint));
		vcontrolHint.setOnClickListener(this);
		vcontrolHintView = findViewById(R.id.vcontrol_hint_view);
		vcontrolHintView.setVisibility(View.GONE);
		vcontrolHintView.setOnClickListener(this);
		vcontrolText = (TextView) findViewById(R.id.vcontrol_text);
		findViewById(R.id.close_hint_img).setOnClickListener(this);
		recordImage = (ImageView) findViewById(R.id.iv_record);
		recordImage.setOnClickListener(this);
		ringImage = (ImageView) findViewById(R.id.iv_ring);
		recordText = (TextView) findViewById(R.id.record_text);
		meetingNameText = (TextView) findViewById(R.id.meeting_name_text);
		meetingNameText.setText(conferenceInfo.getHostId());
		findViewById(R.id.back_image)
				.setOnClickListener(this);
		findViewById(R.id.add_text)
				.setOnClickListener(this);
		findViewById(R.id.share_text)
				.setOnClickListener(this);
		findViewById(R.id.end_image)
				.setOnClickListener(this);
		durationText = (TextView) findViewById(R.id.meeting_duration_text);//会议 持续时间
		onlineNumText = (TextView) findViewById(R.id.online_num_text);//在线人数
		offlineNumText = (TextView) findViewById(R.id.offline_num_text);//离线人数
		startTimeText = (TextView) findViewById(R.id.meeting_start_text);//会议开始时间
		startTimeText.setText(String.format(getResources()
				.getString(R.string.str_meetintlist_starttime), DateTimeUtils
				.formatDateTime(conferenceInfo.getScheduledStart())));
		durationAllText = (TextView) findViewById(R.id.meeting_duration_all_text);//会议总时长
		durationAllText.setText(DateTimeUtils.formatHoursMinutesCn(conferenceInfo.getMaxMembers()));
		lockImage = (ImageView) findViewById(R.id.mc_lock_image);//锁定
		lockImage.setOnClickListener(this);
		lockText = (TextView) findViewById(R.id.mc_lock_text);
		muteAllText = (TextView) findViewById(R.id.mc_mute_text);//关闭全部静音
		muteImage = (ImageView) findViewById(R.id.mc_mute_image);//关闭全部静音
		muteImage.setOnClickListener(this);
		screenModeImage = (ImageView) findViewById(R.id.mc_sp_image);//画面管理
		screenModeImage.setOnClickListener(this);
		screenModeText = (TextView) findViewById(R.id.screenmode_text);
		findViewById(R.id.mc_delay_image)
				.setOnClickListener(this);//延时
		drawerLayout = (DrawerLayout) findViewById(R.id.mc_drawer);
		drawerLayout.setDrawerListener(this);
		findViewById(R.id.search_text)
				.setOnClickListener(this);
		memberListView = (ListView) findViewById(R.id.mc_member_listview);
		memberListView.setOnItemClickListener(this);

		findViewById(R.id.mc_state_all_relative)
				.setOnClickListener(this);//显示所有成员
		findViewById(R.id.mc_state_online_relative)
				.setOnClickListener(this);//显示在线成员
		findViewById(R.id.mc_state_offline_relative)//显示离线成员
				.setOnClickListener(this);
		findViewById(R.id.mc_state_callfail_relative)//显示呼叫失败成员
				.setOnClickListener(this);
		allStateText = (TextView) findViewById(R.id.mc_state_all_text);
		onlineStateText = (TextView) findViewById(R.id.mc_state_online_text);
		offlineStateText = (TextView) findViewById(R.id.mc_state_offline_text);
		callFailStateText = (TextView) findViewById(R.id.mc_state_callfail_text);
		allStateImage = (ImageView) findViewById(R.id.mc_state_all_image);
		onlineStateImage = (ImageView) findViewById(R.id.mc_state_online_image);
		offlineStateImage = (ImageView) findViewById(R.id.mc_state_offline_image);
		callFailStateImage = (ImageView) findViewById(R.id.mc_state_callfail_image);
		// memberFilter is still 0 on a fresh creation, so the all tab is highlighted.
		// resetStateViews always runs first, so only one tab looks selected.
		if (memberFilter == 1) {
			resetStateViews();
			highlightOnlineState();
		} else if (memberFilter == 2) {
			resetStateViews();
			highlightOfflineState();
		} else if (memberFilter == 3) {
			resetStateViews();
			highlightCallFailState();
		} else {
			resetStateViews();
			highlightAllState();
		}

		// For a meeting that is already going, the elapsed time is drawn here so the label is not
		// blank until the first tick. Clearing durationPending then stops updateConferenceViews
		// from drawing it again.
		if (conferenceInfo.getStatus().equals(
				Conference.ConferenceStatus.going)) {
			if (durationPending) {
				long currentTime = System.currentTimeMillis();
				long timeSpend = (currentTime - conferenceInfo
						.getScheduledStart());
				int durationSeconds = (int) (timeSpend / 1000);
				if (durationSeconds <= 0) {
					durationSeconds = 0;
				}
				durationText.setText(DateTimeUtils
						.formatDurationHms(durationSeconds));
				durationPending = false;
			}
		}
		warnRelative = (RelativeLayout) findViewById(R.id.warn_relative);
		autoToggle = (ToggleButton) findViewById(R.id.auto_toggle);
		// The toggle starts at the mute flag from the intent. Each user change goes to the server
		// through the listener below, in the mode-appropriate variant.
		setAutoMuteToggle(conferenceInfo.isMute());
		autoToggle.setOnToggleChanged(new ToggleButton.OnToggleChangedListener() {
			@Override
			public void onToggleChanged(boolean on) {
				if (noAccountMode) {
					switchSilenceNoAccount(on);
				} else {
					switchSilence(on);
				}
			}
		});

		findViewById(R.id.more_relative)
				.setOnClickListener(this);

		hostImage = (ImageView) findViewById(R.id.mc_host_image);
		hostImage.setOnClickListener(this);
		hostText = (TextView) findViewById(R.id.mc_host_text);
		findViewById(R.id.mc_call_image).setOnClickListener(this);
		speakerText = (TextView) findViewById(R.id.speaker_text);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setOnClickListener(this);
		addText = (TextView) findViewById(R.id.add_text);
		mcLinear = (LinearLayout) findViewById(R.id.mc_linear);
		// The starting permission comes from the application's chairman flag; parseConferenceState
		// may flip it once this device's terminal is found.
		canControl = MyApplication.getInstance().isChairman();
		updateControlPermissionViews();
	}

	/**
	 * The restricted layout applies only when noAccountMode is set and canControl is false. It
	 * turns the title into a participant list, hides the add button and the control row, and makes
	 * the auto-mute toggle unclickable. Any other combination restores the full control layout.
	 */
	private void updateControlPermissionViews() {
		if (!canControl && noAccountMode) {
			if (titleText != null) {
				titleText.setText(getResources().getString(R.string.str_participants));
			}
			if (addText != null) {
				addText.setVisibility(View.GONE);
			}
			if (mcLinear != null) {
				mcLinear.setVisibility(View.GONE);
			}
			autoToggle.setClickable(false);
		} else {
			autoToggle.setClickable(true);
			if (titleText != null) {
				titleText.setText(getResources().getString(R.string.str_meeting_control));
			}
			if (addText != null) {
				addText.setVisibility(View.VISIBLE);
			}
			if (mcLinear != null) {
				mcLinear.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each highlight method colors one tab blue and shows its marker, with null checks so it can
	 * run on a partly bound layout. resetStateViews must run first so the other tabs are cleared.
	 */
	private void highlightAllState() {
		if (allStateText != null) {
			allStateText.setTextColor(getResources().getColor(
					R.color.cciblue));
		}
		if (allStateImage != null) {
			allStateImage.setVisibility(View.VISIBLE);
		}
	}

	private void highlightCallFailState() {
		if (callFailStateText != null) {
			callFailStateText.setTextColor(getResources().getColor(
					R.color.cciblue));
		}
		if (callFailStateImage != null) {
			callFailStateImage.setVisibility(View.VISIBLE);
		}
	}

	private void highlightOfflineState() {
		if (offlineStateText != null) {
			offlineStateText.setTextColor(getResources().getColor(
					R.color.cciblue));
		}
		if (offlineStateImage != null) {
			offlineStateImage.setVisibility(View.VISIBLE);
		}
	}

	private void highlightOnlineState() {
		if (onlineStateText != null) {
			onlineStateText.setTextColor(getResources().getColor(
					R.color.cciblue));
		}
		if (onlineStateImage != null) {
			onlineStateImage.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * All eight tab views are dereferenced directly, so this must run after initViews has bound
	 * them.
	 */
	private void resetStateViews() {
		allStateText.setTextColor(getResources().getColor(
				R.color.ccitextblack));
		onlineStateText.setTextColor(getResources().getColor(
				R.color.ccitextblack));
		offlineStateText.setTextColor(getResources().getColor(
				R.color.ccitextblack));
		callFailStateText.setTextColor(getResources().getColor(
				R.color.ccitextblack));
		allStateImage.setVisibility(View.GONE);
		onlineStateImage.setVisibility(View.GONE);
		offlineStateImage.setVisibility(View.GONE);
		callFailStateImage.setVisibility(View.GONE);
	}

	/**
	 * Pushes conferenceState into the header and control row. Elapsed time here counts from the
	 * server's startTime and is drawn only while durationPending is set. The lock, mute-all,
	 * record and host-mode icons each follow one reused flag, and the member list is refreshed
	 * last.
	 */
	private void updateConferenceViews() {
		long currentTime = System.currentTimeMillis();
		long timeSpend = (currentTime - conferenceState.getLastSeen());
		int durationSeconds = (int) (timeSpend / 1000);
		if (durationPending
				&& conferenceState.getStatus().equals(
				Conference.ConferenceStatus.going)) {
			if (durationSeconds <= 0) {
				durationSeconds = 0;
			}
			durationText.setText(DateTimeUtils
					.formatDurationHms(durationSeconds));
			durationPending = false;
		}
		durationAllText.setText(DateTimeUtils.formatHoursMinutesCn(conferenceInfo.getMaxMembers()));
		// The counts come from onlineTerminalAmount and offlineTerminalAmount as parsed, not from
		// the sizes of the rebuilt lists.
		onlineNumText.setText(String.format(
				getResources().getString(R.string.str_online2),
				"" + conferenceState.getSeatIndex()));

		offlineNumText.setText(String.format(getResources()
				.getString(R.string.str_offline2), ""
				+ conferenceState.getNetworkQuality()));
		if (conferenceState.isHost()) {
			lockImage.setImageResource(R.drawable.lock_down);
			lockText.setText(getResources().getString(R.string.str_mc_unlocking));
		} else {
			lockImage.setImageResource(R.drawable.lock_normal);
			lockText.setText(getResources().getString(R.string.str_mc_locking));
		}
		if (conferenceState.isConnected()) {
			muteImage.setImageResource(R.drawable.silent_down);
			muteAllText.setText(getResources().getString(R.string.str_unmute));
		} else {
			muteImage.setImageResource(R.drawable.silent_normal);
			muteAllText.setText(getResources().getString(R.string.str_mute_all));
		}
		// A positive attribute id sets the checked state and its negation clears it. While
		// recording the array is {state_checked}, otherwise {-state_checked}, which picks the
		// matching state of the record drawable.
		int[] stateSet = {(conferenceState.isMicOn() ? 1 : -1) * android.R.attr.state_checked};
		recordImage.setImageState(stateSet, true);
		if (conferenceState.isMicOn()) {
			ringImage.setImageResource(R.drawable.shape_ring_red);
			recordText.setText(getString(R.string.recording));
			recordText.setTextColor(getResources().getColor(R.color.cci_ff4824));
		} else {
			ringImage.setImageResource(R.drawable.shape_ring_white);
			recordText.setText(getString(R.string.str_StartRecord));
			recordText.setTextColor(getResources().getColor(R.color.cciwhite));
		}

		// isSelected is true when an online member holds the main flag, so the button then offers
		// a switch back to discussion mode.
		if (!conferenceState.isSelected()) {
			hostImage.setImageResource(R.drawable.shezhizhuhua);
			hostText.setText(getResources().getString(R.string.str_host_mode));
		} else {
			hostImage.setImageResource(R.drawable.quxiaozhuhua);
			hostText.setText(getResources().getString(R.string.str_discuss_mode));
		}
		memberAdapter.notifyDataSetChanged();
	}

	private void setAutoMuteToggle(boolean silence) {
		if (silence) {
			autoToggle.setToggleOn();
		} else {
			autoToggle.setToggleOff();
		}
	}

	//全员静音
	private void switchMuteAll() {
		// Sends the current allMuted value and leaves the flip to onMuteAllSwitched, so the local
		// flag changes only after a success callback. State is queried again afterwards to pick up
		// the members' mute flags.
		ConferenceApi3.switchMuteAll(conferenceState.getName(), allMuted, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("apiSwitchMuteAll").d(s.toString());
				onMuteAllSwitched();
				queryMeetingStateById(conferenceInfo.getSubject());
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("apiSwitchMuteAll Error").d(msg.toString());
			}
		});
	}

	/**
	 * Same toggle through the token API, but here the reply's success field decides. A failure
	 * message is shown only when it is not blank after trimming.
	 */
	private void switchMuteAllNoAccount() {
		ConferenceApi.switchMuteAll(conferenceState.getName(), noAccountToken, allMuted, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountParticipantAudioMute").d(s.toString());

				JSONObject result = (JSONObject) s;
				try {
					if (result.getBoolean("success")) {
						onMuteAllSwitched();
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountParticipantAudioMute Error").d(msg.toString());
			}
		});
	}

	/**
	 * Flips allMuted and stamps muteChangedTime, so parseConferenceState ignores the server's
	 * guestsMuted for the next 8 seconds. After a mute the method returns once the toast is shown,
	 * and the icon waits for the next updateConferenceViews. After an unmute the icon is also set
	 * directly on the UI thread.
	 */
	private void onMuteAllSwitched() {
		notifyCallMoreAdapter();
		allMuted = (!allMuted);
		muteChangedTime = System.currentTimeMillis();
		if (allMuted) {
			CommonUtils
					.showToast(getApplicationContext(), getResources().getString(R.string.str_all_mute_success));
			return;
		}
		CommonUtils.showToast(getApplicationContext(),
				getResources().getString(R.string.str_all_unmute_success));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (allMuted) {
					muteImage.setImageResource(R.drawable.silent_down);
				} else {
					muteImage.setImageResource(R.drawable.silent_normal);
				}
			}
		});
	}

	//画面管理
	private void showScreenModePopup() {
		// Full-screen focusable popup. bindScreenModeViews wires its five images to onClick and
		// highlights the current mode.
		View popupView = getLayoutInflater().inflate(
				R.layout.popup_mc_screenmode, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		bindScreenModeViews(popupView);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Sets all five layout icons to their unselected drawables. The popup images must already be
	 * bound by bindScreenModeViews.
	 */
	private void resetScreenModeImages() {
		screenMode1Image.setImageResource(R.drawable.one);
		screenMode2Image.setImageResource(R.drawable.four);
		screenMode3Image.setImageResource(R.drawable.seven);
		screenMode4Image.setImageResource(R.drawable.twenty_one);
		screenMode5Image.setImageResource(R.drawable.twenty_two);
	}

	/**
	 * The lock flag lives in isHost, so a locked meeting sends the unlock request and an unlocked
	 * one sends the lock request. The reply's message is shown and a refresh is forced; a reply
	 * that is not JSON is only logged.
	 */
	private void switchLock() {
		ConferenceApi2.switchLock(
				conferenceState.isHost() ? R.string.api_unlock_meeting
						: R.string.api_lock_meeting,
				conferenceState.getName(),
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(Object s) {
						Log.d("changeMeetingRoomState response", s.toString());
						try {
							JSONObject result = new JSONObject(
									s.toString());
							handleLockResponse(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg) {
						if (!CommonUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(),
									msg);
						}
					}
				});
	}

	/**
	 * Same toggle as switchLock, but a reply with success false shows the server message and skips
	 * the refresh.
	 */
	private void switchLockNoAccount() {
		ConferenceApi.switchLock(conferenceState.isHost()
						? R.string.api_noaccount_unlock_meeting
						: R.string.api_noaccount_lock_meeting,
				conferenceState.getName(), noAccountToken,
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(Object s) {
						Logger.t("noAccountChangeMeetingRoomState response").d(s.toString());

						try {
							JSONObject result = new JSONObject(
									s.toString());
							if (result.getBoolean("success")) {
								handleLockResponse(result);
							} else {
								String msg = result.getString("msg");
								if (!CommonUtils.isEmpty(msg)) {
									CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String msg) {
						if (!CommonUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(),
									msg);
						}
					}
				});
	}

	/**
	 * Throws when the reply has no msg field, and the caller's catch then skips the refresh too.
	 */
	private void handleLockResponse(JSONObject result) throws JSONException {
		CommonUtils.showToast(this, result.getString("msg"));
		refreshNow();
	}

	//发送指令切换画面
	private void applyScreenMode(String mode) {
		// mode is one of the names one to five that updateScreenModeView understands. The header
		// changes only after the refresh that a successful reply triggers.
		ConferenceApi3.setScreenMode(conferenceState.getName(), mode, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("setScreenMode").d(s.toString());
				handleScreenModeResponse(s);
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("setScreenMode").d(msg.toString());
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(),
							msg);
				}
			}
		});
	}

	/**
	 * Pending ConferenceApi requests are cancelled before the new layout is sent.
	 */
	private void applyScreenModeNoAccount(String mode) {
		ConferenceApi.cancelAllRequests();
		ConferenceApi.setScreenMode(conferenceState.getName(), mode, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountSetScreenMode").d(s.toString());
				JSONObject result = (JSONObject) s;
				handleScreenModeResponse(s);
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountSetScreenMode").d(msg.toString());
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(),
							msg);
				}
			}
		});
	}

	/**
	 * The server message is shown whatever the outcome; only a success forces a refresh.
	 */
	private void handleScreenModeResponse(Object s) {
		try {
			JSONObject result = new JSONObject(s.toString());
			CommonUtils.showToast(this, result.getString("msg"));
			if (result.getBoolean("success")) {
				refreshNow();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the screen-mode name to the header icon and label. Any name other than two to five,
	 * including one, falls to the single-screen default.
	 */
	private void updateScreenModeView() {
		if (screenModeImage != null && screenModeText != null) {
			String setScreenMode = conferenceState.getAvatar();
			switch (setScreenMode) {
			case "two":
				screenModeImage.setImageResource(R.drawable.sevens);
				screenModeText.setText(getResources().getString(
						R.string.str_screenmode_17));
				break;
			case "three":
				screenModeImage.setImageResource(R.drawable.fours);
				screenModeText.setText(getResources().getString(
						R.string.str_screenmode_4));
				break;
			case "four":
				screenModeImage.setImageResource(R.drawable.twenty_ones);
				screenModeText.setText(getResources().getString(
						R.string.str_screenmode_121));
				break;
			case "five":
				screenModeImage.setImageResource(R.drawable.twenty_twos);
				screenModeText.setText(getResources().getString(
						R.string.str_screenmode_221));
				break;
			case "one":
			default:
				screenModeImage.setImageResource(R.drawable.ones);
				screenModeText.setText(getResources().getString(
						R.string.str_screenmode_1));
				break;
			}
		}
	}

	private void closePage() {
		finish();
	}

	//分享
	private void showSharePopup() {
		// Any touch on the popup root dismisses it. Returning false lets the touch continue to the
		// share buttons, whose clicks onClick handles.
		View popupView = getLayoutInflater().inflate(
				R.layout.popup_share_vertical, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		bindInviteViews(popupView);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopup();
				return false;
			}
		});
	}

	/**
	 * Opens the contact picker in multi-select meeting mode with empty preselections. The picked
	 * contacts come back to onActivityResult under REQUEST_PICK_CONTACTS.
	 */
	private void openChooseContact() {
		Intent intent = new Intent(this, NewChooseContactActivity.class);
		intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
		intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
		intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, true);
		intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, new ArrayList<ContactDetail>());
		intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
		intent.putExtra("defaultHost", new ContactDetail());
		startActivityForResult(intent, BroadcastConstants.REQUEST_PICK_CONTACTS);
	}

	//刷新会议状态
	private void refreshNow() {
		// Drops any pending run of refreshRunnable and runs it next, which restarts its 5-second
		// cadence from now. Because the runnable queries only while STOMP is not connected, with a
		// live socket this restarts the loop without sending a request.
		uiHandler.removeCallbacks(refreshRunnable);
		uiHandler.post(refreshRunnable);
	}

	/**
	 * Only the most recently opened popup is tracked, because every show method overwrites
	 * popupWindow.
	 */
	private void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	//取消与会的发言人
	private void cancelSpeaker() {
		// The popup closes before the request is sent. Success forces a refresh, and the success
		// toast appears only when speakerToastEnabled was set by the host-mode button.
		dismissPopup();
		ConferenceApi3.cancelSpeaker(conferenceInfo.getSubject(), new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("cancelSpeaker").i(s.toString());
				refreshNow();
				if (speakerToastEnabled) {
					CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_cancel_speaker_success));
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("cancelSpeaker").i(msg.toString());
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(),
							msg);
				}
			}
		});
	}

	/**
	 * Token variant: the reply's success field decides between refreshing and showing the server
	 * message, which is skipped when blank.
	 */
	private void cancelSpeakerNoAccount() {
		dismissPopup();
		ConferenceApi.cancelSpeaker(conferenceInfo.getSubject(), noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountCancelSpeaker").i(s.toString());
				JSONObject result = (JSONObject) s;
				try {
					if (result.getBoolean("success")) {
						refreshNow();
						if (speakerToastEnabled) {
							CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_cancel_speaker_success));
						}
					} else {
						String msg = result.getString("msg");
						if (!TextUtils.isEmpty(msg.trim())) {
							CommonUtils.showToast(getApplicationContext(), msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountCancelSpeaker").i(msg.toString());
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(),
							msg);
				}
			}
		});
	}

	/**
	 * Called from onPause. The client is disconnected and then released, and onResume later builds
	 * a new one through connectStomp.
	 */
	private void disconnectStomp() {
		if (stompClient != null) {
			stompClient.disconnect();
			stompClient.release();
		}
	}

	//更多
	private void showMorePopup() {
		// Offers extend, lock, end, speak control and a direct SIP-style call. Any touch on the
		// root dismisses it after the touch passes on.
		View popupView = getLayoutInflater().inflate(R.layout.popup_mc_more, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		bindMorePopup(popupView, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopup();
				return false;
			}
		});
	}

	//拨打sfb
	private void showCallSfbDialog() {
		// Calls one typed address as a guest with protocol mssip. For example, typing abc produces
		// the call entry {address: abc, guest: true, protocolType: mssip}.
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
		final ClearEditText editText = (ClearEditText) dialogView.findViewById(R.id.dialog_edit);
		editText.setHint(getResources().getString(R.string.str_call_sfb_notice));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setMessage(this.getString(R.string.str_call_sfb));
		builder.setPositiveButton(this.getString(R.string.str_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ArrayList<CallAccount> accountArrayList = new ArrayList<>();
				CallAccount account = new CallAccount();
				account.setDomain(editText.getText().toString().trim());
				account.setKeepAlive(true);
				account.setProtocol("mssip");
				accountArrayList.add(account);
				if (noAccountMode) {
					callTerminalsNoAccount(buildCallAddresses(accountArrayList));
				} else {
					callTerminals(buildCallAddresses(accountArrayList));
				}
			}
		});
		builder.setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	//批量呼叫
	private void showCallMorePopup() {
		// Polling stops before binding because each state parse clears callableList and
		// selectedCallList, which would wipe the selection the user is building. The call and
		// close buttons restart it with refreshNow.
		View popupView = getLayoutInflater().inflate(R.layout.popup_mc_callmore, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		uiHandler.removeCallbacks(refreshRunnable);
		bindCallMorePopup(popupView, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Safe to call when the batch popup has never been opened, because the adapter is then null
	 * and nothing happens.
	 */
	private void notifyCallMoreAdapter() {
		if (callMoreAdapter != null) {
			callMoreAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing before the batch-call popup has been bound.
	 */
	private void updateSelectAllImage(boolean chooseAll) {
		if (chooseAllImage == null) {
			return;
		}
		if (chooseAll) {
			chooseAllImage.setImageResource(R.drawable.icon_butto_pre);
		} else {
			chooseAllImage.setImageResource(R.drawable.icon_butto_nor);
		}
	}

	private void notifyOnlineAdapter() {
		if (onlineAdapter != null) {
			onlineAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Calls every checked account in one request, then closes the popup and restarts polling. With
	 * nothing checked, only a warning is shown and the popup stays open.
	 */
	private void callSelected() {
		if (selectedCallList.size() > 0) {
			if (noAccountMode) {
				callTerminalsNoAccount(buildCallAddresses(selectedCallList));
			} else {
				callTerminals(buildCallAddresses(selectedCallList));
			}
			dismissPopup();
			refreshNow();
		} else {
			CommonUtils.showToast(getApplicationContext(), getString(R.string.str_select_warning));
		}
	}

	/**
	 * True when every callable account carries the srtp flag used as its checkmark; an empty list
	 * counts as all selected.
	 */
	private boolean isAllCallableSelected() {
		for (CallAccount item : callableList) {
			if (!item.isSrtp()) {
				return false;
			}
		}
		return true;
	}

	//选择新发言人
	private void showSpeakerPopup() {
		// Lists the online members for choosing a speaker, with polling stopped so onlineList is
		// not rebuilt under the open list. Tap-outside dismissal is wired only when the
		// orientation equals 2, the landscape value in Configuration.
		View popupView = getLayoutInflater().inflate(R.layout.popup_mc_speaker_set, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		uiHandler.removeCallbacks(refreshRunnable);
		bindSpeakerPopup(popupView, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		getResources().getConfiguration();
		if (2 == getResources().getConfiguration().orientation) {
			popupView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismissPopup();
					return false;
				}
			});
		}
	}

	//发言控制
	private void showSpeakControlPopup() {
		// Shows the pending speak requests. The poll is stopped, but one state query is sent right
		// away so the list and its count match the server. parseSpeakings notifies this popup's
		// adapter when that reply arrives.
		View popupView = getLayoutInflater().inflate(R.layout.popup_mc_speak_control, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw);
		uiHandler.removeCallbacks(refreshRunnable);
		bindSpeakControlPopup(popupView, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		refreshMeetingState();//更新会议成员状态
	}

	/**
	 * The agree and refuse bar is visible only while at least one applicant is checked.
	 */
	private void updateSpeakControlViews() {
		if (speakBtnControlLayout != null) {
			speakBtnControlLayout.setVisibility(View.GONE);
			for (ConferenceApplicant item : speakControlItems) {
				if (item.isSelected()) {
					speakBtnControlLayout.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
		if (speakControlAdapter != null) {
			speakControlAdapter.notifyDataSetChanged();
		}
	}

	//订阅会议消息
	private void subscribeMeetingMessages() {
		// Subscribes to the meeting's topic, built from the api_websocket_message template and the
		// conference subject. Each payload is parsed to JSON on the subscription thread and then
		// applied on the UI thread, because parseConferenceState touches views. stompClient must
		// already be set, which connectStomp ensures by calling this last.
		stompClient.topic(String.format(getResources().getString(R.string.api_websocket_message), conferenceInfo.getSubject())).subscribe(stompMessage -> {
			JSONObject jMessage = new JSONObject(stompMessage.getPayload());
			Logger.t("stompMessage").i("Receive: " + jMessage.toString());
			runOnUiThread(() -> {
				try {
					parseConferenceState(jMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			});
		});
	}

	//按联系人名查找成员
	private CallAccount findAccountByContact(ContactDetail contact) {
		// Matches the contact's phone against each member's user name in the filtered memberList,
		// so a member hidden by the active filter is not found. Returns null when nothing matches.
		for (int i = 0; i < memberList.size(); i++) {
			if (contact.getPhone().equals(memberList.get(i).getUserName())) {
				return memberList.get(i);
			}
		}
		return null;
	}

	/**
	 * time is added to the total duration only after a successful reply. The loading dialog is
	 * dismissed on every outcome.
	 */
	private void extendMeetingTime(final int time) {
		ConferenceApi2.extendMeetingTime(conferenceInfo.getSubject(), time, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				DialogUtils.dismissDialog(loadingDialog);
				Logger.t("extendMeetingTime result").d(s.toString());
				JSONObject result = (JSONObject) s;
				handleExtendResult(result, time);
			}

			@Override
			public void onFailure(String msg) {
				DialogUtils.dismissDialog(loadingDialog);
			}
		});
	}

	/**
	 * Highlights the current mode. The image order differs from the name order: one is image 1,
	 * three is image 2, two is image 3, and four and five are images 4 and 5, matching the names
	 * onClick sends. An unknown mode leaves all five unselected.
	 */
	private void bindScreenModeViews(View view) {
		screenMode1Image = (ImageView) view.findViewById(R.id.mc_screenmode1_image);
		screenMode2Image = (ImageView) view.findViewById(R.id.mc_screenmode2_image);
		screenMode3Image = (ImageView) view.findViewById(R.id.mc_screenmode3_image);
		screenMode4Image = (ImageView) view.findViewById(R.id.mc_screenmode4_image);
		screenMode5Image = (ImageView) view.findViewById(R.id.mc_screenmode5_image);
		screenMode1Image.setOnClickListener(this);
		screenMode2Image.setOnClickListener(this);
		screenMode3Image.setOnClickListener(this);
		screenMode4Image.setOnClickListener(this);
		screenMode5Image.setOnClickListener(this);
		resetScreenModeImages();
		String setScreenMode = conferenceState.getAvatar();
		int arg = -1;
		switch (setScreenMode) {
			case "one":
				arg = 0;
				break;
			case "two":
				arg = 2;
				break;
			case "three":
				arg = 1;
				break;
			case "four":
				arg = 3;
				break;
			case "five":
				arg = 4;
				break;
		}
		switch (arg) {
			case 0:
				screenMode1Image.setImageResource(R.drawable.one_down);
				break;
			case 1:
				screenMode2Image.setImageResource(R.drawable.four_down);
				break;
			case 2:
				screenMode3Image.setImageResource(R.drawable.seven_down);
				break;
			case 3:
				screenMode4Image.setImageResource(R.drawable.twenty_one_down);
				break;
			case 4:
				screenMode5Image.setImageResource(R.drawable.twenty_two_down);
				break;
			default:
				break;
		}
		view.findViewById(R.id.mc_close_popup_image).setOnClickListener(this);
	}

	/**
	 * Builds the online-member menu from the flags as parsed. enabled holds audioRxMuted, so a
	 * muted member is offered unmute. autoRegister holds mainFlag, so the current speaker is
	 * offered cancel. keepAlive holds guest, so a non-guest is offered cancel host. Each action
	 * picks the account or token API.
	 */
	private void bindMemberPopup(View view, final int index, PopupWindow popupWindow) {
		TextView muteText = (TextView) view.findViewById(R.id.mc_member_mute_text);
		final CallAccount account = memberList.get(index);
		if (account.isEnabled()) {
			muteText.setText(getResources().getString(R.string.str_unmute));
		} else {
			muteText.setText(getResources().getString(R.string.str_mute));
		}
		muteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchMemberAudio(account);
			}
		});
		TextView hangupText = (TextView) view.findViewById(R.id.mc_member_hangup_text);
		hangupText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noAccountMode) {
					hangupTerminalNoAccount(account);
				} else {
					hangupTerminal(account);
				}
			}
		});
		TextView speakerSetText = (TextView) view.findViewById(R.id.mc_member_speaker_text);
		if (account.isAutoRegister()) {
			speakerSetText.setText(getResources().getString(R.string.str_cancel_speaker));
		} else {
			speakerSetText.setText(getResources().getString(R.string.str_set_as_speaker));
		}
		speakerSetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (account.isAutoRegister()) {
					if (noAccountMode) {
						cancelSpeakerNoAccount();
					} else {
						cancelSpeaker();
					}
				} else {
					dismissPopup();
					if (noAccountMode) {
						setSpeakerNoAccount(account);
					} else {
						setSpeaker(account);
					}
				}
			}
		});
		TextView hostSetText = (TextView) view.findViewById(R.id.mc_member_host_text);
		if (!account.isKeepAlive()) {
			hostSetText.setText(getResources().getString(R.string.str_cancel_host));
		} else {
			hostSetText.setText(getResources().getString(R.string.str_set_as_host));
		}
		hostSetText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallAccount item = account;
				if (noAccountMode) {
					switchHostNoAccount(item);
				} else {
					setAsHost(item);
				}
			}
		});
		TextView delText = (TextView) view.findViewById(R.id.mc_member_del_text);
		delText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noAccountMode) {
					deleteTerminalNoAccount(account);
				} else {
					deleteTerminal(account);
				}
			}
		});
		TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
	}

	/**
	 * The lock label is chosen from the lock flag when the popup opens. The extend, lock, end,
	 * speak-control and call entries each close this popup before acting.
	 */
	private void bindMorePopup(View view, final PopupWindow popupWindow) {
		TextView delayText = (TextView) view.findViewById(R.id.mc_delay_text);
		delayText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				showExtendTimeDialog();
			}
		});
		TextView lockText = (TextView) view.findViewById(R.id.mc_lock_text);
		if (conferenceState.isHost()) {
			lockText.setText(getResources().getString(R.string.str_mc_unlocking));
		} else {
			lockText.setText(getResources().getString(R.string.str_mc_locking));
		}

		lockText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noAccountMode) {
					switchLockNoAccount();
				} else {
					switchLock();
				}
				dismissPopup();
			}
		});
		TextView endText = (TextView) view.findViewById(R.id.mc_end_text);
		endText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				showEndMeetingDialog();
			}
		});

		TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		view.findViewById(R.id.mc_speak_control_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				showSpeakControlPopup();
			}
		});
		view.findViewById(R.id.mc_call_sfb_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				showCallSfbDialog();
			}
		});
	}

	/**
	 * Redial sends a single call entry built by buildCallAddresses; delete removes the terminal
	 * from the meeting.
	 */
	private void bindCallFailPopup(View view, final CallAccount account, PopupWindow popupWindow) {
		TextView redialText = (TextView) view.findViewById(R.id.mc_member_redial_text);
		redialText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<CallAccount> accountArrayList = new ArrayList<CallAccount>();
				accountArrayList.add(account);
				if (noAccountMode) {
					callTerminalsNoAccount(buildCallAddresses(accountArrayList));
				} else {
					callTerminals(buildCallAddresses(accountArrayList));
				}
			}
		});
		TextView delText = (TextView) view.findViewById(R.id.mc_member_del_text);
		delText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noAccountMode) {
					deleteTerminalNoAccount(account);
				} else {
					deleteTerminal(account);
				}
			}
		});
		TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
	}

	/**
	 * Shown for a connected WebRTC member. The answer is sent back as accepted or refused for that
	 * member's address.
	 */
	private void showSpeakApplyDialog(final CallAccount account) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String dialogPositive = this.getString(R.string.str_agree);
		String dialogNegative = this.getString(R.string.str_disagree);
		builder.setTitle(String.format(getString(R.string.str_apply_speaking), account.getUserName()))
				.setPositiveButton(dialogPositive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						replyApplicant(account, "accepted");
					}
				}).setNegativeButton(dialogNegative, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						replyApplicant(account, "refused");//返回拒绝提示
					}
				}).create();
		builder.show();
	}

	/**
	 * Wraps one address in a ConferenceApplicant list so the same JSON builder as the batch reply
	 * can be used.
	 */
	private void replyApplicant(CallAccount account, String accepted) {
		ArrayList<ConferenceApplicant> participants = new ArrayList<>();
		ConferenceApplicant item = new ConferenceApplicant();
		item.setParticipantAddress(account.getDomain());
		participants.add(item);
		JSONArray terminals = VideoNewActivity.toParticipantJson(participants);
		if (noAccountMode) {
			handleApplyNoAccount(terminals, accepted);
		} else {
			handleApply(terminals, accepted);
		}
	}

	/**
	 * Acts on the first contact matched by a voice search and then shows feedback text for the
	 * command. Only vcall works for contacts outside the meeting. The other commands need a member
	 * whose user name equals the contact's phone; without one they do nothing but still show the
	 * feedback. Unknown intents return without feedback.
	 */
	private void handleContactCommand(ContactDetail contact, String textX) {
		CallAccount account = findAccountByContact(contact);
		String textY;
		switch (textX) {
		case "vcall":
			JSONArray terminals = new JSONArray();
			JSONObject terminal = new JSONObject();
			try {
				// The terminal name is the phone unless that is blank, in which case the address
				// is used.
				terminal.put("name", (CommonUtils.isEmpty(contact.getPhone().trim()) ? contact.getHospital() : contact.getPhone()));
				terminal.put("address", contact.getHospital());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			terminals.put(terminal);
			if (noAccountMode) {
				callTerminalsNoAccount(terminals);
			} else {
				callTerminals(terminals);
			}
			ArrayList<ContactDetail> contacts = new ArrayList<>();
			contacts.add(contact);
			noticeContacts(contacts);
			textY = "呼叫" + contact.getPhone();
			break;
		case "vsethost":
			if (account != null) {
				// keepAlive false means the member is already host, so asking to set host only
				// shows a hint.
				if (!account.isKeepAlive()) {
					showCenterToast(getString(R.string.str_sethost_hint));
				} else {
					if (noAccountMode) {
						switchHostNoAccount(account);
					} else {
						setAsHost(account);
					}
				}
			}
			textY = "将" + contact.getPhone() + "设为主持人";
			break;
		case "vsetmainscreen":
			// autoRegister is the main-flag state, so the main screen is set only for a member who
			// does not already hold it.
			if (account != null) {
				if (account.isAutoRegister()) {
					showCenterToast(contact.getPhone() + getString(R.string.str_manflag_hint2));
				} else {
					dismissPopup();
					if (noAccountMode) {
						setSpeakerNoAccount(account);
					} else {
						setSpeaker(account);
					}

				}
			}
			textY = "设置主画面";
			break;
		// Cancelling host applies only to a member who is host now, meaning keepAlive is false. It
		// uses the same host call as setting host.
		case "vcancelhost":
			if (account != null) {
				if (!account.isKeepAlive()) {
					if (noAccountMode) {
						switchHostNoAccount(account);
					} else {
						setAsHost(account);
					}
				} else {
					showCenterToast(getString(R.string.str_sethost_hint3));
				}
			}
			textY = "将" + contact.getPhone() + "设为主持人";
			break;

		case "vcanclemainscreen":
			if (account != null) {
				if (account.isAutoRegister()) {
					if (noAccountMode) {
						cancelSpeakerNoAccount();
					} else {
						cancelSpeaker();
					}
				} else {
					showCenterToast(contact.getPhone() + getString(R.string.str_manflag_hint2));
				}
			}
			textY = "取消设置主画面";
			break;
		// enabled holds audioRxMuted, so mute is sent only for an unmuted member and unmute only
		// for a muted one. switchMemberAudio sends the opposite of the current flag.
		case "vmute":
			if (account != null) {
				if (!account.isEnabled()) {
					switchMemberAudio(account);
				}
			}
			textY = "静音" + contact.getPhone();
			break;
		case "vunmute":
			if (account != null) {
				if (account.isEnabled()) {
					switchMemberAudio(account);
				}
			}
			textY = "取消静音" + contact.getPhone();
			break;
		case "vkick":
			if (account != null) {
				if (noAccountMode) {
					hangupTerminalNoAccount(account);
				} else {
					hangupTerminal(account);
				}
			}
			textY = "断开" + contact.getPhone();
			break;
		default:
			return;
		}
		showOperation(textY);//显示输入指令
	}

	/**
	 * On success the state is refreshed and a non-empty server message is shown. On failure, code
	 * 509 opens the storage dialog, 510 shows a permission message, and any other code shows the
	 * server text.
	 */
	private void handleRecordResponse(Object s) {
		try {
			JSONObject json = new JSONObject(s.toString());
			if (json.getBoolean("success")) {
				refreshNow();
				if (!CommonUtils.isEmpty(json.getString("msg"))) {
					CommonUtils.showToast(getApplicationContext(), json.getString("msg"));
				}
			} else {
				switch (json.getInt("code")) {
					case 509:
						showRecordMemoryErrorDialog();
						break;
					case 510:
						CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_record_permission_error));
						break;
					default:
						CommonUtils.showToast(getApplicationContext(), json.getString("msg"));
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * requestId is the string resource id that picked the endpoint, so comparing it tells end
	 * requests apart. On success, if the floating video window is showing this same session, its
	 * call is ended; the detail screen, if alive, and this screen are both finished. The message
	 * toast shows in every parsed case, with a generic error text when msg is empty or the literal
	 * null.
	 */
	private void handleEndMeetingResponse(Object s, int requestId) {
		try {
			JSONObject json = new JSONObject(s.toString());
			if (json.getBoolean("success")) {
				if (requestId == R.string.api_end_meeting || requestId == R.string.api_noaccount_end_meeting) {
					if (FloatVideoWindow.getInstance().isShowing()) {
						if (MyApplication.getInstance().getCachedSessionId().equals(conferenceInfo.getHostAvatar())) {
							FloatVideoWindow.getInstance().endCall();
						}
					}
				}
				if (ConferenceDetailActivity.getInstance() != null) {
					ConferenceDetailActivity.getInstance().finish();
				}
				closePage();
			}
			String msg = json.getString("msg");
			if (msg.isEmpty() || msg.equalsIgnoreCase(null) || msg.equalsIgnoreCase("null")) {
				msg = getResources().getString(R.string.str_error_request);
			}
			CommonUtils.showToast(this, msg);
		} catch (JSONException e) {
		}
	}

	/**
	 * Pending ConferenceApi requests are cancelled before the token query is sent.
	 * handleMeetingStateResult closes the screen when the server reports failure.
	 */
	private void queryMeetingState(String subject, String token) {
		ConferenceApi.cancelAllRequests();
		ConferenceApi.queryMeetingById(subject, token, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("queryMeetStateByIdAndToken").d(s.toString());
				JSONObject result = (JSONObject) s;
				handleMeetingStateResult(result);
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("queryMeetStateByIdAndTokenError").d(msg.toString());
			}
		});
	}

	//通知被邀请的联系人
	private void noticeContacts(ArrayList<ContactDetail> contactsList) {
		// Builds one notice entry per contact. The id comes from location only for priority 0
		// contacts, which parseContacts assigns when source is not 1. phone and email come from
		// the department and nickname fields, which parseContacts filled from the result's phone
		// and email.
		JSONArray contacts = new JSONArray();
		for (ContactDetail contact : contactsList) {
			JSONObject terminal = new JSONObject();
			try {
				if ("0".equals(contact.getPriority())) {
					terminal.put("id", contact.getLocation());
				}
				terminal.put("phone", contact.getDepartment());
				terminal.put("email", contact.getNickname());
				contacts.put(terminal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (noAccountMode) {
			noticeTerminalsNoAccount(contacts);
		} else {
			noticeTerminals(contacts);
		}
	}

	/**
	 * Success forces a refresh; failures are only logged.
	 */
	private void noticeTerminals(JSONArray contacts) {
		ConferenceApi3.noticeTerminal(conferenceInfo.getSubject(), contacts, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.d("apiNoticeTerminal", response.toString());
				refreshNow();
			}

			@Override
			public void onFailure(String msg) {
				Log.d("apiNoticeTerminal", msg);
			}
		});

	}

	/**
	 * After a successful reply with no connected STOMP socket, the next poll is rescheduled to
	 * 3000 ms from now so the answered requests drop out of the list. With a live socket the push
	 * updates the list instead.
	 */
	private void handleApplyNoAccount(JSONArray participants, String accepted) {
		ConferenceApi.cancelAllRequests();
		ConferenceApi.handleApply(conferenceInfo.getSubject(), participants, accepted, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountCallApiHandleApply").i(s.toString());
				if (!(stompClient != null && stompClient.isConnected())) {
					uiHandler.removeCallbacks(refreshRunnable);
					uiHandler.postDelayed(refreshRunnable, 3000);
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountCallApiHandleApply").i(msg.toString());
			}
		});
	}

	/**
	 * On success the time is added to the total duration before redrawing; for example, 60
	 * extended by 30 shows 90. A non-empty server message is shown as it is. Only an empty message
	 * or the literal null is replaced by the local success or failure text.
	 */
	private void handleExtendResult(JSONObject result, int time) {
		try {
			String msg = result.getString("msg");
			if (result.getBoolean("success")) {
				conferenceInfo.setMaxMembers(conferenceInfo.getMaxMembers() + time);
				updateConferenceViews();
				if (msg.isEmpty() || msg.equalsIgnoreCase(null) || msg.equalsIgnoreCase("null")) {
					msg = getResources().getString(R.string.str_extend_time_success);
				} else {
					CommonUtils.showToast(this, msg);
					return;
				}
			} else {
				if (msg.isEmpty() || msg.equalsIgnoreCase(null) || msg.equalsIgnoreCase("null")) {
					msg = getResources().getString(R.string.str_extend_time_fail);
				} else {
					CommonUtils.showToast(this, msg);
					return;
				}
			}
			CommonUtils.showToast(this, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * On failure the toggle is put back to conferenceInfo.isMute, the last value the server sent,
	 * which undoes the optimistic move.
	 */
	private void handleSwitchSilenceResult(JSONObject result, boolean silence) {
		try {
			if (result.getBoolean("success")) {
				setAutoMuteToggle(silence);
			} else {
				String msg = result.getString("msg");
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(),
							result.getString("msg"));
				}
				setAutoMuteToggle(conferenceInfo.isMute());
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//加入和切换会议
	private void connectStomp() {
		// Creates a fresh STOMP client of the JWS connection type for the portal socket URL,
		// connects it and sets a 10000 ms heartbeat. Its lifecycle is watched on the main thread.
		// An error triggers reconnect at most 3 times in a row, and reaching OPENED resets the
		// count, so the cap applies per outage. The topic subscription follows at once, without
		// waiting for OPENED.
		MyApplication app = MyApplication.getInstance();
		stompClient = StompClientFactory.createClient(StompClientFactory.ConnectionType.JWS, app.buildWsUrl(R.string.api_websocket));
		Logger.t("stompurl").d(app.buildWsUrl(R.string.api_websocket));

		stompClient.connect();
		stompClient.setHeartbeat(10000);
		stompClient.lifecycle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(lifecycleEvent -> {
			switch (lifecycleEvent.getType()) {
			case OPENED:
				reconnectCount = 0;
				Logger.t("stomp").i("Connect: stomp connection opened!");
				break;
			case ERROR:
				// 最多重连3次
				if (reconnectCount < 3) {
					reconnectCount++;
					stompClient.reconnect();
				}
				Logger.t("stomp").e("Connect: Error occured!", lifecycleEvent.getException());
				break;
			case CLOSED:
				Logger.t("stomp").i("Connect: stomp connection closed!");
				break;
			default:
				break;
			}
		});
		subscribeMeetingMessages();
	}

	/**
	 * Creates the agent once and reuses it. When creation fails it shows a toast and returns
	 * false, so the caller skips starting recognition.
	 */
	private boolean createAiuiAgent() {
		if (aiuiAgent == null) {
			Log.i(tag, "create aiui agent");
			aiuiAgent = AIUIAgent.createAgent(this, readAiuiParams(), aiuiListener);
		}
		if (aiuiAgent == null) {
			CommonUtils.showToast(this, "创建 AIUI Agent 失败！");
		}
		return (aiuiAgent != null);
	}

	/**
	 * Reads the whole config asset into a buffer sized by available() and round-trips it through
	 * JSONObject. On an IO error the result is empty; on a JSON error the raw file text is
	 * returned unchanged.
	 */
	private String readAiuiParams() {
		String params = "";
		AssetManager assetManager = getResources().getAssets();
		try {
			InputStream ins = assetManager.open("cfg/" + "aiui_phone.cfg");
			byte[] buffer = new byte[ins.available()];
			ins.read(buffer);
			ins.close();
			params = new String(buffer);
			JSONObject paramsJson = new JSONObject(params);
			params = paramsJson.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * createAiuiAgent must have succeeded first. Both messages are sent in order on every press of
	 * the voice button.
	 */
	private void startVoiceNlp() {
		if (aiuiAgent == null) {
			showCenterToast("AIUIAgent为空，请先创建");
			return;
		}
		Log.i(tag, "start voice nlp");
		// 先发送唤醒消息，改变AIUI内部状态，只有唤醒状态才能接收语音输入
		AIUIMessage wakeupMsg = new AIUIMessage(7, 0, 0, "", null);
		aiuiAgent.sendMessage(wakeupMsg);

		// 打开AIUI内部录音机，开始录音
		String params = "sample_rate=16000,data_type=audio,pers_param={\"uid\":\"\"},tag=audio-tag";
		AIUIMessage writeMsg = new AIUIMessage(22, 0, 0, params, null);
		aiuiAgent.sendMessage(writeMsg);
	}

	/**
	 * Sent when the finger is released; recognition results then arrive through aiuiListener.
	 */
	private void stopVoiceNlp() {
		if (aiuiAgent == null) {
			showCenterToast("AIUIAgent 为空，请先创建");
			return;
		}
		Log.i(tag, "stop voice nlp");

		// 停止录音
		String params = "sample_rate=16000,data_type=audio";
		AIUIMessage stopWrite = new AIUIMessage(23, 0, 0, params, null);
		aiuiAgent.sendMessage(stopWrite);
	}

	/**
	 * Opens the voice hint popup expanded. A touch on its root dismisses it.
	 */
	private void showVoiceControlPopup() {
		hintCollapsed = false;
		View popupView = getLayoutInflater().inflate(R.layout.popup_v_control, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		bindVoicePopup(popupView, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopup();
				return false;
			}
		});
	}

	/**
	 * Builds one call entry per account: the address comes from the domain, guest from keepAlive,
	 * and protocolType is added only when the account has a non-empty protocol. An entry that
	 * fails to serialize is still appended with whatever was put before the failure.
	 */
	private JSONArray buildCallAddresses(ArrayList<CallAccount> accountArrayList) {
		JSONArray callAddressArray = new JSONArray();
		for (CallAccount callAccount : accountArrayList) {
			JSONObject callAddress = new JSONObject();
			try {
				callAddress.put("address", callAccount.getDomain());
				callAddress.put("guest", callAccount.isKeepAlive());
				if (!CommonUtils.isEmpty(callAccount.getProtocol())) {
					callAddress.put("protocolType", callAccount.getProtocol());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callAddressArray.put(callAddress);
		}
		return callAddressArray;
	}

	/**
	 * Queries the state once, using the token endpoint in no-account mode. The poll loop and
	 * several handlers go through here.
	 */
	private void refreshMeetingState() {
		if (noAccountMode) {
			queryMeetingState(conferenceInfo.getSubject(), noAccountToken);
		} else {
			queryMeetingStateById(conferenceInfo.getSubject());
		}
	}

	/**
	 * Token variant of extendMeetingTime; the loading dialog is dismissed on both outcomes.
	 */
	private void extendMeetingTimeNoAccount(final int time) {
		ConferenceApi.extendConferenceTime(conferenceInfo.getSubject(), time, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				DialogUtils.dismissDialog(loadingDialog);
				Logger.t("noAccountExtendMeetingTime result").d(s.toString());
				JSONObject result = (JSONObject) s;
				handleExtendResult(result, time);
			}

			@Override
			public void onFailure(String msg) {
				DialogUtils.dismissDialog(loadingDialog);
			}
		});
	}

	private void bindInviteViews(View view) {
		view.findViewById(R.id.invite_mes_img).setOnClickListener(this);
		view.findViewById(R.id.invite_mes_text).setOnClickListener(this);
		view.findViewById(R.id.invite_weichar_img).setOnClickListener(this);
		view.findViewById(R.id.invite_weichar_text).setOnClickListener(this);
		view.findViewById(R.id.invite_ema_img).setOnClickListener(this);
		view.findViewById(R.id.invite_ema_text).setOnClickListener(this);
		view.findViewById(R.id.invite_link_img).setOnClickListener(this);
		view.findViewById(R.id.invite_link_text).setOnClickListener(this);
	}

	/**
	 * Each open creates a new adapter in mode 1 over the shared callableList. Tapping a row flips
	 * its srtp checkmark and adds it to or removes it from selectedCallList, so the two stay in
	 * step, and then updates the select-all icon.
	 */
	private void bindCallMorePopup(View view, final PopupWindow popupWindow) {
		view.findViewById(R.id.choose_all_relative).setOnClickListener(this);
		chooseAllImage = (ImageView) view.findViewById(R.id.choose_all_image);
		callMoreMode = 1;
		ListView listView = (ListView) view.findViewById(R.id.call_more_listview);
		callMoreAdapter = new McTerminalAdapter(this, callableList, 1);
		listView.setAdapter(callMoreAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (1 == callMoreMode) {
					final CallAccount item = callableList.get(position);
					if (item.isSrtp()) {
						selectedCallList.remove(item);
					} else {
						selectedCallList.add(item);
					}
					item.setSrtp(!item.isSrtp());
					notifyCallMoreAdapter();
					updateSelectAllImage(isAllCallableSelected());
				}
			}
		});
		view.findViewById(R.id.call_text).setOnClickListener(this);
		view.findViewById(R.id.close_call_more_image).setOnClickListener(this);
	}

	/**
	 * The call action is hidden for webrtc members, matching their exclusion from callableList;
	 * delete stays available for everyone.
	 */
	private void bindOfflineMemberPopup(View view, final CallAccount account, PopupWindow popupWindow) {
		TextView callText = (TextView) view.findViewById(R.id.mc_member_call_text);
		if ("webrtc".equalsIgnoreCase(account.getProtocol())) {
			callText.setVisibility(View.GONE);
		}
		callText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<CallAccount> accountArrayList = new ArrayList<CallAccount>();
				accountArrayList.add(account);
				if (noAccountMode) {
					callTerminalsNoAccount(buildCallAddresses(accountArrayList));
				} else {
					callTerminals(buildCallAddresses(accountArrayList));
				}
			}
		});
		TextView delText = (TextView) view.findViewById(R.id.mc_member_del_text);
		delText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (noAccountMode) {
					deleteTerminalNoAccount(account);
				} else {
					deleteTerminal(account);
				}
			}
		});
		TextView cancelText = (TextView) view.findViewById(R.id.mc_more_cancel_text);
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
	}

	/**
	 * On a success callback the member is removed from the shown list at once, before the forced
	 * refresh rebuilds every list.
	 */
	private void deleteTerminal(final CallAccount item) {
		dismissPopup();
		ConferenceApi3.deleteTerminal(conferenceInfo.getSubject(), item, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("delTerminal", response.toString());
				memberList.remove(item);
				memberAdapter.notifyDataSetChanged();
				refreshNow();
			}

			@Override
			public void onFailure(String msg) {
				Log.i("delTerminal", msg);
			}
		});
	}

	/**
	 * Success forces a refresh; a non-blank failure message is shown as a toast.
	 */
	private void noticeTerminalsNoAccount(JSONArray contacts) {
		ConferenceApi.noticeTerminal(conferenceInfo.getSubject(), contacts, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.d("noAccountApiNoticeTerminal", response.toString());
				JSONObject result = (JSONObject) response;
				try {
					if (result.getBoolean("success")) {
						refreshNow();
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.d("apiNoticeTerminalByToken", msg);
			}
		});
	}

	/**
	 * Pending ConferenceApi3 requests are cancelled first. After success with no connected socket,
	 * the next poll is rescheduled to 3000 ms from now.
	 */
	private void handleApply(JSONArray participants, String accepted) {
		ConferenceApi3.cancelAllRequests();
		ConferenceApi3.handleApply(conferenceInfo.getSubject(), participants, accepted, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountCallApiHandleApply").i(s.toString());
				if (!(stompClient != null && stompClient.isConnected())) {
					uiHandler.removeCallbacks(refreshRunnable);
					uiHandler.postDelayed(refreshRunnable, 3000);
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountCallApiHandleApply").i(msg.toString());
			}
		});
	}

	/**
	 * Cancels pending ConferenceApi2 requests and sends the requested auto-mute state.
	 * handleSwitchSilenceResult confirms or reverts the toggle, while a transport failure only
	 * shows the message.
	 */
	private void switchSilence(final boolean silence) {
		ConferenceApi2.cancelAllRequests();
		ConferenceApi2.switchSilenceState(conferenceInfo.getSubject(),
				silence,
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(Object s) {
						Logger.t("apiSwitchSilenceState").i(s.toString());
						handleSwitchSilenceResult((JSONObject) s, silence);
					}

					@Override
					public void onFailure(String msg) {
						Logger.t("apiSwitchSilenceState").i(msg);
						if (!CommonUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), msg);
						}
					}
				});
	}

	/**
	 * requestId is a string resource naming the endpoint. The target is the parsed state id, or
	 * the conference subject when that id is empty.
	 */
	private void startOrEndMeeting(final int requestId) {
		ConferenceApi2.startOrEndMeeting(requestId,
				conferenceState.getName().isEmpty() ? conferenceInfo.getSubject() : conferenceState.getName(),
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(Object s) {
						Logger.t("startOrEndMeeting response").d(s.toString());
						DialogUtils.dismissDialog(loadingDialog);
						handleEndMeetingResponse(s, requestId);
					}

					@Override
					public void onFailure(String msg) {
						DialogUtils.dismissDialog(loadingDialog);
						if (!CommonUtils.isEmpty(msg)) {
							CommonUtils.showToast(MeetingControlActivity.this, getResources().getString(R.string.str_error_request));
						}
					}
				}
		);
	}

	/**
	 * Creates the online adapter in mode 2. A tap records pendingSpeakerIndex, sends the
	 * set-speaker request and redraws the list; after 1000 ms it clears the index and closes the
	 * popup. The close button also restarts polling.
	 */
	private void bindSpeakerPopup(View view, final PopupWindow popupWindow) {
		ListView onlineListView = (ListView) view.findViewById(R.id.online_listview);
		onlineAdapter = new McTerminalAdapter(this, onlineList, 2);
		onlineListView.setAdapter(onlineAdapter);
		onlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				pendingSpeakerIndex = position;
				if (noAccountMode) {
					setSpeakerNoAccount(onlineList.get(position));
				} else {
					setSpeaker(onlineList.get(position));
				}
				notifyOnlineAdapter();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pendingSpeakerIndex = -1;
						dismissPopup();
					}
				}, 1000);
			}
		});

		view.findViewById(R.id.close_speaker_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
				refreshNow();
			}
		});
	}

	/**
	 * Token variant: on success the member is removed from the shown list at once and a refresh
	 * follows; otherwise a non-blank server message is shown.
	 */
	private void deleteTerminalNoAccount(final CallAccount item) {
		dismissPopup();
		ConferenceApi.deleteTerminal(conferenceInfo.getSubject(), item, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("noAccountDelTerminal", response.toString());
				JSONObject result = (JSONObject) response;
				try {
					if (result.getBoolean("success")) {
						memberList.remove(item);
						memberAdapter.notifyDataSetChanged();
						refreshNow();
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.i("noAccountDelTerminal", msg);
			}
		});
	}

	/**
	 * Pending ConferenceApi requests are cancelled before the account-mode query is sent through
	 * ConferenceApi2.
	 */
	private void queryMeetingStateById(final String subject) {
		ConferenceApi.cancelAllRequests();
		ConferenceApi2.queryMeetStatusById(subject, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("queryMeetStateById").d(s.toString());
				JSONObject result = (JSONObject) s;
				handleMeetingStateResult(result);
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("queryMeetStateById error").d(msg.toString());
			}
		});
	}

	/**
	 * The popup closes first, and success forces a refresh.
	 */
	private void inviteTerminals(JSONArray terminals) {
		dismissPopup();
		ConferenceApi3.inviteTerminal(conferenceInfo.getSubject(), terminals, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("inviteTerminal", response.toString());
				refreshNow();
			}

			@Override
			public void onFailure(String msg) {
				Log.i("inviteTerminal", msg);
			}
		});
	}

	/**
	 * A reply with success false closes this screen; a successful one passes its data object to
	 * parseConferenceState.
	 */
	private void handleMeetingStateResult(JSONObject result) {
		try {
			if (result.getBoolean("success")) {
				JSONObject data = result.getJSONObject("data");
				parseConferenceState(data);
			} else {
				closePage();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Token variant of switchSilence, with the same confirm-or-revert handling.
	 */
	private void switchSilenceNoAccount(final boolean silence) {
		ConferenceApi.cancelAllRequests();
		ConferenceApi.switchSilenceState(conferenceInfo.getSubject(), noAccountToken,
				silence,
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(Object s) {
						Logger.t("noAccountSwitchSilenceState").i(s.toString());
						handleSwitchSilenceResult((JSONObject) s, silence);
					}

					@Override
					public void onFailure(String msg) {
						Logger.t("noAccountSwitchSilenceState").i(msg);
						if (!CommonUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), msg);
						}
					}
				});
	}

	/**
	 * Token variant of startOrEndMeeting, with the same target fallback and result handling.
	 */
	private void startOrEndMeetingNoAccount(final int requestId) {
		ConferenceApi.startOrEndMeeting(requestId,
				conferenceState.getName().isEmpty() ? conferenceInfo.getSubject() : conferenceState.getName(),
				noAccountToken,
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(Object s) {
						Logger.t("noAccountStartOrEndMeeting response").d(s.toString());
						DialogUtils.dismissDialog(loadingDialog);
						handleEndMeetingResponse(s, requestId);
					}

					@Override
					public void onFailure(String msg) {
						DialogUtils.dismissDialog(loadingDialog);
						if (!CommonUtils.isEmpty(msg)) {
							CommonUtils.showToast(MeetingControlActivity.this, getResources().getString(R.string.str_error_request));
						}
					}
				}
		);
	}

	/**
	 * The title shows the count of undo requests appended to its label. Only undo rows can be
	 * checked, and each tap re-evaluates whether the agree and refuse bar is shown. Select all,
	 * agree and refuse are handled in onClick.
	 */
	private void bindSpeakControlPopup(View view, final PopupWindow popupWindow) {
		view.findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		speakControlTitleText = (TextView) view.findViewById(R.id.title_text);
		speakControlTitleText.setText(getResources().getString(R.string.str_speak_control) + undoSpeakItems.size());
		ListView listView = (ListView) view.findViewById(R.id.speak_control_list);
		speakControlAdapter = new ApplicantControlAdapter(this, speakControlItems);
		listView.setAdapter(speakControlAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if ("undo".equalsIgnoreCase(speakControlItems.get(position).getStatus())) {
					speakControlItems.get(position).setSelected(!speakControlItems.get(position).isSelected());
					updateSpeakControlViews();//检查是否显示选择发言人
				}
			}
		});
		speakControlTitleText.setText(getResources().getString(R.string.str_speak_control) + undoSpeakItems.size());
		view.findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup();
			}
		});
		view.findViewById(R.id.select_all_text).setOnClickListener(this);
		speakBtnControlLayout = (RelativeLayout) view.findViewById(R.id.speak_btn_control_relative);
		view.findViewById(R.id.agree_relative).setOnClickListener(this);
		view.findViewById(R.id.disagree_relative).setOnClickListener(this);
	}

	//切换成员静音
	private void switchMemberAudio(final CallAccount item) {
		// Sends mute as the opposite of the member's audioRxMuted flag; for example, a member with
		// the flag true is sent mute false. The popup closes before the request.
		dismissPopup();
		JSONArray terminals = new JSONArray();
		JSONObject terminal = new JSONObject();
		try {
			terminal.put("address", item.getDomain());
			terminal.put("mute", !item.isEnabled());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		terminals.put(terminal);
		if (noAccountMode) {
			switchAudioNoAccount(terminals);
		} else {
			switchAudio(terminals);
		}
	}

	//发言人处理
	private void submitSpeakControl(String operation) {
		// Sends every checked request in one call, with operation accepted or refused. With
		// nothing checked an empty list would be sent, but the bar that triggers this is hidden
		// then.
		ArrayList<ConferenceApplicant> participants = new ArrayList<>();
		for (ConferenceApplicant item : speakControlItems) {
			if (item.isSelected()) {
				participants.add(item);
			}
		}
		JSONArray terminals = VideoNewActivity.toParticipantJson(participants);
		if (noAccountMode) {
			handleApplyNoAccount(terminals, operation);
		} else {
			handleApply(terminals, operation);
		}
	}

	/**
	 * Token variant of inviteTerminals; success forces a refresh, otherwise a non-blank message is
	 * shown.
	 */
	private void inviteTerminalsNoAccount(JSONArray terminals) {
		dismissPopup();
		ConferenceApi.inviteTerminal(conferenceInfo.getSubject(), terminals, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("noAccountInviteTerminal", response.toString());
				JSONObject result = (JSONObject) response;
				try {
					if (result.getBoolean("success")) {
						refreshNow();
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.i("noAccountInviteTerminal", msg);
			}
		});
	}

	//解析会议状态
	private void parseConferenceState(JSONObject data) throws JSONException {
		// Central state rebuild used by both polling and pushes. It builds a new ParticipantInfo
		// from the server fields, rebuilds every member list from terminals, sorts them, refills
		// memberList by filter, and only then swaps conferenceState and redraws. Local edits
		// survive for 8 seconds after a mute-all or host switch. A missing required key such as
		// id, terminals, terminalType or guest throws JSONException before conferenceState is
		// swapped.
		ParticipantInfo newConferenceState = new ParticipantInfo();
		newConferenceState.setName(data.getString("id"));
		if (data.get("status") != null && !"null".equalsIgnoreCase(data.getString("status"))) {
			// Status codes: 1 ready, 2 going, 3 and 4 end, 5 cancel, 6 prepare. Any other number
			// leaves the status unset.
			switch (data.getInt("status")) {
			case 1:
				newConferenceState.setStatus(Conference.ConferenceStatus.ready);
				break;
			case 2:
				newConferenceState.setStatus(Conference.ConferenceStatus.going);
				break;
			case 3:
			case 4:
				newConferenceState.setStatus(Conference.ConferenceStatus.end);
				break;
			case 5:
				newConferenceState.setStatus(Conference.ConferenceStatus.cancel);
				break;
			case 6:
				newConferenceState.setStatus(Conference.ConferenceStatus.prepare);
				break;
			}
		}
		if (CommonUtils.hasKey(data, "screenMode")) {
			newConferenceState.setAvatar(data.getString("screenMode"));
		}

		// Server fields are stored in reused setters: lock goes into host, silence into cameraOn,
		// endTime into joinTime, doubleStream into handRaised, record into micOn, autoRecall into
		// sharing, end into speaking, and terminalAmount into volume.
		if (CommonUtils.hasKey(data, "lock")) {
			newConferenceState.setHost(data.getBoolean("lock"));
		}

		if (CommonUtils.hasKey(data, "communicationMode")) {
			newConferenceState.setPhone(data.getString("communicationMode"));
		}

		if (CommonUtils.hasKey(data, "startTime")) {
			newConferenceState.setLastSeen(data.getLong("startTime"));
		}
		if (CommonUtils.hasKey(data, "silence")) {
			newConferenceState.setCameraOn(data.getBoolean("silence"));
		}
		if (CommonUtils.hasKey(data, "endTime")) {
			newConferenceState.setJoinTime(data.getLong("endTime"));
		}

		if (CommonUtils.hasKey(data, "doubleStream")) {
			newConferenceState.setHandRaised(data.getBoolean("doubleStream"));
		}

		if (CommonUtils.hasKey(data, "record")) {
			newConferenceState.setMicOn(data.getBoolean("record"));
		}

		if (CommonUtils.hasKey(data, "autoRecall")) {
			newConferenceState.setSharing(data.getBoolean("autoRecall"));
		}

		if (CommonUtils.hasKey(data, "end")) {
			newConferenceState.setSpeaking(data.getBoolean("end"));
		}

		if (CommonUtils.hasKey(data, "terminalAmount")) {
			newConferenceState.setVolume(data.getInt("terminalAmount"));
		}

		if (CommonUtils.hasKey(data, "onlineTerminalAmount")) {
			newConferenceState.setSeatIndex(data.getInt("onlineTerminalAmount"));
		}
		if (CommonUtils.hasKey(data, "offlineTerminalAmount")) {
			newConferenceState.setNetworkQuality(data.getInt("offlineTerminalAmount"));
		}

		// hostTerminal, type and message are kept only when present and not equal to the text
		// null.
		Object hostTerminal = data.get("hostTerminal");
		if (hostTerminal != null && !"null".equals(hostTerminal)) {
			newConferenceState.setUri(hostTerminal.toString());
		}
		Object ext = data.get("type");
		if (ext != null && !"null".equals(ext)) {
			newConferenceState.setDeviceName(ext.toString());
		}
		ext = data.get("message");
		if (ext != null && !"null".equals(ext)) {
			newConferenceState.setDeviceId(ext.toString());
		}

		// 全员静音切换后8秒内不以服务端状态覆盖
		long timeDiff = (System.currentTimeMillis() - muteChangedTime) / 1000;//8s
		if (timeDiff > 8 && CommonUtils.hasKey(data, "guestsMuted")) {
			allMuted = data.getBoolean("guestsMuted");
		}
		// isConnected carries the all-muted flag that updateConferenceViews reads for the mute
		// icon.
		newConferenceState.setConnected(allMuted);

		if (CommonUtils.hasKey(data, "version")) {
			newConferenceState.setDialCount(data.getInt("version"));
		}

		// needHost is stored as enabled and decides the no-host warning below.
		if (CommonUtils.hasKey(data, "needHost")) {
			newConferenceState.setEnabled(data.getBoolean("needHost"));
		}

		// Every list is cleared before the rebuild, including selectedCallList, so any batch-call
		// selection is lost on each parse.
		JSONArray terminals = data.getJSONArray("terminals");
		ArrayList<CallAccount> accounts = new ArrayList<>();
		onlineList.clear();
		allMemberList.clear();
		offlineList.clear();
		failedList.clear();
		callableList.clear();
		selectedCallList.clear();
		boolean newCanControl = canControl;
		// Terminal fields go into reused CallAccount setters: status into proxy, audioRxMuted into
		// enabled, videoRxMuted into tlsEnabled, mainFlag into autoRegister, guest into keepAlive,
		// participantId into displayName, participantType into outboundProxy, qualityEvaluating
		// into port, and speaking into registered.
		for (int i = 0; i < terminals.length(); i++) {
			CallAccount account = new CallAccount();
			JSONObject terminal = (JSONObject) terminals.get(i);
			if (CommonUtils.hasKey(terminal, "name")) {
				account.setUserName(terminal.getString("name"));
			}
			if (CommonUtils.hasKey(terminal, "address")) {
				account.setDomain(terminal.getString("address"));
			}
			if (CommonUtils.hasKey(terminal, "status")) {
				account.setProxy(terminal.getString("status"));
			}
			if (CommonUtils.hasKey(terminal, "audioRxMuted")) {
				account.setEnabled(terminal.getBoolean("audioRxMuted"));
			}
			if (CommonUtils.hasKey(terminal, "videoRxMuted")) {
				account.setTlsEnabled(terminal.getBoolean("videoRxMuted"));
			}
			if (CommonUtils.hasKey(terminal, "mainFlag")) {
				account.setAutoRegister(terminal.getBoolean("mainFlag"));
			}
			if (CommonUtils.hasKey(terminal, "guest")) {
				account.setKeepAlive(terminal.getBoolean("guest"));
			}

			if (CommonUtils.hasKey(terminal, "participantId")) {
				account.setDisplayName(terminal.getString("participantId"));
			}

			if (CommonUtils.hasKey(terminal, "participantType")) {
				account.setOutboundProxy(terminal.getString("participantType"));
			}

			if (CommonUtils.hasKey(terminal, "qualityEvaluating")) {
				account.setPort(terminal.getInt("qualityEvaluating"));
			}

			if (CommonUtils.hasKey(terminal, "speaking")) {
				account.setRegistered(terminal.getBoolean("speaking"));
			}

			if (CommonUtils.hasKey(terminal, "protocolType")) {
				account.setProtocol(terminal.getString("protocolType"));
			}
			// The terminal whose participantId equals this device's SDK UUID decides control: a
			// non-guest terminal grants it. Without a match, the previous canControl stays.
			CCIWebRTCSdk webRTCSdk = MyApplication.getInstance().getWebRtcSdk();
			if (webRTCSdk.getUUID() != null
					&& webRTCSdk.getUUID().toString().equalsIgnoreCase(account.getDisplayName())) {
				newCanControl = !account.isKeepAlive();
			}
			// terminalType WebRTC is marked through allowIncoming, and tapping such a connected
			// row opens the speak-request dialog.
			if ("WebRTC".equalsIgnoreCase(terminal.getString("terminalType"))) {
				account.setAllowIncoming(true);
			} else {
				account.setAllowIncoming(false);
			}
			// expires serves as a sort rank. A connected speaker gets 3, a connected WebRTC
			// terminal 2, a connected non-guest 1, a connected guest 0, and anyone not connected
			// -1. The speaker check comes first, so a WebRTC speaker still ranks 3.
			if ("connected".equals(account.getProxy())) {
				if (account.isAutoRegister()) {
					account.setExpires(3);
				} else if (account.isAllowIncoming()) {
					account.setExpires(2);
				} else {
					if (!account.isKeepAlive()) {
						account.setExpires(1);
					} else {
						account.setExpires(0);
					}
				}
			} else {
				account.setExpires(-1);
			}
			// The speaker label takes the last terminal with the main flag, online or not; its
			// visibility is decided after the loop.
			if (account.isAutoRegister()) {
				speakerText.setText(String.format(getResources().getString(R.string.str_speaker_mc), account.getUserName()));
				speakerText.setVisibility(View.VISIBLE);
			}
			// 主持人切换后8秒内保留本地的主持人状态
			boolean sameAsPrevious = false;
			ArrayList<CallAccount> sameAsPreviousList = new ArrayList<>();
			// A match in hostChangeList keeps the locally expected guest flag for up to 8 seconds
			// after the switch. Later matches take the server value and are queued for removal,
			// which happens outside the loop to avoid changing the list while iterating it.
			for (CallAccount item : hostChangeList) {
				if (account.getDomain().equals(item.getDomain())) {
					long timeDiff2 = (System.currentTimeMillis() - item.getRegisterTime()) / 1000;
					if (timeDiff2 > 8) {
						account.setKeepAlive(terminal.getBoolean("guest"));
						sameAsPreviousList.add(item);
					} else {
						account.setKeepAlive(item.isKeepAlive());
					}
					sameAsPrevious = true;
					break;
				}
			}
			for (CallAccount item : sameAsPreviousList) {
				hostChangeList.remove(item);
			}
			// An account with no pending host switch takes the server's guest flag.
			if (!sameAsPrevious) {
				account.setKeepAlive(terminal.getBoolean("guest"));
			}
			accounts.add(account);
			if ("connected".equals(account.getProxy())) {
				onlineList.add(account);
			} else if ("disconnected".equals(account.getProxy())) {
				offlineList.add(account);
			} else if ("fail".equals(account.getProxy())) {
				failedList.add(account);
			}
			// Callable means not connected and not webrtc, so failed and disconnected SIP-style
			// members can be redialed from the batch popup.
			if (!"connected".equals(account.getProxy()) && !"webrtc".equalsIgnoreCase(account.getProtocol())) {
				callableList.add(account);
			}
			allMemberList.add(account);
		}

		// The lists are reversed from server order before sorting. Collections.sort is stable, so
		// equal ranks keep the reversed order; for example ranks [0, 3, -1, 0] become [3, 0, 0,
		// -1]. Only the all and online lists are sorted. The offline list stays reversed, and the
		// failed list is reversed twice, which leaves it in server order.
		Collections.reverse(onlineList);
		Collections.reverse(offlineList);
		Collections.reverse(failedList);

		Collections.reverse(failedList);
		Collections.reverse(allMemberList);
		Collections.sort(allMemberList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CallAccount first = (CallAccount) o1;
				CallAccount second = (CallAccount) o2;
				return (second.getExpires() - first.getExpires());
			}
		});
		Collections.sort(onlineList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				CallAccount first = (CallAccount) o1;
				CallAccount second = (CallAccount) o2;
				return (second.getExpires() - first.getExpires());
			}
		});
		// memberList is refilled from the list that the active filter names, so the chosen tab
		// survives each refresh.
		memberList.clear();
		if (memberFilter == 1) {
			memberList.addAll(onlineList);
		} else if (memberFilter == 2) {
			memberList.addAll(offlineList);
		} else if (memberFilter == 3) {
			memberList.addAll(failedList);
		} else {
			memberList.addAll(allMemberList);
		}

		// Counts online non-guest members. With needHost set and none online, the no-host warning
		// is shown.
		int host = 0;
		for (CallAccount item : onlineList) {
			if (!item.isKeepAlive()) {
				host += 1;
			}
		}
		if (newConferenceState.isEnabled() && host < 1) {
			if (warnRelative != null) {
				warnRelative.setVisibility(View.VISIBLE);
			}
		} else {
			if (warnRelative != null) {
				warnRelative.setVisibility(View.GONE);
			}
		}
		memberAdapter.notifyDataSetChanged();
		newConferenceState.setAccounts(accounts);
		// Speaker mode needs a connected member with the main flag. The loop stops at the first
		// one, so speakNum is at most 1.
		int speakNum = 0;
		for (CallAccount item : onlineList) {
			if (item.isAutoRegister()) {
				speakNum += 1;
				break;
			}
		}
		if (speakNum > 0) {
			newConferenceState.setSelected(true);
			speakerText.setVisibility(View.VISIBLE);
		} else {
			speakerText.setText(String.format(getResources().getString(R.string.str_speaker_mc), getResources().getString(R.string.str_null)));
			speakerText.setVisibility(View.GONE);
			newConferenceState.setSelected(false);
		}
		// The new state replaces the old one only after all lists are built, so
		// updateConferenceViews sees consistent data.
		conferenceState = newConferenceState;
		updateConferenceViews();
		// mute is read without a key check, so a reply without it throws here, after the redraw
		// but before the speak requests are parsed.
		conferenceInfo.setMute(data.getBoolean("mute"));
		setAutoMuteToggle(conferenceInfo.isMute());
		updateScreenModeView();
		// The old undo list is saved before clearing, so parseSpeakings can restore checkmarks by
		// address.
		previousSpeakItems.clear();
		previousSpeakItems.addAll(undoSpeakItems);
		undoSpeakItems.clear();
		speakControlItems.clear();
		if (CommonUtils.hasKey(data, "conferenceSpeakings")) {
			JSONArray speakings = data.getJSONArray("conferenceSpeakings");
			parseSpeakings(speakings);
		}
		// canControl is flipped, and the layout redone, only when the computed value differs.
		if (newCanControl != canControl) {
			canControl = !canControl;
			updateControlPermissionViews();
		}
	}

	/**
	 * 离线成员
	 * 呼叫
	 * 删除
	 */
	private void showOfflineMemberPopup(int index) {
		// index is a position in memberList, as passed in by onItemClick.
		CallAccount item = memberList.get(index);
		View popupView = getLayoutInflater().inflate(
				R.layout.popup_mc_member_offline, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		bindOfflineMemberPopup(popupView, item, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopup();
				return false;
			}
		});
	}

	/**
	 * 呼叫失败
	 * 重呼
	 * 删除
	 */
	private void showCallFailPopup(int index) {
		// index is a position in memberList; a touch on the popup root dismisses it.
		CallAccount item = memberList.get(index);
		View popupView = getLayoutInflater().inflate(
				R.layout.popup_mc_member_callfail, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		bindCallFailPopup(popupView, item, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopup();
				return false;
			}
		});
	}

	/**
	 * Binds the views that setHintCollapsed toggles; taps on the title and background go to
	 * onClick.
	 */
	private void bindVoicePopup(View view, PopupWindow popupWindow) {
		titleView = view.findViewById(R.id.title_view);
		hintImage = (ImageView) view.findViewById(R.id.hint_img);
		titleView.setOnClickListener(this);
		view.findViewById(R.id.view).setOnClickListener(this);
		vchintView = view.findViewById(R.id.vchint_view);
		identifyText = (TextView) view.findViewById(R.id.identify_text);
		vcontrolImage = (ImageView) view.findViewById(R.id.vcontrol_img);
		hint2Text = (TextView) view.findViewById(R.id.hint2_text);
	}

	/**
	 * The popup closes first, and success forces a refresh.
	 */
	private void hangupTerminal(final CallAccount item) {
		dismissPopup();
		ConferenceApi3.hangupTerminal(conferenceInfo.getSubject(), item, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("hangupTerminal", response.toString());
				refreshNow();
			}

			@Override
			public void onFailure(String msg) {
				Log.i("hangupTerminal", msg);
			}
		});
	}

	//显示语音指令的操作提示
	private void showOperation(String text) {
		// Shows feedback text for a voice command and restarts the 3-second hide timer, so a
		// second command extends the display.
		vcontrolOperationView.setVisibility(View.VISIBLE);
		operationText.setText(text);
		hideHintTimer.start();
	}

	/**
	 * The popup closes first, and success forces a refresh.
	 */
	private void callTerminals(JSONArray callAddressArray) {
		dismissPopup();
		ConferenceApi3.callTerminal(conferenceInfo.getSubject(), callAddressArray, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("callTerminal").i(s.toString());
				refreshNow();
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("callTerminal").i(msg.toString());
			}
		});
	}

	//控制显示与隐藏
	private void setHintCollapsed(boolean hintCollapsed) {
		// Collapsing shows the up arrow and hides the hint list, and expanding does the reverse.
		// The field is updated last so onClick can toggle it on the next tap.
		if (hintCollapsed) {
			hintImage.setImageDrawable(getResources().getDrawable(R.drawable.hint_up));
			vchintView.setVisibility(View.GONE);
		} else {
			hintImage.setImageDrawable(getResources().getDrawable(R.drawable.hint_down));
			vchintView.setVisibility(View.VISIBLE);
		}
		this.hintCollapsed = hintCollapsed;
	}

	/**
	 * Token variant of hangupTerminal; a non-blank failure message is shown.
	 */
	private void hangupTerminalNoAccount(final CallAccount item) {
		dismissPopup();
		ConferenceApi.hangupTerminal(conferenceInfo.getSubject(), item, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("noAccountHangupTerminal", response.toString());
				JSONObject result = (JSONObject) response;
				try {
					if (result.getBoolean("success")) {
						refreshNow();
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.i("noAccountHangupTerminal", msg);
			}
		});
	}

	private void showCenterToast(String msg) {
		CommonUtils.showToast(this, msg);
	}

	/**
	 * Token variant of callTerminals; success forces a refresh, otherwise a non-blank message is
	 * shown.
	 */
	private void callTerminalsNoAccount(JSONArray callAddressArray) {
		dismissPopup();
		ConferenceApi.callTerminal(conferenceInfo.getSubject(), callAddressArray, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountCallTerminal").i(s.toString());
				JSONObject result = (JSONObject) s;
				try {
					if (result.getBoolean("success")) {
						refreshNow();
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountCallTerminal").i(msg.toString());
			}
		});
	}

	/**
	 * 在线成员操作：静音、挂断、发言人、主持人、删除
	 */
	private void showOnlineMemberPopup(int index) {
		// index is a position in memberList. A touch on the popup root dismisses it after the
		// touch passes on to the menu items.
		View popupView = getLayoutInflater().inflate(
				R.layout.popup_mc_member_online, null, false);
		popupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		bindMemberPopup(popupView, index, popupWindow);
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
		popupView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopup();
				return false;
			}
		});
	}

	/**
	 * Cancels pending ConferenceApi2 requests and sends the new main speaker through
	 * ConferenceApi3. Success refreshes and shows a toast only when speakerToastEnabled is set.
	 */
	private void setSpeaker(final CallAccount account) {
		ConferenceApi2.cancelAllRequests();
		ConferenceApi3.setSpeaker(conferenceInfo.getSubject(), account, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("setAsSpeaker").i(s.toString());
				refreshNow();
				if (speakerToastEnabled) {
					CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_set_speaker_success));
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("setAsSpeaker").i(msg.toString());
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(),
							msg);
				}
			}
		});
	}

	/**
	 * Success forces a refresh; failures are only logged.
	 */
	private void switchAudio(JSONArray terminals) {
		ConferenceApi3.switchAudio(conferenceInfo.getSubject(), terminals, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("switchAudioMuteTerminal", response.toString());
				refreshNow();
			}

			@Override
			public void onFailure(String msg) {
				Log.i("switchAudioMuteTerminal", msg);
			}
		});
	}

	/**
	 * Token variant of setSpeaker: the reply's success field decides between refreshing and
	 * showing the trimmed server message.
	 */
	private void setSpeakerNoAccount(final CallAccount account) {
		ConferenceApi.cancelAllRequests();
		ConferenceApi.setSpeaker(conferenceInfo.getSubject(), account, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountSetAsSpeaker").i(s.toString());
				JSONObject result = (JSONObject) s;
				try {
					if (result.getBoolean("success")) {
						refreshNow();
						if (speakerToastEnabled) {
							CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_set_speaker_success));
						}
					} else {
						String msg = result.getString("msg");
						if (!TextUtils.isEmpty(msg.trim())) {
							CommonUtils.showToast(getApplicationContext(), msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountSetAsSpeaker").i(msg.toString());
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(),
							msg);
				}
			}
		});
	}

	/**
	 * Token variant of switchAudio, with success-field handling.
	 */
	private void switchAudioNoAccount(JSONArray terminals) {
		ConferenceApi.switchAudio(conferenceInfo.getSubject(), terminals, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("noAccountApiSwitchAudio", response.toString());
				JSONObject result = (JSONObject) response;
				try {
					if (result.getBoolean("success")) {
						refreshNow();
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.i("noAccountApiSwitchAudio", msg);
			}
		});
	}

	/**
	 * The popup closes first. A successful reply goes through onHostSwitched, so the expected role
	 * is kept locally for 8 seconds.
	 */
	private void switchHostNoAccount(final CallAccount account) {
		dismissPopup();
		ConferenceApi.setHost(conferenceInfo.getSubject(), account, noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("noAccountSwitchHost", response.toString());
				JSONObject result = (JSONObject) response;
				try {
					if (result.getBoolean("success")) {
						onHostSwitched(account);
					} else {
						String msg = result.getString("msg").trim();
						if (!TextUtils.isEmpty(msg)) {
							CommonUtils.showToast(getApplicationContext(), result.getString("msg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.i("noAccountSwitchHost", msg);
			}
		});
	}

	/**
	 * Appends each request to speakControlItems, and undo ones also to undoSpeakItems. A checkmark
	 * carries over only for an undo request whose address matches one in previousSpeakItems; each
	 * non-matching entry checked before the match resets it to unchecked. For example, with
	 * previous list [A checked, B], a returning undo A stays checked. Items that fail to parse are
	 * skipped one at a time.
	 */
	private void parseSpeakings(JSONArray speakings) {
		for (int i = 0; i < speakings.length(); i++) {
			try {
				ConferenceApplicant item = new ConferenceApplicant();
				JSONObject speaking = (JSONObject) speakings.get(i);
				if (CommonUtils.hasKey(speaking, "id")) {
					item.setId(speaking.getString("id"));
				}
				if (CommonUtils.hasKey(speaking, "createDatetime")) {
					item.setCreateDatetime(speaking.getString("createDatetime"));
				}
				if (CommonUtils.hasKey(speaking, "modifyDatetime")) {
					item.setModifyDatetime(speaking.getString("modifyDatetime"));
				}
				if (CommonUtils.hasKey(speaking, "conferenceId")) {
					item.setConferenceId(speaking.getString("conferenceId"));
				}
				if (CommonUtils.hasKey(speaking, "participantAddress")) {
					item.setParticipantAddress(speaking.getString("participantAddress"));
				}
				if (CommonUtils.hasKey(speaking, "participantName")) {
					item.setParticipantName(speaking.getString("participantName"));
				}
				if (CommonUtils.hasKey(speaking, "status")) {
					item.setStatus(speaking.getString("status"));
				}
				if ("undo".equalsIgnoreCase(item.getStatus())) {
					undoSpeakItems.add(item);
				}
				// 保留上次的勾选状态
				for (ConferenceApplicant speakItem : previousSpeakItems) {
					if ("undo".equalsIgnoreCase(item.getStatus()) && speakItem.getParticipantAddress().equalsIgnoreCase(item.getParticipantAddress())) {
						item.setSelected(speakItem.isSelected());
						break;
					} else {
						item.setSelected(false);
					}
				}
				speakControlItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The title is updated only once the speak-control popup has been bound.
		if (speakControlTitleText != null && speakings != null) {
			speakControlTitleText.setText(getResources().getString(R.string.str_speak_control) + undoSpeakItems.size());
		}
		updateSpeakControlViews();
	}

	/**
	 * Maps search results into ContactDetail through reused setters: name into phone2, phone into
	 * department, email into nickname, number into email, id into location, userId into job, and
	 * the first account's address, or its account field, into hospital. source 1 gives priority 1
	 * and anything else 0. A JSON error stops the loop and returns the contacts parsed so far.
	 */
	private ArrayList<ContactDetail> parseContacts(JSONArray results) {
		Logger.t("getContactList").json(results.toString());
		ArrayList<ContactDetail> contacts = new ArrayList<>();
		try {
			if (results.length() > 0) {
				for (int i = 0; i < results.length(); i++) {
					JSONObject person = (JSONObject) results.get(i);
					ContactDetail contact = new ContactDetail();
					if (CommonUtils.hasKey(person, "name")) {
						contact.setPhone2(person.getString("name"));
					}
					if (CommonUtils.hasKey(person, "positionName")) {
						contact.setPinyin(person.getString("positionName"));
					}
					if (CommonUtils.hasKey(person, "deptName")) {
						contact.setHeadImage(person.getString("deptName"));
					}
					if (CommonUtils.hasKey(person, "phone")) {
						contact.setDepartment(person.getString("phone"));
					}
					if (CommonUtils.hasKey(person, "email")) {
						contact.setNickname(person.getString("email"));
					}
					if (CommonUtils.hasKey(person, "number")) {
						contact.setEmail(person.getString("number"));
					}
					if (CommonUtils.hasKey(person, "id")) {
						contact.setLocation(person.getString("id"));
					}
					if (CommonUtils.hasKey(person, "userId")) {
						String userId = person.getString("userId");
						if (!CommonUtils.isEmpty(userId)) {
							contact.setJob(userId);
						}
					}
					if (CommonUtils.hasKey(person, "headImageUrl")) {
						String path = person.getString("headImageUrl");
						// The avatar URL is the head_url template with the returned path inserted.
						String imgUrl = String.format(app.buildH5Url(R.string.head_url), path);
						contact.setAvatarUrl(imgUrl);
					}
					if (CommonUtils.hasKey(person, "accounts")) {
						JSONArray accounts = person.getJSONArray("accounts");
						if (accounts.length() > 0) {
							JSONObject jaccount = (JSONObject) accounts.get(0);
							String accountAddress = "";
							if (CommonUtils.hasKey(jaccount, "address")) {
								accountAddress = jaccount.getString("address");
							} else if (CommonUtils.hasKey(jaccount, "account")) {
								accountAddress = jaccount.getString("account");
							}
							contact.setHospital(accountAddress);
							if (jaccount.has("status")) {
								contact.setStatus(jaccount.getString("status"));
							}
						}
						// When no address was found, the raw accounts text is stored, and the
						// texts [] and null are reduced to empty.
						if (contact.getHospital().isEmpty() || CommonUtils.isEmpty(contact.getHospital())) {
							contact.setHospital(person.getString("accounts"));
							if ("[]".equalsIgnoreCase(contact.getHospital()) || "null".equalsIgnoreCase(contact.getHospital())) {
								contact.setHospital("");
							}
						}
					}
					String originNumber;
					// source is read without a key check, so a result without it ends parsing with
					// the contacts collected so far.
					if ("1".equalsIgnoreCase(person.getString("source"))) {
						contact.setPriority("1");
						originNumber = "1";
					} else {
						contact.setPriority("0");
						originNumber = "0";
					}
					contact.setPriority(originNumber);
					contacts.add(contact);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contacts;
	}

	/**
	 * keepAlive is the guest flag, so switching a guest means it became host. The expected new
	 * flag, the inverse, and the switch time are stored in hostChangeList, either updating an
	 * existing entry or adding the account itself, whose own flag is then flipped too.
	 * parseConferenceState honors the entry for 8 seconds.
	 */
	private void onHostSwitched(CallAccount account) {
		if (account.isKeepAlive()) {
			CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_set_host_success));
		} else {
			CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_cancel_host_success));
		}
		boolean find = false;
		for (CallAccount item : hostChangeList) {
			if (account.getDomain().equals(item.getDomain())) {
				item.setRegisterTime(System.currentTimeMillis());
				item.setKeepAlive(!account.isKeepAlive());
				find = true;
				break;
			}
		}
		if (!find) {
			account.setRegisterTime(System.currentTimeMillis());
			account.setKeepAlive((!account.isKeepAlive()));
			hostChangeList.add(account);
		}
		refreshNow();
	}

	/**
	 * The popup closes first. Any success callback goes through onHostSwitched without checking a
	 * success field.
	 */
	private void setAsHost(final CallAccount item) {
		dismissPopup();
		ConferenceApi3.setAsHost(conferenceInfo.getSubject(), item, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object response) {
				Log.i("setAsHost", response.toString());
				onHostSwitched(item);
			}

			@Override
			public void onFailure(String msg) {
				Log.i("setAsHost", msg);
			}
		});
	}

	//邀请与会人员
	private void showInviteDialog() {
		//设置Dialog自定义布局
		final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
		// Calls the typed addresses as guests without a protocol type.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		builder.setMessage(this.getString(R.string.str_invite));
		builder.setPositiveButton(this.getString(R.string.str_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClearEditText editText = (ClearEditText) dialogView.findViewById(R.id.dialog_edit);
				editText.setHint(getResources().getString(R.string.str_call_hint));
				if (editText != null) {
					// The input is trimmed and split on semicolons, and empty pieces are dropped;
					// for example, a;;b gives two accounts, a and b.
					String[] accountAddressArray = editText.getText().toString().trim().split(";");
					ArrayList<CallAccount> accountArrayList = new ArrayList<CallAccount>();
					for (String accountAddressItem : accountAddressArray) {
						if (!CommonUtils.isEmpty(accountAddressItem)) {
							CallAccount account = new CallAccount();
							account.setUserName(accountAddressItem);
							account.setDomain(accountAddressItem);
							account.setKeepAlive(true);
							accountArrayList.add(account);
						}
					}
					if (noAccountMode) {
						callTerminalsNoAccount(buildCallAddresses(accountArrayList));
					} else {
						callTerminals(buildCallAddresses(accountArrayList));
					}
				}
			}
		});
		builder.setNegativeButton(this.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Leaving speaker mode is done by cancelling the current speaker.
	 */
	private void showSwitchDiscussDialog() {
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.str_switch_discuss)).setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (noAccountMode) {
					cancelSpeakerNoAccount();
				} else {
					cancelSpeaker();
				}
			}
		}).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

	/**
	 * Picks the token or account variant; both choose lock or unlock from the current lock flag.
	 */
	private void toggleLock() {
		if (noAccountMode) {
			switchLockNoAccount();
		} else {
			switchLock();
		}
	}

	/**
	 * 会议录制
	 */
	private void toggleRecord() {
		// The recording state is held in isMicOn, and it decides between stop and start.
		if (conferenceState.isMicOn()) {
			if (noAccountMode) {
				endRecordNoAccount();
			} else {
				endRecord();
			}
		} else {
			if (noAccountMode) {
				startRecordNoAccount();
			} else {
				startRecord();
			}
		}
	}

	/**
	 * 开始录制
	 */
	private void startRecord() {
		// Queries the state right away and also handles the reply, which refreshes again on
		// success.
		RecordApi.sendRecordStart(conferenceInfo.getSubject(), new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Log.d("apiStartRecord", s.toString());
				queryMeetingStateById(conferenceInfo.getSubject());
				handleRecordResponse(s);
			}

			@Override
			public void onFailure(String msg) {
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(), msg);
				}
				Log.d("apiStartRecordFail", msg);
			}
		});
	}

	/**
	 * Token variant of startRecord, without the extra immediate query.
	 */
	private void startRecordNoAccount() {
		ConferenceApi.startRecord(conferenceInfo.getSubject(), noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountCallStartRecord").d(s.toString());
				handleRecordResponse(s);
			}

			@Override
			public void onFailure(String msg) {
				if (!CommonUtils.isEmpty(msg)) {
					CommonUtils.showToast(getApplicationContext(), msg);
				}
				Logger.t("noAccountCallStartRecord").d(msg.toString());
			}
		});
	}

	/**
	 * The negative button dials the hotline number from resources; the positive one only closes
	 * the dialog.
	 */
	private void showRecordMemoryErrorDialog() {
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.str_record_memory_error)).setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setNegativeButton(getResources().getString(R.string.str_dial), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonUtils.callPhone(getResources().getString(R.string.str_customer_hotline_number), getApplicationContext());
			}
		}).create().show();
	}

	/**
	 * 结束录制
	 */
	private void endRecord() {
		// Only a successful reply shows its message. The state is queried again whatever the reply
		// says.
		RecordApi.sendRecordEnd(conferenceInfo.getSubject(), new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("apiEndRecord").d(s.toString());
				queryMeetingStateById(conferenceInfo.getSubject());
				try {
					JSONObject json = new JSONObject(s.toString());
					if (json.getBoolean("success")) {
						CommonUtils.showToast(getApplicationContext(), json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String msg) {
				Logger.t("apiEndRecord").d(msg.toString());
			}
		});
	}

	/**
	 * Cancels pending ConferenceApi requests, and after the reply queries the state through the
	 * account endpoint.
	 */
	private void endRecordNoAccount() {
		ConferenceApi.cancelAllRequests();
		ConferenceApi.endRecord(conferenceInfo.getSubject(), noAccountToken, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Logger.t("noAccountCallEndRecord").d(s.toString());
				queryMeetingStateById(conferenceInfo.getSubject());
				try {
					JSONObject json = new JSONObject(s.toString());
					if (json.getBoolean("success")) {
						CommonUtils.showToast(getApplicationContext(), json.getString("msg"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(String msg) {
				Logger.t("noAccountCallEndRecord").d(msg.toString());
			}
		});
	}

	/**
	 * 确认结束会议
	 */
	private void showEndMeetingDialog() {
		// A loading dialog is shown before the end request, and both result callbacks dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String dialogPositive = this.getString(R.string.str_OK);
		builder.setMessage(this.getString(R.string.str_confirm_endmeeting));
		builder.setPositiveButton(dialogPositive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadingDialog = DialogUtils.showLoadingDialog(MeetingControlActivity.this);
						if (noAccountMode) {
							startOrEndMeetingNoAccount(R.string.api_noaccount_end_meeting);
						} else {
							startOrEndMeeting(R.string.api_end_meeting);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.str_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Each filter method copies an already built list into memberList without a server round trip.
	 * The chosen filter persists across refreshes because parseConferenceState reads memberFilter.
	 */
	private void showCallFailMembers() {
		memberFilter = 3;
		memberList.clear();
		memberList.addAll(failedList);
		memberAdapter.notifyDataSetChanged();
	}

	private void showOfflineMembers() {
		memberFilter = 2;
		memberList.clear();
		memberList.addAll(offlineList);
		memberAdapter.notifyDataSetChanged();
	}

	private void showOnlineMembers() {
		memberFilter = 1;
		memberList.clear();
		memberList.addAll(onlineList);
		memberAdapter.notifyDataSetChanged();
	}

	private void showAllMembers() {
		memberFilter = 0;
		memberList.clear();
		memberList.addAll(allMemberList);
		memberAdapter.notifyDataSetChanged();
	}

	//模糊查询成员列表
	private void searchContactAndCall(String url, final String textX) {
		// Cancels earlier contact searches, then uses only the first match. Its call address falls
		// back from the account address to the department field, which holds the phone, and then
		// to the nickname field, which holds the email, before the intent is applied. With no
		// match nothing happens.
		ContactApi.cancelContactRequests();
		ContactApi.searchByUrl(url, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(Object s) {
				Log.d("getPersonSearchData response", s.toString());
				JSONArray result = (JSONArray) s;
				ArrayList<ContactDetail> contacts = parseContacts(result);
				if (contacts.size() > 0) {
					ContactDetail contact = contacts.get(0);
					if (!CommonUtils.isEmpty(contact.getHospital().trim())) {
						contact.setHospital(contact.getHospital());
					} else if (!CommonUtils.isEmpty(contact.getDepartment())) {
						contact.setHospital(contact.getDepartment());
					} else if (!CommonUtils.isEmpty(contact.getNickname())) {
						contact.setHospital(contact.getNickname());
					}
					handleContactCommand(contact, textX);
				}
			}

			@Override
			public void onFailure(String msg) {
				Log.d("getPersonSearchData error", msg);
			}
		});
	}

	/**
	 * The picker is built with 30 and the extend-time key. The loading dialog appears only for a
	 * positive choice, but the extend request is sent for any value. The dialog window is sized
	 * 560 by 500 pixels.
	 */
	protected void showExtendTimeDialog() {
		DurationDialog dlg = new DurationDialog(this, 30, DurationTimePicker.extendTimeKey);
		dlg.setOnDurationChangedListener(new DurationDialog.OnDurationChangedListener() {
			@Override
			public void onDurationSelected(DurationDialog dialog, int changedTime) {
				Log.d("extendMeetingTime", "  time    " + changedTime);
				if (changedTime > 0) {
					loadingDialog = DialogUtils.showLoadingDialog(MeetingControlActivity.this);
				}
				if (noAccountMode) {
					extendMeetingTimeNoAccount(changedTime);
				} else {
					extendMeetingTime(changedTime);
				}
			}
		});
		extendTimeDialog = dlg.create();
		extendTimeDialog.getWindow().setLayout(560, 500);
		extendTimeDialog.show();
	}

	/**
	 * Handles contacts confirmed in the picker. Each contact gets the address fallback from
	 * account address to phone field to email field, all are invited in one request, and then they
	 * are sent a notice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BroadcastConstants.REQUEST_PICK_CONTACTS && resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED && data != null) { // 邀请
			ArrayList<ContactDetail> contactsList = (ArrayList<ContactDetail>) data.getExtras().get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
			JSONArray terminals = new JSONArray();
			for (ContactDetail contact : contactsList) {
				JSONObject terminal = new JSONObject();
				if (!CommonUtils.isEmpty(contact.getHospital().trim())) {
					contact.setHospital(contact.getHospital());
				} else if (!CommonUtils.isEmpty(contact.getDepartment())) {
					contact.setHospital(contact.getDepartment());
				} else if (!CommonUtils.isEmpty(contact.getNickname())) {
					contact.setHospital(contact.getNickname());
				}
				try {
					// The terminal name is the phone unless it is blank, otherwise the chosen
					// address.
					terminal.put("name", (CommonUtils.isEmpty(contact.getPhone().trim()) ? contact.getHospital() : contact.getPhone()));
					terminal.put("address", contact.getHospital());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				terminals.put(terminal);
			}
			if (noAccountMode) {
				inviteTerminalsNoAccount(terminals);
			} else {
				inviteTerminals(terminals);
			}
			noticeContacts(contactsList);
		}
	}

	/**
	 * An open drawer is closed instead of leaving the screen. Any popup is dismissed in both
	 * cases.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
			drawerLayout.closeDrawers();
		} else {
			super.onBackPressed();
		}
		dismissPopup();
	}

	/**
	 * Single dispatcher for the buttons on the screen and inside its popups. The share message is
	 * built from the api_share template and the schedule description on every click, whatever was
	 * tapped.
	 */
	@Override
	public void onClick(View view) {
		String inviteTemplate = app.buildH5Url(R.string.api_share);
		String message = String.format(inviteTemplate, conferenceInfo.getScheduleDesc());
		switch (view.getId()) {
		case R.id.back_image:
			closePage();
			break;
		case R.id.add_text://会议邀请
			if (app.getRefreshResult()) {
				openChooseContact();
			} else {
				showInviteDialog();
			}
			break;
		case R.id.share_text: //share
			showSharePopup();
			break;
		case R.id.end_image:
			showEndMeetingDialog();
			break;
		case R.id.title_text:
			break;
		case R.id.mc_delay_image: //延时
			showExtendTimeDialog();
			break;
		// Each filter button fills memberList, redraws the four tabs and closes the drawer if it
		// is open.
		case R.id.mc_state_online_relative:
			showOnlineMembers();
			resetStateViews();
			highlightOnlineState();
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawers();
			}
			break;
		case R.id.mc_state_offline_relative:
			showOfflineMembers();
			resetStateViews();
			highlightOfflineState();
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawers();
			}
			break;
		case R.id.mc_state_callfail_relative:
			showCallFailMembers();
			resetStateViews();
			highlightCallFailState();
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawers();
			}
			break;
		case R.id.mc_state_all_relative:
			showAllMembers();
			resetStateViews();
			highlightAllState();
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawers();
			}
			break;
		case R.id.invite_mes_text:
		case R.id.invite_mes_img: // 短信
			ShareHelper.shareDetailBySms(this, conferenceInfo.getScheduledStart(), app.getUserInfo().getGender(), message);
			dismissPopup();
			break;
		case R.id.invite_weichar_img:
		case R.id.invite_weichar_text: // wechat
			ShareHelper.shareMiniProgramToWeChat(this, true, message, conferenceInfo.getScheduleDesc(),
					conferenceInfo.getHostAvatar(), conferenceInfo.getTopic(), conferenceInfo.getScheduledStart(), conferenceInfo.getMaxMembers());
			dismissPopup();
			break;
		case R.id.invite_ema_text:
		case R.id.invite_ema_img: // email
			ShareHelper.shareConferenceEmail(this, message, app.getUserInfo().getGender(), conferenceInfo);
			dismissPopup();
			break;
		case R.id.invite_link_text:
		case R.id.invite_link_img: // link
			ShareHelper.copyToClipboard(this, message);
			dismissPopup();
			break;
		case R.id.search_text:
			drawerLayout.openDrawer(Gravity.LEFT);//联系人搜索
			break;
		case R.id.more_relative://更多
			showMorePopup();
			break;
		case R.id.call_text:
			callSelected();
			break;
		case R.id.choose_all_relative:
			// If every callable row is checked, all become unchecked; otherwise all become
			// checked, and selectedCallList is rebuilt to match. For example, with 2 of 3 checked,
			// all 3 end up checked. An empty list counts as all checked, so the icon then shows
			// unchecked.
			boolean chooseAll = isAllCallableSelected();
			for (CallAccount item : callableList) item.setSrtp(!chooseAll);
			selectedCallList.clear();
			if (!chooseAll) {
				selectedCallList.addAll(callableList);
			}
			updateSelectAllImage(!chooseAll);
			notifyCallMoreAdapter();
			break;
		case R.id.close_call_more_image:
			dismissPopup();
			refreshNow();
			break;
		case R.id.select_all_text:
			// Checks every undo request. Nothing here unchecks them, since a row tap is the only
			// way back.
			for (ConferenceApplicant item : undoSpeakItems) item.setSelected(true);
			updateSpeakControlViews();
			break;
		case R.id.disagree_relative:
			submitSpeakControl("refused");
			break;
		case R.id.agree_relative:
			submitSpeakControl("accepted");
			break;
		case R.id.mc_host_image:
			// Speaker changes started from here show success toasts.
			speakerToastEnabled = true;
			if (conferenceState.isSelected()) {
				showSwitchDiscussDialog();
			} else {
				if (onlineList != null && onlineList.size() > 0) {
					showSpeakerPopup();//展示选择发言人列表
				} else {
					CommonUtils.showToast(this, getResources().getString(R.string.str_no_online));
				}
			}
			break;
		case R.id.mc_call_image:
			if (callableList != null && callableList.size() > 0) {
				showCallMorePopup();
			} else {
				CommonUtils.showToast(this, getResources().getString(R.string.str_no_could_call));
			}
			break;
		case R.id.mc_mute_image:
			if (noAccountMode) {
				switchMuteAllNoAccount();
			} else {
				switchMuteAll();
			}
			break;
		case R.id.mc_sp_image:
			showScreenModePopup();
			break;
		case R.id.mc_lock_image:
			toggleLock();
			break;
		case R.id.iv_record:
			toggleRecord();
			break;
		// Image 2 sends three and image 3 sends two, matching the highlighting in
		// bindScreenModeViews.
		case R.id.mc_screenmode2_image:
			resetScreenModeImages();
			if (noAccountMode) {
				applyScreenModeNoAccount("three");
				dismissPopup();
			} else {
				applyScreenMode("three");
				dismissPopup();
			}
			break;
		case R.id.mc_screenmode1_image:
			resetScreenModeImages();
			if (noAccountMode) {
				applyScreenModeNoAccount("one");
				dismissPopup();
			} else {
				applyScreenMode("one");
				dismissPopup();
			}
			break;
		case R.id.mc_screenmode3_image:
			resetScreenModeImages();
			if (noAccountMode) {
				applyScreenModeNoAccount("two");
				dismissPopup();
			} else {
				applyScreenMode("two");
				dismissPopup();
			}
			break;
		case R.id.mc_screenmode4_image:
			resetScreenModeImages();
			if (noAccountMode) {
				applyScreenModeNoAccount("four");
				dismissPopup();
			} else {
				applyScreenMode("four");
				dismissPopup();
			}
			break;
		case R.id.mc_screenmode5_image:
			resetScreenModeImages();
			if (noAccountMode) {
				applyScreenModeNoAccount("five");
				dismissPopup();
			} else {
				applyScreenMode("five");
				dismissPopup();
			}
			break;
		case R.id.mc_close_popup_image:
			dismissPopup();
			break;
		case R.id.vcontrol_hint:
			if (vcontrolOperationView.getVisibility() == View.VISIBLE) {
				vcontrolOperationView.setVisibility(View.GONE);
			}
			if (vcontrolHintView.getVisibility() == View.VISIBLE) {
				vcontrolHintView.setVisibility(View.GONE);
			} else {
				vcontrolHintView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.close_hint_img:
			vcontrolHintView.setVisibility(View.GONE);
			break;
		case R.id.vcontrol:
			// The voice popup opens only after the audio permission is granted.
			PermissionActivity.launchForPermission(this, getResources().getString(R.string.str_permission_audio), Manifest.permission.RECORD_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
				@Override
				public void onGranted(String... permissions) {
					showVoiceControlPopup();
				}
			});
			break;
		case R.id.title_view:
			setHintCollapsed(!hintCollapsed);
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the AIUI agent, destroys it and drops the reference. It then cancels the hint timer
	 * and the Timer, which ends the duration ticks.
	 */
	@Override
	protected void onDestroy() {
		Logger.t(tag).i("onDestroy");
		if (aiuiAgent != null) {
			aiuiAgent.sendMessage(new AIUIMessage(6, 0, 0, null, null));

			// 销毁AIUIAgent
			aiuiAgent.destroy();
			aiuiAgent = null;
		}
		hideHintTimer.cancel();
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onDrawerClosed(View drawerView) {

	}

	/**
	 * The open drawer is made clickable so taps on it are handled by the drawer.
	 */
	@Override
	public void onDrawerOpened(View drawerView) {
		drawerView.setClickable(true);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

	}

	@Override
	public void onDrawerStateChanged(int newState) {

	}

	/**
	 * Row taps are ignored when the user lacks control in no-account mode. A connected WebRTC
	 * member opens the speak-request dialog, and disconnected and failed members get their own
	 * menus. Every other member, including any other status, opens the online menu.
	 * speakerToastEnabled is cleared, so speaker changes from the menu stay silent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (noAccountMode && !canControl) {
			return;
		}
		speakerToastEnabled = false;
		CallAccount account = memberList.get(position);
		if ("connected".equals(account.getProxy())) {
			if (account.isAllowIncoming()) {
				showSpeakApplyDialog(account);
				return;
			}
		} else {
			if ("disconnected".equals(account.getProxy())) {
				showOfflineMemberPopup(position);
				return;
			}
			if ("fail".equals(account.getProxy())) {
				showCallFailPopup(position);
				return;
			}
		}
		showOnlineMemberPopup(position);
	}

	/**
	 * The STOMP client is shut down while the screen is in the background. Polling is not stopped
	 * here; refreshRunnable queries whenever stompClient reports no connection.
	 */
	@Override
	protected void onPause() {
		Logger.t(tag).i("onPause");
		disconnectStomp();
		super.onPause();
	}

	/**
	 * Forces an immediate refresh, schedules a new 1-second duration task on the shared Timer
	 * after a 1000 ms delay, and opens a fresh STOMP connection.
	 */
	@Override
	protected void onResume() {
		Logger.t(tag).i("onResume");
		super.onResume();
		refreshNow();
		durationTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				uiHandler.sendMessage(msg);
			}
		};
		timer.schedule(durationTimerTask, 1000, 1000);
		connectStomp();
	}

	/**
	 * In no-account mode the screen finishes itself when a video activity instance exists. The
	 * poll is stopped here and restarts from onResume through refreshNow.
	 */
	@Override
	protected void onStop() {
		Logger.t(tag).i("onStop");
		if (noAccountMode) {
			if (VideoNewActivity.getInstance() != null) {
				Logger.t(tag).i("onStop2");
				finish();
			}
		}
		uiHandler.removeCallbacks(refreshRunnable);
		super.onStop();
	}

	/**
	 * Push-to-talk on the voice button. A press clears the hints, asks for the audio permission
	 * and starts recognition once the agent exists; a release stops recording. Returning true
	 * consumes the press, so the release is delivered here too.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			vcontrolBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.vcontrol_up));
			vcontrolText.setText(getResources().getString(R.string.str_vcontrol_hint3));
			stopVoiceNlp();
			break;
		case MotionEvent.ACTION_DOWN:
			vcontrolBtnImage.setImageDrawable(getResources().getDrawable(R.drawable.vcontrol_down));
			vcontrolText.setText(getResources().getString(R.string.str_vcontrol_hint8));
			vcontrolHintView.setVisibility(View.GONE);
			vcontrolOperationView.setVisibility(View.GONE);
			hideHintTimer.cancel();
			PermissionActivity.launchForPermission(this, getResources().getString(R.string.str_permission_audio), Manifest.permission.RECORD_AUDIO, new PermissionActivity.PermissionCallbackAdapter() {
				@Override
				public void onGranted(String... permissions) {
					if (createAiuiAgent()) {
						startVoiceNlp();
					}
				}
			});
			break;
		}
		return true;
	}

}
