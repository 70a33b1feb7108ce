package com.hospital.webrtcclient.loginhomepage.presenter;

import android.content.Intent;
import android.view.View;

/**
 * Callbacks the home screen forwards from its Activity lifecycle and UI events.
 */
public interface HomeCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onViewClick(View view);

    void onBack();

    void onDialogResult(String sipServer, String account, String password);

    void onResume();
}
