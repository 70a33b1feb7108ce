package com.hospital.webrtcclient.conference.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Joining a meeting by number and PIN from the join screen. */
@RunWith(RobolectricTestRunner.class)
public class JoinMeetingTest {
    @Before
    public void meeting() throws Exception {
        InMeeting.start();
    }

    @After
    public void end() throws Exception {
        InMeeting.stop();
    }

    /** The number without a PIN asks for the PIN; with the host PIN the in-meeting screen shows the number and the members online. */
    @Test
    public void joinMeeting() throws Exception {
        ActivityController<VideoNewActivity> screen = InMeeting.join();
        VideoNewActivity video = screen.get();
        assertEquals(InMeeting.NUMBER, ((TextView) video.findViewById(R.id.meeting_number_text)).getText().toString());
        TextView count = (TextView) video.findViewById(R.id.member_count_text);
        HomeTestSupport.await(() -> "3".equals(count.getText().toString()));
        screen.pause().stop().destroy();
    }

    @Test
    public void wrongPinUnknownNumberAndEmptyNumberAreRefused() throws Exception {
        MeetingLoginActivity login = InMeeting.typeAndJoin(InMeeting.NUMBER);
        InMeeting.answerPin("9999");
        HomeTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(login.getString(R.string.err_PinInvalid)));

        ShadowToast.reset();
        login = InMeeting.typeAndJoin("80000999");
        HomeTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(login.getString(R.string.err_InvalidConference)));

        ShadowToast.reset();
        login = InMeeting.typeAndJoin("");
        assertEquals(login.getString(R.string.err_emptyvmr), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
