/*
 * Takes a group from creation to deletion on the portal. An empty name is refused with a toast; a
 * named group then gets two members from the contact chooser and shows on the groups page. It is
 * renamed, loses a member, starts a meeting with the member left, and is deleted. The chooser is
 * built by hand from the intent the add screen sent, and its result goes back through
 * receiveResult, because Robolectric only records started activities.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.ContactScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.conference.view.NewMeetingActivity;
import com.hospital.webrtcclient.contact.model.ContactDetail;
import com.hospital.webrtcclient.contact.view.LastContactFragment;
import com.hospital.webrtcclient.contact.view.NewChooseContactActivity;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Groups: created from the "+" menu with two members, renamed, a member removed, a meeting, deleted. */
@RunWith(RobolectricTestRunner.class)
public class GroupContactTest {

    @Test
    public void createRenameRemoveMemberAndDeleteAGroup() throws Exception {
        FragmentActivity home = openContacts();
        home.findViewById(R.id.add_img).performClick();
        popup().findViewById(R.id.newgroup_relative).performClick();
        Activity add = HomeTestSupport.startNext(home);
        add.findViewById(R.id.ok_text).performClick();
        // The empty-name check answers with a toast at once, so no wait is needed.
        assertEquals(add.getString(R.string.str_group_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.group_name_edit)).setText("夜班组");
        add.findViewById(R.id.add_member_relative).performClick();
        Intent choose = shadowOf(add).getNextStartedActivity();
        Activity chooser = Robolectric.buildActivity(NewChooseContactActivity.class, choose).setup().get();
        ListView recent = list(chooser, LastContactFragment.class, R.id.company_contact_list);
        // One name showing is taken to mean the whole recent list has arrived; both rows are
        // tapped next.
        until(() -> text(recent, "王芳") != null);
        tapRow(recent, "李华");
        tapRow(recent, "王芳");
        chooser.findViewById(R.id.ok_text).performClick();
        // Passing the same intent lets the add screen's onActivityResult match the request it
        // made.
        shadowOf(add).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        add.findViewById(R.id.ok_text).performClick();
        // The add screen closes itself once the portal accepts the new group.
        until(add::isFinishing);

        ListView groups = page(home, 5).findViewById(R.id.person_contact_list);
        until(() -> text(groups, "夜班组") != null);
        tapRow(groups, "夜班组");
        Activity detail = HomeTestSupport.startNext(home);
        SlideAndDragListView members = detail.findViewById(R.id.groupmember_sdlv);
        until(() -> text(members, "王芳") != null && text(members, "李华") != null);

        detail.findViewById(R.id.more_relative).performClick();
        popup().findViewById(R.id.modify_name_relative).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_edit)).setText("夜班会诊组");
        confirm();
        TextView name = detail.findViewById(R.id.group_name_text);
        until(() -> name.getText().toString().equals("夜班会诊组"));

        slideDelete(members, "王芳");
        // Deleting a member first asks for confirmation in a dialog.
        confirm();
        until(() -> text(members, "王芳") == null);

        detail.findViewById(R.id.more_relative).performClick();
        popup().findViewById(R.id.initiate_meeting_relative).performClick();
        Intent meeting = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewMeetingActivity.class.getName(), meeting.getComponent().getClassName());
        ArrayList<ContactDetail> invited = (ArrayList<ContactDetail>) meeting.getSerializableExtra(NewMeetingActivity.KEY_PERSON_LIST);
        // Only the member left after the removal above is invited.
        assertEquals(1, invited.size());
        assertEquals("李华", invited.get(0).getPhone());

        detail.findViewById(R.id.more_relative).performClick();
        popup().findViewById(R.id.delete_group_relative).performClick();
        confirm();
        until(detail::isFinishing);
        until(() -> text(groups, "夜班会诊组") == null);
        // Another group from the portal's data is still listed, so only the deleted group went
        // away.
        assertFalse(text(groups, "心内科会诊组") == null);
    }
}
