package com.hospital.webrtcclient.conference.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Joining a meeting by number and PIN: from the guide screen's, the home's and the meeting list's join entries, a link and WeChat. */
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
    }

    /** The host PIN typed beside the number joins at once, without the PIN prompt. */
    @Test
    public void joinWithTheTypedPin() throws Exception {
        MeetingLoginActivity login = InMeeting.typeAndJoin(InMeeting.NUMBER, "1111");
        assertNull(InMeeting.pinPrompt());
        ActivityController<VideoNewActivity> screen = InMeeting.video(login);
        assertEquals(InMeeting.NUMBER, ((TextView) screen.get().findViewById(R.id.meeting_number_text)).getText().toString());
    }

    /** The home's join entry opens the join screen; its "app join" tab joins with the PIN it asks for. */
    @Test
    public void joinFromTheHomesJoinEntry() throws Exception {
        ActivityController<VideoNewActivity> screen = InMeeting.joinFromHome("1003");
        assertEquals(InMeeting.NUMBER, ((TextView) screen.get().findViewById(R.id.meeting_number_text)).getText().toString());
    }

    /** A going meeting's "attend" in the meeting list opens the meeting's join screen, which joins under the user's name. */
    @Test
    public void joinFromTheMeetingList() throws Exception {
        View row = InMeeting.listRow("1001");
        row.findViewById(R.id.attend_meeting_btn).performClick();
        Activity join = InMeeting.next((Activity) row.getContext());
        assertEquals(InMeeting.NUMBER, ((TextView) join.findViewById(R.id.meeting_number_text)).getText().toString());
        join.findViewById(R.id.login_button).performClick();
        HomeTestSupport.grant(HomeTestSupport.startNext(join));
        ActivityController<VideoNewActivity> screen = InMeeting.video(join);
        assertEquals(InMeeting.NUMBER, ((TextView) screen.get().findViewById(R.id.meeting_number_text)).getText().toString());
    }

    /** The join screen's terminal call, refused by the portal (the meeting's PINs changed meanwhile), shows why and takes its progress down. */
    @Test
    public void refusedTerminalCallFromTheMeetingList() throws Exception {
        View row = InMeeting.listRow("1001");
        row.findViewById(R.id.attend_meeting_btn).performClick();
        Activity join = InMeeting.next((Activity) row.getContext());
        join.findViewById(R.id.sip_enter_text).performClick();
        ((EditText) join.findViewById(R.id.sip_address_edit)).setText("room301@meet.local");
        PortalServer.get().find("meetings", "number", InMeeting.NUMBER).put("pin", "0000").put("guestPin", "0000");
        ShadowToast.reset();
        join.findViewById(R.id.login_button2).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        HomeTestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("会议密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A meeting link that a browser opens: the join screen asks to join that meeting and joins it. */
    @Test
    public void joinFromALink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri link = Uri.parse(app.getResources().getStringArray(R.array.h5_servers)[0]).buildUpon()
                .appendQueryParameter("conference", InMeeting.NUMBER).appendQueryParameter("pin", "1111")
                .appendQueryParameter("name", "李雷").build();
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        confirmAndJoin(InMeeting.open(view));
    }

    /** WeChat hands the mini program's "open the app" to the WeChat entry: the join screen asks to join the meeting of its parameters and joins it. */
    @Test
    public void joinFromTheWechatMiniProgram() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(new WXAppExtendObject());
        req.message.messageExt = "conference=" + InMeeting.NUMBER + "&pin=1111&name=李雷";
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendreq?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // WeChat sends it: the checksum covers its package name
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Activity entry = InMeeting.open(shadowOf(app).getNextStartedActivity());
        confirmAndJoin(InMeeting.next(entry));
    }

    /** Continues the join screen's question (the meeting's number), grants camera and audio, and expects the in-meeting screen. */
    private static void confirmAndJoin(Activity login) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(InMeeting.NUMBER, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeTestSupport.grant(HomeTestSupport.startNext(login));
        ActivityController<VideoNewActivity> screen = InMeeting.video(login);
        assertEquals(InMeeting.NUMBER, ((TextView) screen.get().findViewById(R.id.meeting_number_text)).getText().toString());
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
