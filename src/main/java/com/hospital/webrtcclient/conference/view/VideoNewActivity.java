/*
 * The layout is bound with VideoPresenter as its view model. One shared listener is attached to
 * every CLICK_IDS view found in the layout or in any popup. onCreate reads the intent through the
 * presenter, then aligns the SDK's mic, camera and media with the presenter's state before
 * starting the timer, the session request and the refresh. Only one bottom PopupWindow exists at a
 * time; showPopup replaces it, and popupWith tells which one is up by looking for a view id inside
 * it. app.callActive is set on create and cleared on destroy unless the floating window still
 * carries the call.
 */
package com.hospital.webrtcclient.conference.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.databinding.DataBindingUtil;

import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.cci.webrtcsdk.Participant;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.common.util.DialogUtils;
import com.hospital.webrtcclient.common.util.FloatWindowPermission;
import com.hospital.webrtcclient.conference.ChatroomActivity;
import com.hospital.webrtcclient.conference.ConferenceApplicant;
import com.hospital.webrtcclient.conference.ConferenceMember;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.MeetingControlActivity;
import com.hospital.webrtcclient.conference.MemberPermissionActivity;
import com.hospital.webrtcclient.conference.adapter.ApplicantVideoAdapter;
import com.hospital.webrtcclient.conference.adapter.ChatMessageAdapter;
import com.hospital.webrtcclient.conference.model.CallAccount;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.presenter.VideoPresenter;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.databinding.VideoConferenceBinding;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;
import com.hospital.whiteboard.view.DrawActivity;
import com.hospital.whiteboard.view.PresentationSelectActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The in-meeting video screen: the SDK's video, the meeting's number, member count and timer,
 * the local media switches, and the popups of the meeting's actions. VideoPresenter holds the
 * meeting's state and its server calls; every click goes to it.
 */
public class VideoNewActivity extends CCIBaseActivity implements VideoView {
    /**
     * The key under which the Conference travels to ChatroomActivity, the floating window and this
     * activity itself.
     */
    public static String conferenceBeanKey = BroadcastConstants.EXTRA_CONFERENCE_BEAN;
    /**
     * Set in every onCreate, so a newer screen takes it over. onDestroy clears it only when it
     * still points to the screen being destroyed, and it is null when no screen is alive.
     */
    public static VideoNewActivity instance;

    /**
     * The only request code handled in onActivityResult, used for the multi-contact chooser.
     */
    private static final int REQUEST_CHOOSE_CONTACT = 71;
    /** Every view id that VideoPresenter.onClick handles. */
    private static final int[] CLICK_IDS = {
            R.id.invite_weichar_text, R.id.invite_ema_text, R.id.invite_mes_text, R.id.invite_link_text,
            R.id.audio_port_image, R.id.meeting_data_relative_port, R.id.speaker_image, R.id.speaker_port_image,
            R.id.selfview_port_image, R.id.more_image, R.id.more_image_port, R.id.return_image_port,
            R.id.close_image, R.id.close_image_port, R.id.edit_relative, R.id.shot_text,
            R.id.share_data_weixin_linear, R.id.share_data_more_linear, R.id.share_data_email_linear,
            R.id.share_data_qq_linear, R.id.call_button, R.id.close_text, R.id.mic_image, R.id.mic_image_port,
            R.id.switchcamera_port_image, R.id.video_image, R.id.video_image_port, R.id.fangda_pst_image,
            R.id.suoxiao_pst_image, R.id.record_relative, R.id.left_image, R.id.left_text, R.id.right_image,
            R.id.right_text, R.id.fangda_video_image, R.id.meeting_call_relative_port,
            R.id.meeting_check_in_relative_port, R.id.all_agree_text, R.id.all_disagree_text,
            R.id.chat_relative, R.id.chat_port_relative, R.id.msg_image, R.id.pst_image,
            R.id.video_zoomlayout, R.id.meeting_share_relative_port, R.id.meeting_members_relative,
            R.id.meeting_members_relative_port, R.id.speak_relative, R.id.speak_port_relative,
            R.id.speak_control_relative, R.id.speak_control_port_relative, R.id.dh_image, R.id.dh_port_image,
            R.id.stop_land, R.id.stop_port, R.id.presentation_land, R.id.presentation_port,
            R.id.sharepic_image, R.id.sharepic_port_image, R.id.whiteboard_image, R.id.whiteboard_port_image};

