/*
 * Drives the meeting screens under Robolectric for the meeting tests. It opens the home's meeting
 * list through HomeTestSupport and picks a tab's list out of nested fragments. It fills the
 * new-meeting form by clicking through its popup, then answers the agenda and contact-chooser
 * screens by delivering their results by hand, and sends the form. Replies come back on other
 * threads, so every step that waits for data goes through await, which turns the main looper until
 * a condition holds. Clicks on ButterKnife-bound views need clicksOn first, as form and send do,
 * and each newly started screen is taken with HomeTestSupport.startNext after the click that
 * started it.
 */
package com.hospital.webrtcclient.conference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.conference.view.MyMeetingFragment;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.myhomepage.FeedbackActivity;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The meeting tests' shared walks: home → meeting list → a meeting's form or detail. */
public class MeetingScreens {

    /** A company contact as the contact chooser hands it on. */
    static ContactDetail contact(String id, String name, String phone) {
        // The id goes into location and, with a fixed suffix, into hospital. The name goes into
        // phone2 and the phone into department. The other text fields get fixed values.
        ContactDetail c = new ContactDetail();
        c.setLocation(id);
        c.setPhone2(name);
        c.setDepartment(phone);
        c.setNickname("");
        c.setHospital(id + "@meet.local");
        c.setPriority("0");
        c.setRemark("#");
        c.setAvatarUrl("");
        return c;
    }

    /** Runs the main looper, its clock going 50 ms a turn, until the condition holds (replies arrive on other threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, fifteen seconds from the call, because the looper's
        // clock is advanced artificially and cannot measure how long real threads take.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                // The latest toast goes into the failure message, so an error the app reported by
                // toast shows up in the test output.
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Each turn advances the paused main looper by 50 ms, running any posted work that
            // falls due. It then sleeps 5 ms of real time so background threads can deliver their
            // replies before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** ButterKnife drops clicks until its re-enabling post runs; a test that ended before it ran left clicks off. */
    static void clicksOn() throws Exception {
        // The field is static, so reflection writes it with a null target. setAccessible is needed
        // because the field is not public.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** The intent as the receiving screen gets it on a device: its extras copied through a parcel. */
    static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The parcel is rewound after writing; otherwise createFromParcel would start reading at
        // the end of the written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel goes back to the pool only after the copy has been built from it.
        parcel.recycle();
        return copy;
    }

    /**
     * Runs the tasks already queued on the main looper without advancing its clock, so a click's
     * started activity or a queued toast becomes visible to the test.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The meeting tab's list: 0 my meetings, 1 history. */
    public static ListView list(Activity meetings, int tab) {
        ((ViewPager) meetings.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // The meetings tab is a fragment found by its tag, and the pager's pages are its child
        // fragments, not the activity's.
        Fragment home = ((FragmentActivity) meetings).getSupportFragmentManager()
                .findFragmentByTag(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Comparing the two booleans picks MyMeetingFragment for tab 0 and any other child for
            // tab 1. A page whose view has not been created yet is skipped because it has no list
            // to return.
            if (f instanceof MyMeetingFragment == (tab == 0) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.mymeeting_list);
            }
        }
        throw new AssertionError("no list " + tab);
    }

    /**
     * Joins each row's getHostId value with a ';' after it. For example, rows "A" and "B" give
     * "A;B;", and an empty list gives "". Tests match titles against this with contains or
     * startsWith.
     */
    static String titles(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(((Conference) list.getAdapter().getItem(i)).getHostId()).append(';');
        }
        return text.toString();
    }

    /** The signed-in user's detail of the meeting with this title, tapped in the list (0 my meetings, 1 history). */
    static Activity detail(String user, int tab, String title) throws Exception {
        Activity meetings = HomeTestSupport.openMeetings(user);
        // The list fills asynchronously, so the wait covers the server round trip before the row
        // can be looked for.
        await(() -> titles(list(meetings, tab)).contains(title));
        ListView rows = list(meetings, tab);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (title.equals(((Conference) rows.getAdapter().getItem(i)).getHostId())) {
                // The row is clicked by position with no view and id 0. The screen the click
                // starts is then taken from the meetings activity.
                rows.performItemClick(null, i, 0);
                return HomeTestSupport.startNext(meetings);
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The new-meeting form that the "+" menu's button opens, with a title, the agenda if given and two invitees beside the host. */
    static Activity form(Activity meetings, int button, String title, boolean video, String agenda) throws Exception {
        // Reset first, since a click earlier in the same run may have left ButterKnife's debounce
        // flag off.
        clicksOn();
        meetings.findViewById(R.id.more_relative).performClick();
        // The "+" button shows a popup window, and the requested entry is found in the latest
        // popup's content by its id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(button).performClick();
        Activity form = HomeTestSupport.startNext(meetings);
        ((TextView) form.findViewById(R.id.meeting_title_edit)).setText(title);
        if (!video) {
            // The video toggle is tapped only for an audio meeting, so the form is taken to start
            // with video on.
            form.findViewById(R.id.video_conf_btn).performClick();
        }
        if (agenda != null) {
            form.findViewById(R.id.agenda_button).performClick();
            // Idling lets the agenda click record its started activity. Its reply is then
            // delivered straight to the form with receiveResult instead of running the agenda
            // screen.
            idle();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), FeedbackActivity.agendaResultCode,
                    new Intent().putExtra(NewMeetingActivity.KEY_MEETING_AGENDA, agenda));
        }
        form.findViewById(R.id.add_attenders_viewgroup).performClick();
        idle();
        // The chooser's intent carries the members the form already has. The list is copied before
        // two contacts are added, so the request's own extra is left unchanged.
        Intent chooser = shadowOf(form).getNextStartedActivity();
        // the chooser answers with the members it was given (the host) and the ones picked
        @SuppressWarnings("unchecked")
        ArrayList<ContactDetail> chosen = new ArrayList<>((ArrayList<ContactDetail>) chooser.getSerializableExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT));
        chosen.add(contact("1002", "李华", "13800001002"));
        chosen.add(contact("1003", "王芳", "13800001003"));
        // With the host already in the list, the form ends up with three attendees, which is the
        // count the tests wait for.
        shadowOf(form).receiveResult(chooser, BroadcastConstants.RESULT_CONTACTS_CONFIRMED,
                new Intent().putExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED, chosen));
        return form;
    }

    /** Sends the form; returns the detail screen that it opens. */
    static Activity send(Activity form) throws Exception {
        clicksOn();
        form.findViewById(R.id.new_meeting_ok_text).performClick();
        // Sending goes through the server, so the wait lasts until the form finishes itself; the
        // detail screen it started is then taken from it.
        await(form::isFinishing);
        return HomeTestSupport.startNext(form);
    }

    /**
     * Creates a meeting with no agenda and returns the detail screen the send opens.
     */
    static Activity create(Activity meetings, int button, String title, boolean video) throws Exception {
        return send(form(meetings, button, title, video, null));
    }
}
