package com.hospital.webrtcclient.myhomepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.hospital.webrtcclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PortalServer;

/** Help → its three pages, each loaded from the web-page base in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpPagesOpenInTheBrowser() throws Exception {
        PortalServer.start();
        HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
        int[] rows = {R.id.help_quick_attend_relative, R.id.help_create_meeting_relative, R.id.help_meeting_control_relative};
        String[] pages = {"/help/quick_attend", "/help/create_meeting", "/help/meeting_control"};
        for (int i = 0; i < rows.length; i++) {
            help.findViewById(rows[i]).performClick();
            Intent next = shadowOf(help).getNextStartedActivity();
            assertEquals(WebBrowserActivity.class.getName(), next.getComponent().getClassName());
            WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, next).setup().get();
            WebView web = browser.findViewById(R.id.webkit);
            assertEquals("http://127.0.0.1:8180/h5" + pages[i], shadowOf(web).getLastLoadedUrl());
        }
    }
}
