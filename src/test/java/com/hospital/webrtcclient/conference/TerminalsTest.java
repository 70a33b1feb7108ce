/*
 * Robolectric tests that drive the terminal and meeting-room screens against PortalServer's shared
 * meeting data. Before each test, user 1003 is signed in and a copy of the first seeded meeting is
 * appended under id 999 with an empty terminals array. After each test, the last entry of that
 * same array is dropped, so setup and teardown stay paired only while no test appends a meeting of
 * its own. terminalStatus reads back what the app's calls wrote into that copy. The history
 * helpers seed older terminal addresses and read the address popup, so a test can check that the
 * address just called comes first.
 */
package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baozi.Zxing.CaptureActivity;
import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.db.CallHistoryDao;
import com.hospital.webrtcclient.conference.db.HistoryDbHelper;
import com.hospital.webrtcclient.loginhomepage.HistoryDao;
import com.hospital.webrtcclient.loginhomepage.LoginAccount;
import com.hospital.webrtcclient.loginhomepage.adapter.PopupAdapter;
import com.hospital.webrtcclient.loginhomepage.view.IndexActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.hospital.webrtcclient.p2pcall.CallDirection;
import com.hospital.webrtcclient.p2pcall.CallLogEntry;
import com.hospital.webrtcclient.p2pcall.CallLogManager;
import com.hospital.webrtcclient.p2pcall.CallStatus;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Terminals and meeting rooms: a terminal's QR code, the terminal call into a meeting, the room call. */
@RunWith(RobolectricTestRunner.class)
public class TerminalsTest {
    /**
     * The portal's live meetings array, kept so that the teardown can remove the entry the setup
     * appended.
     */
    private JSONArray meetings;
    /**
     * The appended meeting; the app's terminal calls write into its terminals array, which
     * terminalStatus reads.
     */
    private JSONObject running;

    /** A running meeting of user 1003 (number 80000999, pin 3333), removed again after each test. */
    @Before
    public void runningMeeting() throws Exception {
        // Signing in first makes 1003 the current user, matching the participant id set further
        // down.
        signIn("1003");
        meetings = PortalServer.start().data.getJSONArray("meetings");
        // Copies the first seeded meeting through a JSON string round trip, so changing the copy
        // leaves the seed entry untouched, then overrides id, number, status and both PINs and
        // starts with no terminals.
        running = new JSONObject(meetings.getJSONObject(0).toString()).put("id", "999").put("number", "80000999")
                .put("status", 2).put("pin", "3333").put("guestPin", "4444").put("terminals", new JSONArray());
        // Because of the copy, only the new meeting's participant list changes here, not the
        // seed's.
        running.getJSONArray("participants").getJSONObject(0).put("id", "1003");
        // Appended last, so it is exactly the entry removeMeeting takes away.
        meetings.put(running);
    }

    @After
    public void removeMeeting() {
        // Removes the last entry, which is the setup's meeting as long as nothing else was
        // appended after it.
        meetings.remove(meetings.length() - 1);
    }

    private String terminalStatus(String address) {
        // optJSONArray gives null for a missing key; the setup always puts an array here, so the
        // loop can rely on it.
        JSONArray terminals = running.optJSONArray("terminals");
        for (int i = 0; i < terminals.length(); i++) {
            // Matches the address exactly; the first terminal with that address decides the
            // result.
            if (address.equals(terminals.optJSONObject(i).optString("address"))) {
                return terminals.optJSONObject(i).optString("status");
            }
        }
        // Null means no terminal with this address was ever added to the running meeting.
        return null;
    }

    /** The screen that an entry of the meeting tab's "+" menu opens, from the home. */
    private static Activity plusMenu(int entry) throws Exception {
        // Opens the meeting list as user 1003 through the shared home helper.
        Activity meetings = HomeTestSupport.openMeetings("1003");
        meetings.findViewById(R.id.more_relative).performClick();
        // The "+" click shows a popup window, and the entry is looked up by id in the latest
        // popup's content.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        // Returns the activity that the entry's click started.
        return HomeTestSupport.startNext(meetings);
    }

