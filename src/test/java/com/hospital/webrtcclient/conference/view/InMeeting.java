/*
 * Shared steps that put a meeting numbered 80000901 into PortalServer's data and drive the app
 * into it from its several entry points. start adds the meeting and stop removes it. Every screen
 * opened through open, next or video goes into one static list that stop closes, so a test that
 * calls start must call stop in its teardown. typeAndJoin, joinFromHome and listRow reach the join
 * screen or the meeting list; pinPrompt and answerPin handle the PIN dialog; video waits for the
 * join to start the in-meeting screen. noRequestInFlight reads Volley's pending requests, so tests
 * can wait for replies before checking pushed state.
 */
package com.hospital.webrtcclient.conference.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.cci.webrtcsdk.CCIWebRTCSdk;
import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.hospital.webrtcclient.loginhomepage.view.IndexActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.hospital.webrtcclient.loginhomepage.view.SplashActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** The in-meeting tests' shared steps: a running meeting in the stand-in, and the app's ways into it (guide, home, meeting list). */
public class InMeeting {
    /**
     * The meeting number shared by the helpers and the tests; listRow finds the meeting's row by
     * it.
     */
    public static final String NUMBER = "80000901";
    /**
     * Screens opened by these helpers and closed by stop; the list is static, so it spans every
     * test in the run until stop clears it.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    /** A running copy of the seed's meeting 900 (host PIN 1111, guest PIN 2222) with two SIP members online and check-in off. */
    public static JSONObject start() throws Exception {
        PortalServer portal = PortalServer.start();
        // Edits the portal's data under the portal instance's lock, the same lock that stop takes.
        synchronized (portal) {
            JSONArray meetings = portal.data.getJSONArray("meetings");
            // A round trip through a string copies meeting 900, so the changes below stay off the
            // seed entry.
            JSONObject m = new JSONObject(portal.find("meetings", "id", "900").toString());
            long now = System.currentTimeMillis();
            // The end time is one hour, 3600000 ms, after the start time of now.
            m.put("id", "901").put("checkIn", false).put("number", NUMBER).put("status", 2).put("startTime", now).put("endTime", now + 3600000L)
                    .put("terminals", new JSONArray()
                            .put(member("ward3@127.0.0.1", "三病区")).put(member("icu@127.0.0.1", "ICU")));
            meetings.put(m);
            return m;
        }
    }

    private static JSONObject member(String address, String name) throws Exception {
        // Each member is online as an unmuted SIP guest with an empty participantId.
        return new JSONObject().put("address", address).put("name", name).put("status", "connected").put("guest", true)
                .put("audioRxMuted", false).put("protocolType", "sip").put("terminalType", "SIP").put("participantId", "");
    }

    /** Another member of the meeting, joined with the guest PIN. */
    public static CCIWebRTCSdk otherMember() {
        // Every listener callback is ignored; callers use the returned SDK only to act in the
        // meeting.
        CCIWebRTCSdk other = new CCIWebRTCSdk(new CCIWebRTCSdk.Listener() {
            public void onLoginSuccess() { }
            public void onLoginFailure(int errorCode) { }
            public void onConferenceNumber(String vmr, String displayName) { }
            public void onDisconnected() { }
            public void onMessage(String from, String text) { }
            public void onParticipantsChanged() { }
        });
        // Connects with the guest PIN 2222 set in start, so start must have run first.
        other.connect(NUMBER, "2222", "王芳");
        return other;
    }

