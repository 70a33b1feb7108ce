/*
 * Toggles a company contact into and out of the user's favourites from its detail screen. After
 * each tap it checks both the button text and the portal's favourites list. It starts by asserting
 * the contact is not a favourite and ends with it removed again, so the shared portal data is left
 * as it began.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.ContactScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites: a company contact added and removed on its detail screen, opened from the recent contacts. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteContactTest {

    @Test
    public void addAndRemoveFavorite() throws Exception {
        FragmentActivity contacts = ContactScreens.openContacts();
        assertFalse(ContactScreens.names(ContactApi::getMyFavorites).contains("王芳"));
        ListView recent = ContactScreens.page(contacts, 0).findViewById(R.id.company_contact_list);
        until(() -> ContactScreens.text(recent, "王芳") != null);
        ContactScreens.tapRow(recent, "王芳");
        Activity detail = HomeTestSupport.startNext(contacts);
        TextView favorite = detail.findViewById(R.id.favorite_text);
        // The favourite button appears only once the detail screen has its data, so the test waits
        // before reading its text.
        until(() -> favorite.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.str_favorite_add), favorite.getText().toString());

        favorite.performClick();
        until(() -> favorite.getText().toString().equals(detail.getString(R.string.str_favorite_cancel)));
        assertTrue(ContactScreens.names(ContactApi::getMyFavorites).contains("王芳"));

        favorite.performClick();
        until(() -> favorite.getText().toString().equals(detail.getString(R.string.str_favorite_add)));
        assertFalse(ContactScreens.names(ContactApi::getMyFavorites).contains("王芳"));
    }
}
