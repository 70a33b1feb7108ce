/*
 * Opens About from the my page as account 1001 and runs the update check twice against the
 * "appstore" object in PortalServer's data. As served, the check must show the newest-version
 * message. After the version in that object is raised, a second, new dialog must show the version
 * and its feature text. The finally block puts back the served values so later tests see them
 * unchanged.
 */
package com.hospital.webrtcclient.myhomepage;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PortalServer;

/** My page → about → check for an update against the app-store page that the portal stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Waits for a dialog other than the given one to show and returns its message. */
    static String awaitDialogMessage(Dialog previous) throws InterruptedException {
        // Ten-second budget. Each pass idles the main looper so posted callbacks run, then sleeps
        // briefly so network threads can answer.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // Compared by identity with previous, so the second check waits for a fresh dialog
            // instead of reading the first one that is still showing.
            if (d != null && d != previous && d.isShowing()) {
                return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    @Test
    public void checkForUpdate() throws Exception {
        AboutActivity about = (AboutActivity) MyPage.entry(MyPage.open("1001"), R.id.about_relative);
        JSONObject store = PortalServer.get().data.getJSONObject("appstore");
        try {
            // the store offers the installed version: "this is the latest version"
            about.findViewById(R.id.check_update_relative).performClick();
            String latest = awaitDialogMessage(null);
            assertTrue(latest, latest.contains(about.getString(R.string.str_update_isnewest)));

            // a newer version code in the store: the update dialog offers it with its features
            store.put("versionCode", 280).put("versionName", "2.8.0").put("newFeature", "会议录制");
            Dialog first = ShadowDialog.getLatestDialog();
            about.findViewById(R.id.check_update_relative).performClick();
            String update = awaitDialogMessage(first);
            assertNotSame(first, ShadowDialog.getLatestDialog());
            // Expects the version name and code joined by a slash, plus the feature text that was
            // just put in the store.
            assertTrue(update, update.contains("2.8.0/280") && update.contains("会议录制"));
        } finally {
            store.put("versionCode", 270).put("versionName", "2.7.0").put("newFeature", "");
        }
    }
}
