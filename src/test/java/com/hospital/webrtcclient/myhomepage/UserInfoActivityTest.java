/*
 * Edits the user-info fields as a user would. The edit helper taps a field's text to show its
 * editor, types a value and sends enter, and the tests then watch both the screen and the portal
 * record that signIn returns. Inline edits and the phone change screen both save asynchronously,
 * so the checks go through await. Each test copies the fields it changes and writes them back in
 * finally.
 */
package com.hospital.webrtcclient.myhomepage;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.hospital.webrtcclient.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My page → user info: the name, e-mail and nickname edited in place, the phone on its change screen, saved to the portal. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /** Opens the field's editor, types the value and presses enter. */
    private static void edit(Activity info, int text, int edit, String value) {
        // Tapping the displayed text is what puts that field into editing.
        info.findViewById(text).performClick();
        ((EditText) info.findViewById(edit)).setText(value);
        shadowOf(info).setCurrentFocus(info.findViewById(edit)); // the host does not track the focus
        // Enter is dispatched through the activity, so its key handling receives it while the edit
        // field is the current focus.
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Idling runs the work that enter posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editUserInfoInline() throws Exception {
        JSONObject user = signIn("1002");
        // A full copy made through toString keeps the old values, even though user is changed in
        // place.
        JSONObject before = new JSONObject(user.toString());
        Activity info = MyPage.entry(MyPage.open("1002"), R.id.head_image);
        try {
            edit(info, R.id.name_text, R.id.name_edit, "李华华");
            // The new name is first awaited on screen; once it shows, the record must already hold
            // it.
            await(() -> "李华华".equals(((TextView) info.findViewById(R.id.name_text)).getText().toString()));
            assertEquals("李华华", user.optString("name"));
            edit(info, R.id.email_text, R.id.email_edit, "lihua2@hospital.example");
            await(() -> "lihua2@hospital.example".equals(user.optString("email")));
            edit(info, R.id.nickname_text, R.id.nickname_edit, "小李");
            await(() -> "小李".equals(user.optString("displayName")));

            // an empty nickname and an address that is no e-mail are not sent
            edit(info, R.id.nickname_text, R.id.nickname_edit, " ");
            // The invalid address must raise a toast with the app's e-mail error text.
            edit(info, R.id.email_text, R.id.email_edit, "lihua");
            assertEquals(info.getString(R.string.str_err_email), ShadowToast.getTextOfLatestToast());
            // A plain 300 ms sleep followed by an idle gives any save that was wrongly sent time
            // to land, before the record is checked to be unchanged.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("小李", user.getString("displayName"));
            assertEquals("lihua2@hospital.example", user.getString("email"));
        } finally {
            // Only the three edited keys are restored, each taken from the copy.
            for (String k : new String[]{"name", "email", "displayName"}) {
                user.put(k, before.get(k));
            }
        }
    }

    @Test
    public void changePhone() throws Exception {
        JSONObject user = signIn("1002");
        String phone = user.getString("phone");
        Activity info = MyPage.entry(MyPage.open("1002"), R.id.head_image);
        // The phone text opens its own change screen instead of an inline editor.
        Activity change = MyPage.entry(info, R.id.phone_text);
        try {
            ((EditText) change.findViewById(R.id.user_info_edit)).setText("1390000");
            // Seven digits leave OK disabled; the eleven-digit number below is accepted and saved.
            assertFalse(change.findViewById(R.id.ok_text).isEnabled());
            ((EditText) change.findViewById(R.id.user_info_edit)).setText("13900001002");
            change.findViewById(R.id.ok_text).performClick();
            await(change::isFinishing);
            assertEquals("13900001002", user.getString("phone"));
            // The change screen's result is passed back to user info by hand, because nothing in
            // the test delivers it; the phone text must then show the new number.
            shadowOf(info).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
            assertEquals("13900001002", ((TextView) info.findViewById(R.id.phone_text)).getText().toString());
        } finally {
            user.put("phone", phone);
        }
    }
}
