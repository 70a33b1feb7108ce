/*
 * Contract for a live-info screen: load a conference from an Intent, report live availability,
 * start third-party streaming and handle clicks.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

import com.hospital.webrtcclient.conference.model.Conference;

public interface LiveInfoPresenter {
    Conference getConference();

    boolean isLiveAvailable();

    void startThirdPartyLive();

    void handleClick(View view);

    void readIntent(Intent intent);


}
