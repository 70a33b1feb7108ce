/*
 * Checks three contact pages against the portal's data and a fake address book. On the favourites
 * and personal pages, a row slid open and deleted must leave both the list and the portal's own
 * list. The phone page must show each address-book number once. The favourites part puts user
 * 1001's favourite back in a finally block, because later tests read the same portal data.
 */
package com.hospital.webrtcclient.contact;

import static com.hospital.webrtcclient.contact.ContactScreens.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.yydcdut.sdlv.SlideAndDragListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PortalServer;

/** The favourite, personal and phone pages of the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactPagesTest {

    /** The phone's address book: one number twice, once with spaces. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same three rows, whatever its URI, projection, selection or
            // order. "data1" is the column behind Phone.NUMBER, so the app reads these strings as
            // the numbers. Two rows hold the same digits, one written with spaces, so there are
            // only two distinct numbers.
            MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "data1"});
            rows.addRow(new Object[] {"周医生", "139 0000 0009"});
            rows.addRow(new Object[] {"吴护士", "13900000008"});
            rows.addRow(new Object[] {"周医生", "13900000009"});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void favouriteAndPersonalPagesListAndDelete() throws Exception {
        FragmentActivity home = openContacts();
        // Adds a personal contact first, so the personal page below has a known row to delete.
        PersonalContactTest.add(home, "钱医生", "qian@clinic.test");
        SlideAndDragListView favorites = page(home, 2).findViewById(R.id.person_contact_list);
        until(() -> text(favorites, "李华") != null);
        try {
            slideDelete(favorites, "李华");
            until(() -> text(favorites, "李华") == null);
            // Asks the portal afresh, so the deletion must have reached the server and not only
            // the list view.
            assertFalse(ContactScreens.names(ContactApi::getMyFavorites).contains("李华"));
        } finally {
            // Resets user 1001's favourites to the single entry 1002 whether or not the steps
            // above passed.
            PortalServer.start().data.getJSONObject("favorites").put("1001", new JSONArray().put("1002"));
        }

        SlideAndDragListView personal = page(home, 3).findViewById(R.id.person_contact_list);
        until(() -> text(personal, "钱医生") != null);
        slideDelete(personal, "钱医生");
        until(() -> text(personal, "钱医生") == null);
        assertFalse(ContactScreens.names(ContactApi::getPersonalContact).contains("钱医生"));
    }

    @Test
    public void phoneContactsListOnceEach() throws Exception {
        // The permission and the provider must be in place before the contacts open, so the phone
        // page can read the address book. The provider is registered under
        // ContactsContract.AUTHORITY so the app's contact queries reach PhoneBook.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        FragmentActivity home = openContacts();
        View phone = page(home, 4);
        HomeTestSupport.grant(HomeTestSupport.startNext(home));
        ListView list = phone.findViewById(R.id.company_contact_list);
        // Three provider rows must give two list rows: the spaced and unspaced copies of one
        // number count once, and the spaced form is never shown as text.
        until(() -> list.getChildCount() == 2);
        assertTrue(text(list, "周医生") != null && text(list, "吴护士") != null);
        assertNull(text(list, "139 0000 0009"));
    }
}
