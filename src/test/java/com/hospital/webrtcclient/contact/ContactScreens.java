/*
 * Holds the steps the contact tests share: signing a user in, opening the contacts from the home,
 * picking pager pages, finding rows by their text and tapping, sliding or confirming them. Each
 * step that changes the screen ends with idle or until. These run the main looper so that queued
 * work and portal replies take effect before the next lookup. Rows are found among a list's
 * laid-out children, so a child index is turned into an adapter position before a click.
 */
package com.hospital.webrtcclient.contact;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.network.ApiClient;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.time.Duration;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The contact tests' steps: the contacts opened from the signed-in home, its pages, rows, popups and dialogs. */
public class ContactScreens {

    /** Signs user 1001 in and opens the contacts from the home's phone book entry. */
    static FragmentActivity openContacts() throws Exception {
        HomeTestSupport.signIn("1001");
        Activity home = Robolectric.setupActivity(NewIndexActivity.class);
        home.findViewById(R.id.phone_book_btn).performClick();
        FragmentActivity contacts = (FragmentActivity) HomeTestSupport.startNext(home);
        idle();
        return contacts;
    }

    /**
     * Ten rounds of moving the main looper's clock 20 ms ahead, then sleeping 5 ms of real time.
     * Tasks posted up to about 200 ms ahead run, and other threads get real time to post back
     * between rounds.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    /** Runs the main looper, where the portal's replies arrive, until done holds (10 s at most). */
    static void until(BooleanSupplier done) throws InterruptedException {
        HomeTestSupport.await(done);
    }

    /** The names in one of the signed-in user's lists as the portal hands it out (ContactApi::getMyFavorites, ::getPersonalContact). */
    static String names(BiConsumer<String, ApiClient.ApiCallback> request) throws Exception {
        // A one-element array carries the result out of the anonymous callback; null means no
        // reply has come yet.
        final String[] names = new String[1];
        request.accept("", new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                StringBuilder text = new StringBuilder();
                JSONArray array = (JSONArray) result;
                for (int i = 0; i < array.length(); i++) {
                    // Joins the names with spaces and trims the last one, so [{name:A},{name:B}]
                    // becomes "A B". Callers test it with contains, a substring match on this
                    // text.
                    text.append(array.optJSONObject(i).optString("name")).append(' ');
                }
                names[0] = text.toString().trim();
            }

            @Override
            public void onFailure(String message) {
                // A failure becomes text instead of an exception, so the wait below also ends when
                // the request fails.
                names[0] = "failed: " + message;
            }
        });
        until(() -> names[0] != null);
        return names[0];
    }

    /** Selects the tab's page, a child of the contacts fragment (recent 0, company 1, favourites 2, personal 3, phone 4, groups 5). */
    static View page(FragmentActivity screen, int index) throws Exception {
        ((TabLayout) screen.findViewById(R.id.contact_tablayour)).getTabAt(index).select();
        // Selecting a tab only asks the pager to move, so the looper runs before the page fragment
        // is looked up.
        idle();
        for (Fragment host : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
                // FragmentPagerAdapter tags its pages "android:switcher:<id>:<position>", so the
                // suffix picks the tab's page. A tag ending ":11" does not match ":1".
                if (fragment.getTag() != null && fragment.getTag().endsWith(":" + index)) {
                    return fragment.getView();
                }
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The shown TextView under v whose text is t, or null. */
    static TextView text(View v, String t) {
        // A hidden view hides its whole subtree, so a row that is gone or invisible reads as
        // absent; until(... == null) relies on this.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match exactly; the search is depth first, and the first match in
        // child order wins.
        if (v instanceof TextView && t.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = text(((ViewGroup) v).getChildAt(i), t);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the list that shows the text. */
    static int row(AdapterView<?> list, String t) {
        // Only laid-out children are searched, so a row scrolled off screen is not found and
        // raises AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), t) != null) {
                return i;
            }
        }
        throw new AssertionError("no row " + t);
    }

    static void tapRow(AdapterView<?> list, String t) throws InterruptedException {
        int i = row(list, t);
        // The adapter position is the child index plus the first visible position. For example,
        // child 1 with position 3 first on screen is position 4.
        list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
        idle();
    }

    /** Slides the row open and taps its first menu button (delete). */
    static void slideDelete(SlideAndDragListView list, String t) throws InterruptedException {
        int i = row(list, t);
        // openSlideItem takes the adapter position, while the button is reached through child i.
        // The delete button is the first child of the row view's first child.
        list.openSlideItem(list.getFirstVisiblePosition() + i, false);
        ((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getChildAt(0).performClick();
        idle();
    }

    static View popup() {
        // Returns the newest popup in the whole application; with none shown, popup is null and
        // the next line throws.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    static AlertDialog dialog() {
        // Casts the newest dialog, so it must be the support AlertDialog; any other kind fails
        // with ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void confirm() throws InterruptedException {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The list of the chooser's page that is an instance of the given fragment class. */
    public static <T extends AdapterView<?>> T list(Activity screen, Class<? extends Fragment> page, int id) {
        // Looks only at the activity's own fragments, not their children as page does, and returns
        // the first instance of the class.
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no page " + page);
    }
}
