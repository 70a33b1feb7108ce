package com.hospital.webrtcclient.contact.view;

import android.content.res.Configuration;
import android.os.Bundle;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.p2pcall.P2pCallActivity;

/**
 * Hosts a single NewContactFragment in R.id.main_frame.
 */
public class ContactActivity extends P2pCallActivity {

    /*****************************************
     *
     * Overrides
     *
     ******************************************/

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that whatever it applies is in place before the activity
        // state is restored.
        CommonUtils.setupActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // The fragment is added only on a fresh start; after a recreation the saved fragment
        // comes back into main_frame on its own.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_frame, new NewContactFragment())
                    .commit();
        }
    }

}