    /** Starts the screen that the activity started last; stop() closes it again (its receivers outlive the test). */
    public static Activity next(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Starts the screen that the system resolves the intent to (a link: by the manifest's filters); stop() closes it again. */
    public static Activity open(Intent intent) throws Exception {
        // Resolving through the package manager lets implicit intents reach the activity whose
        // filters match; if nothing matches, target is null and the next call fails.
        ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(target.getClassName()).asSubclass(Activity.class), intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /** Removes the running meeting again, so that other tests see the seed alone, and closes the screens opened here. */
    public static void stop() throws Exception {
        for (ActivityController<?> screen : OPENED) {
            // Screens a test has already destroyed itself are skipped.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Cleared so that the next test's screens start from an empty list.
        OPENED.clear();
        PortalServer portal = PortalServer.start();
        synchronized (portal) {
            JSONArray meetings = portal.data.getJSONArray("meetings");
            // Walks backwards, so removing an index doesn't shift the entries still to visit;
            // every entry with id 901 goes, even if start ran twice.
            for (int i = meetings.length() - 1; i >= 0; i--) {
                if ("901".equals(meetings.getJSONObject(i).optString("id"))) {
                    meetings.remove(i);
                }
            }
        }
    }

    /** The home as the sign-in opens it for this user, camera and audio granted. */
    public static NewIndexActivity home(String user) throws Exception {
        HomeTestSupport.signIn(user);
        // Camera and audio are granted before the home is built, so its entries don't stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        NewIndexActivity home = Robolectric.buildActivity(NewIndexActivity.class).setup().get();
        // Cleared so that the next started activity is the one a later click starts.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /**
     * The row of the running meeting in "my meetings": on a phone home → the meeting list (the home's "all" entry); on a
     * tablet the home that the login opens there shows the list itself.
     */
    public static View listRow(String user) throws Exception {
        FragmentActivity meetings;
        Fragment tabs;
        // On a tablet the signed-in IndexActivity holds the meeting fragment itself; on a phone
        // the list is reached through the home's "all" entry.
        if (CommonUtils.isTablet(RuntimeEnvironment.getApplication())) {
            HomeTestSupport.signIn(user);
            meetings = Robolectric.buildActivity(IndexActivity.class).setup().get();
            tabs = meetings.getSupportFragmentManager().findFragmentByTag(IndexActivity.meetingTag);
        } else {
            NewIndexActivity home = home(user);
            home.findViewById(R.id.all_text).performClick();
            meetings = (FragmentActivity) HomeTestSupport.startNext(home);
            tabs = meetings.getSupportFragmentManager().findFragmentByTag(ConferenceDetailFragment.CONFERENCE_DETAIL_TAG);
        }
        // Cleared so that a later click on the returned row is the next started activity.
        shadowOf(meetings).clearNextStartedActivities();
        ListView list = null;
        // Looks for MyMeetingFragment among the tab's child fragments; if none is there, list
        // stays null and the wait below fails.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof MyMeetingFragment) {
                list = (ListView) f.getView().findViewById(R.id.mymeeting_list);
            }
        }
        ListView rows = list;
        // A one-element array, because the lambda can only change a value through a final
        // reference.
        int[] row = {-1};
        HomeTestSupport.await(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                // Matches rows whose getHostAvatar equals NUMBER; if several match, the last one
                // wins.
                if (NUMBER.equals(((Conference) rows.getAdapter().getItem(i)).getHostAvatar())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // Builds a fresh row view for the found position.
        return rows.getAdapter().getView(row[0], null, rows);
    }

    /** The join screen as the guide screen's "join" entry opens it, with name and number typed and the join tapped (permissions granted). */
    public static MeetingLoginActivity typeAndJoin(String number) throws Exception {
        return typeAndJoin(number, "");
    }

    /** The same, with a PIN typed as well. */
    public static MeetingLoginActivity typeAndJoin(String number, String pin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Starts from the launcher intent, as a tap on the app icon would.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()))
                .setup().get();
        // One second of main-looper time lets the splash screen hand over to the guide screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Activity guide = HomeTestSupport.startNext(splash);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog is accepted only when it is showing, since it may already have been
        // accepted earlier in the run.
        if (privacy != null && privacy.isShowing()) {
            ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(guide).clearNextStartedActivities();
        guide.findViewById(R.id.mobile_attend_btn).performClick();
        MeetingLoginActivity login = (MeetingLoginActivity) next(guide);
        ((EditText) login.findViewById(R.id.meeting_name_edit)).setText("测试者");
        ((EditText) login.findViewById(R.id.meeting_number_edit)).setText(number);
        ((EditText) login.findViewById(R.id.meeting_pin_edit)).setText(pin);
        // Resets toasts, so that the wait below reacts only to a toast from this join.
        ShadowToast.reset();
        login.findViewById(R.id.login_button).performClick();
        // The join first starts a permission screen, which grant passes.
        HomeTestSupport.grant(HomeTestSupport.startNext(login));
        // Takes the next started activity off the queue, so the peek below only sees later starts.
        shadowOf(login).getNextStartedActivity(); // the host's permission request
        // Returns as soon as the join asks for a PIN, shows a toast or starts another screen;
        // callers then check which one happened.
        HomeTestSupport.await(() -> pinPrompt() != null || ShadowToast.getLatestToast() != null
                || shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** True once every portal request that the app sent has its reply delivered: a reply sent before a change lands after its push otherwise. */
    public static boolean noRequestInFlight() {
        try {
            // Reads Volley's private mCurrentRequests set by reflection; a request stays in it
            // until it is finished.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(MyApplication.getInstance().getRequestQueue());
            // Volley adds to and removes from this set under its own lock, so the read takes the
            // same lock.
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            // If the field cannot be read, the reflection error surfaces as a failed assertion.
            throw new AssertionError(e);
        }
    }

    /** The PIN prompt on screen, else null. */
    public static AlertDialog pinPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog that contains the dialog_edit field counts as the PIN prompt.
        return dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.dialog_edit) != null
                ? (AlertDialog) dialog : null;
    }

    /** Answers the PIN prompt with the PIN. */
    public static void answerPin(String pin) {
        // Null when no prompt is showing, so the next line then fails; wait for pinPrompt first.
        AlertDialog dialog = pinPrompt();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Joins the running meeting with the host PIN and opens the in-meeting screen that the join starts. */
    public static ActivityController<VideoNewActivity> join() throws Exception {
        MeetingLoginActivity login = typeAndJoin(NUMBER);
        // typeAndJoin also returns on a toast or a started screen, but for this meeting a PIN
        // prompt is expected, answered with the host PIN set in start.
        answerPin("1111");
        return video(login);
    }

    /** Home → its join entry → the "app join" tab with name and number, the PIN prompt answered with the host PIN → the in-meeting screen. */
    public static ActivityController<VideoNewActivity> joinFromHome(String user) throws Exception {
        NewIndexActivity home = home(user);
        home.findViewById(R.id.join_meeting_btn).performClick();
        Activity join = next(home);
        // Switches to the app-join tab before the fields are typed.
        join.findViewById(R.id.app_enter_text).performClick();
        ((EditText) join.findViewById(R.id.meeting_name_edit)).setText("王芳");
        ((EditText) join.findViewById(R.id.meeting_number_edit)).setText(NUMBER);
        join.findViewById(R.id.login_button).performClick();
        // The join first starts a permission screen, which grant passes.
        HomeTestSupport.grant(HomeTestSupport.startNext(join));
        HomeTestSupport.await(() -> pinPrompt() != null);
        answerPin("1111");
        return video(join);
    }

    /** The in-meeting screen that the join screen opens once the join succeeds (the host's permission requests passed over). */
    public static ActivityController<VideoNewActivity> video(Activity from) throws Exception {
        Intent[] video = {null};
        HomeTestSupport.await(() -> {
            // Takes started activities off the queue until one targets VideoNewActivity,
            // discarding the permission screens before it; if the queue empties first, the wait
            // tries again.
            for (Intent next; video[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                video[0] = next.getComponent() != null && next.getComponent().getClassName().equals(VideoNewActivity.class.getName()) ? next : null;
            }
            return video[0] != null;
        });
        // Built from the join's own intent, so the screen receives whatever the join passed to it.
        ActivityController<VideoNewActivity> screen = Robolectric.buildActivity(VideoNewActivity.class, video[0]).setup();
        OPENED.add(screen);
        return screen;
    }
}
