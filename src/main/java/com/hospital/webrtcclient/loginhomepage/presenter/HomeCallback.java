/*
 * Callbacks a home screen implements for activity results, clicks, broadcast receiver registration
 * and showing login details.
 */
package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Intent;
import android.view.View;

public interface HomeCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onClick(View view);

    void registerReceiver();

    void showLoginInfo(String areaCode, String meetingNumber, String userName);

    void unregisterReceiver();
}
