/*
 * Gives the home-screen tests a signed-in user and ways to move through screens. signIn installs
 * the content providers, clears the cached FileProvider roots and copies a portal user into
 * MyApplication's user info. openMeetings builds on it: it launches the home screen and follows
 * its meeting-list click. await, nextScreen, startNext and grant step the main looper and use
 * Robolectric's record of started activities and permission requests. pullUp fakes the drag
 * gesture that asks a list for more items.
 */
package com.hospital.webrtcclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.myhomepage.PersonalVmrInfo;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.CalendarProvider;
import standin.PortalServer;

/** The home tests' shared steps: a signed-in user, waiting for replies, following a started screen. */
public class HomeTestSupport {

    /** Puts the portal's user with this id into MyApplication the way the sign-in saves it. */
    public static JSONObject signIn(String id) throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class); // the host installs no library providers
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY); // the system's calendar
        freshFileRoots();
        // getString fields must be present or a JSONException is thrown; optString fields may be
        // missing.
        JSONObject u = PortalServer.start().find("users", "id", id);
        ContactEditForm form = MyApplication.getInstance().getUserInfo();
        form.setMobile(u.getString("JSESSIONID"));
        form.setEmail(u.getString("id"));
        form.setOfficePhone(u.getString("name"));
        form.setAddress(u.optString("email"));
        form.setGender(u.optString("displayName"));
        form.setRemark(u.optString("headImageUrl"));
        form.setBirthday(u.optString("phone"));
        form.setIdCard(u.optString("tenantName"));
        form.setSearchKey(u.optString("managerType"));
        // The first account's address is required.
        form.setNote(u.getJSONArray("accounts").getJSONObject(0).getString("address"));
        JSONObject v = u.getJSONObject("vmr");
        // The personal VMR's fields all come from the user's vmr object and are all required.
        PersonalVmrInfo vmr = new PersonalVmrInfo();
        vmr.setVmrId(v.getString("id"));
        vmr.setName(v.getString("name"));
        vmr.setNumber(v.getString("number"));
        vmr.setPin(v.getString("pin"));
        vmr.setGuestPin(v.getString("guestPin"));
        form.setUserProfile(vmr);
        return u;
    }

    /** The file provider keeps the roots of the first test that used it, whose storage folder is gone: drops them. */
    private static void freshFileRoots() throws Exception {
        // Reflection on FileProvider's static root cache; getDeclaredField throws
        // NoSuchFieldException if the class has no such field.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The ten-second limit is measured on the wall clock, not the looper's clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling runs the callbacks other threads posted to the main looper, and the sleep
            // gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next screen that the activity started, or null. */
    public static String nextScreen(Activity from) {
        // Takes the intent off Robolectric's queue of started activities, so a second call sees
        // the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Answers the permission screen's request as granted (grant the permissions first). */
    public static void grant(Activity permissionScreen) {
        ShadowActivity.PermissionsRequest request = shadowOf(permissionScreen).getLastRequestedPermission();
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // requested permission.
        permissionScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Signs the user in and opens the meeting list from the home's "all" entry. */
    public static Activity openMeetings(String id) throws Exception {
        signIn(id);
        Activity home = Robolectric.setupActivity(com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity.class);
        // Drops the screens the home started while being set up, so startNext takes the one the
        // click opens.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.all_text).performClick();
        return startNext(home);
    }

    /** Starts the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Throws NullPointerException if the activity started nothing.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next)
                .setup().get();
    }

    /** A pull up at the end of the list, as a finger does it. */
    public static void pullUp(ListView list) {
        // Scrolls to the last item and lets the layout settle before the gesture.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The touches go to the list's parent, the layout that handles the pull.
        View layout = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Finger down at y 350, four moves of 75 px each 10 ms apart up to y 50, then up at 50 ms:
        // a 300 px upward drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 350 - 75 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 50, 0));
    }
}
