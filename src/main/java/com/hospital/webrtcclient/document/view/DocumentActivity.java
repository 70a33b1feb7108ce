/*
 * Hosts DocumentFragment as a standalone screen by adding it to main_frame.
 */
package com.hospital.webrtcclient.document.view;

import android.os.Bundle;

import com.hospital.webrtcclient.CCIBaseFragmentActivity;
import com.hospital.webrtcclient.R;

/**
 * The documents tab as a screen of its own (the home's documents entry): hosts DocumentFragment.
 */
public class DocumentActivity extends CCIBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        // Only on a fresh start: after re-creation the fragment manager restores the fragment
        // itself, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.main_frame, new DocumentFragment()).commit();
        }
    }
}
