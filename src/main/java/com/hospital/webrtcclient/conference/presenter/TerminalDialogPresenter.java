/*
 * Declares the terminal dialog's click handling, a stored SIP value and the handling of activity
 * results.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

public interface TerminalDialogPresenter {
    void onClick(View view);

    String getSavedSip();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
