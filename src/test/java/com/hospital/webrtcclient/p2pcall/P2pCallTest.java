/*
 * Tests one-to-one calls under Robolectric with two call clients in one process: the app's own
 * client signed in as 1002 and a second JCClient with its own JCCall signed in as 1001. The second
 * client's callbacks record the call items it sees and the reasons they end. Each call test has
 * that client call, answer or hang up, builds the call screen the app started, presses its
 * buttons, and checks the other side's state, the history kept by CallHistoryDao and the portal's
 * call records. The push tests deliver HuaweiPush and MiPushClient messages and check the screen
 * that opens. Every call screen built is kept so teardown can close it before both clients sign
 * out.
 */
package com.hospital.webrtcclient.p2pcall;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.startNext;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.ConferenceDetailActivity;
import com.hospital.webrtcclient.conference.FloatVideoWindow;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.conference.view.CallActivity;
import com.hospital.webrtcclient.conference.view.ConferenceDetailFragment;
import com.hospital.webrtcclient.loginhomepage.view.IndexActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity;
import com.hospital.webrtcclient.contact.view.NewContactFragment;
import com.hospital.webrtcclient.p2pcall.juphone.manager.JuphoneManager;
import com.juphoon.cloud.JCCall;
import com.juphoon.cloud.JCCallCallback;
import com.juphoon.cloud.JCCallItem;
import com.juphoon.cloud.JCClient;
import com.juphoon.cloud.JCClientCallback;
import com.juphoon.cloud.JCMediaDevice;
import com.squareup.picasso.PicassoProvider;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.PortalServer;

/**
 * One-to-one calls between the app's user 李华 (1002) and 张明 (1001), whose phone is a second
 * client of the call service in this process.
 */
@RunWith(RobolectricTestRunner.class)
public class P2pCallTest {
    /**
     * Call items the second client reports, in the order added; index 0 is a test's first call and
     * the last entry its newest.
     */
    private final List<JCCallItem> otherItems = new ArrayList<>();
    /**
     * Reasons passed to onCallItemRemove, in order, compared with JCCall.REASON_TERM or
     * REASON_DECLINE.
     */
    private final List<Integer> otherEndReasons = new ArrayList<>();
    private JCClient otherClient;
    private JCCall otherCall;
    /**
     * Controllers of every call screen built, so closeScreens can drive them through pause, stop
     * and destroy.
     */
    private final List<ActivityController<CallActivity>> screens = new ArrayList<>();

