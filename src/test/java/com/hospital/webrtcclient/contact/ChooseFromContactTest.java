/*
 * Tests the meeting room's single-contact chooser as user 1001, reached from the meeting list's
 * more menu. openChooser keeps the room and the intent it started in fields, so picked can hand
 * the chooser's result back to the room and check the room's name field. Sub-pickers nest: pickOn
 * starts each screen and taps its row, then handles the next pair in rows recursively. Results
 * pass back up to the screen that opened each one, innermost first.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.ContactScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The meeting room's contact pick: the older one-screen chooser and its sub-pickers. */
@RunWith(RobolectricTestRunner.class)
public class ChooseFromContactTest {

    /**
     * Set again by every openChooser call, so each pickThrough works on its own room.
     */
    private Activity room;
    private Intent pick;

    /** Home → meetings → "more" → meeting room → its contact pick; returns the chooser. */
    private Activity openChooser() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity home = Robolectric.setupActivity(NewIndexActivity.class);
        home.findViewById(R.id.all_text).performClick();
        Activity meetings = HomeTestSupport.startNext(home);
        meetings.findViewById(R.id.more_relative).performClick();
        // popup comes from the static import of ContactScreens.
        popup().findViewById(R.id.meeting_room_relative).performClick();
        room = HomeTestSupport.startNext(meetings);
        room.findViewById(R.id.contact_image).performClick();
        pick = shadowOf(room).getNextStartedActivity();
        return Robolectric.buildActivity(ChooseFromContactActivity.class, pick).setup().get();
    }

    /** Hands the chooser's result to the meeting room, which fills its name field; returns the picked contact's name. */
    private String picked(Activity chooser) {
        assertEquals(BroadcastConstants.RESULT_CONTACT_PICKED, shadowOf(chooser).getResultCode());
        ContactDetail contact = (ContactDetail) shadowOf(chooser).getResultIntent()
                .getSerializableExtra(BroadcastConstants.EXTRA_SINGLE_CHOOSE_FORM_CONTACT);
        shadowOf(room).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        String nickname = contact.getNickname() == null ? "" : contact.getNickname(); // a phone contact has none
        assertEquals(nickname, ((EditText) room.findViewById(R.id.meeting_name_edit)).getText().toString());
        // Returns the phone field, which the tests compare with the name of the tapped row.
        return contact.getPhone();
    }

    @Test
    public void pickARecentContactForTheMeetingRoom() throws Exception {
        Activity chooser = openChooser();
        ListView recent = chooser.findViewById(R.id.last_contact_listview);
        until(() -> text(recent, "王芳") != null);
        tapRow(recent, "王芳");
        assertEquals("王芳", picked(chooser));
    }

    /** On a fresh chooser, opens the sub-picker of the button and taps the rows (list id, name, ...) down its screens; returns the picked name. */
    private String pickThrough(int button, Object... rows) throws Exception {
        Activity chooser = openChooser();
        chooser.findViewById(button).performClick();
        pickOn(chooser, rows, 0);
        return picked(chooser);
    }

    /** Starts the screen that from opened, taps the row there (and further down), and hands its result back to from. */
    private static void pickOn(Activity from, Object[] rows, int i) throws Exception {
        // Peeked rather than taken, so the intent is still in hand for receiveResult after
        // startNext consumes it.
        Intent sub = shadowOf(from).peekNextStartedActivity();
        Activity picker = HomeTestSupport.startNext(from);
        // rows alternates list id and row name: i is the list, i + 1 the name, e.g. (id1, nameA,
        // id2, nameB) taps on two screens.
        ListView list = picker.findViewById((Integer) rows[i]);
        until(() -> text(list, (String) rows[i + 1]) != null);
        tapRow(list, (String) rows[i + 1]);
        // The deeper screen hands its result back before this one does, so the picked contact
        // flows up to the chooser.
        if (i + 2 < rows.length) {
            pickOn(picker, rows, i + 2);
        }
        shadowOf(from).receiveResult(sub, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickThroughTheSubPickers() throws Exception {
        // Each call opens a new chooser, so the three picks don't affect each other.
        assertEquals("李华", pickThrough(R.id.my_favorite_relative, R.id.myfavorite_lv, "李华"));
        assertEquals("陈医生", pickThrough(R.id.personal_relative, R.id.personal_contact_lv, "陈医生"));
        // The phone picker reads the device contacts, so it needs the contacts permission and a
        // provider under the contacts authority, here ContactPagesTest.PhoneBook.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ContactPagesTest.PhoneBook.class, ContactsContract.AUTHORITY);
        assertEquals("吴护士", pickThrough(R.id.phone_relative, R.id.phone_contact_list, "吴护士"));
    }
}
