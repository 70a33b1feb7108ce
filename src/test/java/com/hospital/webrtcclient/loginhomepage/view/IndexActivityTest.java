package com.hospital.webrtcclient.loginhomepage.view;

import static com.hospital.webrtcclient.HomeTestSupport.await;
import static com.hospital.webrtcclient.HomeTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.hospital.webrtcclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tabbed home on a tablet: its six tabs, the unread documents badge and the record button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge")
public class IndexActivityTest {

    @Test
    public void tabbedHomeSwitchesTabs() throws Exception {
        signIn("1001");
        IndexActivity index = Robolectric.setupActivity(IndexActivity.class);
        FragmentManager fragments = index.getSupportFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.findFragmentByTag(IndexActivity.meetingTag).isVisible());
        assertEquals(View.VISIBLE, index.findViewById(R.id.record_all_relative).getVisibility());
        // a document shared with the user and not read yet: the documents tab's badge
        await(() -> index.findViewById(R.id.doc_unread_view).getVisibility() == View.VISIBLE);

        int[] tabs = {R.id.menu_setup_relative, R.id.menu_directories_relative, R.id.menu_call_relative,
                R.id.sip_call_relative, R.id.menu_document_relative, R.id.menu_meeting_relative};
        String[] tags = {IndexActivity.settingTag, IndexActivity.contactTag, IndexActivity.p2pCallTag,
                IndexActivity.sipCallTag, IndexActivity.documentTag, IndexActivity.meetingTag};
        Fragment previous = fragments.findFragmentByTag(IndexActivity.meetingTag);
        for (int i = 0; i < tabs.length; i++) {
            index.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = fragments.findFragmentByTag(tags[i]);
            assertTrue(tags[i], shown.isAdded() && !shown.isHidden());
            assertTrue(tags[i], previous.isHidden());
            previous = shown;
        }
    }
}
