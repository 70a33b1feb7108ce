/*
 * Declares the presenter operations of a meeting action screen: loading data, messages, clicks,
 * activity results and dismissal.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.content.Intent;
import android.view.View;

public interface MeetingActionContract {
    void loadData();
    void showMessage(String message);
    void onClick(View view);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void dismiss();
}
