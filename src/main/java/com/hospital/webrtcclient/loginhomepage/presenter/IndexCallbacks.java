/*
 * Declares two callbacks: one receives a clicked view, the other receives a message to show.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.view.View;

public interface IndexCallbacks {
    void onViewClick(View view);
    void showMessage(String msg);
}
