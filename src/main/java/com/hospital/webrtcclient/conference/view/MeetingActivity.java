/*
 * Single-fragment screen that hosts the meeting detail fragment in main_frame under its tag.
 */
package com.hospital.webrtcclient.conference.view;

import android.os.Bundle;

import com.hospital.webrtcclient.CCIBaseFragmentActivity;
import com.hospital.webrtcclient.R;

/**
 * The meeting tab as a screen of its own (opened from the home): hosts ConferenceDetailFragment.
 */
public class MeetingActivity extends CCIBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        // After a recreation the fragment manager restores the existing fragment, so it is added
        // only on first creation and never twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame, new ConferenceDetailFragment(), ConferenceDetailFragment.CONFERENCE_DETAIL_TAG)
                    .commit();
        }
    }
}
