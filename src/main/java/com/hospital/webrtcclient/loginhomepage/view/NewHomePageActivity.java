/*
 * Hosts MyHomePageFragment in main_frame, on top of the behaviour it inherits from
 * P2pCallActivity.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.os.Bundle;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.myhomepage.MyHomePageFragment;
import com.hospital.webrtcclient.p2pcall.P2pCallActivity;

public class NewHomePageActivity extends P2pCallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; the layout is set right after, so main_frame exists when the
        // fragment is added.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_home_page);

        if (savedInstanceState == null) {
            MyHomePageFragment fragment = new MyHomePageFragment();
            // Added only on first creation; after recreation the fragment manager restores it
            // into main_frame.
            getSupportFragmentManager().beginTransaction().add(R.id.main_frame, fragment).commit();
        }
    }
}
