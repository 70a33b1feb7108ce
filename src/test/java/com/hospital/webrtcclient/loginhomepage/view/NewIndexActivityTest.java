/*
 * Exercises NewIndexActivity, the phone home, for user 1001 against the PortalServer data.
 * Meetings are added to or taken out of the shared meetings array and always put back in finally
 * blocks, because other tests read the same data. Resuming the home reloads its list, which lets
 * one test see both the filled state and the empty state. Entries and the back key are checked
 * through the intents the activity starts. The header is checked after the user info is changed
 * and an EventBus USER_INFO_CHANGE event is posted.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.nextScreen;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.event.Event;


import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.PortalServer;

/**
 * The home after sign-in: today's meetings, the entries, the back key, the header refresh and the
 * return to sign-in without a session.
 */
@RunWith(RobolectricTestRunner.class)
public class NewIndexActivityTest {

    /** A copy of a seeded meeting of the user, starting in an hour. */
    private static JSONObject todaysMeeting(JSONObject seed, String id, int status) throws Exception {
        // Starts an hour from now and lasts an hour. The seed is copied through toString, so
        // setting fields never touches the seeded meeting.
        long start = System.currentTimeMillis() + 3600_000L;
        return new JSONObject(seed.toString()).put("id", id).put("name", "会诊" + id).put("status", status)
                .put("startTime", start).put("endTime", start + 3600_000L);
    }

    @Test
    public void homeShowsTodaysMeetings() throws Exception {
        JSONArray meetings = PortalServer.start().data.getJSONArray("meetings");
        signIn("1001");
        int seeded = meetings.length();
        // Two copies, with status 1 and status 2, are appended after the seeded meetings and taken
        // off again in finally.
        meetings.put(todaysMeeting(meetings.getJSONObject(0), "h1", 1)).put(todaysMeeting(meetings.getJSONObject(0), "h2", 2));
        ActivityController<NewIndexActivity> controller = Robolectric.buildActivity(NewIndexActivity.class).setup();
        NewIndexActivity home = controller.get();
        ListView list = home.findViewById(R.id.event_lv);
        TextView count = home.findViewById(R.id.conf_num_text);
        try {
            await(() -> list.getAdapter().getCount() >= 2); // other tests' meetings of today may show too
            assertEquals(View.VISIBLE, list.getVisibility());
            // The count text is the str_conf_num format filled with the adapter's row count,
            // whatever that count turns out to be.
            assertEquals(String.format(home.getString(R.string.str_conf_num), list.getAdapter().getCount()), count.getText().toString());
            assertEquals("张明", ((TextView) home.findViewById(R.id.name_text)).getText().toString());
            assertEquals("示例医院", ((TextView) home.findViewById(R.id.v_tenantname)).getText().toString());
            // a row opens the meeting's detail
            shadowOf(home).clearNextStartedActivities();
            list.performItemClick(null, 0, 0);
            assertEquals("com.hospital.webrtcclient.conference.ConferenceDetailActivity", nextScreen(home));
        } finally {
            // Drops the two added meetings, and anything added after them, before the empty-state
            // check.
            while (meetings.length() > seeded) {
                meetings.remove(meetings.length() - 1);
            }
        }
        // back on the home with no meeting today (other tests' meetings set aside): the empty view
        java.util.List<Object> all = new java.util.ArrayList<>();
        // Takes out every meeting, including other tests' ones, keeping them in all so they can be
        // put back in their original order.
        while (meetings.length() > 0) {
            all.add(meetings.remove(0));
        }
        try {
            // Pause then resume makes the home reload, this time from an empty array; the list
            // must hide and the empty text show.
            controller.pause().resume();
            await(() -> list.getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, home.findViewById(R.id.no_event_text).getVisibility());
        } finally {
            for (Object meeting : all) {
                meetings.put(meeting);
            }
        }
        // Checked after the data is restored: the count still shows what the empty reload set.
        assertEquals(home.getString(R.string.str_no_conf_today), count.getText().toString());
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        signIn("1001");
        NewIndexActivity home = Robolectric.setupActivity(NewIndexActivity.class);
        // the scan guide overlay shows once over the content; a tap dismisses it
        await(() -> ((ViewGroup) home.findViewById(android.R.id.content)).getChildCount() == 2);
        ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(1).performClick();
        // Two children means the overlay sits over the content; after the tap only the content is
        // left.
        assertEquals(1, ((ViewGroup) home.findViewById(android.R.id.content)).getChildCount());

        // Cleared so that each screen compared below was started by the entry just clicked.
        shadowOf(home).clearNextStartedActivities();
        int[] entries = {R.id.head_image, R.id.join_meeting_btn, R.id.immediately_meeting_btn, R.id.date_meeting_btn,
                R.id.phone_book_btn, R.id.doc_btn, R.id.all_text};
        String[] screens = {"loginhomepage.view.NewHomePageActivity", "loginhomepage.view.MeetingLoginFixedActivity",
                "conference.view.NewMeetingActivity", "conference.view.NewMeetingActivity", "contact.view.ContactActivity",
                "document.view.DocumentActivity", "conference.view.MeetingActivity"};
        // Both meeting entries open NewMeetingActivity; each screen is compared by its full class
        // name under the app package.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals("com.hospital.webrtcclient." + screens[i], nextScreen(home));
        }
        // the back key sends the app to the launcher and keeps the home
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent launcher = shadowOf(home).getNextStartedActivity();
        // The back key must start an intent whose first category is CATEGORY_HOME, and must leave
        // the home running.
        assertEquals(Intent.CATEGORY_HOME, launcher.getCategories().iterator().next());
        assertEquals(false, home.isFinishing());

        // a changed name (the "my" page's USER_INFO_CHANGE) shows in the header's avatar text
        MyApplication.getInstance().getUserInfo().setOfficePhone("张明明");
        Event changed = new Event();
        changed.setType(Event.EventType.USER_INFO_CHANGE);
        EventBus.getDefault().post(changed);
        assertEquals("明明", ((TextView) home.findViewById(R.id.head_text)).getText().toString());
    }

    @Test
    public void withoutSessionBackToSignIn() throws Exception {
        signIn("1001");
        // Clearing the mobile number removes the session; the phone home must then open
        // UserLoginActivity and finish.
        MyApplication.getInstance().getUserInfo().setMobile("");
        NewIndexActivity home = Robolectric.setupActivity(NewIndexActivity.class);
        assertEquals("com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity", nextScreen(home));
        assertTrue(home.isFinishing());
    }
}
