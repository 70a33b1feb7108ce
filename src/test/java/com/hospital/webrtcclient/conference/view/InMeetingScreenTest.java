/*
 * Each test joins a meeting through InMeeting helpers, acts on VideoNewActivity's views, and
 * checks the SDK's mute state, drawables, popups or the portal's meeting record. After each test,
 * the screen, the SDK connection and the meeting are torn down.
 */
package com.hospital.webrtcclient.conference.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.ChatroomActivity;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.MemberPermissionActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import standin.ControlCalls;
import standin.StompServer;

/** The in-meeting screen after a join: the local media switches, chat, the floating window and the meeting's push. */
@RunWith(RobolectricTestRunner.class)
public class InMeetingScreenTest {
    private ActivityController<VideoNewActivity> screen;
    private VideoNewActivity video;
    /**
     * This is the portal's record of the joined meeting, which the permission test reads to see a
     * member muted.
     */
    private JSONObject meeting;

    @Before
    public void join() throws Exception {
        // The meeting must exist before the home's join entry is used to enter it.
        meeting = InMeeting.start();
        screen = InMeeting.joinFromHome("1003");
        video = screen.get();
    }

    @After
    public void end() throws Exception {
        // Only an existing screen is taken down, so a test that destroyed it without rebuilding
        // one doesn't end it twice.
        if (VideoNewActivity.getInstance() != null) {
            screen.pause().stop().destroy();
        }
        MyApplication.getInstance().getWebRtcSdk().disconnect();
        InMeeting.stop();
    }

    @Test
    public void micAndCameraToggles() {
        ImageView mic = (ImageView) video.findViewById(R.id.mic_image_port);
        ImageView camera = (ImageView) video.findViewById(R.id.video_image_port);
        // The camera's starting state isn't fixed, so it is read first; each click flips it.
        boolean videoMuted = MyApplication.getInstance().getWebRtcSdk().isVideoMuted();
        mic.performClick();
        camera.performClick();
        assertTrue(MyApplication.getInstance().getWebRtcSdk().isMicMuted());
        assertEquals(R.drawable.mute_down, shadowOf(mic.getDrawable()).getCreatedFromResId());
        assertEquals(!videoMuted, MyApplication.getInstance().getWebRtcSdk().isVideoMuted());
        // For example, starting unmuted, the click mutes the camera and the icon must be
        // video_camera_down. Starting muted, it must be video_camera.
        assertEquals(videoMuted ? R.drawable.video_camera : R.drawable.video_camera_down,
                shadowOf(camera.getDrawable()).getCreatedFromResId());
    }

    /** A headset plugged in during the meeting takes the sound off the loudspeaker. */
    @Test
    public void headsetPlugTurnsTheSpeakerOff() {
        AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isSpeakerphoneOn());
        // State 1 marks a plugged headset. The looper is idled so the broadcast reaches its
        // receiver before the checks.
        video.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.voice, shadowOf(((ImageView) video.findViewById(R.id.speaker_port_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chat() throws Exception {
        video.findViewById(R.id.more_image_port).performClick();
        // The chat entry sits in the popup that the more button opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_port_relative).performClick();
        ChatroomActivity chat = (ChatroomActivity) HomeTestSupport.startNext(video);
        ((EditText) chat.findViewById(R.id.send_edit)).setText("请准备病历");
        chat.findViewById(R.id.send_btn).performClick();
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        // The user's own message is listed at once. The other member's message comes through the
        // network, so it is awaited.
        assertEquals(1, list.getAdapter().getCount());
        InMeeting.otherMember().sendMessage("收到");
        HomeTestSupport.await(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void floatingWindow() throws Exception {
        // Overlay drawing is allowed first, because the check after the click expects the floating
        // window shown.
        ShadowSettings.setCanDrawOverlays(true);
        video.findViewById(R.id.return_image_port).performClick();
        assertTrue(FloatVideoWindow.getInstance().isShowing());
        screen.pause().stop().destroy();
        // Returning hides the window and starts the call screen again; its intent is caught below.
        FloatVideoWindow.getInstance().returnToCall();
        assertFalse(FloatVideoWindow.getInstance().isShowing());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoNewActivity.class.getName(), back.getComponent().getClassName());
        // The rebuilt screen replaces the field, so end() tears down this one.
        screen = Robolectric.buildActivity(VideoNewActivity.class, back).setup();
        assertEquals(InMeeting.NUMBER, ((TextView) screen.get().findViewById(R.id.meeting_number_text)).getText().toString());
    }

    /** The members popup opens one participant's permissions; muting there mutes that member in the meeting. */
    @Test
    public void participantPermissions() throws Exception {
        TextView count = (TextView) video.findViewById(R.id.member_count_text);
        // The member count must reach 3 before the members list is opened.
        HomeTestSupport.await(() -> "3".equals(count.getText().toString()));
        video.findViewById(R.id.meeting_members_relative_port).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.member_list);
        int row = 0;
        // This walks the popup's rows to the one whose item is that name, since its position isn't
        // fixed.
        while (!"三病区".equals(list.getAdapter().getItem(row))) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        MemberPermissionActivity permissions = (MemberPermissionActivity) HomeTestSupport.startNext(video);
        assertEquals("ward3@127.0.0.1", ((TextView) permissions.findViewById(R.id.particpant_uri_text)).getText().toString());
        permissions.findViewById(R.id.muteCheckbox).performClick();
        // Muting must reach the portal's record, whose first terminal is that member.
        assertTrue(meeting.getJSONArray("terminals").getJSONObject(0).getBoolean("audioRxMuted"));
    }

    /** Another member joins: the meeting's state pushed on its topic raises the member count. */
    @Test
    public void pushedStateUpdatesTheScreen() throws Exception {
        TextView count = (TextView) video.findViewById(R.id.member_count_text);
        // Besides the count, no request may be in flight and the topic must have a subscriber, so
        // the push after the join has someone to receive it.
        HomeTestSupport.await(() -> "3".equals(count.getText().toString()) && InMeeting.noRequestInFlight()
                && StompServer.get().subscribers(String.format(ControlCalls.TOPIC, "901")) > 0);
        InMeeting.otherMember();
        HomeTestSupport.await(() -> "4".equals(count.getText().toString()));
    }
}
