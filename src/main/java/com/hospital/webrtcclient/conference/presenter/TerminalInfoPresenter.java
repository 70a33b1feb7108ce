/*
 * Declares the terminal screen's steps: read the intent, load the meeting list and the terminal
 * account, and call the terminal into a conference.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;

import com.hospital.webrtcclient.conference.model.Conference;

public interface TerminalInfoPresenter {
    void initFromIntent(Intent intent);

    void loadTerminalList();

    void loadTerminalAccount();

    void callTerminal(Conference conference);
}
