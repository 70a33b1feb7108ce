/*
 * Contract for the meeting home presenter: paired broadcast receiver registration and
 * unregistration, plus click handling.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Context;
import android.view.View;

public interface MeetingHomePresenter {
    void registerReceiver(Context context);

    void handleClick(View v);

    void unregisterReceiver(Context context);
}
