/*
 * Declares the contract for a personal meeting room screen: PIN reset and checks, clicks and
 * closing.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.view.View;

public interface PersonalVmrPresenter {

    void resetPin();

    void onClick(View view);

    boolean isValidPin(String pin);

    boolean isPinMatching(String pin, String pinConfirm);

    void close();
}
