/*
 * Types into the contacts' search screen and checks the results. A name finds matching people, a
 * word with no match shows the no-result notice, and an e-mail that belongs to no one offers an
 * add option. Setting the edit's text is enough to run a search; no button is pressed.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.ContactScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts' search: by name, nothing for another word, an e-mail added as a contact. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactTest {

    @Test
    public void searchFindsAUserByName() throws Exception {
        FragmentActivity home = openContacts();
        home.findViewById(R.id.search_linear).performClick();
        Activity search = HomeTestSupport.startNext(home);
        ListView results = search.findViewById(R.id.result_lv);
        ((EditText) search.findViewById(R.id.search_edit)).setText("王");
        until(() -> text(results, "王芳") != null);

        ((EditText) search.findViewById(R.id.search_edit)).setText("zzz");
        // With no match the result list is hidden and the no-result text takes its place.
        until(() -> results.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.noresult_tv).getVisibility());
    }

    @Test
    public void searchAddsAnUnknownEmailAsContact() throws Exception {
        FragmentActivity home = openContacts();
        home.findViewById(R.id.search_linear).performClick();
        Activity search = HomeTestSupport.startNext(home);
        ((EditText) search.findViewById(R.id.search_edit)).setText("zhou@clinic.test");
        until(() -> search.findViewById(R.id.add_relative).getVisibility() == View.VISIBLE);
        search.findViewById(R.id.add_text).performClick();
        // After the add, the e-mail shows as a result row, and it is also listed in the portal's
        // personal contacts with the e-mail as its name.
        until(() -> text(search.findViewById(R.id.result_lv), "zhou@clinic.test") != null);
        assertTrue(ContactScreens.names(ContactApi::getPersonalContact).contains("zhou@clinic.test"));
    }
}
