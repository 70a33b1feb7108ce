/*
 * Hosts the form for creating, re-initiating or editing a video meeting, and turns what the user
 * entered into the JSON request body that the presenter sends. The meeting mode from the launching
 * intent (0 to 3) decides whether the form is filled from an existing Conference (initWithMode) or
 * built from a list of contacts (initImmediateOrCommon). After that, user actions flow through
 * presenter.onClick and come back as calls to the MeetingCallView methods here. Those methods open
 * pickers, read their results in onActivityResult, validate the form and build the JSON. The
 * participants, rooms, the meeting object and the remindOptions list are shared mutable state. The
 * presenter holds the same remindOptions instance, and buildMeetingJson reads every field at the
 * moment it is called.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.ui.ClearEditText;
import com.hospital.webrtcclient.common.ui.DateTimeDialogBuilder;
import com.hospital.webrtcclient.common.ui.DurationDialog;
import com.hospital.webrtcclient.common.ui.DurationTimePicker;
import com.hospital.webrtcclient.common.ui.MySlideAndDragListView;
import com.hospital.webrtcclient.common.ui.NotifyView;
import com.hospital.webrtcclient.common.ui.ToggleButton;
import com.hospital.webrtcclient.common.util.ActivityUtils;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.ContactUtils;
import com.hospital.webrtcclient.common.util.DateTimeUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.MenuFactory;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.ConferenceRoom;
import com.hospital.webrtcclient.conference.ConferenceRoomActivity;
import com.hospital.webrtcclient.conference.adapter.AttendeeEditAdapter;
import com.hospital.webrtcclient.conference.adapter.ConferenceRoomAdapter;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.presenter.ConferencePresenter;
import com.hospital.webrtcclient.conference.presenter.MeetingPresenterImpl;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.myhomepage.CloudRoomPinActivity;
import com.hospital.webrtcclient.myhomepage.FeedbackActivity;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MeetingCallView so that a ConferencePresenter can drive it. Its own click, focus and
 * notify-view listeners only forward events or update local state.
 */
public class NewMeetingActivity extends CCIBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, NotifyView.NotifyViewListener, MeetingCallView {

    public static String KEY_MEETING_MODEL = "MEETING_MODEL";
    public static String KEY_PERSON_LIST = "PERSONLIST";
    public static String KEY_BACK_TEXT = "BACKTEXT";
    public static String KEY_EDIT_MEETING_DATA = "EDITMEETDATA";
    /**
     * Result code set by returnResult, with the edited Conference stored under
     * KEY_EDIT_MEETING_DATA.
     */
    public static int RESULT_MEETING = 0x31;
    public static String KEY_MEETING_AGENDA = "MEETINGAGENDA";
    /**
     * Request codes for child screens; onActivityResult acts on a reply only when both the request
     * code and the matching result code agree.
     */
    public static int REQUEST_FEEDBACK = 0x2f;
    public static int REQUEST_ROOMS = 0x79;
    public static int REQUEST_MORE_SETTINGS = 0x2b;
    public static int REQUEST_RECORDER = 0x2c;
    @BindView(R.id.attender_listview)
    public MySlideAndDragListView person_list;
    @BindView(R.id.offline_room_listview)
    public MySlideAndDragListView offline_room_listview;
    @BindView(R.id.agenda)
    public TextView agenda;
    @BindView(R.id.participant_num_text)
    public TextView participant_num_text;
    @BindView(R.id.warn_image)
    public ImageView warn_image;
    @BindView(R.id.video_meeting_more_view)
    public View video_meeting_more_view;

    @BindView(R.id.recoder_viewgroup)
    public View recoder_viewgroup;
    @BindView(R.id.recoder_text)
    public TextView recoder_text;

