package com.hospital.webrtcclient.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites: a company contact added and removed on its detail screen, opened from the recent contacts. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteContactTest {

    /** Runs the main looper, where the portal's replies arrive, until done holds (10 s at most). */
    static void until(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** The favourites' names as the favourite list loads them. */
    static String favorites() throws Exception {
        final String[] names = new String[1];
        ContactApi.getMyFavorites("", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                StringBuilder text = new StringBuilder();
                JSONArray array = (JSONArray) result;
                for (int i = 0; i < array.length(); i++) {
                    text.append(array.optJSONObject(i).optString("name")).append(' ');
                }
                names[0] = text.toString().trim();
            }

            @Override
            public void onFailure(String message) {
                names[0] = "failed: " + message;
            }
        });
        until(() -> names[0] != null);
        return names[0];
    }

    @Test
    public void addAndRemoveFavorite() throws Exception {
        FragmentActivity contacts = ContactScreens.openContacts();
        assertFalse(favorites().contains("王芳"));
        ListView recent = ContactScreens.page(contacts, 0).findViewById(R.id.company_contact_list);
        until(() -> ContactScreens.text(recent, "王芳") != null);
        ContactScreens.tapRow(recent, "王芳");
        Activity detail = HomeTestSupport.startNext(contacts);
        TextView favorite = detail.findViewById(R.id.favorite_text);
        until(() -> favorite.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.str_favorite_add), favorite.getText().toString());

        favorite.performClick();
        until(() -> favorite.getText().toString().equals(detail.getString(R.string.str_favorite_cancel)));
        assertTrue(favorites().contains("王芳"));

        favorite.performClick();
        until(() -> favorite.getText().toString().equals(detail.getString(R.string.str_favorite_add)));
        assertFalse(favorites().contains("王芳"));
    }
}
