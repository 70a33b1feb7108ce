/*
 * Adds personal contacts through the new-contact screen reached from the contacts' "+" popup, then
 * checks the portal's personal list. add fills in the name and e-mail, presses OK and returns the
 * screen without waiting. Each test then waits for what it expects: the screen closing on success,
 * or a toast on refusal.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.ContactScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Personal contacts: added on the new-contact screen that the contacts' "+" menu opens. */
@RunWith(RobolectricTestRunner.class)
public class PersonalContactTest {

    /** Fills and sends the new-contact screen that the contacts' "+" menu opens. */
    static Activity add(FragmentActivity contacts, String name, String email) throws Exception {
        contacts.findViewById(R.id.add_img).performClick();
        ContactScreens.popup().findViewById(R.id.newcontact_relative).performClick();
        Activity add = HomeTestSupport.startNext(contacts);
        ((EditText) add.findViewById(R.id.name_edit)).setText(name);
        ((EditText) add.findViewById(R.id.email_edit)).setText(email);
        add.findViewById(R.id.ok_text).performClick();
        return add;
    }

    @Test
    public void addPersonalContact() throws Exception {
        Activity add = add(ContactScreens.openContacts(), "孙医生", "sun@clinic.test");
        until(add::isFinishing);
        assertTrue(ContactScreens.names(ContactApi::getPersonalContact).contains("孙医生"));
    }

    @Test
    public void addPersonalContactRefusesBadOrTakenEmail() throws Exception {
        FragmentActivity contacts = ContactScreens.openContacts();
        Activity add = add(contacts, "孙医生", "sun-at-clinic");
        // A malformed e-mail is refused with a toast at once, so it is checked without waiting.
        assertEquals(add.getString(R.string.str_err_email), ShadowToast.getTextOfLatestToast());
        add = add(contacts, "陈二", "chen@clinic.test");
        // This e-mail is already taken in the portal's data, so the refusal comes back from the
        // portal and must be awaited. The screen stays open and nothing is added.
        until(() -> "该邮箱已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertFalse(ContactScreens.names(ContactApi::getPersonalContact).contains("陈二"));
    }
}