    @BindView(R.id.type_text)
    public TextView type_text;
    @BindView(R.id.starttime_item_relative)
    public RelativeLayout startTimeItem_relative;
    @BindView(R.id.meeting_start_text)
    public TextView meetingStart_text;
    @BindView(R.id.meeting_duration_text)
    public TextView duration_text;
    @BindView(R.id.meeting_title_edit)
    public EditText meetingTitle_edit;
    @BindView(R.id.guestpin_viewgroup)
    public ViewGroup guestpin_viewgroup;
    @BindView(R.id.guestPin_edit)
    public ClearEditText guestPin_edit;
    @BindView(R.id.mcpin_viewgroup)
    public ViewGroup mcpin_viewgroup;
    @BindView(R.id.pin_edit)
    public ClearEditText pin_edit;
    @BindView(R.id.check_in_btn)
    public ToggleButton check_in_btn;
    @BindView(R.id.v_notifyview)
    public NotifyView v_notifyview;
    @BindView(R.id.remind_relative)
    public ViewGroup remind_relative;
    @BindView(R.id.new_meeting_ok_text)
    public TextView ok_text;
    @BindView(R.id.automatic_recording_btn)
    public ToggleButton automatic_recording_btn;
    @BindView(R.id.confstart_type_btn)
    public ToggleButton confstart_type_btn;
    @BindView(R.id.personal_vmr_room_relative)
    public View personal_vmr_room_relative;
    @BindView(R.id.personal_vmr_room_btn)
    public ToggleButton personal_vmr_room_btn;
    @BindView(R.id.automatic_call_btn)
    public ToggleButton automatic_call_btn;
    @BindView(R.id.remind__btn)
    public ToggleButton remind__btn;
    @BindView(R.id.oneday_large_viewgroup)
    public View oneday_large_btn;
    @BindView(R.id.oneday_small_viewgroup)
    public View oneday_small_btn;
    @BindView(R.id.oneday_small_text)
    public TextView oneday_small_text;
    @BindView(R.id.onehour_large_viewgroup)
    public View onehour_large_btn;
    @BindView(R.id.onehour_small_viewgroup)
    public View onehour_small_btn;
    @BindView(R.id.onehour_small_text)
    public TextView onehour_small_text;
    @BindView(R.id.fifteen_large_viewgroup)
    public View fifteen_large_btn;
    @BindView(R.id.fifteen_small_viewgroup)
    public View fifteen_small_btn;
    @BindView(R.id.fifteen_small_text)
    public TextView fifteen_small_text;
    @BindView(R.id.twoday_large_viewgroup)
    public View twoday_large_btn;
    @BindView(R.id.twoday_small_viewgroup)
    public View twoday_small_btn;
    @BindView(R.id.twoday_small_text)
    public TextView twoday_small_text;
    @BindView(R.id.thirty_large_viewgroup)
    public View thirty_large_btn;
    @BindView(R.id.thirty_small_viewgroup)
    public View thirty_small_btn;
    @BindView(R.id.thirty_small_text)
    public TextView thirty_small_text;
    @BindView(R.id.video_conf_btn)
    public ToggleButton video_conf_btn;
    private Unbinder unbinder;
    /**
     * Contacts sent as meeting participants, in order. In create and re-initiate flows, index 0 is
     * the host contact from createHostContact.
     */
    private ArrayList<ContactDetail> participants = new ArrayList<>();
    /**
     * Set from the intent. 0 edits an existing meeting, 1 re-initiates one, 2 builds an immediate
     * meeting and 3 a scheduled one; -1 when the extra is absent.
     */
    private int meetingMode;
    private ConferenceRoomAdapter roomAdapter;
    private AttendeeEditAdapter participantAdapter;
    private Dialog loadingDialog;
    /**
     * Meeting length in minutes, shown through formatHoursMinutesCn and sent as duration. It
     * defaults to 60 and is overwritten from getMaxMembers in initWithMode.
     */
    private int durationMinutes = 60;
    private boolean immediateMeeting = false;
    /**
     * Scheduled start in epoch milliseconds. It feeds the start-time text, the reminder view,
     * validation and the startTime field of the JSON.
     */
    private long meetingStartMillis;
    /**
     * Holds the toggle states that the JSON reads back (video, needHost, autoCall, reminder, pins,
     * number). A reply from the more-settings screen or setMeeting replaces it entirely.
     */
    private Conference meeting = new Conference();
    private MyApplication app;
    /**
     * True while the user's personal room number is used; the pin edits are then hidden and
     * fillMeetingParams takes pins from the user profile.
     */
    private boolean usingPersonalRoom = false;
    /**
     * Title restored by onFocusChange when the title edit loses focus while blank; it stays empty
     * in modes 0 and 1.
     */
    private String defaultTitle = "";
    private ConferencePresenter presenter;
    private String agendaText = "";
    /**
     * Rooms picked for the meeting; buildMeetingJson splits them by state into terminal entries
     * and a comma-joined name list.
     */
    private ArrayList<ConferenceRoom> rooms = new ArrayList<>();
    private boolean recordingEnabled = false;
    private boolean fromCloudRoom = false;
    /**
     * Makes the 15-minute pre-selection in the reminder toggle happen at most once per screen.
     */
    private boolean firstRemindCheck = true;
    /**
     * Reminder choices as minute strings. The same instance is given to the presenter, filled by
     * onRemindSelected and the reminder toggle, and stored on the meeting by fillMeetingParams.
     */
    private ArrayList<String> remindOptions = new ArrayList<>();
    private AlertDialog startTimeDialog;
    private AlertDialog durationDialog;
    /**
     * Values of the autoCall and needHost flags when the form was filled; onDestroy compares
     * against them to decide whether to save the user's new defaults.
     */
    private boolean originalAutoCall;
    private boolean originalNeedHost;
    private boolean checkInEnabled = false;

