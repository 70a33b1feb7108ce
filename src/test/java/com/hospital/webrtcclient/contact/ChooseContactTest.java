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
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.LastContactFragment;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choosing contacts for a new meeting: two picked on the recent page come back to the form. */
@RunWith(RobolectricTestRunner.class)
public class ChooseContactTest {

    @Test
    public void chooseTwoContactsForAMeeting() throws Exception {
        HomeTestSupport.signIn("1001");
        Intent form = new Intent(RuntimeEnvironment.getApplication(), NewMeetingActivity.class)
                .putExtra(NewMeetingActivity.KEY_MEETING_MODEL, 3)
                .putExtra(NewMeetingActivity.KEY_PERSON_LIST, new ArrayList<String>());
        Activity meeting = Robolectric.buildActivity(NewMeetingActivity.class, form).setup().get();
        meeting.findViewById(R.id.add_attenders_viewgroup).performClick();
        Intent choose = shadowOf(meeting).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(NewChooseContactActivity.class, choose).setup().get();
        ListView recent = list(chooser, LastContactFragment.class, R.id.company_contact_list);
        until(() -> text(recent, "王芳") != null);
        tapRow(recent, "李华");
        tapRow(recent, "王芳");
        chooser.findViewById(R.id.ok_text).performClick();
        assertEquals(BroadcastConstants.CODE_103, shadowOf(chooser).getResultCode());

        shadowOf(meeting).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ArrayList<ContactDetail> chosen = (ArrayList<ContactDetail>) shadowOf(chooser).getResultIntent()
                .getSerializableExtra(BroadcastConstants.EXTRA_MEMBER_CHOOSED);
        assertEquals(3, chosen.size()); // the host the form began with, and the two
        assertEquals("2", ((TextView) meeting.findViewById(R.id.participant_num_text)).getText().toString());
        android.view.View attenders = meeting.findViewById(R.id.attender_listview);
        until(() -> text(attenders, "李华") != null && text(attenders, "王芳") != null);
    }
}
