/*
 * Contract for an object that builds an Android Intent when asked.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.content.Intent;

public interface IntentProvider {
    Intent createIntent();
}
