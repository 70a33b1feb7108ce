/*
 * Exercises the meeting lifecycle under Robolectric: creating, choosing a recorder, editing,
 * cancelling, ending, paging the history, searching, sharing, setting reminders and checking the
 * form's validation. Every test runs against the same PortalServer data, so each one uses its own
 * meeting title. Tests that insert records remove them in a finally block. Attendee counts of
 * three come from the host plus the two invitees that MeetingScreens.form adds.
 */
package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.HomeTestSupport.pullUp;
import static com.hospital.webrtcclient.HomeTestSupport.openMeetings;
import static com.hospital.webrtcclient.conference.MeetingScreens.await;
import static com.hospital.webrtcclient.conference.MeetingScreens.clicksOn;
import static com.hospital.webrtcclient.conference.MeetingScreens.create;
import static com.hospital.webrtcclient.conference.MeetingScreens.form;
import static com.hospital.webrtcclient.conference.MeetingScreens.idle;
import static com.hospital.webrtcclient.conference.MeetingScreens.list;
import static com.hospital.webrtcclient.conference.MeetingScreens.parceled;
import static com.hospital.webrtcclient.conference.MeetingScreens.send;
import static com.hospital.webrtcclient.conference.MeetingScreens.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.contact.model.ContactDetail;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Meetings: create one from the home's meeting list, see it in its detail and the lists, edit, cancel, end it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    @Test
    public void createMeeting() throws Exception {
        Activity meetings = openMeetings("1001");
        Activity detail = create(meetings, R.id.common_meeting_relative, "术前讨论", true);
        // The attendee list fills after the detail screen loads the meeting, so its count is
        // awaited rather than read at once.
        await(() -> ((ListView) detail.findViewById(R.id.attender_list)).getCount() == 3);
        assertEquals("术前讨论", ((TextView) detail.findViewById(R.id.meeting_title_text)).getText().toString());
        await(() -> titles(list(meetings, 0)).contains("术前讨论"));
        // once it is over a minute old, its row offers the host to start it early
        PortalServer.start().find("meetings", "name", "术前讨论").put("createDatetime", 1767139200000L).put("modifyDatetime", 1767139200000L);
        // A fresh meetings screen is opened so the list is fetched again with the changed times
        // instead of using the rows loaded before.
        ListView mine = list(openMeetings("1001"), 0);
        await(() -> titles(mine).contains("术前讨论"));
        // The row's index is found by splitting the joined titles, and the row view is built by
        // the adapter, so no on-screen layout is needed.
        View start = mine.getAdapter().getView(Arrays.asList(titles(mine).split(";")).indexOf("术前讨论"), null, mine)
                .findViewById(R.id.start_button);
        // Each ancestor is checked as well, because a visible button inside a gone parent would
        // still not be shown.
        for (View v = start; v != null; v = (View) v.getParent()) {
            assertEquals(View.VISIBLE, v.getVisibility());
        }
    }

    @Test
    public void pickRecorder() throws Exception {
        Activity form = form(openMeetings("1001"), R.id.common_meeting_relative, "录制的会", true, null);
        form.findViewById(R.id.recoder_viewgroup).performClick();
        // The intent is only peeked, so it can be passed back to the form with the recorder's
        // result after startNext has taken it.
        Intent pick = shadowOf(form).peekNextStartedActivity();
        Activity recorder = HomeTestSupport.startNext(form);
        ListView people = (ListView) recorder.findViewById(R.id.participant_listview);
        await(() -> people.getChildCount() == 3); // the host's entry shows beside the invitees
        // Index 1 is the row after the host's entry, the first invitee added by the form.
        people.performItemClick(people.getChildAt(1), 1, 1);
        recorder.findViewById(R.id.back_button).performClick();
        // The result is copied through a parcel so the form reads its extras as it would after a
        // real activity return.
        shadowOf(form).receiveResult(pick, shadowOf(recorder).getResultCode(),
                parceled(shadowOf(recorder).getResultIntent()));
        assertEquals("李华", ((TextView) form.findViewById(R.id.recoder_text)).getText().toString());
        Activity detail = send(form);
        ListView attenders = (ListView) detail.findViewById(R.id.attender_list);
        await(() -> attenders.getCount() == 3);
        // The same attendee, at index 1 of the detail's list, is labelled as the recorder.
        View row = attenders.getAdapter().getView(1, null, attenders);
        assertEquals(detail.getString(R.string.str_meeting_recoder), ((TextView) row.findViewById(R.id.type_text)).getText().toString());
    }

    @Test
    public void editMeeting() throws Exception {
        Activity meetings = openMeetings("1001");
        Activity detail = create(meetings, R.id.common_meeting_relative, "病例讨论", true);
        await(() -> ((ListView) detail.findViewById(R.id.attender_list)).getCount() == 3);
        detail.findViewById(R.id.edit_text).performClick();
        // The request for the edit form is kept so the form's result can be routed back to the
        // detail by hand.
        Intent edit = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity form = HomeTestSupport.startNext(detail);
        form.findViewById(R.id.recoder_viewgroup).performClick(); // the recorder picker lists the meeting's people
        ListView people = (ListView) HomeTestSupport.startNext(form).findViewById(R.id.participant_listview);
        // Three people in the picker show that the edit form was loaded with the meeting's host
        // and two invitees.
        await(() -> people.getChildCount() == 3);
        ((TextView) form.findViewById(R.id.meeting_title_edit)).setText("病例讨论（改）");
        clicksOn();
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        await(form::isFinishing);
        // Robolectric does not return a finished activity's result to its caller, so the form's
        // result code and intent are delivered to the detail explicitly.
        shadowOf(detail).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        await(() -> ((TextView) detail.findViewById(R.id.meeting_title_text)).getText().toString().equals("病例讨论（改）"));
    }

    @Test
    public void cancelMeeting() throws Exception {
        Activity meetings = openMeetings("1001");
        Activity detail = create(meetings, R.id.common_meeting_relative, "取消的会", true);
        await(() -> titles(list(meetings, 0)).contains("取消的会"));
        detail.findViewById(R.id.cancel_meeting_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list reloads asynchronously, so the test waits until the title is gone.
        await(() -> !titles(list(meetings, 0)).contains("取消的会"));
    }

    @Test
    public void endMeeting() throws Exception {
        Activity meetings = openMeetings("1001");
        // This is an immediate audio-only meeting, and the test expects the detail screen to show
        // an end button for it.
        Activity detail = create(meetings, R.id.immediate_meeting_relative, "马上开的会", false);
        await(() -> detail.findViewById(R.id.end_meeting_button).isShown());
        detail.findViewById(R.id.end_meeting_button).performClick();
        await(detail::isFinishing);
        // The end request must not have failed with the generic request-error toast.
        assertNotEquals(detail.getString(R.string.str_error_request), ShadowToast.getTextOfLatestToast());
        Activity again = openMeetings("1001");
        // After ending, the meeting moves to the history tab (1) and leaves the upcoming tab (0).
        await(() -> titles(list(again, 1)).contains("马上开的会"));
        assertFalse(titles(list(again, 0)).contains("马上开的会"));
    }

    @Test
    public void historyPages() throws Exception {
        PortalServer portal = PortalServer.start();
        JSONArray all = portal.data.getJSONArray("meetings");
        JSONObject past = portal.find("meetings", "id", "900");
        // The shared data is edited while holding the portal's lock, and the cleanup below takes
        // the same lock.
        synchronized (portal) {
            for (int i = 1; i <= 12; i++) { // 12 more ended meetings of 王芳's, a day from now on: two pages of ten (other tests' few too)
                // Each copy starts from meeting 900 through a JSON string round trip, so the
                // copies share no nested objects. Ids run from 9501 to 9512, and start times are a
                // day ahead plus i minutes. The copy with i = 12 therefore has the latest start
                // and should come first.
                all.put(new JSONObject(past.toString()).put("id", String.valueOf(9500 + i)).put("name", "往期会议" + i)
                        .put("startTime", System.currentTimeMillis() + 86400000L + i * 60000L)
                        .put("createuser", new JSONObject().put("id", "1003").put("name", "王芳")).put("participants", new JSONArray()));
            }
        }
        try {
            ListView history = list(openMeetings("1003"), 1);
            // One page holds ten rows, so the first load stops at ten even though more than twelve
            // history meetings exist.
            await(() -> history.getCount() == 10);
            assertTrue(titles(history).startsWith("往期会议12;")); // newest first
            pullUp(history);
            // The list is shifted upward while the load-more request is in flight.
            assertTrue(history.getTranslationY() < 0); // the next page is loading
            await(() -> history.getCount() > 10);
            // This pull comes after the second page has loaded, and nothing more remains.
            pullUp(history);
            assertEquals(0, history.getTranslationY(), 0); // the last page: load-more is off
        } finally {
            synchronized (portal) {
                // Removal runs from the end so that removing index i does not shift entries still
                // to be visited.
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (all.getJSONObject(i).getString("name").startsWith("往期会议")) {
                        all.remove(i);
                    }
                }
            }
        }
    }

    @Test
    public void searchMeetings() throws Exception {
        Activity meetings = openMeetings("1001");
        create(meetings, R.id.common_meeting_relative, "教学查房", true);
        meetings.findViewById(R.id.search_button).performClick();
        Activity search = HomeTestSupport.startNext(meetings);
        ((TextView) search.findViewById(R.id.search_edit)).setText("查房");
        ListView results = (ListView) search.findViewById(R.id.result_lv);
        await(() -> titles(results).contains("教学查房"));
        ((TextView) search.findViewById(R.id.search_edit)).setText("没有这个会");
        // A query that matches nothing shows the no-result view instead of rows.
        await(() -> search.findViewById(R.id.noresult_tv).isShown());
    }

    @Test
    public void shareMeeting() throws Exception {
        Activity detail = create(openMeetings("1001"), R.id.common_meeting_relative, "分享的会", true);
        JSONObject made = PortalServer.start().find("meetings", "name", "分享的会");
        // The expected link is the H5 share pattern filled with the meeting's extractedCode, as
        // stored by the portal when the meeting was created.
        String url = String.format(MyApplication.getInstance().buildH5Url(R.string.api_share), made.getString("extractedCode"));
        share(detail, R.id.invite_mes_text);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith(url));
        share(detail, R.id.invite_ema_text);
        // Email goes through a chooser, and the actual send intent is the chooser's EXTRA_INTENT.
        Intent email = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        share(detail, R.id.invite_link_text);
        // The link entry copies only the URL to the clipboard.
        assertEquals(url, ((ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        share(detail, R.id.invite_weichar_text); // no WeChat on this device
        assertEquals(detail.getString(R.string.str_wx_notinstall), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the entry of the detail's share popup. */
    static void share(Activity detail, int entry) {
        // Opens the detail's share popup and taps the given entry in the latest popup window. Each
        // call opens the popup again.
        detail.findViewById(R.id.share_text).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
    }

    @Test
    public void remindMeeting() throws Exception {
        Activity meetings = openMeetings("1001");
        Activity detail = create(meetings, R.id.common_meeting_relative, "提醒的会", true);
        // Calendar permissions are granted up front, yet the detail still starts a permission
        // screen, which grant completes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        detail.findViewById(R.id.calendar_linear).performClick();
        HomeTestSupport.grant(HomeTestSupport.startNext(detail));
        // The reminder screen is started only after the permission screen has been granted.
        Activity remind = HomeTestSupport.startNext(detail);
        // the form's start is ten minutes away: a reminder 15 minutes before is refused, one at the start is written
        remind.findViewById(R.id.fifteen_button).performClick();
        remind.findViewById(R.id.save_button).performClick();
        // The refusal toast mentions minutes, which is checked by its text instead of a resource
        // string.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("分钟"));
        remind.findViewById(R.id.begin_button).performClick();
        remind.findViewById(R.id.save_button).performClick();
        assertTrue(remind.isFinishing());
        Cursor c = remind.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        // The reminder row written for the "at start" choice has MINUTES equal to 0.
        assertEquals(0, c.getInt(c.getColumnIndex(CalendarContract.Reminders.MINUTES)));
    }

    @Test
    public void newMeetingWithoutTitle() throws Exception {
        Activity meetings = openMeetings("1001");
        meetings.findViewById(R.id.more_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.immediate_meeting_relative).performClick();
        Activity form = HomeTestSupport.startNext(meetings);
        ((TextView) form.findViewById(R.id.meeting_title_edit)).setText("");
        clicksOn();
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        // Idling lets the click's handler post its toast before the check.
        idle();
        assertEquals(form.getString(R.string.str_title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void agendaDetail() throws Exception {
        Activity meetings = openMeetings("1001");
        StringBuilder agenda = new StringBuilder();
        // Forty numbered lines make the agenda long enough that the detail's collapsed view cannot
        // hold all of it.
        for (int i = 1; i <= 40; i++) {
            agenda.append(i).append(". 病例汇报与讨论，术前评估，麻醉方案，术后护理要点。\n");
        }
        Activity detail = send(form(meetings, R.id.common_meeting_relative, "有议程的会", true, agenda.toString()));
        // The wait lasts until the agenda text has been laid out, so the detail has measured it
        // before the group is tapped.
        await(() -> ((TextView) detail.findViewById(R.id.agenda_text)).getLayout() != null);
        detail.findViewById(R.id.agenda_group).performClick();
        Activity full = HomeTestSupport.startNext(detail);
        await(() -> ((TextView) full.findViewById(R.id.agenda_detail_text)).getText().toString().contains("40. 病例汇报"));
    }
}
