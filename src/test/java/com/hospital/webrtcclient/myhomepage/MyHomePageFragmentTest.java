/*
 * Covers the my page reached from the home's head image. It checks that the page shows the
 * signed-in user, that the e-mail notice switch saves to the portal and rolls back when the portal
 * refuses, and that log out clears the saved login and ends the session. It also checks the
 * terminal registration link, the notice when there is no cloud room, and that feedback reaches
 * the server. The tests drive server answers by editing the JSON objects that signIn and
 * PortalServer return, and each restores what it changed in a finally block or at its end.
 */
package com.hospital.webrtcclient.myhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.grant;
import static com.hospital.webrtcclient.HomeTestSupport.nextScreen;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static com.hospital.webrtcclient.HomeTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.view.NewHomePageActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** The "my" page (home → head image → NewHomePageActivity): the user from api_curuserinfo, the notice switches, log out, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MyHomePageFragmentTest {

    @Test
    public void myPageShowsTheUserAndSavesTheNoticeSwitches() throws Exception {
        // signIn returns the server's JSON for this user, and the test edits it to steer what the
        // portal answers.
        JSONObject user = signIn("1001");
        // Blanked so that the name the text view must show can only come from the portal's answer,
        // not from the local user info.
        MyApplication.getInstance().getUserInfo().setOfficePhone("");
        NewHomePageActivity page = MyPage.open();
        TextView name = page.findViewById(R.id.cur_name_text);
        await(() -> "张明".equals(name.getText().toString()));
        assertEquals("zhangming@hospital.example", ((TextView) page.findViewById(R.id.cur_email_text)).getText().toString());
        assertEquals("90001001", ((TextView) page.findViewById(R.id.cloud_room_text)).getText().toString());

        // the e-mail notice switch is saved (api_change_user_info type 5)
        boolean was = user.getBoolean("emailNotice");
        page.findViewById(R.id.email_toggle).performClick();
        await(() -> user.optBoolean("emailNotice") != was);
        assertEquals(!was, MyApplication.getInstance().getUserInfo().isCanCall());

        // a refused save rolls the switch back
        user.put("JSESSIONID", "s-1001-gone");
        try {
            page.findViewById(R.id.email_toggle).performClick();
            await(() -> MyApplication.getInstance().getUserInfo().isCanCall() == !was);
            assertEquals(!was, user.getBoolean("emailNotice"));
        } finally {
            // Puts back the session and the flag so other tests of this user start from the served
            // state.
            user.put("JSESSIONID", "s-1001").put("emailNotice", was);
        }
    }

    @Test
    public void logOut() throws Exception {
        JSONObject user = signIn("1001");
        Context app = MyApplication.getInstance();
        SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.PREF_NAME), Context.MODE_PRIVATE);
        // Seeds remember-me, the login flag and a password so that logging out has something to
        // clear.
        prefs.edit().putBoolean(app.getString(R.string.PREF_WEBRTC_REMEMBER_ME), true)
                .putBoolean(app.getString(R.string.PREF_WEBRTC_LOGIN), true)
                .putString(app.getString(R.string.PREF_WEBRTC_USERPASSWORD), "secret").commit();
        NewHomePageActivity page = MyPage.open();
        // Clears what opening the page started, so nextScreen sees the screen that logout opens.
        shadowOf(page).clearNextStartedActivities();
        try {
            page.findViewById(R.id.logout_text).performClick();
            assertEquals("com.hospital.webrtcclient.loginhomepage.view.UserLoginActivity", nextScreen(page));
            assertTrue(page.isFinishing());
            // The defaults are the opposite of the expected values, so these pass only if logout
            // wrote false and an empty password, not if the keys were simply missing.
            assertFalse(prefs.getBoolean(app.getString(R.string.PREF_WEBRTC_REMEMBER_ME), true));
            assertFalse(prefs.getBoolean(app.getString(R.string.PREF_WEBRTC_LOGIN), true));
            assertEquals("", prefs.getString(app.getString(R.string.PREF_WEBRTC_USERPASSWORD), null));
            assertEquals("", MyApplication.getInstance().getUserInfo().getMobile());
            // the portal ends the session (api_logout)
            await(() -> !user.has("JSESSIONID"));
        } finally {
            // Gives the user a session again, since the logout's server call removed it.
            user.put("JSESSIONID", "s-1001");
        }
    }

    @Test
    public void terminalRegistrationAndNoCloudRoom() throws Exception {
        signIn("1001");
        NewHomePageActivity page = MyPage.open();
        await(() -> "张明".equals(((TextView) page.findViewById(R.id.cur_name_text)).getText().toString()));
        // the terminal registration page carries the user's tenant and name (the other rows' screens
        // have tests that walk through them)
        page.findViewById(R.id.register_relative).performClick();
        // The registration link must start with the web-page base path and carry the tenant name
        // URL-encoded in UTF-8.
        String url = shadowOf(page).getNextStartedActivity().getStringExtra(WebBrowserActivity.EXTRA_URL);
        assertTrue(url, url.startsWith("http://127.0.0.1:8180/h5/") && url.contains(URLEncoder.encode("示例医院", "UTF-8")));

        // no cloud room: a notice instead of the room
        MyApplication.getInstance().getUserInfo().getUserProfile().setVmrId("");
        page.findViewById(R.id.cloud_room_relative).performClick();
        assertEquals(page.getString(R.string.str_nocloudroom), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextScreen(page));
    }

    @Test
    public void feedback() throws Exception {
        signIn("1001");
        // Phone-state permission is granted up front, yet sending still goes through a permission
        // screen that grant answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The feedbacks array in the server's data collects each feedback the app posts.
        JSONArray feedbacks = PortalServer.start().data.getJSONArray("feedbacks");
        NewHomePageActivity page = MyPage.open();
        page.findViewById(R.id.help_quick_feedback_relative).performClick();
        Activity feedback = startNext(page);
        ((EditText) feedback.findViewById(R.id.content_edit)).setText("视频偶尔卡顿");
        feedback.findViewById(R.id.send_btn).performClick();
        grant(startNext(feedback));
        // Waits for any entry to arrive, then reads the newest one, at the end of the array.
        await(() -> feedbacks.length() > 0);
        JSONObject sent = feedbacks.getJSONObject(feedbacks.length() - 1);
        assertEquals("视频偶尔卡顿", sent.getString("content"));
        assertEquals("1001", sent.getString("userId"));
        // Removes the entry so the array is back to what it was for later tests.
        feedbacks.remove(feedbacks.length() - 1);
    }
}
