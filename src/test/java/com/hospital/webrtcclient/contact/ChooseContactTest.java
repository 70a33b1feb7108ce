/*
 * Tests picking participants for a new meeting from the home, signed in as user 1001. newMeeting
 * opens the form and taps its participant pick, which starts the chooser. pickTwo taps two rows on
 * the chooser's recent page once its list has loaded. Each result is handed back to the screen
 * that started it by hand. The returned list keeps the host the form began with besides the picks.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.ContactScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.BroadcastConstants;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.LastContactFragment;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.hospital.webrtcclient.contact.view.PersonSelectedDetailActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing contacts for a new meeting from the home: two picked on the recent page come back to the form; the chosen reviewed. */
@RunWith(RobolectricTestRunner.class)
public class ChooseContactTest {

    /** Signs user 1001 in, opens a new meeting from the home and taps its participant pick; returns the form. */
    private static Activity newMeeting() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity home = Robolectric.setupActivity(NewIndexActivity.class);
        home.findViewById(R.id.date_meeting_btn).performClick();
        Activity meeting = HomeTestSupport.startNext(home);
        meeting.findViewById(R.id.add_attenders_viewgroup).performClick();
        return meeting;
    }

    /** Picks 李华 and 王芳 on the chooser's recent page. */
    private static void pickTwo(Activity chooser) throws Exception {
        ListView recent = list(chooser, LastContactFragment.class, R.id.company_contact_list);
        // The recent list fills after opening, so the test waits for the second name before
        // tapping either.
        until(() -> text(recent, "王芳") != null);
        tapRow(recent, "李华");
        tapRow(recent, "王芳");
    }

    @Test
    public void chooseTwoContactsForAMeeting() throws Exception {
        Activity meeting = newMeeting();
        // Building the chooser from the intent the form started gives it whatever the form passed.
        Intent choose = shadowOf(meeting).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(NewChooseContactActivity.class, choose).setup().get();
        pickTwo(chooser);
        chooser.findViewById(R.id.ok_text).performClick();
        assertEquals(BroadcastConstants.RESULT_CONTACTS_CONFIRMED, shadowOf(chooser).getResultCode());

        shadowOf(meeting).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ArrayList<ContactDetail> chosen = (ArrayList<ContactDetail>) shadowOf(chooser).getResultIntent()
                .getSerializableExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
        assertEquals(3, chosen.size()); // the host the form began with, and the two
        // The form counts 2 participants although 3 were returned, so the host isn't counted.
        assertEquals("2", ((TextView) meeting.findViewById(R.id.participant_num_text)).getText().toString());
        android.view.View attenders = meeting.findViewById(R.id.attender_listview);
        until(() -> text(attenders, "李华") != null && text(attenders, "王芳") != null);
    }

    @Test
    public void reviewTheChosenContactsAndDropOne() throws Exception {
        NewChooseContactActivity chooser = (NewChooseContactActivity) HomeTestSupport.startNext(newMeeting());
        pickTwo(chooser);
        TextView count = chooser.select_num_textview; // the pages hold hidden views of the same id
        // Tapping the count starts the review of the chosen contacts.
        count.performClick();
        Intent review = shadowOf(chooser).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(PersonSelectedDetailActivity.class, review).setup().get();
        ListView chosen = detail.findViewById(R.id.selected_person_listview);
        tapRow(chosen, "李华");
        // Back ends the review with a result that no longer holds the tapped contact.
        detail.onBackPressed();
        shadowOf(chooser).receiveResult(review, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The count shows one picked contact, while the returned list also keeps the host, hence 2
        // below.
        assertEquals(chooser.getString(R.string.str_selected_num, "1"), count.getText().toString());
        ArrayList<ContactDetail> kept = (ArrayList<ContactDetail>) shadowOf(detail).getResultIntent()
                .getSerializableExtra(BroadcastConstants.EXTRA_ADDMEMBER_CONTACT);
        assertEquals(2, kept.size()); // the host stays
        // getPhone holds the name here; index 1 is the one kept after the host.
        assertEquals("王芳", kept.get(1).getPhone());
    }
}
