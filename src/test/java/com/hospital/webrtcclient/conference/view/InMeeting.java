package com.hospital.webrtcclient.conference.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.conference.model.Conference;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** The in-meeting tests' shared steps: a running meeting in the stand-in, and joining it as the guide screen does. */
public class InMeeting {
    public static final String NUMBER = "80000901";

    /** A running copy of the seed's meeting 900 (host PIN 1111, guest PIN 2222) with two SIP members online. */
    public static JSONObject start() throws Exception {
        PortalServer portal = PortalServer.start();
        synchronized (portal) {
            JSONArray meetings = portal.data.getJSONArray("meetings");
            JSONObject m = new JSONObject(portal.find("meetings", "id", "900").toString());
            long now = System.currentTimeMillis();
            m.put("id", "901").put("number", NUMBER).put("status", 2).put("startTime", now).put("endTime", now + 3600000L)
                    .put("terminals", new JSONArray()
                            .put(member("ward3@127.0.0.1", "三病区")).put(member("icu@127.0.0.1", "ICU")));
            meetings.put(m);
            return m;
        }
    }

    private static JSONObject member(String address, String name) throws Exception {
        return new JSONObject().put("address", address).put("name", name).put("status", "connected").put("guest", true)
                .put("audioRxMuted", false).put("protocolType", "sip").put("terminalType", "SIP").put("participantId", "");
    }

    /** Removes the running meeting again, so that other tests see the seed alone. */
    public static void stop() throws Exception {
        PortalServer portal = PortalServer.start();
        synchronized (portal) {
            JSONArray meetings = portal.data.getJSONArray("meetings");
            for (int i = meetings.length() - 1; i >= 0; i--) {
                if ("901".equals(meetings.getJSONObject(i).optString("id"))) {
                    meetings.remove(i);
                }
            }
        }
    }

    /** The join screen as the guide screen opens it, with name and number typed and the join tapped (permissions granted). */
    public static MeetingLoginActivity typeAndJoin(String number) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingLoginActivity.class)
                .putExtra(BroadcastConstants.EXTRA_CONFERENCE_BEAN, new Conference());
        MeetingLoginActivity login = Robolectric.buildActivity(MeetingLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.meeting_name_edit)).setText("测试者");
        ((EditText) login.findViewById(R.id.meeting_number_edit)).setText(number);
        login.findViewById(R.id.login_button).performClick();
        HomeTestSupport.grant(HomeTestSupport.startNext(login));
        shadowOf(login).getNextStartedActivity(); // the host's permission request
        HomeTestSupport.await(() -> pinPrompt() != null || ShadowToast.getLatestToast() != null);
        return login;
    }

    /** The PIN prompt on screen, else null. */
    public static AlertDialog pinPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Answers the PIN prompt with the PIN. */
    public static void answerPin(String pin) {
        AlertDialog dialog = pinPrompt();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Joins the running meeting with the host PIN and opens the in-meeting screen that the join starts. */
    public static ActivityController<VideoNewActivity> join() throws Exception {
        MeetingLoginActivity login = typeAndJoin(NUMBER);
        answerPin("1111");
        HomeTestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(VideoNewActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }
}