    private VideoConferenceBinding binding;
    private VideoPresenter presenter;
    private CCIWebRTCSdk sdk;
    private MyApplication app;
    private TextView numberText;
    private TextView memberCountText;
    private TextView timeText;
    private PopupWindow popup;
    private View popupView;
    private Dialog progressDialog;
    private ApplicantVideoAdapter applicantAdapter;
    /**
     * Shared with ApplicantVideoAdapter; updateApplicants refills it in place so the adapter keeps
     * its reference.
     */
    private final ArrayList<ConferenceApplicant> applicants = new ArrayList<>();
    /**
     * Shared with ChatMessageAdapter as the unread preview list; openChatRoom empties it.
     */
    private final ArrayList<ConferenceMember> newMessages = new ArrayList<>();
    private ChatMessageAdapter messageAdapter;
    /**
     * Makes sure judgeCheckIn is called at most once for the life of this screen.
     */
    private boolean checkInJudged;
    /**
     * One listener instance serves every id in CLICK_IDS, in the layout and in each popup.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.onClick(v);
        }
    };

    public static VideoNewActivity getInstance() {
        return instance;
    }

    /** The speak requests as the server takes them: [{participantAddress}]. */
    public static org.json.JSONArray toParticipantJson(ArrayList<ConferenceApplicant> applicants) {
        // Delegates to VideoPresenter's static builder, so both produce the same JSON.
        return VideoPresenter.buildApplicantJson(applicants);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        // The static instance is set before anything else can look it up.
        instance = this;
        app = MyApplication.getInstance();
        sdk = app.getWebRtcSdk();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_new);
        presenter = new VideoPresenter(this, this);
        binding.setViewModel(presenter);
        numberText = (TextView) findViewById(R.id.meeting_number_text);
        memberCountText = (TextView) findViewById(R.id.member_count_text);
        timeText = (TextView) findViewById(R.id.time_text);
        messageAdapter = new ChatMessageAdapter(this, newMessages);
        binding.newMsgList.setAdapter(messageAdapter);
        // Only the layout's own views are wired here; popup views are wired when each popup is
        // created.
        listenClicks(binding.getRoot());