    /** Three addresses called on earlier days, so that the one called now is the newest of four. */
    private static void olderAddresses(Context context) {
        // Writes rows straight into the HISTORY table of HistoryDbHelper's database, without going
        // through any screen.
        SQLiteDatabase db = new HistoryDbHelper(context).getWritableDatabase();
        // Dates are text in year-month-day form, so they also order correctly as strings, and all
        // lie before the call the test makes.
        for (String[] row : new String[][]{{"icu2", "2020-01-01"}, {"ward7", "2020-01-02"}, {"er1", "2020-01-03"}}) {
            // Bind arguments carry the address and the time, keeping the values out of the SQL
            // text.
            db.execSQL("INSERT INTO HISTORY(ADDRESS, CALLTIME) VALUES (?, ?)", row);
        }
    }

    /** The first address of the popup that the screen's history button opens. */
    private static String firstOffered(View historyButton) {
        // The click opens the popup; its list only exists once it is showing.
        historyButton.performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Item 0 is what the popup offers first; the tests expect the address just called there,
        // ahead of the three older rows.
        return ((LoginAccount) list.getAdapter().getItem(0)).getAccount();
    }

    @Test
    public void terminalInfoFromQrCode() throws Exception {
        // the home's scan: the scanner returns the terminal's code
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built after the camera and storage grants, so the scan button does not stop at a denied
        // permission.
        Activity home = Robolectric.setupActivity(NewIndexActivity.class);
        // Clearing the start queue makes the next started activity the one the scan button opens.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.v_scan).performClick();
        // The scan button first starts a permission screen, which grant passes; only then is the
        // scanner started for a result.
        HomeTestSupport.grant(HomeTestSupport.startNext(home));
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        // Feeds the scanner's result code back with the terminal address as the ScanResult extra,
        // as the scanner would on a read code.
        shadowOf(home).receiveResult(scan, CaptureActivity.RESULT_SCAN, new Intent().putExtra("ScanResult", "room301@meet.local"));
        Activity info = HomeTestSupport.startNext(home);
        TextView name = info.findViewById(R.id.terminal_name_text);
        ListView list = info.findViewById(R.id.conf_lv);
        // Waits for the terminal's name and its single meeting, both of which load from the
        // portal.
        await(() -> "门诊楼三楼会议室终端".equals(name.getText().toString()) && list.getAdapter().getCount() == 1);
        assertEquals("room301@meet.local", ((TextView) info.findViewById(R.id.address_text)).getText().toString());

        // a tap dials the terminal into that meeting; another within 10 s is refused
        list.getAdapter().getView(0, null, list).findViewById(R.id.call_image).performClick();
        // The confirmation toast only appears after the portal has replied to the call.
        await(() -> info.getString(R.string.str_called).equals(ShadowToast.getTextOfLatestToast()));
        // The call shows up in the running meeting as a connected terminal with the scanned
        // address.
        assertEquals("connected", terminalStatus("room301@meet.local"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.call_image).performClick();
        // The second tap is refused at once, without waiting, and the message's placeholder is
        // filled with 10.
        assertEquals(String.format(info.getString(R.string.str_call_10s_later), "10"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callTerminalIntoMeeting() throws Exception {
        // Opens the terminal-call screen from the meeting tab's "+" menu.
        Activity screen = plusMenu(R.id.terminal_call_relative);
        View call = screen.findViewById(R.id.login_button);
        ((EditText) screen.findViewById(R.id.meeting_number_edit)).setText("80000999");
        ((EditText) screen.findViewById(R.id.meeting_pin_edit)).setText("3333");
        // no terminal address, no call
        assertFalse(call.isClickable());
        ((EditText) screen.findViewById(R.id.sip_edit)).setText("room301@meet.local");
        // The older rows go in after the screen is open and before the call, so the call's address
        // has to outrank three existing entries.
        olderAddresses(screen);
        // With number, PIN and address all filled in, the button has become clickable.
        call.performClick();
        await(() -> screen.getString(R.string.str_call_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("connected", terminalStatus("room301@meet.local"));
        // The address is also remembered under the SIP key of the default shared preferences.
        assertEquals("room301@meet.local", PreferenceManager.getDefaultSharedPreferences(screen).getString("SIP", ""));
        // The terminal history store lists the address just called first.
        assertEquals("room301@meet.local", new CallHistoryDao(screen).getHistory().get(0).getAccount());
        assertEquals("room301@meet.local", firstOffered(screen.findViewById(R.id.history_image)));
        // the redial lock holds for 3 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(call.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(call.isClickable());
    }

    @Test
    public void sipCallFromTheJoinScreen() throws Exception {
        // The home is built directly; the sign-in from the setup still applies.
        Activity home = Robolectric.setupActivity(NewIndexActivity.class);
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.join_meeting_btn).performClick();
        Activity join = HomeTestSupport.startNext(home);
        // Switches the join screen to its SIP tab, whose view must then be visible.
        join.findViewById(R.id.sip_enter_text).performClick();
        assertEquals(View.VISIBLE, join.findViewById(R.id.sip_join_view).getVisibility());
        View call = join.findViewById(R.id.login_sip_button);
        ((EditText) join.findViewById(R.id.meeting_number_sip_edit)).setText("80000999");
        ((EditText) join.findViewById(R.id.meeting_pin_edit)).setText("3333");
        // With number and PIN but no address, the button stays unclickable.
        assertFalse(call.isClickable());
        ((EditText) join.findViewById(R.id.sip_edit)).setText("room301@meet.local");
        // Older history rows go in before the call, as on the terminal-call screen.
        olderAddresses(join);
        call.performClick();
        await(() -> join.getString(R.string.str_call_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("connected", terminalStatus("room301@meet.local"));
        assertEquals("room301@meet.local", PreferenceManager.getDefaultSharedPreferences(join).getString("SIP", ""));
        assertEquals("room301@meet.local", new CallHistoryDao(join).getHistory().get(0).getAccount());
        assertEquals("room301@meet.local", firstOffered(join.findViewById(R.id.history_image)));
        // the redial lock
        assertFalse(call.isClickable());
        // Four seconds of looper time are enough for the redial lock to lift.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(call.isClickable());
    }

    /**
     * The large qualifier makes this test run with the large-screen resource set.
     */
    @Test
    @Config(qualifiers = "large")
    public void sipCallTabOfTheTabbedHome() throws Exception {
        IndexActivity home = Robolectric.setupActivity(IndexActivity.class);
        home.findViewById(R.id.sip_call_relative).performClick();
        // Idling runs the pending fragment transaction of the tab switch, so the fragment can be
        // found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View tab = home.getSupportFragmentManager().findFragmentByTag(IndexActivity.sipCallTag).getView();
        View call = tab.findViewById(R.id.login_button);
        ((EditText) tab.findViewById(R.id.meeting_number_edit)).setText("80000999");
        ((EditText) tab.findViewById(R.id.meeting_pin_edit)).setText("3333");
        assertFalse(call.isClickable());
        ((EditText) tab.findViewById(R.id.sip_edit)).setText("room301@meet.local");
        // The database helper only needs a context, so the home activity serves here.
        olderAddresses(home);
        call.performClick();
        await(() -> home.getString(R.string.str_call_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("connected", terminalStatus("room301@meet.local"));
        assertEquals("room301@meet.local", new CallHistoryDao(home).getHistory().get(0).getAccount());
        assertEquals("room301@meet.local", firstOffered(tab.findViewById(R.id.history_image)));
        // Only the lock right after the call is checked here, not its release.
        assertFalse(call.isClickable());
    }

    @Test
    public void meetingRoomCall() throws Exception {
        // Opens the meeting-room screen from the "+" menu.
        Activity room = plusMenu(R.id.meeting_room_relative);
        room.findViewById(R.id.room_image).performClick();
        // The room image starts the room picker for a result; the same intent builds the picker
        // and is later used to deliver its result.
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(MeetingRoomNumberActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.meetingroom_list);
        // Two rooms load from the portal before the first can be picked.
        await(() -> list.getAdapter().getCount() == 2);
        // Clicking the first row sets the picker's result to that room.
        list.performItemClick(null, 0, 0);
        assertEquals("room301@meet.local", ((ConferenceInfo) shadowOf(picker).getResultIntent()
                .getSerializableExtra(BroadcastConstants.EXTRA_MEETING_ROOM)).getAccount());
        // Hands the picker's result code and data back to the room screen, as the system would
        // when the picker finishes.
        shadowOf(room).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ((EditText) room.findViewById(R.id.meeting_name_edit)).setText("张明");
        room.findViewById(R.id.call_button).performClick();
        View hangup = room.findViewById(R.id.hangup_relative);
        // The hang-up bar becoming visible shows that the call is connected.
        await(() -> hangup.getVisibility() == View.VISIBLE);
        // The portal recorded a point-to-point room for the picked address, with the typed name as
        // callee.
        JSONObject called = PortalServer.get().find("p2pRooms", "account", "room301@meet.local");
        assertEquals("张明", called.getString("callee"));
        TextView duration = room.findViewById(R.id.duration_text);
        // The duration clock reaching one second shows that it is running.
        await(() -> "00:00:01".equals(duration.getText().toString()));

        room.findViewById(R.id.hangup_button).performClick();
        await(() -> hangup.getVisibility() == View.GONE);
        // called is the live portal object, so the hang-up removed its callee key in place.
        assertFalse(called.has("callee"));

        // "history" lists the user's calls; clearing it empties the list and the store
        CallLogEntry entry = new CallLogEntry();
        // An outgoing, successful call made now, added through CallLogManager so that the history
        // screen has exactly one row.
        entry.setJcid("1002");
        entry.setDisplayName("李华");
        entry.setDirection(CallDirection.outgoing);
        entry.setStatus(CallStatus.Success);
        entry.setTime(System.currentTimeMillis());
        CallLogManager.add(room, entry);
        room.findViewById(R.id.history_text).performClick();
        Activity history = HomeTestSupport.startNext(room);
        ListView rows = history.findViewById(R.id.meetinghistory_list);
        assertEquals(1, rows.getAdapter().getCount());
        history.findViewById(R.id.history_clear_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the clearing finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows.getAdapter().getCount());
        // The fully qualified name keeps this p2pcall store apart from the conference.db
        // CallHistoryDao imported above; this one is queried per user.
        assertEquals(0, new com.hospital.webrtcclient.p2pcall.CallHistoryDao(history).listByUser("1003").size());
    }

    /** The address popup's delete icon removes the terminal address, not the login account of the same id. */
    @Test
    public void terminalAddressDeletedFromItsOwnStore() throws Exception {
        // A bare activity serves only as the context for the two stores and the adapter.
        Activity screen = Robolectric.setupActivity(Activity.class);
        HistoryDao accounts = new HistoryDao(screen);
        // A login account in the account store, checked afterwards to be untouched.
        accounts.insertRecord(new LoginAccount("zhangming", "x"));
        CallHistoryDao terminals = new CallHistoryDao(screen);
        terminals.insert(new LoginAccount("room301@meet.local"));
        ListView list = new ListView(screen);
        // The adapter is given the terminal store, so its delete icon acts on that store.
        PopupAdapter adapter = new PopupAdapter(screen, terminals.getHistory(), terminals);
        // Clicks the delete icon of the only row.
        adapter.getView(0, null, list).findViewById(R.id.del_image).performClick();
        assertEquals(0, terminals.getHistory().size());
        assertEquals(1, accounts.loadHistory().size());
    }
}
