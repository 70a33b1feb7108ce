/*
 * Reaches screens the way a user would: sign in, build the home, tap a view, then start whatever
 * activity the tap asked for through HomeTestSupport.startNext. Before each tap the
 * started-activity queue is cleared, so startNext picks up the screen the tap requested rather
 * than one that setup started.
 */
package com.hospital.webrtcclient.myhomepage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.hospital.webrtcclient.HomeTestSupport;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.view.NewHomePageActivity;
import com.hospital.webrtcclient.loginhomepage.view.NewIndexActivity;

import org.robolectric.Robolectric;

/** The walk to the "my" page: the home as the sign-in opens it, its head image → NewHomePageActivity. */
public class MyPage {

    public static NewHomePageActivity open(String user) throws Exception {
        HomeTestSupport.signIn(user);
        return open();
    }

    /** The same walk for the user already signed in. */
    public static NewHomePageActivity open() throws Exception {
        NewIndexActivity home = Robolectric.buildActivity(NewIndexActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        home.head_image.performClick();
        // The cast holds only if the head image starts NewHomePageActivity; any other screen fails
        // here with a ClassCastException.
        return (NewHomePageActivity) HomeTestSupport.startNext(home);
    }

    /** Taps the view with this id and starts the screen that it opens. */
    public static Activity entry(Activity from, int id) throws Exception {
        // Without this, an activity started earlier by from would be launched in place of the one
        // the tap opens.
        shadowOf(from).clearNextStartedActivities();
        from.findViewById(id).performClick();
        return HomeTestSupport.startNext(from);
    }
}
