/*
 * Drives the check-in flow against the local PortalServer. checkInFromMeeting has a user join
 * meeting 901 from the home screen and returns how many check-ins the portal then holds.
 * checkInPage opens the host's check-in page from the meeting detail. The tests use that page to
 * share its link and export the form. Portal state persists across calls within a test, so the
 * counts build up and the order of the three joins in checkIn matters.
 */
package com.hospital.webrtcclient.conference;

import static com.hospital.webrtcclient.conference.MeetingScreens.await;
import static com.hospital.webrtcclient.conference.MeetingScreens.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.view.InMeeting;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Check-in: participants check in on the meeting screen, the host sees them on the meeting's check-in page and exports the form. */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {

    /** The user (signed in with an account, as the login leaves it) joins the running meeting from the home, which checks them in; then taps check-in. Returns the portal's check-ins. */
    static int checkInFromMeeting(String user) throws Exception {
        MyApplication.getInstance().setRefreshResult(true);
        // Clears earlier toasts so the await below matches only a toast from this join.
        ShadowToast.reset();
        ActivityController<VideoNewActivity> screen = InMeeting.joinFromHome(user);
        String checkedIn = RuntimeEnvironment.getApplication().getString(R.string.str_checked_in);
        try {
            await(() -> checkedIn.equals(ShadowToast.getTextOfLatestToast()));
            // once checked in, the check-in button does nothing
            ShadowToast.reset();
            screen.get().findViewById(R.id.more_image_port).performClick();
            // The check-in entry lives in the popup the more button opens, so it is found through
            // the latest popup window, not the activity.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.meeting_check_in_relative_port).performClick();
            MeetingScreens.idle();
            // Passes only if the second tap showed no toast at all.
            assertEquals(null, ShadowToast.getLatestToast());
            // Counts the checkIns array of meeting 901 as the portal stores it, so the value is
            // cumulative across calls.
            return PortalServer.start().find("meetings", "id", "901").getJSONArray("checkIns").length();
        } finally {
            // Runs even on failure, tearing the screen down and disconnecting the SDK so the next
            // join starts without a live connection.
            screen.pause().stop().destroy();
            MyApplication.getInstance().getWebRtcSdk().disconnect();
        }
    }

    /** The host's check-in page of the meeting 科室晨会 in the list's tab, from its detail. */
    static Activity checkInPage(int tab) throws Exception {
        Activity detail = detail("1002", tab, "科室晨会");
        detail.findViewById(R.id.check_in_relative).performClick();
        return HomeTestSupport.startNext(detail);
    }

    @Test
    public void shareCheckIn() throws Exception {
        Activity page = checkInPage(1);
        // The expected link is the check-in H5 page URL formatted with "900".
        String url = String.format(MyApplication.getInstance().buildH5Url(R.string.h5_check_in), "900");
        page.findViewById(R.id.invite_link_img).performClick();
        // The link button copies exactly that URL to the clipboard.
        assertEquals(url, ((android.content.ClipboardManager) page.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        page.findViewById(R.id.invite_msg_img).performClick();
        // The message button starts an SMS intent whose sms_body ends with the same link.
        String sms = shadowOf(page).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(sms, sms.endsWith(url));
    }

    @Test
    public void checkIn() throws Exception {
        // Check-in is switched on for the running meeting before any join, and the meeting is
        // stopped in finally whatever the outcome.
        InMeeting.start().put("checkIn", true);
        try {
            // The counts go 1, then 2, then stay at 2 when the first user joins again.
            assertEquals(1, checkInFromMeeting("1001"));
            assertEquals(2, checkInFromMeeting("1003"));
            // joined again: the portal knows of the first check-in, no second one is made
            assertEquals(2, checkInFromMeeting("1001"));

            Activity page = checkInPage(0);
            // Two rows, one per distinct user, despite three joins.
            await(() -> ((ListView) page.findViewById(R.id.check_in_listview)).getCount() == 2);

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
            // The export starts one activity that grant answers and then another started from the
            // page, after which the file is written.
            page.findViewById(R.id.form_text).performClick();
            HomeTestSupport.grant(HomeTestSupport.startNext(page));
            HomeTestSupport.startNext(page);
            // The form is expected under cci on external storage; await polls until it has
            // content.
            File form = new File(Environment.getExternalStorageDirectory(), "cci/签到结果.xls");
            await(() -> form.length() > 0);
            String text = new String(Files.readAllBytes(form.toPath()), StandardCharsets.UTF_8);
            // Passing the text as the assertion message shows the file's content if a name is
            // missing.
            assertTrue(text, text.contains("张明") && text.contains("王芳"));
        } finally {
            InMeeting.stop();
        }
    }
}
