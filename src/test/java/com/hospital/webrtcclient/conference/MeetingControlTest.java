/*
 * Exercises MeetingControlActivity, the host console of running meeting 901, against the local
 * PortalServer, which holds meeting state as JSON, and StompServer, which pushes updates on the
 * meeting's topic. Each test starts the meeting with InMeeting.start and keeps its JSON to tweak
 * or inspect. It then opens the console and waits until it is settled. From there it acts through
 * views, popups and dialogs and waits for either the portal JSON or the console's text to change.
 * The @After method stops the meeting so every test starts its own.
 */
package com.hospital.webrtcclient.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.model.CallAccount;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.conference.view.InMeeting;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.loginhomepage.view.IndexActivity;
import com.hospital.webrtcclient.p2pcall.juphone.Push.MiPushMessageReceiver;

import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.java_websocket.WebSocket;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ControlCalls;
import standin.PortalServer;
import standin.StompServer;

/** The host console of a running meeting, opened by its creator as the meeting detail opens it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingControlTest {
    /**
     * Runs after every test, failed ones included, so no test reuses another's meeting.
     */
    @After
    public void end() throws Exception {
        InMeeting.stop();
    }

    /**
     * Popups are not in an activity's view tree, so views are found in the most recent popup
     * window the application shadow recorded.
     */
    private static View popup(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The drawer's row of the member with this address. */
    private static int row(ListView members, String address) {
        // Matches rows by CallAccount.getDomain rather than position, because positions shift as
        // members join or earlier tests dial more terminals in.
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if (address.equals(((CallAccount) members.getAdapter().getItem(i)).getDomain())) {
                return i;
            }
        }
        // Fails with the address instead of returning -1, so a missing member is named in the
        // error.
        throw new AssertionError("no row of " + address);
    }

    private static JSONObject terminal(JSONObject meeting, int index) {
        // Index 0 of the meeting's terminals array is the ward3 member and index 1 the icu member,
        // as the assertions in hostConsole rely on.
        return meeting.optJSONArray("terminals").optJSONObject(index);
    }

    /** The console of the running meeting as its creator opens it from the meeting list row's "control". */
    private static MeetingControlActivity open() throws Exception {
        // InMeeting.next returns the activity that the row's control button started from the list
        // screen.
        View row = InMeeting.listRow("1002");
        row.findViewById(R.id.meeting_control_btn).performClick();
        return (MeetingControlActivity) InMeeting.next((Activity) row.getContext());
    }

    private static String topic() {
        // ControlCalls.TOPIC formatted with meeting id 901, the topic the console subscribes to.
        return String.format(ControlCalls.TOPIC, "901");
    }

    /** The console subscribed to the meeting's topic, with no state reply in flight that could land after a push. */
    private static MeetingControlActivity settled(MeetingControlActivity console) throws Exception {
        // Both conditions matter: without a subscriber a push is lost, and a state reply still in
        // flight could overwrite a pushed change when it lands.
        HomeTestSupport.await(() -> InMeeting.noRequestInFlight() && StompServer.get().subscribers(topic()) > 0);
        return console;
    }

    /**
     * The in-meeting host leaving a meeting that needs a host appoints one first, in the console (token mode); there
     * another member joining is pushed on the meeting's topic and counted online.
     */
    @Test
    public void pushedStateUpdatesTheConsole() throws Exception {
        // needHost is set before the join, so the meeting already needs a host when the user
        // leaves.
        InMeeting.start().put("needHost", true);
        VideoNewActivity video = InMeeting.join().get();
        TextView count = (TextView) video.findViewById(R.id.member_count_text);
        // Waits for three members and no request in flight, so the leave below acts on loaded
        // state.
        HomeTestSupport.await(() -> "3".equals(count.getText().toString()) && InMeeting.noRequestInFlight());
        video.findViewById(R.id.close_image_port).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the confirm button's handler runs and starts the console.
        shadowOf(Looper.getMainLooper()).idle();
        TextView online = (TextView) settled((MeetingControlActivity) InMeeting.next(video)).findViewById(R.id.online_num_text);
        // Online 3 matches the three members the video screen counted.
        HomeTestSupport.await(() -> online.getText().toString().equals("Online 3"));
        // The fourth member reaches the console only through the push on the topic.
        InMeeting.otherMember();
        HomeTestSupport.await(() -> online.getText().toString().equals("Online 4"));
        // Disconnects the SDK connection the join left open.
        MyApplication.getInstance().getWebRtcSdk().disconnect();
    }

    /** While the socket is down the console asks for the state every 5 s: a member dropped meanwhile shows offline. */
    @Test
    public void pollWhileTheSocketIsDown() throws Exception {
        JSONObject meeting = InMeeting.start();
        TextView offline = (TextView) settled(open()).findViewById(R.id.offline_num_text);
        for (WebSocket socket : StompServer.get().connections().toArray(new WebSocket[0])) { // a closed one leaves the set
            // Closing every connection leaves the console with no socket, so it has to fall back
            // to polling.
            socket.close();
        }
        // The shared meeting JSON is edited while holding the portal's monitor, since server
        // threads read the same object.
        synchronized (PortalServer.start()) {
            terminal(meeting, 1).put("status", "disconnected"); // not pushed
        }
        HomeTestSupport.await(() -> {
            // Each round advances the main looper's clock by 1 s, so the 5 s poll fires after
            // about five rounds without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Offline 1 can come only from a poll, since the status change was never pushed.
            return offline.getText().toString().equals("Offline 1");
        });
    }

    @Test
    public void hostConsole() throws Exception {
        JSONObject meeting = InMeeting.start();
        // Adds one speak request from the ward3 member with status undo, which the speak-control
        // list shows.
        meeting.put("conferenceSpeakings", new JSONArray().put(new JSONObject().put("id", "s1").put("conferenceId", "901")
                .put("participantAddress", "ward3@127.0.0.1").put("participantName", "三病区").put("status", "undo")
                .put("createDatetime", "2026-12-14 08:00:00").put("modifyDatetime", "2026-12-14 08:00:00")));
        MeetingControlActivity console = settled(open());
        assertEquals("科室晨会", ((TextView) console.findViewById(R.id.meeting_name_text)).getText().toString());
        ((DrawerLayout) console.findViewById(R.id.mc_drawer)).openDrawer(Gravity.LEFT);
        ListView members = (ListView) console.findViewById(R.id.mc_member_listview);
        HomeTestSupport.await(() -> members.getAdapter().getCount() >= 2); // other tests may have dialled more terminals in

        // Tapping a member's row opens that member's popup.
        shadowOf(members).performItemClick(row(members, "ward3@127.0.0.1"));
        popup(R.id.mc_member_mute_text).performClick();
        // Muting writes audioRxMuted on terminal 0, the ward3 member's entry.
        HomeTestSupport.await(() -> terminal(meeting, 0).optBoolean("audioRxMuted"));
        // getView builds a fresh row at the member's current position, so the check sees the
        // console's redrawn state.
        HomeTestSupport.await(() -> {
            int ward3 = row(members, "ward3@127.0.0.1");
            ImageView mute = (ImageView) members.getAdapter().getView(ward3, null, members).findViewById(R.id.mute_image);
            // getCreatedFromResId reports which resource the drawable was loaded from, so the row
            // must show mute_down.
            return shadowOf(mute.getDrawable()).getCreatedFromResId() == R.drawable.mute_down;
        });

        shadowOf(members).performItemClick(row(members, "icu@127.0.0.1"));
        // Hanging up the icu member marks terminal 1 disconnected, which the console counts as
        // Offline 1.
        popup(R.id.mc_member_hangup_text).performClick();
        TextView offline = (TextView) console.findViewById(R.id.offline_num_text);
        HomeTestSupport.await(() -> offline.getText().toString().equals("Offline 1"));
        assertEquals("disconnected", terminal(meeting, 1).getString("status"));

        console.findViewById(R.id.more_relative).performClick();
        popup(R.id.mc_speak_control_text).performClick();
        // Selects the first and only speak request, then agrees to it.
        shadowOf((ListView) popup(R.id.speak_control_list)).performItemClick(0);
        popup(R.id.agree_relative).performClick();
        // Accepting sets the request's status to accepted and sets mainFlag on the ward3 member's
        // terminal, which its row shows as the speaker badge.
        HomeTestSupport.await(() -> "accepted".equals(meeting.optJSONArray("conferenceSpeakings").optJSONObject(0).optString("status")));
        assertTrue(terminal(meeting, 0).optBoolean("mainFlag"));
        TextView badge = (TextView) members.getAdapter().getView(row(members, "ward3@127.0.0.1"), null, members).findViewById(R.id.speaker_text);
        assertEquals(console.getString(R.string.str_speaker), badge.getText().toString());

        // The lock and mute buttons each set one flag on the meeting, lock and guestsMuted.
        console.findViewById(R.id.mc_lock_image).performClick();
        HomeTestSupport.await(() -> meeting.optBoolean("lock"));
        console.findViewById(R.id.mc_mute_image).performClick();
        HomeTestSupport.await(() -> meeting.optBoolean("guestsMuted"));

        // Confirming the delay dialog pushes endTime back by 30 × 60000 ms = 1,800,000 ms, and the
        // total duration text becomes 1小时30分钟.
        long end = meeting.getLong("endTime");
        console.findViewById(R.id.mc_delay_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeTestSupport.await(() -> meeting.optLong("endTime") == end + 30 * 60000L);
        TextView total = (TextView) console.findViewById(R.id.meeting_duration_all_text);
        HomeTestSupport.await(() -> "1小时30分钟".equals(total.getText().toString()));

        console.findViewById(R.id.end_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ending is confirmed in a dialog and sets the meeting's status to 3 in the portal JSON.
        HomeTestSupport.await(() -> meeting.optInt("status") == 3);
    }

    /** On a tablet the push-to-talk button hands the spoken command to the voice service: "mute all" mutes the guests. */
    @Test
    @Config(qualifiers = "large")
    public void voiceCommands() throws Exception {
        JSONObject meeting = InMeeting.start();
        MeetingControlActivity console = settled(open()); // the command acts on the loaded state
        View talk = console.findViewById(R.id.vcontrol_btn_img);
        // Under the large qualifier the voice control panel is visible.
        assertEquals(View.VISIBLE, console.findViewById(R.id.vcontrol_view).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Pressing the button starts push-to-talk, and the activity it starts is answered by
        // grant.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        HomeTestSupport.grant(HomeTestSupport.startNext(console));
        // aiuiAgent is private, so reflection reads it and the test sends it a message carrying
        // the text "vmuteall".
        Field agent = MeetingControlActivity.class.getDeclaredField("aiuiAgent");
        agent.setAccessible(true);
        ((AIUIAgent) agent.get(console)).sendMessage(new AIUIMessage(2, 0, 0, "", "vmuteall".getBytes(StandardCharsets.UTF_8)));
        // Releasing the button ends the command; the meeting's guestsMuted flag then turns true.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        HomeTestSupport.await(() -> meeting.optBoolean("guestsMuted"));
    }

    /** Taps the detail's console button and answers its PIN prompt. */
    private static void answerPin(ConferenceDetailActivity detail, String text) {
        // The console button on the detail opens a PIN dialog, which this helper fills and
        // confirms.
        detail.findViewById(R.id.meeting_control_button).performClick();
        AlertDialog pin = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.dialog_edit)).setText(text);
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the dialog's handler and anything it starts have run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * From the meeting detail, for a user who does not manage the meeting (a pushed meeting notice opens it on the
     * tablet home): the console asks for the meeting's PIN first; "join" has the server call the user's account in.
     */
    @Test
    @Config(qualifiers = "large")
    public void consoleAndServerCallFromTheMeetingDetail() throws Exception {
        JSONObject meeting = InMeeting.start();
        // Adds the signed-in user as a guest participant, an invitee who does not manage the
        // meeting.
        meeting.getJSONArray("participants").put(new JSONObject().put("id", "1003").put("name", "王芳").put("guest", true)
                .put("type", "participant").put("conferenceUserId", "901-3")); // a guest invitee
        HomeTestSupport.signIn("1003");
        MiPushMessage notice = new MiPushMessage();
        notice.setContent("901");
        // Simulates tapping a pushed notice whose content is the meeting id; the home screen
        // created next opens that meeting's detail.
        new MiPushMessageReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), notice);
        Activity home = Robolectric.buildActivity(IndexActivity.class).setup().get();
        HomeTestSupport.await(() -> shadowOf(home).peekNextStartedActivity() != null && String.valueOf(
                shadowOf(home).peekNextStartedActivity().getComponent()).contains(ConferenceDetailActivity.class.getName()));
        ConferenceDetailActivity detail = (ConferenceDetailActivity) InMeeting.next(home);
        // Clears the home's queue so it holds no leftover started activity.
        shadowOf(home).clearNextStartedActivities();
        // PIN "0000" starts nothing, while "1111" starts the console.
        answerPin(detail, "0000");
        assertNull(shadowOf(detail).getNextStartedActivity());
        answerPin(detail, "1111");
        assertEquals(MeetingControlActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Joining has the server call the user's account in; the test waits until the terminal
        // with that account's address is connected.
        detail.findViewById(R.id.join_meeting_button).performClick();
        HomeTestSupport.await(() -> {
            for (int i = 0; i < meeting.optJSONArray("terminals").length(); i++) {
                JSONObject t = meeting.optJSONArray("terminals").optJSONObject(i);
                if ("1003@meet.local".equals(t.optString("address"))) {
                    return "connected".equals(t.optString("status"));
                }
            }
            // The terminal may not have been added yet, so the poll keeps going.
            return false;
        });
    }
}