    /**
     * Reads the mode and the group flag, then wires listeners before filling the form. Filling
     * relies on the adapters and text watchers already being in place.
     */
    private void initFromIntent() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            meetingMode = intent.getExtras().getInt(KEY_MEETING_MODEL, -1);
            fromCloudRoom = intent.getExtras().getBoolean(BroadcastConstants.EXTRA_IS_GROUP, false);
        }
        this.setupListeners();
        this.initByMode(intent);
    }

    /**
     * Keeps the recording toggle's look in step with recordingEnabled; call it after changing the
     * field directly.
     */
    private void updateRecordingButton() {
        if (this.recordingEnabled) {
            automatic_recording_btn.setToggleOn();
        } else {
            automatic_recording_btn.setToggleOff();
        }
    }

    /**
     * Wires every toggle to the field it drives on the meeting, sets up both lists and shows the
     * agenda. It runs once, before mode-specific filling.
     */
    private void setupListeners() {
        v_notifyview.setTimeListener(this);
        meetingStart_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Fires on every setText of the start label, so meetingStartMillis must be
                // assigned before the label is set, or the reminder view gets the old gap.
                v_notifyview.setTimeVisb(meetingStartMillis - System.currentTimeMillis());
            }
        });
        pin_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                // The pin is checked only when focus leaves the field. An invalid value turns red
                // with a toast, and a valid one is also compared with the guest pin.
                if (b) {
                    pin_edit.setHint(getResources().getString(R.string.str_pin_hint));
                } else {
                    CommonUtils.hideKeyboard(getApplicationContext(), view);
                    pin_edit.setHint(getResources().getString(R.string.str_default));
                    if (!presenter.isValidAddress(pin_edit.getText().toString())) {
                        pin_edit.setTextColor(getResources().getColor(R.color.ccired2));
                        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_format_error));
                    } else {
                        pin_edit.setTextColor(getResources().getColor(R.color.textgray));
                        // A host pin equal to the guest pin is reported here but not blocked;
                        // validateMeeting rejects it later.
                        if (presenter.isPinMatching(pin_edit.getText().toString(), guestPin_edit.getText().toString())) {
                            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_meeting_host_join_cant_equal));
                            return;
                        }
                    }
                }
            }
        });
        pin_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the host pin listener, comparing in the same argument order (host pin first,
        // guest pin second).
        guestPin_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    guestPin_edit.setHint(getResources().getString(R.string.str_pin_hint));
                } else {
                    CommonUtils.hideKeyboard(getApplicationContext(), view);
                    guestPin_edit.setHint(getResources().getString(R.string.str_default));
                    if (!presenter.isValidAddress(guestPin_edit.getText().toString())) {
                        guestPin_edit.setTextColor(getResources().getColor(R.color.ccired2));
                        CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_pin_format_error));
                    } else {
                        guestPin_edit.setTextColor(getResources().getColor(R.color.textgray));
                        if (presenter.isPinMatching(pin_edit.getText().toString(), guestPin_edit.getText().toString())) {
                            CommonUtils.showToast(getApplicationContext(), getResources().getString(R.string.str_meeting_host_join_cant_equal));
                        }
                    }
                }
            }
        });
        guestPin_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Video on sets the flag sent as video and shows the extra video settings area.
        video_conf_btn.setOnToggleChanged(on -> {
            meeting.setAutoJoin(on);
            setVideoMoreVisible(on);
        });
        // Clearing focus from both pin edits first triggers their focus-loss checks before the
        // flag sent as needHost is stored.
        confstart_type_btn.setOnToggleChanged(on -> {
            guestPin_edit.clearFocus();
            pin_edit.clearFocus();
            meeting.setCanSpeak(on);
        });
        // Stores the flag that buildMeetingJson sends as autoCall.
        automatic_call_btn.setOnToggleChanged(on -> {
            meeting.setRecordEnabled(on);
        });
        remind__btn.setOnToggleChanged(on -> {
            // only the first toggle pre-selects the 15 minute reminder
            if (firstRemindCheck) {
                // Whole minutes until start, rounded down. A start 40 min away gives 40, so "15"
                // is pre-selected, while 14.9 min gives 14 and the reminder list is left
                // unchanged.
                if (on && (int) ((meeting.getScheduledStart() - System.currentTimeMillis()) / 1000 / 60) >= 15) {
                    remindOptions.clear();
                    remindOptions.add("15");
                }
                firstRemindCheck = false;
            }
            // Stores the flag sent as beforeNotice and shows or hides the reminder picker.
            meeting.setChatEnabled(on);
            setRemindVisible(on);
        });
        // Starts with video on; initWithMode later sets it from the loaded meeting, while the
        // other two modes keep it on.
        video_conf_btn.setToggleOn();
        setupListViews();
        updateAgendaView();
        meetingTitle_edit.setOnFocusChangeListener(this);
    }

    private void setupListViews() {
        // The adapters wrap the participants and rooms lists directly, so changes to those lists
        // appear after refreshViews calls notifyDataSetChanged.
        participantAdapter = new AttendeeEditAdapter(this, participants);
        person_list.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                if (itemPosition != -1) {
                    // The host contact is marked deleted in createHostContact, which is what stops
                    // it from being swiped away here.
                    if (participants.get(itemPosition).isDeleted()) {
                        showToast(getResources().getString(R.string.str_delete_defaulthost));
                        person_list.closeSlidedItem();
                    } else {
                        participants.remove(itemPosition);
                        refreshViews();
                    }
                }
                // Returns 0 whether or not an item was removed.
                return 0;
            }
        });
        roomAdapter = new ConferenceRoomAdapter(this, rooms, true);
        roomAdapter.setDetailMode(true);
        offline_room_listview.setOnMenuItemClickListener(new SlideAndDragListView.OnMenuItemClickListener() {
            @Override
            public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
                if (itemPosition != -1) {
                    // Rooms have no protected entry, so any swiped room is removed.
                    rooms.remove(itemPosition);
                    refreshViews();
                }
                return 0;
            }
        });
        setupSlideMenus();
        offline_room_listview.setAdapter(roomAdapter);
        person_list.setAdapter(participantAdapter);
    }

    private void setupSlideMenus() {
        offline_room_listview.setMenu(MenuFactory.createMenu(this));
        person_list.setMenu(MenuFactory.createMenu(this));
    }

    /**
     * Whitespace-only agenda text hides the agenda view; otherwise the trimmed text is shown.
     */
    private void updateAgendaView() {
        if (agendaText.trim().length() > 0) {
            agenda.setVisibility(View.VISIBLE);
            agenda.setText(agendaText.trim());
        } else {
            agenda.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the reminder list and, in modes 1 and 3 only, the pins onto the meeting. Password and
     * location both get the host pin, and topic gets the guest pin.
     */
    private void fillMeetingParams() {
        meeting.setTags(remindOptions);
        if (meetingMode == 1 || meetingMode == 3) {
            if (usingPersonalRoom) {
                PersonalVmrInfo pvi = app.getUserInfo().getUserProfile();
                meeting.setPassword(pvi.getPin());
                meeting.setLocation(pvi.getPin());
                // A profile guest pin of up to four characters is used as is; a longer one is
                // replaced by "0000".
                if (app.getUserInfo().getUserProfile().getGuestPin().length() <= 4) {
                    meeting.setTopic(pvi.getGuestPin());
                } else {
                    meeting.setTopic("0000");
                }
            } else {
                // Pins are trimmed here, so " 1234 " is stored as "1234".
                meeting.setPassword(pin_edit.getText().toString().trim());
                meeting.setLocation(pin_edit.getText().toString().trim());
                meeting.setTopic(guestPin_edit.getText().toString().trim());
            }
        }
    }

    /**
     * Runs from buildMeetingJson after the body is built; it reports only a non-empty agenda.
     */
    private void verifyAgenda() {
        if (!CommonUtils.isEmpty(agendaText)) {
            ActivityUtils.onAgendaFilled();
        }
    }

    private void notifyRecordingState() {
        if (recordingEnabled) {
            ActivityUtils.onRecordingEnabled();
        }
    }

    /**
     * Reports through ActivityUtils when no participant is checked as recorder.
     */
    private void checkRecorderName() {
        String name = getRecorderName(participants);
        if (CommonUtils.isEmpty(name)) {
            ActivityUtils.onRecorderMissing();
        }
    }

    /**
     * Returns the phone of the first checked contact (the value sent as name), or an empty string
     * when none is checked.
     */
    private String getRecorderName(ArrayList<ContactDetail> contacts) {

        for (ContactDetail c : contacts) {
            if (c.isChecked()) {
                return c.getPhone();
            }
        }

        return "";

    }

    /**
     * Modes 0 and 1 load an existing meeting and modes 2 and 3 build a fresh one. Any other value,
     * such as -1, skips filling and only syncs the two toggles below.
     */
    private void initByMode(Intent intent) {

        switch (meetingMode) {
            case 0: {
                initWithMode(getResources().getString(R.string.str_modify_meeting), intent);
                break;
            }
            case 1: {
                initWithMode(getResources().getString(R.string.str_initiate_meeting_again), intent);
                break;
            }
            case 2: {
                initImmediateOrCommon("immediate", intent);
                break;
            }
            case 3: {
                initImmediateOrCommon("common", intent);
                break;
            }
        }
        // Syncs both toggles after filling, since each mode sets the needHost and autoCall flags
        // differently.
        if (meeting.isCanSpeak()) {
            confstart_type_btn.setToggleOn();
        } else {
            confstart_type_btn.setToggleOff();
        }
        if (meeting.isRecordEnabled()) {
            automatic_call_btn.setToggleOn();
        } else {
            automatic_call_btn.setToggleOff();
        }
        recoder_text.setText(getRecorderName(participants));
        // The shown count leaves out one entry, the host. A host plus two invitees shows "2".
        participant_num_text.setText(participants.size() - 1 + "");
    }

    /**
     * Every list that enters participants goes through the presenter's filter first.
     */
    public ArrayList<ContactDetail> filterContacts(ArrayList<ContactDetail> contacts) {
        return presenter.filterContacts(contacts);
    }

    @Override
    public void showCallStart() {
        finish();
    }

    @Override
    @OnClick({R.id.new_meeting_ok_text, R.id.recoder_viewgroup, R.id.fifteen_small_viewgroup, R.id.thirty_small_viewgroup, R.id.onehour_small_viewgroup, R.id.oneday_small_viewgroup, R.id.twoday_small_viewgroup, R.id.personal_vmr_room_btn, R.id.automatic_recording_btn, R.id.check_in_btn, R.id.duration_relative, R.id.starttime_relative, R.id.back_button, R.id.add_attenders_viewgroup, R.id.agenda_button, R.id.offline_room_button})
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupActivity runs before super.onCreate. Binding must come before the presenter and
        // initFromIntent, because both use the bound views.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting);
        unbinder = ButterKnife.bind(this);
        app = MyApplication.getInstance();
        // The presenter gets the live remindOptions list, so later clear and add calls here are
        // visible to it.
        presenter = new MeetingPresenterImpl(this, remindOptions);
        presenter.registerReceivers();
        this.getWindow().setSoftInputMode(0x02);
        this.initFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Saves the needHost and autoCall choices as the user's new defaults only when they
        // changed on this screen; otherwise it keeps the stored values. For example, original
        // needHost false and current true writes true.
        boolean needHost;
        boolean autoCall;
        if (originalNeedHost == meeting.isCanSpeak()) {
            needHost = app.getUserInfo().isLoading();
        } else {
            needHost = meeting.isCanSpeak();
            app.getUserInfo().setLoading(needHost);
        }
        if (originalAutoCall == meeting.isRecordEnabled()) {
            autoCall = app.getUserInfo().isSubmitted();
        } else {
            autoCall = meeting.isRecordEnabled();
            app.getUserInfo().setSubmitted(autoCall);
        }
        // The presenter is told the final pair before onBack, and the views are unbound after both
        // calls.
        presenter.setVideoAudio(needHost, autoCall);
        presenter.onBack();
        unbinder.unbind();
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
        super.onDestroy();
    }

    @Override
    public void onFocusChange(View view, boolean isFoucus) {
        // Refills a blank title with defaultTitle when focus leaves; whitespace-only input counts
        // as blank.
        if (!isFoucus && meetingTitle_edit.getText().toString().trim().isEmpty()) {
            meetingTitle_edit.setText(defaultTitle);
        }
    }

    /**
     * Builds the current user as a contact from the user info. Location holds the email, which is
     * what the duplicate checks and the guest test in buildMeetingJson compare.
     */
    public ContactDetail createHostContact() {
        ContactDetail defaultParticipant = new ContactDetail();
        defaultParticipant.setVisible(false);
        defaultParticipant.setLocation(app.getUserInfo().getEmail());
        defaultParticipant.setPhone2(app.getUserInfo().getOfficePhone());
        ContactUtils.updateSortLetter(defaultParticipant);
        defaultParticipant.setNickname(app.getUserInfo().getAddress());
        defaultParticipant.setDepartment(app.getUserInfo().getBirthday());
        if (!CommonUtils.isEmpty(app.getUserInfo().getUserProfile().getVmrId())) {
            defaultParticipant.setEmail(app.getUserInfo().getUserProfile().getVmrId());
        }
        defaultParticipant.setHospital(app.getUserInfo().getNote());
        defaultParticipant.setType(ContactDetail.ContactType.ptCompany);
        defaultParticipant.setPinyin(app.getUserInfo().getPinyinKey());
        defaultParticipant.setHeadImage(app.getUserInfo().getPhotoUrl());
        // Phone is the value sent as name and as recorder name, so the host is sent with "0".
        defaultParticipant.setPhone("0");
        defaultParticipant.setAvatarUrl(String.format(MyApplication.getInstance().buildH5Url(R.string.head_url), app.getUserInfo().getRemark()));
        // The deleted flag protects this entry from the swipe-to-remove menu.
        defaultParticipant.setDeleted(true);
        return defaultParticipant;
    }

    @Override
    public void openContactChooser() {
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, true);
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, participants);
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
        intent.putExtra(BroadcastConstants.EXTRA_IS_MINUS, true);

        intent.putExtra(BroadcastConstants.EXTRA_IS_HAVE_DEFAULT_HOST, true);
        // An empty list sends a blank contact as default host.
        intent.putExtra("defaultHost", participants.size() > 0 ? participants.get(0) : new ContactDetail());
        startActivityForResult(intent, BroadcastConstants.REQUEST_PICK_PARTICIPANTS);
    }

    /**
     * Shown when the personal room pin does not have four characters; OK leads to openPinSettings
     * and Cancel only closes the dialog.
     */
    public void showPinLengthError() {
        new AlertDialog.Builder(this)
                .setTitle("会控密码长度错误")
                .setMessage("会控密码长度必须为四位，请点击确定去修改您的个人云会议室密码！")
                .setPositiveButton(getResources().getString(R.string.str_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPinSettings();
                    }
                }).setNegativeButton(getResources().getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Opens the pin settings with the user's profile; no result is awaited.
     */
    public void openPinSettings() {
        Intent intent = new Intent(this, CloudRoomPinActivity.class);
        intent.putExtra("mPersonalVMR", app.getUserInfo().getUserProfile());
        startActivity(intent);
    }

    /**
     * Fills the form from the Conference in the intent, replacing the meeting field. It needs
     * extras holding that key and is shared by mode 0 (edit) and mode 1 (re-initiate), told apart
     * by title.
     */
    public void initWithMode(String title, Intent intent) {
        meeting = (Conference) intent.getExtras().get(ConferenceDetailActivity.meetingManageKey);
        // Adds to the shared reminder list instead of replacing it, so the presenter keeps the
        // same instance.
        remindOptions.addAll(meeting.getTags());

        type_text.setText(title);
        ArrayList<ContactDetail> realParticipants;
        realParticipants = filterContacts(meeting.getInvitees());
        participants.clear();
        // True for any title other than the modify-meeting string, which in practice means mode 1.
        boolean createNew = !title.equalsIgnoreCase(getString(R.string.str_modify_meeting));
        if (createNew) {
            meeting.setTopic("");
            meeting.setPassword("");
            meeting.setLocation("");
            meeting.setChatEnabled(false);
            // The personal room stays selected only if the copied meeting used the user's own
            // number; any other number is cleared.
            if (CommonUtils.isEmpty(meeting.getHostAvatar()) ||
                    !meeting.getHostAvatar().equals(app.getUserInfo().getUserProfile().getNumber())) {
                meeting.setHostAvatar("");
            } else {
                personal_vmr_room_btn.setToggleOn();
                guestpin_viewgroup.setVisibility(View.GONE);
                mcpin_viewgroup.setVisibility(View.GONE);
                usingPersonalRoom = true;
            }
            // A re-initiated meeting starts 30 minutes ahead instead of at its old time.
            meetingStartMillis = DateTimeUtils.getTimeIn30Minutes();
            ContactDetail defaultParticipant = createHostContact();
            participants.add(defaultParticipant);
            // Drops at most one invitee whose location matches the host's, so the host is not
            // listed twice; the break stops iteration right after the removal.
            for (ContactDetail participant : realParticipants) {
                if (defaultParticipant.getLocation().equals(participant.getLocation())) {
                    realParticipants.remove(participant);
                    break;
                }
            }
        } else {
            // Editing keeps the stored start and hides pin and personal room controls, so those
            // values cannot be changed in mode 0.
            meetingStartMillis = meeting.getScheduledStart();
            mcpin_viewgroup.setVisibility(View.GONE);
            guestpin_viewgroup.setVisibility(View.GONE);
            personal_vmr_room_relative.setVisibility(View.GONE);
        }
        this.setVideoMoreVisible(meeting.isAutoJoin());
        // In mode 1 the host sits at index 0 before these are added; in mode 0 only the filtered
        // invitees are listed.
        participants.addAll(filterContacts(realParticipants));

        recordingEnabled = meeting.isTranscoding();
        updateRecordingButton();
        agendaText = meeting.getAgenda();
        updateAgendaView();

        // meetingStartMillis is already set, so the text watcher passes the reminder view the
        // right gap.
        meetingStart_text.setText(DateTimeUtils.formatDateTime(meetingStartMillis));
        meetingTitle_edit.setText(meeting.getHostId());
        meetingTitle_edit.setSelection(meeting.getHostId().length());
        // The stored minutes come back through getMaxMembers and leave with duration.
        durationMinutes = meeting.getMaxMembers();
        duration_text.setText(DateTimeUtils.formatHoursMinutesCn(durationMinutes));
        rooms.clear();
        rooms.addAll(meeting.getParticipants());
        refreshViews();

        if (meeting.isAutoJoin()) {
            video_conf_btn.setToggleOn();
        } else {
            video_conf_btn.setToggleOff();
        }

        this.setRemindVisible(meeting.isChatEnabled());
        // Restores the first saved reminder choice only when the reminder flag is on; mode 1 has
        // already cleared that flag above.
        if (meeting.isChatEnabled()) {
            remind__btn.setToggleOn();
            ArrayList<String> options = meeting.getTags();
            v_notifyview.setTimeVisb(meeting.getScheduledStart() - System.currentTimeMillis());
            if (options.size() > 0) {
                v_notifyview.setTimeSelected(options.get(0));
            }
        } else {
            remind__btn.setToggleOff();
        }
        // Pins are coloured by validity right away, without waiting for a focus change.
        pin_edit.setText(meeting.getPassword());
        pin_edit.setTextColor(presenter.isValidAddress(meeting.getPassword()) ?
                getResources().getColor(R.color.textgray) : getResources().getColor(R.color.ccired2));
        guestPin_edit.setText(meeting.getTopic());
        guestPin_edit.setTextColor(presenter.isValidAddress(meeting.getTopic()) ?
                getResources().getColor(R.color.textgray) : getResources().getColor(R.color.ccired2));
        // Captured after all loading, so onDestroy compares against the values the form opened
        // with.
        originalAutoCall = meeting.isRecordEnabled();
        originalNeedHost = meeting.isCanSpeak();
        // The flag read by isPaused drives the check-in toggle and is sent as checkIn.
        if (meeting.isPaused()) {
            check_in_btn.setToggleOn();
            checkInEnabled = true;
        } else {
            check_in_btn.setToggleOff();
            checkInEnabled = false;
        }
    }

    /**
     * Shows the warning icon when the more-settings screen reports a wrong pin; the null check
     * covers calls after unbinding.
     */
    public void setWarnVisible(boolean correct) {
        if (warn_image != null)
            warn_image.setVisibility(correct ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showCallEnd() {
        Intent intent = new Intent(this, ConferenceRoomActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM_BACK, rooms);
        startActivityForResult(intent, REQUEST_ROOMS);
    }

    /**
     * Builds a new meeting from the contact list in KEY_PERSON_LIST, with the host first. type
     * "immediate" or "common" selects the layout and start-time handling.
     */
    public void initImmediateOrCommon(String type, Intent intent) {
        Bundle extras = intent.getExtras();
        ContactDetail defaultHost = createHostContact();
        participants.add(defaultHost);
        ArrayList<ContactDetail> realParticipants = (ArrayList<ContactDetail>) extras.get(KEY_PERSON_LIST);
        // Removes at most one contact matching the host's location before filtering, the same way
        // initWithMode does.
        for (ContactDetail participant : realParticipants) {
            if (defaultHost.getLocation().equals(participant.getLocation())) {
                realParticipants.remove(participant);
                break;
            }
        }
        participants.addAll(filterContacts(realParticipants));

        refreshViews();
        // The default title is the user's office phone followed by a localized suffix.
        defaultTitle = String.format(app.getUserInfo().getOfficePhone() + getString(R.string.str_someone_meeting));
        meetingTitle_edit.setText(defaultTitle);
        meetingTitle_edit.setSelection(defaultTitle.length());
        // Immediate meetings hide the start time, both pin groups and reminders. validateMeeting
        // skips the start time check and the JSON sends an empty startTime.
        if ("immediate".equals(type)) {
            type_text.setText(getString(R.string.str_meeting_immediate));
            ok_text.setText(getResources().getString(R.string.str_initiate));
            immediateMeeting = true;

            startTimeItem_relative.setVisibility(View.GONE);
            mcpin_viewgroup.setVisibility(View.GONE);
            guestpin_viewgroup.setVisibility(View.GONE);
            remind_relative.setVisibility(View.GONE);
        } else if ("common".equals(type)) {
            ok_text.setText(getResources().getString(R.string.str_order));
            type_text.setText(getString(R.string.str_create_common_meet));
            immediateMeeting = false;
            startTimeItem_relative.setVisibility(View.VISIBLE);
            // Scheduled meetings default to a start 10 minutes from now.
            meetingStartMillis = DateTimeUtils.getTimeIn10Minutes();
            meetingStart_text.setText(DateTimeUtils.formatDateTime(meetingStartMillis));
        }

        duration_text.setText(DateTimeUtils.formatHoursMinutesCn(durationMinutes));
        // needHost and autoCall start from the user's saved defaults, which onDestroy may update.
        meeting.setCanSpeak(app.getUserInfo().isLoading());
        meeting.setRecordEnabled(app.getUserInfo().isSubmitted());
        originalAutoCall = app.getUserInfo().isSubmitted();
        originalNeedHost = app.getUserInfo().isLoading();
        meeting.setScheduledStart(meetingStartMillis);
        // If the user prefers the personal room, its number is set on the meeting;
        // usingPersonalRoom is not changed here.
        if (app.getUserInfo().isUsePersonalVmr()) {
            meeting.setHostAvatar(app.getUserInfo().getUserProfile().getNumber());
        }
        setRemindVisible(false);
        updateRecordingButton();
    }

    @Override
    public void setRecordingState(boolean state) {
        if (state) {
            automatic_recording_btn.setToggleOn();
        } else {
            automatic_recording_btn.setToggleOff();
        }
        recordingEnabled = state;
    }

    @Override
    public void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        if (meetingMode == 0) {
            intent.putExtra(FeedbackActivity.backTextKey, getResources().getString(R.string.str_modify_meeting));
        } else if (meetingMode == 1) {
            intent.putExtra(FeedbackActivity.backTextKey, getResources().getString(R.string.str_initiate_meeting_again));
        } else if (meetingMode == 2) {
            intent.putExtra(FeedbackActivity.backTextKey, getResources().getString(R.string.str_meeting_immediate));
        } else if (meetingMode == 3) {
            intent.putExtra(FeedbackActivity.backTextKey, getResources().getString(R.string.str_create_common_meet));
        }
        intent.putExtra(FeedbackActivity.agendaTextKey, agendaText);
        intent.putExtra("CURRENTUSER", new ContactEditForm());
        startActivityForResult(intent, REQUEST_FEEDBACK);
    }

    @Override
    public void setOkClickable(boolean enabled) {
        if (ok_text != null)
            ok_text.setClickable(enabled);
    }

    @Override
    public void openMoreSettings() {
        Intent intent = new Intent(this, NewMeetingMoreActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, meeting);
        intent.putExtra(KEY_MEETING_MODEL, meetingMode);
        startActivityForResult(intent, REQUEST_MORE_SETTINGS);
    }

    public void setVideoMoreVisible(boolean isAutoJoin) {
        video_meeting_more_view.setVisibility(isAutoJoin ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openRecorder() {
        Intent intent = new Intent(this, MeetingRecorderActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_SELECTED_PERSONS, participants);
        startActivityForResult(intent, REQUEST_RECORDER);
    }

    public void setRemindVisible(boolean isRemind) {
        v_notifyview.setVisibility(isRemind ? View.VISIBLE : View.GONE);
    }

    @Override
    public void togglePersonalRoom() {
        if (app.getUserInfo().getUserProfile().getNumber().isEmpty()) {
            CommonUtils.showToast(this, getResources().getString(R.string.str_nopersonalvmr));
            return;
        } else {
            String str_pin = app.getUserInfo().getUserProfile().getPin();
            String str_guestpin = app.getUserInfo().getUserProfile().getGuestPin();
            // Turning off clears the number and shows the pin groups again only in modes 1 and 3,
            // because modes 0 and 2 keep them hidden.
            if (usingPersonalRoom) {
                personal_vmr_room_btn.setToggleOff();
                meeting.setHostAvatar("");
                if (meetingMode == 3 || meetingMode == 1) { // 再次召集跟普通会议创建一样逻辑
                    mcpin_viewgroup.setVisibility(View.VISIBLE);
                    guestpin_viewgroup.setVisibility(View.VISIBLE);
                }
            } else {
                // A host pin of the wrong length stops the switch before the flag flips. A guest
                // pin of the wrong length only calls presenter.onCancel, and the switch still goes
                // ahead.
                if (str_pin.length() != 4) {
                    showPinLengthError();
                    return;
                } else if (str_guestpin.length() != 4) {
                    presenter.onCancel();
                }
                personal_vmr_room_btn.setToggleOn();
                meeting.setHostAvatar(app.getUserInfo().getUserProfile().getNumber());
                guestpin_viewgroup.setVisibility(View.GONE);
                mcpin_viewgroup.setVisibility(View.GONE);
            }
            // Flipped only on paths that did not return early, so the flag always matches the
            // button after a completed switch.
            usingPersonalRoom = !usingPersonalRoom;
        }
    }

    @Override
    public void toggleRecording() {
        if (this.recordingEnabled) {
            automatic_recording_btn.setToggleOff();
            recordingEnabled = !recordingEnabled;
        } else {
            presenter.refresh();
        }
    }

    @Override
    public void toggleCheckIn() {
        checkInEnabled = !checkInEnabled;
        if (checkInEnabled) {
            check_in_btn.setToggleOn();
        } else {
            check_in_btn.setToggleOff();
        }
    }

    @Override
    public void showRecordMemoryError() {
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.str_record_memory_error))
                .setPositiveButton(getResources().getString(R.string.str_forget_it), new DialogInterface.OnClickListener() {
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

    @Override
    public boolean validateMeeting() {
        String errMsg = null;

        if (meetingTitle_edit != null) {
            if (meetingTitle_edit.getText().toString().isEmpty()) {
                errMsg = getResources().getString(R.string.str_title_empty);
            }
        }
        // Immediate meetings skip this; a start even one millisecond in the past fails.
        if (errMsg == null && !immediateMeeting) {
            if (meetingStartMillis < System.currentTimeMillis()) {
                errMsg = getResources().getString(R.string.str_starttimr_error);
            }
        }
        // Pin format matters only with video on and without the personal room, and it reads the
        // edits directly.
        if (errMsg == null && meeting.isAutoJoin() && !usingPersonalRoom) {
            if (!presenter.isValidAddress(pin_edit.getText().toString().trim()) ||
                    !presenter.isValidAddress(guestPin_edit.getText().toString().trim())) {
                CommonUtils.showToast(this, getString(R.string.str_pin_format_error));
                return false;
            }
        }
        // Compares the pins stored on the meeting, not the edits, so it sees what the last
        // fillMeetingParams or load put there.
        if (errMsg == null && presenter.isPinMatching(meeting.getPassword(), meeting.getTopic())) {
            errMsg = getString(R.string.str_meeting_host_join_cant_equal);
        }

        if (errMsg != null) {
            CommonUtils.showToast(this, errMsg);
            return false;
        }
        return true;
    }

    @Override
    public void openMeetingDetail() {
        Intent intent = new Intent(this, ConferenceDetailActivity.class);
        intent.putExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG, meeting);
        startActivity(intent);
    }

    @Override
    public JSONObject buildMeetingJson() {
        fillMeetingParams();
        ArrayList<ContactDetail> participants = this.participants;
        // Only editing writes title, time, duration, agenda, lists and flags back onto the
        // meeting; other modes read the form fields straight into the JSON.
        if (meetingMode == 0) {
            meeting.setHostId(meetingTitle_edit.getText().toString());
            meeting.setScheduledStart(meetingStartMillis);
            meeting.setMaxMembers(durationMinutes);
            if (immediateMeeting) {
                meeting.setStatus(Conference.ConferenceStatus.going);
            }
            meeting.setAgenda(agendaText);
            meeting.setInvitees(participants);
            meeting.setParticipants(rooms);
            meeting.setTranscoding(recordingEnabled);
            meeting.setPaused(checkInEnabled);
        }
        JSONObject meetingJson = new JSONObject();
        try {
            JSONArray notifiedMode = new JSONArray();
            notifiedMode.put("email");
            notifiedMode.put("message");
            notifiedMode.put("IM");
            notifiedMode.put("wechat");
            JSONArray ja = new JSONArray();
            for (int i = 0; i < participants.size(); ++i) {
                ContactDetail contact = participants.get(i);
                JSONObject jo = new JSONObject();
                // The contact's phone is what goes out as name.
                jo.put("name", contact.getPhone());
                // A real id is sent only for company contacts (source "0"), or when editing or
                // re-initiating a meeting. Every other contact goes out with an empty id.
                if ("0".equalsIgnoreCase(contact.getPriority()) ||
                        meetingMode == 0 || meetingMode == 1) { // edit or repeat
                    jo.put("id", contact.getLocation());
                } else {
                    jo.put("id", "");
                }
                // Spaces are removed from the department value before it goes out as phone, so
                // "138 0000" becomes "1380000".
                jo.put("phone", contact.getDepartment().replace(" ", ""));
                boolean isRecorder = contact.isChecked();
                // A recorder entry is never a guest. Other contacts use their visible flag, except
                // the current user, matched by email, who is always sent as not a guest.
                if (isRecorder) {
                    jo.put("type", "recorder");
                    jo.put("guest", false);
                } else {
                    if (!contact.getLocation().equals(MyApplication.getInstance().getUserInfo().getEmail())) {
                        jo.put("guest", contact.isVisible());
                    } else {
                        jo.put("guest", false);
                    }
                }
                jo.put("email", contact.getNickname());
                jo.put("address", contact.getHospital());
                ja.put(jo);
            }
            meetingJson.put("name", meetingTitle_edit.getText().toString());
            // Converts line endings in the agendaText field itself, not just in the JSON.
            if (agendaText != null)
                agendaText = agendaText.replace("\n", "\r\n");
            meetingJson.put("agenda", agendaText);
            meetingJson.put("title", meetingTitle_edit.getText().toString());
            meetingJson.put("duration", durationMinutes);
            meetingJson.put("number", meeting.getHostAvatar());
            meetingJson.put("guestEnabled", true);
            meetingJson.put("notifiedMode", notifiedMode);
            // Immediate meetings send an empty startTime; scheduled ones send the start formatted
            // with seconds.
            if (immediateMeeting) {
                meetingJson.put("type", "immediate");
                meetingJson.put("startTime", "");
            } else {
                meetingJson.put("type", "common");
                meetingJson.put("startTime", DateTimeUtils.formatDateSeconds(meetingStartMillis));
            }
            // Only an edit carries the existing id, taken from getSubject; other modes send an
            // empty id.
            meetingJson.put("id", meetingMode == 0 ? meeting.getSubject() : "");
            meetingJson.put("participants", ja);
            meetingJson.put("record", recordingEnabled);
            meetingJson.put("mcpin", meeting.getPassword());
            meetingJson.put("pin", meeting.getPassword());
            meetingJson.put("guestPin", meeting.getTopic());
            meetingJson.put("needHost", meeting.isCanSpeak());
            meetingJson.put("autoCall", meeting.isRecordEnabled());
            meetingJson.put("beforeNotice", meeting.isChatEnabled());
            JSONArray notices = new JSONArray();
            if (meeting.isChatEnabled() && meeting.getTags().size() > 0) {
                notices.put(meeting.getTags().get(0));
            }
            meetingJson.put("notices", notices);

            // Existing rooms go into the same array ja as participants, as terminal entries keyed
            // by their password; other rooms go only into the name list.
            JSONArray rooms = new JSONArray();
            StringBuffer notExistedBuilder = new StringBuffer();
            for (int i = 0; i < this.rooms.size(); ++i) {
                ConferenceRoom room = this.rooms.get(i);
                if (room.getState().equals(ConferenceRoom.RoomState.rtExisted)) {
                    JSONObject room_obj = new JSONObject();
                    room_obj.put("id", room.getPassword());
                    room_obj.put("type", "terminal");
                    room_obj.put("name", room.getName());
                    ja.put(room_obj);
                } else {
                    // No comma follows the room at the last index, so two non-existing rooms A and
                    // B give "A,B".
                    notExistedBuilder.append(i == this.rooms.size() - 1 ? room.getName() : room.getName() + ",");
                }
            }
            // The rooms value is the name list built above, not a JSON array.
            meetingJson.put("rooms", notExistedBuilder);
            meetingJson.put("video", meeting.isAutoJoin());
            meetingJson.put("checkIn", checkInEnabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // the pins are kept out of the log
        JSONObject loggedJson = new JSONObject();
        try {
            // Round-tripping through toString gives a separate object, so the removals below leave
            // the returned body untouched.
            loggedJson = new JSONObject(meetingJson.toString());
            loggedJson.remove("mcpin");
            loggedJson.remove("pin");
            loggedJson.remove("guestPin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("meetingJson", loggedJson.toString());
        // These reporting calls run after the body is built and do not change it.
        this.verifyAgenda();
        this.notifyRecordingState();
        this.checkRecorderName();
        return meetingJson;
    }

    @Override
    public void showDurationPicker() {
        DurationDialog durationTimePicker = new DurationDialog(this, durationMinutes, DurationTimePicker.durationTimeKey);
        durationTimePicker.setOnDurationChangedListener(new DurationDialog.OnDurationChangedListener() {
            @Override
            public void onDurationSelected(DurationDialog dialog, int durationMinute) {
                if (durationMinute > 0) {
                    durationMinutes = durationMinute;
                    duration_text.setText(DateTimeUtils.formatHoursMinutesCn(durationMinutes));
                } else {
                    CommonUtils.showToast(NewMeetingActivity.this, getResources().getString(R.string.str_duration_hint));
                }
            }
        });
        durationDialog = durationTimePicker.create();
        // Sets the dialog window to 560 by 500 pixels after create and before show.
        durationDialog.getWindow().setLayout(560, 500);
        durationDialog.show();
    }

    @Override
    public void showStartTimePicker() {
        Date startTime = new Date(meetingStartMillis);
        DateTimeDialogBuilder dialogBuilder = new DateTimeDialogBuilder(this, startTime.getTime());
        dialogBuilder.setOnDateTimeSetListener(new DateTimeDialogBuilder.DateTimeSetListener() {
            @Override
            public void onDateTimeSet(DateTimeDialogBuilder dialogBuilder, long timeSetMillis) {

                meetingStartMillis = timeSetMillis;
                meetingStart_text.setText(DateTimeUtils.formatDateTime(meetingStartMillis));
                meeting.setScheduledStart(meetingStartMillis);
            }
        });
        startTimeDialog = dialogBuilder.create();
        startTimeDialog.getWindow().setLayout(560, 500);
        startTimeDialog.show();
    }

    @Override
    public void refreshViews() {
        if (participantAdapter != null) {
            participantAdapter.notifyDataSetChanged();
            recoder_text.setText(getRecorderName(participants));
            participant_num_text.setText(participants.size() - 1 + "");
        }
        if (roomAdapter != null) {
            roomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (requestCode == BroadcastConstants.REQUEST_PICK_PARTICIPANTS && resultCode == BroadcastConstants.RESULT_CONTACTS_CONFIRMED) {
                ArrayList<ContactDetail> array = (ArrayList<ContactDetail>) extras.get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
                participants.clear();
                participants.addAll(filterContacts(array));
                refreshViews();
            } else if (requestCode == REQUEST_FEEDBACK && resultCode == FeedbackActivity.agendaResultCode) {
                agendaText = extras.getString(KEY_MEETING_AGENDA);
                updateAgendaView();
            } else if (requestCode == REQUEST_ROOMS && resultCode == BroadcastConstants.RESULT_MEETING_ROOMS) {
                ArrayList<ConferenceRoom> array = new ArrayList<>();
                array = (ArrayList<ConferenceRoom>) extras.get(BroadcastConstants.EXTRA_CHOOSED_CONFERENCE_ROOM_BACK);
                rooms.clear();
                rooms.addAll(array);
                refreshViews();
            } else if (requestCode == REQUEST_MORE_SETTINGS && resultCode == NewMeetingMoreActivity.resultCode) {
                // The more-settings reply replaces the whole meeting object. The pin warning
                // defaults to correct when the flag is missing.
                meeting = (Conference) extras.get(BroadcastConstants.EXTRA_CONFERENCE_BEAN);
                setWarnVisible(extras.getBoolean(BroadcastConstants.EXTRA_PIN_IS_CORRECT, true));
            } else if (requestCode == REQUEST_RECORDER && resultCode == MeetingRecorderActivity.resultCode) {
                ArrayList<ContactDetail> array = (ArrayList<ContactDetail>) extras.get(BroadcastConstants.EXTRA_SELECTED_PERSONS);
                participants.clear();
                participants.addAll(filterContacts(array));
                refreshViews();
            }
        }
    }

    @Override
    public void showLoading() {
        loadingDialog = DialogUtils.showLoadingDialog(this);
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public void openVideoActivity() {
        Intent intent = new Intent(this, VideoNewActivity.class);
        intent.putExtra(MyMeetingFragment.EXTRA_EXTRACTED_CODE, meeting.getScheduleDesc());
        intent.putExtra(VideoNewActivity.conferenceBeanKey, meeting);
        startActivity(intent);
    }

    @Override
    public int getMeetingMode() {
        return meetingMode;
    }

    @Override
    public String getMeetingNumber() {
        return meeting.getHostAvatar();
    }

    @Override
    public Conference getMeetingModel() {
        return meeting;
    }

    @Override
    public void showToast(String errMsg) {
        CommonUtils.showToast(this, errMsg);
    }

    @Override
    public void onRemindSelected(int minutes) {
        remindOptions.clear();
        remindOptions.add(minutes + "");
    }

    @Override
    public void returnResult() {

        Intent intent = new Intent();
        intent.putExtra(KEY_EDIT_MEETING_DATA, meeting);
        setResult(RESULT_MEETING, intent);
    }

    @Override
    public ArrayList<ContactDetail> getContacts() {
        return participants;
    }

    @Override
    public void setMeeting(Conference meeting) {
        this.meeting = meeting;
    }
}
