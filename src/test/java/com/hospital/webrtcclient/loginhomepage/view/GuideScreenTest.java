/*
 * Follows the app from its launch intent: SplashActivity waits about a second, starts
 * MeetingGuideActivity and finishes. The guide shows a privacy dialog on first use and records
 * acceptance in PREF_FIRST_USE_VALUE. It advances its picture pager every three seconds, with five
 * dots marking the page, and each of its entries opens one screen. When PREF_WEBRTC_LOGIN is true,
 * the guide goes straight on to the login screen.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.loginhomepage.MeetingLoginActivity;
import com.hospital.webrtcclient.myhomepage.WebBrowserActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the launcher, the guide screen and its privacy dialog, pictures and entries. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreenTest {

    /** Launches the manifest's launcher and follows it to the screen it opens after its delay. */
    private static MeetingGuideActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        // The splash is given the package's launch intent, so it starts the same way a tap on the
        // launcher icon would.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
        // Advancing the clock one second lets the splash's delayed start of the guide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MeetingGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MeetingGuideActivity.class, next).setup().get();
    }

    @Test
    public void startShowsPrivacyDialogOnce() {
        start();
        // On a first start, the latest dialog is the privacy one.
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(privacy.isShowing());
        // Accepting stores false under PREF_FIRST_USE_VALUE; the default of true in the read means
        // a missing key also fails.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("PREF_FIRST_USE", 0)
                .getBoolean("PREF_FIRST_USE_VALUE", true));

        start();
        Dialog latest = ShadowDialog.getLatestDialog();
        // On the second start no privacy dialog may show: either no new dialog was made, so latest
        // is still the old one, or the latest one is not showing.
        assertTrue(latest == privacy || !latest.isShowing());
    }

    @Test
    public void guidePagesAndEntries() throws Exception {
        // Marks first use as done, so no privacy dialog covers the guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREF_FIRST_USE", 0).edit()
                .putBoolean("PREF_FIRST_USE_VALUE", false).commit();
        MeetingGuideActivity guide = start();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        ViewGroup dots = guide.findViewById(R.id.group_point);
        int page = pager.getCurrentItem();
        // Each three-second step must move the pager one page and move the enabled dot. For
        // example, at i=1 dot 1 is enabled and dot (1+4)%5=0 is disabled; at i=5 the dots wrap, so
        // dot 0 is enabled and dot 4 is disabled.
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(page + i, pager.getCurrentItem());
            assertTrue(dots.getChildAt(i % 5).isEnabled());
            assertFalse(dots.getChildAt((i + 4) % 5).isEnabled());
        }
        // The first page's text comes from the guide's own content and is checked only by its
        // prefix.
        TextView text = pager.getChildAt(0).findViewById(R.id.pic_text);
        assertTrue(text.getText().toString().startsWith("guide text"));
        // The version text must equal the installed package's versionName.
        String version = guide.getPackageManager().getPackageInfo(guide.getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) guide.findViewById(R.id.version_text)).getText().toString());

        int[] entries = {R.id.login_button, R.id.register_now_text, R.id.mobile_attend_btn, R.id.scan_text, R.id.website_text};
        Class<?>[] screens = {UserLoginActivity.class, RegisterActivity.class, MeetingLoginActivity.class,
                com.baozi.Zxing.CaptureActivity.class, WebBrowserActivity.class};
        // Entries are clicked in order, and each must start its matching screen, compared by class
        // name.
        for (int i = 0; i < entries.length; i++) {
            guide.findViewById(entries[i]).performClick();
            Intent opened = shadowOf(guide).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void signedInStartOpensLogin() {
        Context app = RuntimeEnvironment.getApplication();
        // The user is marked as signed in and first use as done, so the guide must forward
        // straight to UserLoginActivity.
        app.getSharedPreferences("PREF_FIRST_USE", 0).edit().putBoolean("PREF_FIRST_USE_VALUE", false).commit();
        app.getSharedPreferences("PREF_NAME", 0).edit().putBoolean("PREF_WEBRTC_LOGIN", true).commit();
        MeetingGuideActivity guide = start();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