        app.callActive = true;
        presenter.registerReceivers(this);
        // The intent must be read before getConference below, which the number text and the
        // session id are taken from.
        presenter.getIntentData(getIntent());
        Conference conference = presenter.getConference();
        // The meeting number is the text before the first '@' of getHostAvatar, e.g.
        // "123456@server" gives "123456". A value without '@' is used whole, and null gives "".
        numberText.setText(conference.getHostAvatar() == null ? "" : conference.getHostAvatar().split("@")[0]);
        // The cached session id is exactly the number shown on screen.
        app.setCachedSessionId(numberText.getText().toString());
        sdk.muteSelfMicPhone(presenter.isMicMuted());
        sdk.muteSelfVideo(presenter.isVideoMuted());
        // The SDK mute flags are set from the presenter's state before escalateMedia.
        sdk.escalateMedia();
        updateMicImages();
        updateVideoImages();
        updateSpeakerImages();
        presenter.setSpeakerphoneOn(this, presenter.isSpeakerOn());
        presenter.startTimer();
        presenter.requestMeetingSession();
        presenter.startRefresh();
        // When the presenter already reports picture sharing after reading the intent, the app
        // flag and the share controls are brought into line with it.
        if (presenter.isSharingPicture()) {
            onSharePicStarted();
        }
    }

    private void listenClicks(View root) {
        for (int id : CLICK_IDS) {
            // Ids missing from the given view are skipped, since each popup and layout holds only
            // some of CLICK_IDS.
            View v = root.findViewById(id);
            if (v != null) {
                v.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The popup, the refresh, the receivers and the presenter are torn down before callActive
        // is decided and the static instance is released.
        dismissPopup();
        presenter.stopRefresh();
        presenter.unregisterReceivers(this);
        presenter.destroy();
        // While the floating window is showing, the call lives on there, so callActive stays true.
        if (!FloatVideoWindow.getInstance().isShowing()) {
            app.callActive = false;
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_CONTACT && data != null && data.getExtras() != null) {
            // Only the contact chooser's result with extras and a non-null EXTRA_MEMBER_CHOOSED
            // list is used. Each contact becomes a CallAccount: getPhone as user name, getHospital
            // as domain, isVisible as keep-alive. The list goes to the presenter as terminal JSON.
            @SuppressWarnings("unchecked")
            ArrayList<ContactDetail> contacts = (ArrayList<ContactDetail>) data.getExtras()
                    .get(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
            if (contacts == null) {
                return;
            }
            ArrayList<CallAccount> callList = new ArrayList<>();
            for (ContactDetail contact : contacts) {
                CallAccount account = new CallAccount();
                account.setUserName(contact.getPhone());
                account.setDomain(contact.getHospital());
                account.setKeepAlive(contact.isVisible());
                callList.add(account);
            }
            presenter.callTerminals(presenter.buildTerminalJson(callList));
        }
    }

    private View showPopup(int layoutId) {
        // Any popup already up is dismissed first, which keeps at most one popup and one popupView
        // at a time.
        dismissPopup();
        popupView = getLayoutInflater().inflate(layoutId, null, false);
        listenClicks(popupView);
        // Full width, content height and focusable. It is shown at the bottom of the root and
        // dismissed by touching outside.
        popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.showAtLocation(binding.getRoot(), Gravity.BOTTOM, 0, 0);
        return popupView;
    }

    private void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        // The fields are nulled even when the popup was not showing, so popupWith returns null
        // after every dismissal.
        popup = null;
        popupView = null;
    }

    /** The popup on screen when it holds the view id, else null. */
    private View popupWith(int id) {
        // A popup is recognised by a view id it contains; hideCallPopup, for instance, acts only
        // when call_button is inside the current popup.
        return popupView != null && popupView.findViewById(id) != null ? popupView : null;
    }

    @Override
    public void addMessage(ConferenceMember msg) {
        // Each new message is appended and the preview list is shown; openChatRoom clears and
        // hides it again.
        newMessages.add(msg);
        messageAdapter.notifyDataSetChanged();
        binding.newMsgList.setVisibility(View.VISIBLE);
    }

    @Override
    public void checkLocalVideoViewState(View view) {
        if (view instanceof ImageView) {
            // Only ImageViews are dimmed: 0.4 alpha while the self view is hidden, fully opaque
            // otherwise.
            view.setAlpha(presenter.isSelfViewHidden() ? 0.4f : 1f);
        }
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public String getAccountInput() {
        View v = popupWith(R.id.account_edit);
        // Returns "" when no popup holding account_edit is up.
        return v == null ? "" : ((EditText) v.findViewById(R.id.account_edit)).getText().toString();
    }

    @Override
    public Bitmap getSnapshotBitmap() {
        View root = binding.getRoot();
        // Each side is at least 1 pixel, because Bitmap.createBitmap rejects a zero width or
        // height, as a root that has not been laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    public File getSnapshotFile() {
        // The external cache directory is used when available, otherwise the internal cache. The
        // timestamp in the name gives each snapshot its own file.
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "snapshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // On an IOException the trace is printed and the File is returned anyway, so callers
            // may receive a file that was not fully written.
            getSnapshotBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void handleFloatAction(int action) {
        // Action 0 moves the call to the floating window, 1 opens the member popup, and any other
        // value shows the sign-in-first toast.
        if (action == 0) {
            // Without overlay permission, the permission is requested and nothing else happens;
            // the user has to trigger the action again afterwards.
            if (!FloatWindowPermission.hasPermission(this)) {
                FloatWindowPermission.requestPermission(this);
                return;
            }
            Intent intent = new Intent();
            // These extras carry the conference, elapsed seconds and media and share state, so the
            // floating window can continue the call as it stands.
            intent.putExtra(conferenceBeanKey, presenter.getConference());
            intent.putExtra("ConferenceDuration", presenter.getDurationSeconds());
            intent.putExtra("MUTEMIC", presenter.isMicMuted());
            intent.putExtra("MUTEVIDEO", presenter.isVideoMuted());
            intent.putExtra("MUTESPEAKER", presenter.isSpeakerOn());
            intent.putExtra("MUTESELFVIEW", presenter.isSelfViewHidden());
            intent.putExtra("ISHEADSETON", presenter.isHeadsetPlugged());
            intent.putExtra("ISAUDIO", presenter.isAudioMode());
            intent.putExtra("ISSHAREPIC", presenter.isSharingPicture());
            intent.putExtra("picturePath", presenter.getPicturePath());
            FloatVideoWindow.getInstance().show(this, intent);
        } else if (action == 1) {
            showMemberPopup();
        } else {
            showToastResource(R.string.str_sign_in_first);
        }
    }

    /** The SDK's participants; a tap opens one participant's permissions. */
    private void showMemberPopup() {
        View view = showPopup(R.layout.popup_video_members);
        // The participant array is captured once, so a tapped position indexes the same array that
        // produced the names.
        final Participant[] participants = sdk.getParticipants();
        ArrayList<String> names = new ArrayList<>();
        for (Participant p : participants) {
            // Participants without a display name are listed by their uri.
            names.add(CommonUtils.isEmpty(p.displayName) ? p.uri : p.displayName);
        }
        ListView list = (ListView) view.findViewById(R.id.member_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, v, position, id) -> {
            dismissPopup();
            Intent intent = new Intent(this, MemberPermissionActivity.class);
            // The participant's uuid string is the only thing MemberPermissionActivity receives,
            // under the key "P".
            intent.putExtra("P", participants[position].uuid.toString());
            startActivity(intent);
        });
    }

    @Override
    public void hideAddAttendersPopup() {
        // Dismisses only when the popup on screen is the invite popup, marked by invite_link_text;
        // any other popup stays.
        if (popupWith(R.id.invite_link_text) != null) {
            dismissPopup();
        }
    }

    @Override
    public void hideCallPopup() {
        // Dismisses only the popup that contains call_button.
        if (popupWith(R.id.call_button) != null) {
            dismissPopup();
        }
    }

    @Override
    public void hideDataPopup() {
        // Dismisses only the popup that contains close_text.
        if (popupWith(R.id.close_text) != null) {
            dismissPopup();
        }
    }

    @Override
    public void hideShareLayoutIfIdle() {
        // The presentation view, indicator and right sidebar are hidden only when no media, no
        // sharing and no picture sharing is active.
        if (!app.isMediaActive() && !app.isSharingActive() && !presenter.isSharingPicture()) {
            binding.pstImage.setVisibility(View.GONE);
            binding.indictorLayout.setVisibility(View.GONE);
            binding.sidebarRelativeRight.setVisibility(View.GONE);
        }
    }

    @Override
    public void initSelfView() {
        // The surface is bound to the SDK before the self view is opened or closed to match the
        // presenter's state.
        sdk.setVideoView(binding.videoSurfaceView);
        sdk.closeSelfView(presenter.isSelfViewHidden());
    }

    @Override
    public boolean isPortrait() {
        // Anything other than landscape counts as portrait, including an undefined orientation.
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setOrientationLock(boolean landscape) {
        // false does not force portrait; it returns the orientation to UNSPECIFIED, so the system
        // chooses.
        setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onPauseUi() {
        // Pausing closes any switch progress dialog and falls back to the audio-only layout.
        DialogUtils.dismissDialog(progressDialog);
        showAudioOnlyLayout();
    }

    @Override
    public void onResumeUi() {
        DialogUtils.dismissDialog(progressDialog);
        // Resuming shows either the video surface or the audio-only text, following the
        // presenter's audio mode.
        binding.videoSurfaceView.setVisibility(presenter.isAudioMode() ? View.GONE : View.VISIBLE);
        findViewById(R.id.audio_only_text).setVisibility(presenter.isAudioMode() ? View.VISIBLE : View.GONE);
        updateAudioSwitchText();
    }

    @Override
    public void onSharePicStarted() {
        // The presenter flag and the app flag are both set before updateShareControls, which reads
        // the presenter's flag to show the share controls.
        presenter.setSharingPicture(true);
        app.setSharingActive(true);
        updateShareControls(true);
    }

    @Override
    public void onSharePicStopped() {
        // The flags are cleared before hideShareLayoutIfIdle, which reads them and would otherwise
        // leave the sharing layout up.
        sdk.stopSharePresentation();
        presenter.setSharingPicture(false);
        app.setSharingActive(false);
        updateShareControls(true);
        hideShareLayoutIfIdle();
    }

    @Override
    public void openChatRoom() {
        dismissPopup();
        // Opening the chat counts every message as read: the dot, the preview list and its data
        // are all cleared.
        binding.msgDotImage.setVisibility(View.GONE);
        newMessages.clear();
        messageAdapter.notifyDataSetChanged();
        binding.newMsgList.setVisibility(View.GONE);
        Intent intent = new Intent(this, ChatroomActivity.class);
        intent.putExtra(conferenceBeanKey, presenter.getConference());
        startActivity(intent);
    }

    @Override
    public void openCheckInPage() {
        dismissPopup();
        Intent intent = new Intent(this, WebBrowserActivity.class);
        // The check-in page URL is the h5_check_in template from buildH5Url, formatted with the
        // conference's getSubject.
        intent.putExtra(WebBrowserActivity.EXTRA_URL, String.format(app.buildH5Url(R.string.h5_check_in),
                presenter.getConference().getSubject()));
        startActivity(intent);
    }

    @Override
    public void openContactChooser() {
        dismissPopup();
        Intent intent = new Intent(this, NewChooseContactActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_IS_CHOOSED, true);
        // Multi-select chooser for meeting members; its result arrives under
        // REQUEST_CHOOSE_CONTACT and is dialled in onActivityResult.
        intent.putExtra(BroadcastConstants.EXTRA_IS_SINGLE_CHOOSED, false);
        intent.putExtra(BroadcastConstants.EXTRA_IS_MEETING, true);
        intent.putExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT, new ArrayList<ContactDetail>());
        intent.putExtra(BroadcastConstants.EXTRA_EXISTED_CONTACT, new ArrayList<ContactDetail>());
        startActivityForResult(intent, REQUEST_CHOOSE_CONTACT);
    }

    @Override
    public void openDrawActivity() {
        Intent intent = new Intent(this, DrawActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, presenter.getConference());
        intent.putExtra(BroadcastConstants.EXTRA_IS_WHITEBOARD, true);
        startActivity(intent);
    }

    @Override
    public void openPresentationSelect() {
        Intent intent = new Intent(this, PresentationSelectActivity.class);
        intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, presenter.getConference());
        startActivity(intent);
    }

    @Override
    public void refreshSpeakerState() {
        updateSpeakerImages();
    }

    @Override
    public void resetControlsHidingCallBack(int delay) {
        binding.mainRelative.setVisibility(View.VISIBLE);
    }

    @Override
    public void resetSpeakButtons() {
        // The speak button is enabled again and labelled to apply to speak.
        binding.speakRelative.setEnabled(true);
        binding.speakText.setText(R.string.str_apply_speak);
    }

    @Override
    public void setSpeakApplicantState() {
        // While a request is pending, the speak button is disabled and labelled as applying.
        binding.speakRelative.setEnabled(false);
        binding.speakText.setText(R.string.str_applying);
    }

    @Override
    public void stopSpeakRequest() {
        binding.speakRelative.setEnabled(true);
    }

    @Override
    public void setTimerText(String time) {
        timeText.setText(time);
    }

    @Override
    public void showAddAttendersPopup() {
        showPopup(R.layout.popup_video_invite);
    }

    @Override
    public void showAddByAccountPopup() {
        showPopup(R.layout.popup_video_call);
    }

    @Override
    public void showApplicantPopup() {
        View view = showPopup(R.layout.popup_video_applicant);
        // A new adapter is built over the shared applicants list each time the popup opens. Its
        // two callbacks pass "accepted" or "refused" to handleApplicant. The adapter is kept
        // afterwards, and updateApplicants notifies it.
        applicantAdapter = new ApplicantVideoAdapter(this, applicants,
                v -> presenter.handleApplicant(v, "accepted"),
                v -> presenter.handleApplicant(v, "refused"));
        ((ListView) view.findViewById(R.id.applicant_list)).setAdapter(applicantAdapter);
    }

    @Override
    public void showAppointHostPopup() {
        new AlertDialog.Builder(this).setMessage(R.string.str_appoint_host_first)
                .setPositiveButton(R.string.str_set_as_host, (d, w) -> {
                    Intent intent = new Intent(this, MeetingControlActivity.class);
                    intent.putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, presenter.getConference());
                    intent.putExtra(BroadcastConstants.EXTRA_IS_VIDEO, true);
                    intent.putExtra(BroadcastConstants.EXTRA_VIDEO_TOKEN, presenter.getToken());
                    startActivity(intent);
                })
                .setNegativeButton(R.string.str_leave, (d, w) -> finish()).show();
    }

    @Override
    public void showAudioOnlyLayout() {
        binding.videoSurfaceView.setVisibility(View.GONE);
        findViewById(R.id.audio_only_text).setVisibility(View.VISIBLE);
    }

    @Override
    public void showCallDialog() {
        final String number = presenter.getConference().getHostAvatar().split("@")[0];
        // The number is the part before '@' of getHostAvatar. ACTION_DIAL only opens the dialer
        // with it filled in; the user places the call.
        new AlertDialog.Builder(this).setMessage(getString(R.string.str_dial_in, number))
                .setPositiveButton(R.string.str_call, (d, w) ->
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number))))
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    @Override
    public void showChatDot() {
        binding.msgDotImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showControlsAfterSwitch() {
        binding.mainRelative.setVisibility(View.VISIBLE);
        // The controls come back and the presentation view is attached to the SDK again.
        showSharingLayout();
    }

    @Override
    public void showDataPopup() {
        showPopup(R.layout.popup_video_data);
    }

    @Override
    public void showHangupDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.str_confirm_hangupmeeting)
                .setPositiveButton(R.string.str_leave, (d, w) -> finish())
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    @Override
    public void showMorePopup() {
        showPopup(R.layout.popup_video_more);
        // The audio switch text is set only after the popup exists, because updateAudioSwitchText
        // looks for audio_text inside it.
        updateAudioSwitchText();
    }

    @Override
    public void showPresentationDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.str_stop_presentation)
                .setPositiveButton(R.string.str_OK, (d, w) -> {
                    // Media is marked inactive before onSharePicStopped, so its idle check can
                    // hide the presentation view.
                    app.setMediaActive(false);
                    onSharePicStopped();
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    @Override
    public void showPresentationNotice(boolean whiteboard) {
        showToastResource(R.string.str_share_busy);
    }

    @Override
    public void showRecordMemoryError() {
        // The hotline number comes from a string resource and, as with the dial-in number, is only
        // pre-filled in the dialer.
        final String hotline = getString(R.string.str_customer_hotline_number);
        new AlertDialog.Builder(this).setMessage(R.string.str_record_memory_error)
                .setPositiveButton(R.string.str_call, (d, w) ->
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline))))
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    @Override
    public void showSharePopup() {
        // The data popup is reused when it is already open with share_data_layout; otherwise it is
        // opened, and then its share section is revealed.
        View view = popupWith(R.id.share_data_layout);
        if (view == null) {
            view = showPopup(R.layout.popup_video_data);
        }
        view.findViewById(R.id.share_data_layout).setVisibility(View.VISIBLE);
    }

    @Override
    public void showSharingLayout() {
        binding.pstImage.setVisibility(View.VISIBLE);
        // The SDK renders shared content into pstImage whenever the sharing layout is shown.
        sdk.setDataRenderView(binding.pstImage);
        binding.indictorLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String text) {
        CommonUtils.showToast(this, text);
    }

    @Override
    public void showToastResource(int resId) {
        CommonUtils.showToast(this, getString(resId));
    }

    @Override
    public void showVideoSwitchProgress() {
        // Dismissed again by onPauseUi or onResumeUi.
        progressDialog = DialogUtils.showLoadingDialog(this);
    }

    /** There are no media statistics to poll without media; the members are counted by the server. */
    @Override
    public void startStatsPolling() {
    }

    @Override
    public void toggleControls() {
        // Each call flips the main controls between visible and gone.
        binding.mainRelative.setVisibility(binding.mainRelative.getVisibility() == View.VISIBLE
                ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateApplicants(ArrayList<ConferenceApplicant> all, ArrayList<ConferenceApplicant> pending) {
        // The shared list is refilled in place. The speak-control entry is shown only while the
        // app reports this user as chairman.
        applicants.clear();
        applicants.addAll(all);
        if (applicantAdapter != null) {
            applicantAdapter.notifyDataSetChanged();
        }
        binding.speakControlRelative.setVisibility(app.isChairman() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateAudioSwitchText() {
        // Has an effect only while a popup holding audio_text is on screen; the label names the
        // mode a tap would switch to.
        View view = popupWith(R.id.audio_text);
        if (view != null) {
            ((TextView) view.findViewById(R.id.audio_text)).setText(
                    presenter.isAudioMode() ? R.string.str_video_mode : R.string.str_audio);
        }
    }

    @Override
    public void updateCheckInState(boolean checkedIn) {
        View view = popupWith(R.id.meeting_check_in_relative_port);
        // A successful check-in disables the check-in entry when its popup is open and always
        // shows a toast; false changes nothing.
        if (view != null && checkedIn) {
            view.findViewById(R.id.meeting_check_in_relative_port).setEnabled(false);
        }
        if (checkedIn) {
            showToastResource(R.string.str_checked_in);
        }
    }

    /** The push arrives on the socket's thread; the state is applied on the UI thread. */
    @Override
    public void updateFromJson(final JSONObject state) {
        // On a JSONException the trace is printed and that push is dropped, leaving the conference
        // state unchanged.
        runOnUiThread(() -> {
            try {
                presenter.updateConference(state);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void updateMicImages() {
        // Landscape and portrait bars each have their own mic image, and both are set so rotating
        // shows the same state.
        int image = presenter.isMicMuted() ? R.drawable.mute_down : R.drawable.mute;
        binding.bottomPortLayout.micImagePort.setImageResource(image);
        binding.bottomLandLayout.micImage.setImageResource(image);
    }

    @Override
    public void updateRecordingAndUi() {
        binding.ivRecord.setImageResource(presenter.isRecording() ? R.drawable.record_ing : R.drawable.record_start);
        binding.recordText.setText(presenter.isRecording() ? R.string.str_recording : R.string.str_record);
        // With check-in on, a signed-in member is checked in once the meeting is loaded, as the check-in button does
        if (presenter.getConference().isPaused() && app.getRefreshResult() && !checkInJudged) {
            // The flag is set before judgeCheckIn, so later refreshes that meet the same
            // conditions do not check in again.
            checkInJudged = true;
            presenter.judgeCheckIn();
        }
    }

    @Override
    public void updateRecordingState(JSONObject state) {
        // optInt gives 0 when onlineTerminalAmount is missing, and a missing "record" counts as
        // false, which shows the white ring.
        memberCountText.setText(String.valueOf(state.optInt("onlineTerminalAmount")));
        binding.ivRing.setImageResource(state.optBoolean("record") ? R.drawable.shape_ring_red : R.drawable.shape_ring_white);
    }

    @Override
    public void updateShareControls(boolean canShare) {
        // canShare enables the share entries in both orientations. The stop-share controls are
        // visible only while a picture is being shared.
        boolean sharing = presenter.isSharingPicture();
        binding.bottomPortLayout.sharePicPortRelative.setEnabled(canShare);
        binding.bottomPortLayout.sharePicDealRelativePort.setVisibility(sharing ? View.VISIBLE : View.GONE);
        binding.bottomLandLayout.sharePicRelative.setEnabled(canShare);
        binding.bottomLandLayout.sharePicDealRelative.setVisibility(sharing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void updateSidebarLayout() {
        // The sidebar and the presentation view are shown when either a presentation or media is
        // active, and the SDK render target is set only then.
        boolean presenting = app.isPresentationActive() || app.isMediaActive();
        binding.sidebarRelativeRight.setVisibility(presenting ? View.VISIBLE : View.GONE);
        binding.pstImage.setVisibility(presenting ? View.VISIBLE : View.GONE);
        if (presenting) {
            sdk.setDataRenderView(binding.pstImage);
        }
    }

    @Override
    public void updateSpeakCount(ArrayList<ConferenceApplicant> pending) {
        // The badge shows the number of pending requests and is hidden when there are none.
        binding.speakNumText.setText(String.valueOf(pending.size()));
        binding.speakNumText.setVisibility(pending.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void updateSpeakerImages() {
        // As with the mic, both orientation bars get the same speaker image.
        int image = presenter.isSpeakerOn() ? R.drawable.voice_down : R.drawable.voice;
        binding.bottomPortLayout.speakerPortImage.setImageResource(image);
        binding.bottomLandLayout.speakerImage.setImageResource(image);
    }

    @Override
    public void updateVideoImages() {
        // Both orientation bars get the same camera image, the down variant while the camera is
        // muted.
        int image = presenter.isVideoMuted() ? R.drawable.video_camera_down : R.drawable.video_camera;
        binding.bottomPortLayout.videoImagePort.setImageResource(image);
        binding.bottomLandLayout.videoImage.setImageResource(image);
    }
}
