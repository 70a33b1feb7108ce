/*
 * Exercises the contacts screen reached from the home. The recent page opens a contact's detail,
 * the call-history switch shows its empty notice, and the "+" popup opens the new-contact screen.
 * The company page's tree view opens level by level, and its letter bar scrolls the company list.
 * Each step waits with until for portal data before tapping.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.HomeTestSupport.nextScreen;
import static com.hospital.webrtcclient.contact.ContactScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.sortlistview.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts from the home: recent contacts, call history, the "+" menu, the company directory. */
@RunWith(RobolectricTestRunner.class)
public class ContactsHomeTest {

    @Test
    public void contactsHomeListsRecentContactsAndCallHistory() throws Exception {
        FragmentActivity home = openContacts();
        ListView recent = page(home, 0).findViewById(R.id.company_contact_list);
        until(() -> text(recent, "李华") != null);
        tapRow(recent, "李华");
        // The row tap must have started the contact detail screen.
        assertEquals(ContactDetailActivity.class.getName(), nextScreen(home));

        home.findViewById(R.id.call_history).performClick();
        View history = home.findViewById(R.id.call_history_tab);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The history tab shows its empty-list text, so this user has no calls in the data.
        assertEquals(home.getString(R.string.str_no_history), ((TextView) history.findViewById(R.id.nodata_text)).getText().toString());

        home.findViewById(R.id.contact_person).performClick();
        home.findViewById(R.id.add_img).performClick();
        popup().findViewById(R.id.newcontact_relative).performClick();
        assertEquals(AddPersonalContactActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void companyTreeOpensADepartment() throws Exception {
        FragmentActivity home = openContacts();
        View company = page(home, 1);
        // Switches the company page to its tree view, whose top level lists the organisation.
        company.findViewById(R.id.contact_switchbtn).performClick();
        until(() -> text(company, "示例医院") != null);
        ((View) text(company, "示例医院").getParent()).performClick();
        until(() -> text(company, "护理部") != null);
        // People under a department stay hidden until that department is opened.
        assertNull(text(company, "王芳"));
        ((View) text(company, "护理部").getParent()).performClick();
        until(() -> text(company, "王芳") != null);
    }

    @Test
    public void letterBarJumpsToALetter() throws Exception {
        FragmentActivity home = openContacts();
        View company = page(home, 1);
        ListView list = company.findViewById(R.id.company_contact_list);
        // Waiting for rows also means the page is laid out, so the bar has a real height for the
        // touch point.
        until(() -> list.getChildCount() > 0);
        SideBar bar = company.findViewById(R.id.letters_sidebar);
        // With a bar 270 px high, y is 225, the centre of the 23rd band of 10 px (220 to 230).
        float y = bar.getHeight() * 22.5f / 27; // "W", the 23rd of A-Z and #
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, in the bar's centre column, make one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        // The list must scroll so that its first shown row holds the contact filed under that
        // letter.
        until(() -> text(list.getChildAt(0), "王芳") != null);
    }
}
