/*
 * Runs the tablet home, selected by the xlarge qualifier, under Robolectric against the local
 * portal and message servers. It checks which fragment each menu tab shows, the unread documents
 * badge, the record button's flow and the return to sign-in when the mobile number is empty. The
 * record tests tap the record button, wait for the portal to add an immediate meeting, then answer
 * it over HTTP as the user's first account so the meeting connects. They remove the meetings they
 * added and wait until no request is in flight, so replies do not reach later tests.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.nextScreen;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.view.InMeeting;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ControlCalls;
import standin.PortalServer;
import standin.StompServer;

/** The tabbed home on a tablet: its six tabs, the unread documents badge, the record button and the session check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class IndexActivityTest {

    @Test
    public void tabbedHomeSwitchesTabs() throws Exception {
        signIn("1001");
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        FragmentManager fragments = index.getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        // The meeting tab is the one shown first, with the record button area visible on it.
        assertTrue(fragments.findFragmentByTag(IndexActivity.meetingTag).isVisible());
        assertEquals(View.VISIBLE, index.findViewById(R.id.record_all_relative).getVisibility());
        // a document shared with the user and not read yet: the documents tab's badge
        await(() -> index.findViewById(R.id.doc_unread_view).getVisibility() == View.VISIBLE);

        // The two arrays are parallel: clicking tabs[i] must show the fragment tagged tags[i], and
        // the last entry returns to the meeting tab.
        int[] tabs = {R.id.menu_setup_relative, R.id.menu_directories_relative, R.id.menu_call_relative,
                R.id.sip_call_relative, R.id.menu_document_relative, R.id.menu_meeting_relative};
        String[] tags = {IndexActivity.settingTag, IndexActivity.contactTag, IndexActivity.p2pCallTag,
                IndexActivity.sipCallTag, IndexActivity.documentTag, IndexActivity.meetingTag};
        // Starts from the meeting fragment, so each step checks that the tab shown before is now
        // hidden, not removed.
        Fragment previous = fragments.findFragmentByTag(IndexActivity.meetingTag);
        for (int i = 0; i < tabs.length; i++) {
            index.findViewById(tabs[i]).performClick();
            // Idling runs the fragment transaction the click posted before the fragments are
            // inspected.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = fragments.findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown.isAdded() && !shown.isHidden());
            assertTrue(tags[i], previous.isHidden());
            previous = shown;
        }
    }

    @Test
    public void recordButtonRecordsALocalMeeting() throws Exception {
        JSONObject user = signIn("1001");
        JSONArray meetings = PortalServer.get().data.getJSONArray("meetings");
        int before = meetings.length();
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        try {
            JSONObject meeting = answeredMeeting(index, user, meetings, before);
            // connected: the home starts the recording (api_record_start) and shows it
            await(() -> meeting.optBoolean("record"));
            await(() -> index.findViewById(R.id.recording_text).getVisibility() == View.VISIBLE);
            // a second tap ends the meeting
            index.findViewById(R.id.record_relative).performClick();
            await(() -> meeting.optInt("status") == 3);
            // and the home has the end call's reply, which else reaches the next test's screen
            await(InMeeting::noRequestInFlight);
        } finally {
            // Removes from the end down to the old length, dropping only meetings this test
            // created, even when an assertion fails.
            while (meetings.length() > before) {
                meetings.remove(meetings.length() - 1);
            }
        }
    }

    /** The portal refuses to record (its storage is full): the home asks once, not again and again. */
    @Test
    public void refusedRecordingIsAskedOnce() throws Exception {
        JSONObject user = signIn("1001");
        JSONArray meetings = PortalServer.get().data.getJSONArray("meetings");
        int before = meetings.length();
        AtomicInteger asked = new AtomicInteger();
        AtomicBoolean refusing = new AtomicBoolean(true);
        // Counts every record_start call while refusing and answers it with a failure of status
        // 509; once finally clears refusing, the route returns null and counts nothing.
        PortalServer.get().route("POST", "/api/record_start/%s/%s", call -> {
            if (!refusing.get()) {
                return null;
            }
            asked.incrementAndGet();
            return PortalServer.fail("存储空间不足", 509);
        });
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        try {
            JSONObject meeting = answeredMeeting(index, user, meetings, before);
            await(() -> asked.get() > 0);
            // After the first refusal the test waits one more second of wall time and expects the
            // count still at 1, so the home did not retry.
            long end = System.currentTimeMillis() + 1000;
            await(() -> System.currentTimeMillis() > end);
            assertEquals(1, asked.get());
            // With recording refused, a tap on the record button still ends the meeting, status 3.
            index.findViewById(R.id.record_relative).performClick();
            await(() -> meeting.optInt("status") == 3);
            await(InMeeting::noRequestInFlight);
        } finally {
            refusing.set(false);
            while (meetings.length() > before) {
                meetings.remove(meetings.length() - 1);
            }
        }
    }

    /** A tap on the record button starts a meeting; the portal's call reaches the user's own terminal, which answers. */
    private static JSONObject answeredMeeting(IndexActivity index, JSONObject user, JSONArray meetings, int before) throws Exception {
        index.findViewById(R.id.record_relative).performClick();
        await(() -> meetings.length() > before);
        // The new meeting is read at index before, the first entry appended after the tap.
        JSONObject meeting = meetings.getJSONObject(before);
        assertTrue(meeting.getString("type"), "immediate".equals(meeting.getString("type")));
        String topic = String.format(ControlCalls.TOPIC, meeting.getString("id"));
        // Waits for a subscriber on the meeting's control topic, so the home is listening before
        // the answer is sent.
        await(() -> StompServer.get().subscribers(topic) > 0);
        // The answer posts the address of the user's first account as a one-element JSON array to
        // member_call with the meeting id and session id; 200 means the portal took it.
        String address = user.getJSONArray("accounts").getJSONObject(0).getString("address");
        HttpURLConnection answer = (HttpURLConnection) new URL("http://127.0.0.1:8180/api/member_call/"
                + meeting.getString("id") + "/" + user.getString("JSESSIONID")).openConnection();
        answer.setRequestMethod("POST");
        answer.setDoOutput(true);
        answer.getOutputStream().write(("[{\"address\":\"" + address + "\"}]").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, answer.getResponseCode());
        return meeting;
    }

    @Test
    public void withoutSessionBackToSignIn() throws Exception {
        signIn("1001");
        // With the mobile number emptied after sign-in, the home must start the sign-in screen and
        // finish itself.
        MyApplication.getInstance().getUserInfo().setMobile("");
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        assertEquals(UserLoginActivity.class.getName(), nextScreen(index));
        assertTrue(index.isFinishing());
    }
}
