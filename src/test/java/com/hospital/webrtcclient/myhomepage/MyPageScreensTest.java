/*
 * Drives the screens reached from the my page under Robolectric. Each test opens one entry with
 * MyPage.open and MyPage.entry, acts on its views, and checks either the text shown or the user
 * record that signIn returns. Saves happen asynchronously, so results are watched with
 * HomeTestSupport.await, and screens started by a click are brought up with startNext. Tests that
 * change the record (room name and pin, SMS notice) save its old values first and write them back
 * in a finally block, so other tests see the record as it was.
 */
package com.hospital.webrtcclient.myhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static com.hospital.webrtcclient.HomeTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.loginhomepage.view.NewFeatherActivity;
import com.hospital.webrtcclient.loginhomepage.view.UseGraspActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens behind the "my" page: cloud room, feedback, language, versions, the terminal QR code. */
@RunWith(RobolectricTestRunner.class)
public class MyPageScreensTest {

    @Test
    public void cloudRoomNameAndPin() throws Exception {
        // The vmr object is read again later, so the waits below see the saved name and pin change
        // in this same object.
        JSONObject vmr = signIn("1001").getJSONObject("vmr");
        String name = vmr.getString("name");
        String pin = vmr.getString("pin");
        try {
            // The cloud room entry shows the room number before any edit is made.
            Activity room = MyPage.entry(MyPage.open("1001"), R.id.cloud_room_relative);
            assertEquals("90001001", ((TextView) room.findViewById(R.id.cloud_room_num_text)).getText().toString());

            // The name row opens a separate edit screen, and startNext brings up the activity that
            // this click started.
            room.findViewById(R.id.cloud_room_name_relative).performClick();
            Activity editName = startNext(room);
            ((EditText) editName.findViewById(R.id.cloud_room_name_edit)).setText("心内科会议室");
            editName.findViewById(R.id.ok_text).performClick();
            // Two waits follow: the new name reaches the record asynchronously, and the edit
            // screen is then expected to close on its own.
            await(() -> "心内科会议室".equals(vmr.optString("name")));
            await(editName::isFinishing);

            room.findViewById(R.id.cloud_room_pwd_relative).performClick();
            Activity editPin = startNext(room);
            // a pin must have four characters: three are not sent
            ((EditText) editPin.findViewById(R.id.cloud_room_pin_edit)).setText("987");
            editPin.findViewById(R.id.ok_text).performClick();
            ((EditText) editPin.findViewById(R.id.cloud_room_pin_edit)).setText("9876");
            editPin.findViewById(R.id.ok_text).performClick();
            await(() -> "9876".equals(vmr.optString("pin")));
        } finally {
            // Restores both values even when an assertion failed, because vmr is the object the
            // signed-in user's record holds.
            vmr.put("name", name).put("pin", pin);
        }
    }

    /** Chinese → the meeting tabs' titles are Chinese; English → English again; the choice is stored for the next start. */
    @Test
    public void languageSwitch() throws Exception {
        // The meetings screen is opened first so its tab strip already exists. The tab layout's
        // first child holds one view per tab, and tabTitle reads the title inside each.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) HomeTestSupport.openMeetings("1001").findViewById(R.id.tablayout)).getChildAt(0);
        Activity language = MyPage.entry(MyPage.open(), R.id.language_relative);
        language.findViewById(R.id.btn_chinese).performClick();
        // Idling the main looper lets the language change reach the already open meetings screen
        // before its titles are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("会议安排", tabTitle(tabs, 0));
        assertEquals("历史会议", tabTitle(tabs, 1));
        language.findViewById(R.id.btn_english).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("conf arrangement", tabTitle(tabs, 0));
        // The stored choice is read from the preference file and key named in the app's resources;
        // after English was picked it must be en.
        assertEquals("en", language.getSharedPreferences(language.getString(R.string.PREF_NAME), Context.MODE_PRIVATE)
                .getString(language.getString(R.string.PREF_LANGUAGE), ""));
    }

    /**
     * Relies on each tab view having its title TextView as first child; any other layout makes the
     * cast fail.
     */
    private static String tabTitle(ViewGroup tabs, int index) {
        return ((TextView) ((ViewGroup) tabs.getChildAt(index)).getChildAt(0)).getText().toString();
    }

    @Test
    public void versionHistory() throws Exception {
        // About is opened from the my page, then version history from about.
        Activity history = MyPage.entry(MyPage.entry(MyPage.open("1001"), R.id.about_relative), R.id.version_history_relative);
        history.findViewById(R.id.version_256_relative).performClick();
        // Only the started intent is checked: its target must be WebBrowserActivity, with the URL
        // that MyApplication builds for version 2.5.6.
        Intent page = shadowOf(history).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MyApplication.getInstance().buildVersionUrl("2.5.6"), page.getStringExtra(WebBrowserActivity.EXTRA_URL));
        history.findViewById(R.id.other_version_relative).performClick();
        Activity others = startNext(history);
        // The other-versions screen must list exactly 17 versions, so changing the app's version
        // list changes this count.
        assertEquals(17, ((ListView) others.findViewById(R.id.version_list)).getAdapter().getCount());
    }

    @Test
    public void terminalQrCode() throws Exception {
        // The QR code screen's card holds the user's name as first child and the user's address as
        // second child.
        Activity qr = MyPage.entry(MyPage.open("1001"), R.id.v_qr_code);
        ViewGroup card = qr.findViewById(R.id.vg_qr_code);
        assertEquals("张明", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("1001@meet.local", ((TextView) card.getChildAt(1)).getText().toString());
        // Only the presence of a drawable is checked, not the code it encodes.
        assertTrue(((ImageView) qr.findViewById(R.id.v_qr_code)).getDrawable() != null);

    }

    @Test
    public void notificationSettings() throws Exception {
        JSONObject user = signIn("1001");
        boolean sms = user.getBoolean("smsNotice");
        // The app-side user info gets the record's smsNotice value before the screen opens, so the
        // screen starts from the value the record holds.
        MyApplication.getInstance().getUserInfo().setCanVideo(sms);
        Activity settings = MyPage.entry(MyPage.open("1001"), R.id.notification_text);
        try {
            // The change is only checked after leaving with back; the wait then expects smsNotice
            // to be the opposite of its old value.
            settings.findViewById(R.id.message_toggle).performClick();
            settings.findViewById(R.id.back_image).performClick();
            await(() -> user.optBoolean("smsNotice") != sms);
        } finally {
            // Puts the old value back whether or not the wait succeeded.
            user.put("smsNotice", sms);
        }
    }

    @Test
    public void newFeaturePages() throws Exception {
        // nothing in the app starts this screen: it is started as its caller would
        Activity feather = Robolectric.buildActivity(NewFeatherActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewFeatherActivity.class).putExtra(BroadcastConstants.EXTRA_VERSION_NUM, 256)).setup().get();
        // For the version number passed in the extra, the list only has to be non-empty.
        assertTrue(((ListView) feather.findViewById(R.id.version_list)).getAdapter().getCount() > 0);
    }

    @Test
    public void howToUseGuideFromSettings() throws Exception {
        // outside the private deployment the older guide is chosen (CommonUtils.useNewGrasp)
        Activity guide = MyPage.entry(MyPage.open("1001"), R.id.use_grasp_relative);
        assertTrue(guide instanceof UseGraspActivity);
        // Opened from settings, the guide shows its back button and hides skip.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.back_img).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.skip_text).getVisibility());
        guide.findViewById(R.id.back_img).performClick();
        // Back finishes the guide at once, with no looper idle needed before the check.
        assertTrue(guide.isFinishing());
    }
}
