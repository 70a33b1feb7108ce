/*
 * What the call history screen forwards to its presenter: list and slide-menu clicks, broadcast
 * registration, keyboard watching and list reloads.
 */
package com.hospital.webrtcclient.conference.presenter;

import android.view.View;
import android.widget.AdapterView;

/**
 * Presenter contract of the call history list: row and slide-menu clicks, the history receiver,
 * the all/missed tabs, deleting one record and clearing all.
 */
public interface CallHistoryContract {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);

    /**
     * Returns an int to the slide menu; its meaning is set by the implementing presenter.
     */
    int onSlideMenuClick(View view, int position, int buttonPosition, int direction);

    void registerReceiver();

    void removeRecord(int position);

    void watchKeyboard(View rootView);

    void unregisterReceiver();

    void onClick(View view);

    void reloadHistory();

    void showAll();

    void clearAll();
}
