package com.hospital.webrtcclient.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.conference.view.MeetingActivity;
import com.hospital.webrtcclient.conference.view.MyMeetingFragment;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.myhomepage.FeedbackActivity;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Meetings: create one from the meeting tab, see it in its detail and the lists, edit, cancel, end it. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    static ContactDetail contact(String id, String name, String phone) {
        ContactDetail c = new ContactDetail();
        c.setLocation(id);
        c.setPhone2(name);
        c.setDepartment(phone);
        c.setNickname("");
        c.setHospital(id + "@meet.local");
        c.setPriority("0");
        return c;
    }

    /** Runs the main looper, its clock going 50 ms a turn, until the condition holds (replies arrive on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** ButterKnife drops clicks until its re-enabling post runs; a test that ended before it ran left clicks off. */
    static void clicksOn() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The meeting tab's list: 0 my meetings, 1 history. */
    static ListView list(Activity meetings, int tab) {
        Fragment home = ((FragmentActivity) meetings).getSupportFragmentManager()
                .findFragmentByTag(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof MyMeetingFragment == (tab == 0) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.mymeeting_list);
            }
        }
        throw new AssertionError("no list " + tab);
    }

    static String titles(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(((Conference) list.getAdapter().getItem(i)).getHostId()).append(';');
        }
        return text.toString();
    }

    /** Taps the row of the meeting with this title. */
    static void tap(ListView rows, String title) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((Conference) rows.getAdapter().getItem(i)).getHostId())) {
                rows.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Fills the new-meeting form that the "+" menu opens (mode: its button) and sends it; returns the detail screen. */
    static Activity create(Activity meetings, int button, String title, boolean video) throws Exception {
        return create(meetings, button, title, video, null);
    }

    static Activity create(Activity meetings, int button, String title, boolean video, String agenda) throws Exception {
        clicksOn();
        meetings.findViewById(R.id.more_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        Activity form = HomeTestSupport.startNext(meetings);
        ((TextView) form.findViewById(R.id.meeting_title_edit)).setText(title);
        if (!video) {
            form.findViewById(R.id.video_conf_btn).performClick();
        }
        if (agenda != null) {
            form.findViewById(R.id.agenda_button).performClick();
            idle();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), FeedbackActivity.agendaResultCode,
                    new Intent().putExtra(NewMeetingActivity.KEY_MEETING_AGENDA, agenda));
        }
        form.findViewById(R.id.add_attenders_viewgroup).performClick();
        idle();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        ArrayList<ContactDetail> chosen = new ArrayList<>();
        chosen.add(contact("1001", "张明", "13800001001"));
        chosen.add(contact("1002", "李华", "13800001002"));
        chosen.add(contact("1003", "王芳", "13800001003"));
        shadowOf(form).receiveResult(chooser, BroadcastConstants.CODE_103,
                new Intent().putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, chosen));
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        await(form::isFinishing);
        return HomeTestSupport.startNext(form);
    }

    @Test
    public void createMeeting() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        Activity detail = create(meetings, R.id.common_meeting_relative, "术前讨论", true);
        await(() -> ((ListView) detail.findViewById(R.id.attender_list)).getCount() == 3);
        assertEquals("术前讨论", ((TextView) detail.findViewById(R.id.meeting_title_text)).getText().toString());
        await(() -> titles(list(meetings, 0)).contains("术前讨论"));
    }

    @Test
    public void editMeeting() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        Activity detail = create(meetings, R.id.common_meeting_relative, "病例讨论", true);
        await(() -> ((ListView) detail.findViewById(R.id.attender_list)).getCount() == 3);
        detail.findViewById(R.id.edit_text).performClick();
        Activity form = HomeTestSupport.startNext(detail);
        ((TextView) form.findViewById(R.id.meeting_title_edit)).setText("病例讨论（改）");
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        await(form::isFinishing);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        await(() -> ((TextView) detail.findViewById(R.id.meeting_title_text)).getText().toString().equals("病例讨论（改）"));
    }

    @Test
    public void cancelMeeting() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        Activity detail = create(meetings, R.id.common_meeting_relative, "取消的会", true);
        await(() -> titles(list(meetings, 0)).contains("取消的会"));
        detail.findViewById(R.id.cancel_meeting_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !titles(list(meetings, 0)).contains("取消的会"));
    }

    @Test
    public void endMeeting() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        Activity detail = create(meetings, R.id.immediate_meeting_relative, "马上开的会", false);
        await(() -> detail.findViewById(R.id.end_meeting_button).isShown());
        detail.findViewById(R.id.end_meeting_button).performClick();
        await(detail::isFinishing);
        Activity again = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.viewpager)).setCurrentItem(1);
        await(() -> titles(list(again, 1)).contains("马上开的会"));
        assertFalse(titles(list(again, 0)).contains("马上开的会"));
    }

    @Test
    public void searchMeetings() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        create(meetings, R.id.common_meeting_relative, "教学查房", true);
        meetings.findViewById(R.id.search_button).performClick();
        Activity search = HomeTestSupport.startNext(meetings);
        ((TextView) search.findViewById(R.id.search_edit)).setText("查房");
        ListView results = (ListView) search.findViewById(R.id.result_lv);
        await(() -> titles(results).contains("教学查房"));
        ((TextView) search.findViewById(R.id.search_edit)).setText("没有这个会");
        await(() -> search.findViewById(R.id.noresult_tv).isShown());
    }

    @Test
    public void remindMeeting() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        Activity detail = create(meetings, R.id.common_meeting_relative, "提醒的会", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        detail.findViewById(R.id.calendar_linear).performClick();
        HomeTestSupport.grant(HomeTestSupport.startNext(detail));
        Activity remind = HomeTestSupport.startNext(detail);
        // the form's start is ten minutes away: a reminder 15 minutes before is refused, one at the start is written
        remind.findViewById(R.id.fifteen_button).performClick();
        remind.findViewById(R.id.save_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("分钟"));
        remind.findViewById(R.id.begin_button).performClick();
        remind.findViewById(R.id.save_button).performClick();
        assertTrue(remind.isFinishing());
        Cursor c = remind.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(0, c.getInt(c.getColumnIndex(CalendarContract.Reminders.MINUTES)));
    }

    @Test
    public void newMeetingWithoutTitle() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        meetings.findViewById(R.id.more_relative).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.immediate_meeting_relative).performClick();
        Activity form = HomeTestSupport.startNext(meetings);
        ((TextView) form.findViewById(R.id.meeting_title_edit)).setText("");
        clicksOn();
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        idle();
        assertEquals(form.getString(R.string.str_title_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void agendaDetail() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity meetings = Robolectric.buildActivity(MeetingActivity.class).setup().get();
        StringBuilder agenda = new StringBuilder();
        for (int i = 1; i <= 40; i++) {
            agenda.append(i).append(". 病例汇报与讨论，术前评估，麻醉方案，术后护理要点。\n");
        }
        Activity detail = create(meetings, R.id.common_meeting_relative, "有议程的会", true, agenda.toString());
        await(() -> ((TextView) detail.findViewById(R.id.agenda_text)).getLayout() != null);
        detail.findViewById(R.id.agenda_group).performClick();
        Activity full = HomeTestSupport.startNext(detail);
        await(() -> ((TextView) full.findViewById(R.id.agenda_detail_text)).getText().toString().contains("40. 病例汇报"));
    }
}