    @Before
    public void signInBoth() throws Exception {
        // the host installs no library providers: Picasso's (the caller's head image) gets its context here
        Robolectric.setupContentProvider(PicassoProvider.class);
        // signIn gives the app its user, and the app's own call client signs in as 1002 alongside
        // it.
        signIn("1002");
        JuphoneManager.getInstance().client.login("1002", "1234");
        Application app = RuntimeEnvironment.getApplication();
        otherClient = JCClient.create(app, new JCClientCallback() {
            @Override
            public void onLogin(boolean result, int reason) {
            }

            @Override
            public void onLogout(int reason) {
            }
        });
        otherCall = JCCall.create(otherClient, JCMediaDevice.create(otherClient), new JCCallCallback() {
            @Override
            public void onCallItemAdd(JCCallItem item) {
                otherItems.add(item);
            }

            @Override
            public void onCallItemRemove(JCCallItem item, int reason) {
                otherEndReasons.add(reason);
            }

            @Override
            public void onCallItemUpdate(JCCallItem item) {
            }
        });
        // The display name is set before login; the call screen shows it as the caller's name.
        otherClient.displayName = "张明";
        otherClient.login("1001", "1234");
        // Idles the main looper so both logins' callbacks run before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the call screens as the system does once they finished. */
    private void closeScreens() {
        for (ActivityController<CallActivity> screen : screens) {
            // Runs the rest of each lifecycle the test left open; clearing the list keeps a screen
            // from being destroyed twice when a test and the teardown both close screens.
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    @After
    public void signOutBoth() {
        // Screens are closed before the clients sign out, then the looper runs the logout
        // callbacks.
        closeScreens();
        otherClient.logout();
        JuphoneManager.getInstance().client.logout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The call screen that the app opened last (the permission request's own screen aside). */
    private Activity callScreen() {
        // Idles first so the incoming call has started its screen; the first intent with a
        // component must be CallActivity, which is built with setup and kept for teardown.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next.getComponent() == null);
        assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<CallActivity> screen = Robolectric.buildActivity(CallActivity.class, next).setup();
        screens.add(screen);
        return screen.get();
    }

    private CallLogEntry lastEntry() {
        // Relies on listByUser returning the latest entry for user 1002 at index 0.
        return new CallHistoryDao(RuntimeEnvironment.getApplication()).listByUser("1002").get(0);
    }

    @Test
    public void receiveAndAnswerCall() throws Exception {
        // Counts the saved p2pCalls records first, 0 when the array does not exist yet, so the
        // record for this call is found past that count.
        int saved = PortalServer.start().data.optJSONArray("p2pCalls") == null ? 0 : PortalServer.get().data.getJSONArray("p2pCalls").length();
        otherCall.call("1002", true, null);
        Activity call = callScreen();
        assertEquals("张明", ((TextView) call.findViewById(R.id.txtUserId)).getText().toString());

        // Answering with video sets the other side's item to talking once the looper runs.
        call.findViewById(R.id.btnVideoAnswerVideoIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JCCall.STATE_TALKING, otherItems.get(0).getState());

        // the caller hangs up: the screen closes and the history holds the answered incoming call
        otherCall.term(otherItems.get(0), JCCall.REASON_TERM, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());
        CallLogEntry entry = lastEntry();
        assertEquals(CallDirection.Incoming, entry.getDirection());
        assertEquals(CallStatus.Success, entry.getStatus());
        assertEquals("1001", entry.getJcid());
        JSONArray records = PortalServer.get().data.getJSONArray("p2pCalls");
        // The record reaches the portal asynchronously, so the test waits for the array to grow,
        // then checks that the newest one has callType income.
        await(() -> records.length() > saved);
        assertEquals("income", records.getJSONObject(records.length() - 1).getString("callType"));
    }

    @Test
    public void minimiseToTheFloatingWindowAndBack() throws Exception {
        otherCall.call("1002", true, null);
        Activity call = callScreen();
        call.findViewById(R.id.btnVideoAnswerVideoIn).performClick();
        // Overlay permission is granted so the small button can show the floating window, which
        // replaces the call screen.
        ShadowSettings.setCanDrawOverlays(true);
        call.findViewById(R.id.small_img).performClick();
        assertTrue(FloatVideoWindow.getInstance().isShowing());
        assertTrue(call.isFinishing());
        // The finished screen is closed now, since returnToCall starts a new one that callScreen
        // builds.
        closeScreens();
        assertEquals(JCCall.STATE_TALKING, otherItems.get(0).getState()); // the call goes on

        FloatVideoWindow.getInstance().returnToCall(); // a tap on the floating window
        assertFalse(FloatVideoWindow.getInstance().isShowing());
        Activity back = callScreen();
        // Hanging up from the app ends the other side's item with REASON_TERM and logs the call as
        // answered.
        back.findViewById(R.id.btnTermVideoInCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isFinishing());
        assertEquals(JCCall.REASON_TERM, (int) otherEndReasons.get(0));
        assertEquals(CallStatus.Success, lastEntry().getStatus());
    }

    @Test
    public void declineCall() throws Exception {
        // The incoming call is declined with btnTermAudioIn; the caller sees REASON_DECLINE and
        // the history records it as missed.
        otherCall.call("1002", false, null);
        Activity call = callScreen();
        call.findViewById(R.id.btnTermAudioIn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JCCall.REASON_DECLINE, (int) otherEndReasons.get(0));
        assertTrue(call.isFinishing());
        assertEquals(CallStatus.Missed, lastEntry().getStatus());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void missedCallBadgeOnTheTabbedHome() throws Exception {
        // The tablet home has the missed badge view; it starts hidden and shows after a declined
        // call.
        IndexActivity home = Robolectric.setupActivity(IndexActivity.class);
        View badge = home.findViewById(R.id.miss_view);
        assertEquals(View.GONE, badge.getVisibility());
        otherCall.call("1002", false, null);
        callScreen().findViewById(R.id.btnTermAudioIn).performClick();
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.findViewById(R.id.menu_directories_relative).performClick(); // the contacts tab clears it
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** The home (as the sign-in opens it) → its contacts tab → the call history. */
    private NewContactFragment historyPage() {
        // Builds the tablet home, switches to the contacts tab and opens its call history,
        // returning the fragment found by the contact tag.
        IndexActivity home = Robolectric.setupActivity(IndexActivity.class);
        home.findViewById(R.id.menu_directories_relative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.call_history).performClick();
        return (NewContactFragment) home.getSupportFragmentManager().findFragmentByTag(IndexActivity.contactTag);
    }

    private int shown(NewContactFragment page) {
        // Counts the rows the history list's adapter holds at the moment.
        return ((ListView) page.getView().findViewById(R.id.history_list)).getAdapter().getCount();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callBackFromHistory() throws Exception {
        otherCall.call("1002", false, null);
        callScreen().findViewById(R.id.btnTermAudioIn).performClick();
        closeScreens();
        NewContactFragment page = historyPage();
        // The missed filter shows the single declined call.
        page.getView().findViewById(R.id.miss_history_text).performClick();
        assertEquals(1, shown(page));

        // Camera and microphone are granted up front, yet a permission request screen still starts
        // and is passed to grant before the call screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ListView list = page.getView().findViewById(R.id.history_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.video_call_image).performClick();
        grant(startNext(page.getActivity()));
        Activity call = callScreen();
        // The call back reaches the second client as an incoming item, the newest in its list,
        // which it answers with video.
        JCCallItem ringing = otherItems.get(otherItems.size() - 1);
        assertEquals(JCCall.DIRECTION_IN, ringing.getDirection());
        otherCall.answer(ringing, true);
        shadowOf(Looper.getMainLooper()).idle();
        call.findViewById(R.id.btnTermVideoInCall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());
        CallLogEntry entry = lastEntry();
        // The called-back entry is outgoing and answered.
        assertEquals(CallDirection.outgoing, entry.getDirection());
        assertEquals(CallStatus.Success, entry.getStatus());
    }

    @Test
    public void deleteAndClearHistory() throws Exception {
        // Two declined calls leave two history rows.
        for (int i = 0; i < 2; i++) {
            otherCall.call("1002", false, null);
            callScreen().findViewById(R.id.btnTermAudioIn).performClick();
        }
        NewContactFragment page = historyPage();
        assertEquals(2, shown(page));
        // The menu action with all-zero arguments, once confirmed, removes one row from the list
        // and from the stored history.
        page.onMenuItemClick(null, 0, 0, 0);
        confirm();
        assertEquals(1, shown(page));
        assertEquals(1, new CallHistoryDao(page.getActivity()).listByUser("1002").size());

        // Edit mode shows clear all; confirming it empties both the list and the stored history.
        page.getView().findViewById(R.id.edit_text).performClick();
        page.getView().findViewById(R.id.clear_all_text).performClick();
        confirm();
        assertEquals(0, shown(page));
        assertEquals(0, new CallHistoryDao(page.getActivity()).listByUser("1002").size());
    }

    @Test
    public void huaweiPushOpensTheHome() throws Exception {
        // HuaweiPush.deliver hands a push payload to the app, which starts the phone home showing
        // the signed-in user's name.
        HuaweiPush.deliver(RuntimeEnvironment.getApplication(), "900".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewIndexActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(NewIndexActivity.class, next).setup().get();
        assertEquals("李华", ((TextView) home.findViewById(R.id.name_text)).getText().toString());
    }

    /** On a Huawei phone, signing out of the call service deletes the push token: no push reaches the phone after it. */
    @Test
    public void huaweiPushStopsAfterSignOut() throws Exception {
        // Reports a HUAWEI manufacturer so sign-out takes that path; login and logout go through
        // the app's own client.
        ShadowBuild.setManufacturer("HUAWEI");
        JuphoneManager.getInstance().client.login("1002", "1234");
        shadowOf(Looper.getMainLooper()).idle();
        JuphoneManager.getInstance().client.logout();
        try {
            // Delivers again on every poll until a push starts no screen, since the token deletion
            // may take several tries to show.
            await(() -> {
                HuaweiPush.deliver(RuntimeEnvironment.getApplication(), "900".getBytes());
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() == null;
            });
        } finally {
            // the phone has a token again, as at its next sign-in
            HuaweiPush.HuaweiPushApi.getToken(new HuaweiApiClient.Builder(RuntimeEnvironment.getApplication()).build());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void pushedMeetingOpens() throws Exception {
        // A notified MiPush message is delivered as a tapped notification; the app first starts
        // the sign-in screen.
        MiPushMessage message = new MiPushMessage();
        message.setContent("900");
        message.setNotified(true);
        MiPushClient.deliver(RuntimeEnvironment.getApplication(), message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());

        // signed in, the tabbed home opens the pushed meeting
        Activity home = Robolectric.setupActivity(IndexActivity.class);
        // The one-element array lets the lambda keep the matching intent; each poll takes the next
        // started intent until one targets ConferenceDetailActivity.
        Intent[] detail = new Intent[1];
        await(() -> (detail[0] = shadowOf(home).getNextStartedActivity()) != null
                && ConferenceDetailActivity.class.getName().equals(detail[0].getComponent().getClassName()));
        // The meeting handed to the detail screen has the pushed content as its subject.
        Conference meeting = (Conference) detail[0].getSerializableExtra(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG);
        assertEquals("900", meeting.getSubject());
    }
}
